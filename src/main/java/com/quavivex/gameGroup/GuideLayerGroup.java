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

    private static final Vector2 sStageCoordinates = new Vector2();

    private final Vector2 mCenter;
    private final float mRadius;

    private GuideLayerGroup(float x, float y, float radius) {
        mCenter = new Vector2(x, y);
        mRadius = radius;

        float scale = radius / MASK_HOLE_RADIUS;
        Image mask = new Image(Assets.instance.ui.findRegion("guide_focus_mask"));
        mask.setOrigin(Align.center);
        mask.setPosition(x, y, Align.center);
        mask.setTouchable(Touchable.disabled);
        // Closes in on the target from far out, as the supply depot guide does.
        mask.setScale(scale * 4);
        mask.addAction(Actions.scaleTo(scale, scale, 0.2f, Interpolation.pow2Out));
        addActor(mask);

        setTouchable(Touchable.enabled);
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

    /**
     * The focus is the target's centre moved by the offset, in stage coordinates.
     */
    public static GuideLayerGroup show(BaseScreen screen, Actor target, float radius, float offsetX, float offsetY) {
        sStageCoordinates.set(target.getWidth() / 2f + offsetX, target.getHeight() / 2f + offsetY);
        target.localToStageCoordinates(sStageCoordinates);
        GuideLayerGroup layer = new GuideLayerGroup(sStageCoordinates.x, sStageCoordinates.y, radius);
        screen.getStage().addActor(layer);
        return layer;
    }
}
