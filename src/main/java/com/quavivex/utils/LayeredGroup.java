/*
 * A scene2d Group that draws its descendants layer by layer rather than in child order. A
 * non-group child's layer is the Integer in its user object, 0 when absent; the group keeps a
 * 32-bit mask of the layers used anywhere in its subtree, rebuilt on each child change and pushed
 * up through LayeredGroup parents. drawChildren marks nested LayeredGroups as started, then runs
 * one pass over the subtree per set bit from 0 to 31, so a layer-2 actor inside a nested group
 * draws above a layer-1 sibling of that group. Nested groups reject drawLayered unless started.
 */
package com.quavivex.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.SnapshotArray;

public class LayeredGroup extends Group {
    /**
     * Bit n is set when layer n appears among the direct non-group children or in a nested
     * LayeredGroup's mask.
     */
    private int layerMask;
    /**
     * Group position saved while the children are drawn shifted into parent coordinates.
     */
    private float tmpOffsetX, tmpOffsetY;
    /**
     * Checked by drawLayered; the parent sets and clears it around its layer passes through the
     * notify calls.
     */
    private boolean layeredDrawStarted;

    @Override
    protected void childrenChanged() {
        refreshLayerIds();
    }

    /**
     * A nested group adds its own mask rather than a bit for itself, since groups are only entered
     * through drawLayered and never drawn as a layer of their own; the call then walks up so that
     * ancestors see the new bits.
     */
    public void refreshLayerIds() {
        layerMask = 0;
        SnapshotArray<Actor> children = getChildren();
        // begin and end wrap the snapshot, which keeps the walk stable if the children change
        // during it.
        Actor[] actors = children.begin();
        for (int i = 0; i < children.size; i++) {
            Actor child = actors[i];
            if (child instanceof LayeredGroup) {
                layerMask |= ((LayeredGroup) child).layerMask;
            } else {
                layerMask |= (1 << getChildrenLayerId(child));
            }
        }
        children.end();
        if (getParent() instanceof LayeredGroup) {
            ((LayeredGroup) getParent()).refreshLayerIds();
        }
    }

    @Override
    protected void drawChildren(Batch batch, float parentAlpha) {
        // Nested groups are prepared once, before the per-layer passes.
        notifyChildrenStartDrawLayered();
        // Example: children on layers 0 and 3 give mask 0b1001, so exactly two passes run, layer 0
        // and then layer 3.
        for (int layer = 0; layer < 32; layer++) {
            if (((layerMask >> layer) & 1) == 0)
                continue;
            drawChildrenLayered(batch, parentAlpha, layer);
        }
        // Stop is sent after all passes, so nested groups reject drawLayered calls made outside
        // their parent's draw.
        notifyChildrenStopDrawLayered();
    }

    public void startDrawLayered() {
        layeredDrawStarted = true;
        notifyChildrenStartDrawLayered();
    }

    public void stopDrawLayered() {
        layeredDrawStarted = false;
        notifyChildrenStopDrawLayered();
    }

    protected void notifyChildrenStartDrawLayered() {
        SnapshotArray<Actor> children = getChildren();
        Actor[] actors = children.begin();
        for (int i = 0; i < children.size; i++) {
            Actor child = actors[i];
            if (child instanceof LayeredGroup) {
                ((LayeredGroup) child).startDrawLayered();
            }
        }
        children.end();
    }

    protected void notifyChildrenStopDrawLayered() {
        SnapshotArray<Actor> children = getChildren();
        Actor[] actors = children.begin();
        for (int i = 0; i < children.size; i++) {
            Actor child = actors[i];
            if (child instanceof LayeredGroup) {
                ((LayeredGroup) child).stopDrawLayered();
            }
        }
        children.end();
    }

    /**
     * Discards any culling area, so this setter cannot enable culling.
     */
    @Override
    public void setCullingArea(Rectangle cullingArea) {
        // do nothing.
    }

    /**
     * Called by a parent LayeredGroup for one layer; Group.draw is bypassed here, so this group's
     * own transform is applied when enabled. Throws IllegalStateException outside a
     * startDrawLayered and stopDrawLayered bracket.
     */
    public void drawLayered(Batch batch, float parentAlpha, int layerId) {
        if (!layeredDrawStarted) {
            throw new IllegalStateException("must call startDrawLayered beforehand");
        }
        if (isTransform())
            applyTransform(batch, computeTransform());
        drawChildrenLayered(batch, parentAlpha, layerId);
        if (isTransform())
            resetTransform(batch);
    }

