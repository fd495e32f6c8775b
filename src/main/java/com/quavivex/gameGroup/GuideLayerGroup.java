package com.quavivex.gameGroup;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.quavivex.assets.Assets;
import com.quavivex.screen.BaseScreen;

/**
 * A tutorial focus layer over the whole stage. A dark mask with a round hole sits on the target;
 * touches inside the hole's radius pass through to the actors below, every other touch is
 * swallowed.
 */
public class GuideLayerGroup extends Group {
    /**
     * Radius of the hole in the guide_focus_mask region at scale 1; the mask is scaled so the hole
     * matches the requested radius (SupplyDepotGuideLayerGroup shows it at scale 5 for 30).
     */
    private static final float MASK_HOLE_RADIUS = 6f;

    private final Vector2 mCenter = new Vector2();
    private final float mRadius;
    private final Actor mTarget;
    private final Vector2 mOffset;
    private final Image mMask;

    private GuideLayerGroup(Actor target, float radius, float offsetX, float offsetY) {
        mTarget = target;
        mOffset = new Vector2(offsetX, offsetY);
        mRadius = radius;

        float scale = radius / MASK_HOLE_RADIUS;
        mMask = new Image(Assets.instance.ui.findRegion("guide_focus_mask"));
        mMask.setOrigin(Align.center);
        mMask.setTouchable(Touchable.disabled);
        // Closes in on the target from far out, as the supply depot guide does.
        mMask.setScale(scale * 4);
        mMask.addAction(Actions.scaleTo(scale, scale, 0.2f, Interpolation.pow2Out));
        addActor(mMask);
        follow();

        setTouchable(Touchable.enabled);
    }

    /**
     * The focus is the target's centre moved by the offset, in stage coordinates. The target is
     * followed while it moves, as a dialog does when it slides in.
     */
    private void follow() {
        mCenter.set(mTarget.getWidth() / 2f + mOffset.x, mTarget.getHeight() / 2f + mOffset.y);
        mTarget.localToStageCoordinates(mCenter);
        mMask.setPosition(mCenter.x, mCenter.y, Align.center);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        follow();
    }

    /**
     * Everything outside the hole hits this layer; inside it nothing is hit here, so the stage
     * goes on to the actors below.
     */
    @Override
    public Actor hit(float x, float y, boolean touchable) {
        if (touchable && getTouchable() != Touchable.enabled) {
            return null;
        }
        float dx = x - mCenter.x;
        float dy = y - mCenter.y;
        if (dx * dx + dy * dy <= mRadius * mRadius) {
            return null;
        }
        return this;
    }

    public static GuideLayerGroup show(BaseScreen screen, Actor target, float radius) {
        return show(screen, target, radius, 0, 0);
    }

    public static GuideLayerGroup show(BaseScreen screen, Actor target, float radius, float offsetX, float offsetY) {
        GuideLayerGroup layer = new GuideLayerGroup(target, radius, offsetX, offsetY);
        screen.getStage().addActor(layer);
        return layer;
    }
}