    /**
     * Layer ids are bit positions in an int mask, so 32 and above throw; a user object that is not
     * an Integer fails the cast.
     */
    protected int getChildrenLayerId(Actor child) {
        Integer layer = (Integer) child.getUserObject();
        if (layer == null)
            return 0;
        if (layer >= 32) {
            throw new IllegalStateException("layerId shouldn't exceed 31");
        }
        return layer;
    }

    private void drawChildrenLayered(Batch batch, float parentAlpha, int layerId) {
        // Repeats the alpha step of Group.drawChildren, which this method replaces; each nested
        // group multiplies again by its own alpha.
        parentAlpha *= getColor().a;
        Rectangle cullingArea = getCullingArea();
        SnapshotArray<Actor> children = getChildren();
        Actor[] actors = children.begin();
        if (cullingArea != null) {
            float cullLeft = cullingArea.x;
            float cullRight = cullLeft + cullingArea.width;
            float cullBottom = cullingArea.y;
            float cullTop = cullBottom + cullingArea.height;
            if (isTransform()) {
                // Children are culled by their unrotated bounds against the culling area before
                // any layer test.
                for (int i = 0, n = children.size; i < n; i++) {
                    Actor child = actors[i];
                    if (!child.isVisible())
                        continue;
                    float cx = child.getX(), cy = child.getY();
                    if (cx > cullRight || cy > cullTop || cx + child.getWidth() < cullLeft
                            || cy + child.getHeight() < cullBottom) {
                        continue;
                    }
                    if (child instanceof LayeredGroup) {
                        ((LayeredGroup) child).drawLayered(batch, parentAlpha, layerId);
                    } else if (getChildrenLayerId(child) == layerId) {
                        child.draw(batch, parentAlpha);
                    }
                }
            } else {
                // No transform for this group, offset each child.
                float localx = getX(), localy = getY();
                // Without a transform, the group's position is moved onto each child and the group
                // is zeroed for the loop; each child's own position is restored right after it
                // draws, and the group's position once the loop ends.
                tmpOffsetX = getX();
                tmpOffsetY = getY();
                setX(0);
                setY(0);
                for (int i = 0, n = children.size; i < n; i++) {
                    Actor child = actors[i];
                    if (!child.isVisible())
                        continue;
                    float cx = child.getX(), cy = child.getY();
                    if (cx > cullRight || cy > cullTop || cx + child.getWidth() < cullLeft
                            || cy + child.getHeight() < cullBottom) {
                        continue;
                    }
                    child.setX(tmpOffsetX + cx);
                    child.setY(tmpOffsetY + cy);
                    // Nested groups are always entered, because their subtree may hold this layer.
                    if (child instanceof LayeredGroup) {
                        ((LayeredGroup) child).drawLayered(batch, parentAlpha, layerId);
                    } else if (getChildrenLayerId(child) == layerId) {
                        child.draw(batch, parentAlpha);
                    }
                    child.setX(cx);
                    child.setY(cy);
                }
                setX(tmpOffsetX);
                setY(tmpOffsetY);
                // Logs when the position fields no longer match the values captured before the
                // loop.
                if (localx != tmpOffsetX || localy != tmpOffsetY) {
                    Gdx.app.log("Group", "Deoptimizing Bug happened, local " + localx + "," + localy + " field " + tmpOffsetX + "," + tmpOffsetY);
                }
            }
        } else {
            if (isTransform()) {
                for (int i = 0, n = children.size; i < n; i++) {
                    Actor child = actors[i];
                    if (!child.isVisible())
                        continue;
                    if (child instanceof LayeredGroup) {
                        ((LayeredGroup) child).drawLayered(batch, parentAlpha, layerId);
                    } else if (getChildrenLayerId(child) == layerId) {
                        child.draw(batch, parentAlpha);
                    }
                }
            } else {
                // No transform for this group, offset each child.
                tmpOffsetX = getX();
                tmpOffsetY = getY();
                setX(0);
                setY(0);
                for (int i = 0, n = children.size; i < n; i++) {
                    Actor child = actors[i];
                    if (!child.isVisible())
                        continue;
                    // Only children that may draw on this layer are shifted, so actors that will
                    // be skipped are never moved.
                    if (child instanceof LayeredGroup || getChildrenLayerId(child) == layerId) {
                        float cx = child.getX(), cy = child.getY();
                        child.setX(tmpOffsetX + cx);
                        child.setY(tmpOffsetY + cy);
                        if (child instanceof LayeredGroup) {
                            ((LayeredGroup) child).drawLayered(batch, parentAlpha, layerId);
                        } else if (getChildrenLayerId(child) == layerId) {
                            child.draw(batch, parentAlpha);
                        }
                        child.setX(cx);
                        child.setY(cy);
                    }
                }
                setX(tmpOffsetX);
                setY(tmpOffsetY);
            }
        }
        children.end();
    }
}
