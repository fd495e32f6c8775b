package com.quavivex.animations;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.assets.Assets;
import com.quavivex.constants.Constant;
import com.quavivex.objects.playerObject.AniPlayerPlane;
import com.quavivex.utils.zlibgdx.BaseAnimation;

/**
 * The Spine body of the player plane in battle: animations/plane{type}.json (plane10_1 for the
 * re-formed plane 10) in the plane's skin, kept on the plane's centre raised by the plane's y
 * offset, and tinted with the plane's colour. It loops "idle", leans with "left" and "right", and
 * boosts away with "flyaway"; poses the skeleton does not have fall back to "idle".
 */
public class PlaneAnimation extends BaseAnimation {
    private static final String IDLE = "idle";
    private final AniPlayerPlane plane;
    private final int type;
    private final float offsetY;
    private String pose;

    public PlaneAnimation(AniPlayerPlane plane, boolean sloughing) {
        super(Assets.instance.assetManager.get(sloughing ? "animations/plane10_1.json"
                : "animations/plane" + plane.getType() + ".json", SkeletonData.class));
        this.plane = plane;
        this.type = plane.getType();
        this.offsetY = Constant.planesOffsetY[type - 1];
        setSkin(Integer.toString(plane.getSkinId()));
        setPose(IDLE, true);
        follow();
    }

    public int getType() {
        return type;
    }

    /**
     * For a plane that comes in during the battle: it transforms first and then idles.
     */
    public void setToStandBy() {
        if (checkAnimation("transform")) {
            setAnimation(0, "transform", false);
            addAnimation(0, IDLE, true, 0);
            pose = IDLE;
        } else {
            setPose(IDLE, true);
        }
    }

    public void showFlyawayAnimation() {
        setPose("flyaway", true);
    }

    public void left() {
        setPose("left", true);
    }

    public void right() {
        setPose("right", true);
    }

    public void back() {
        setPose(IDLE, true);
    }

    /**
     * A pose already playing is not started again.
     */
    private void setPose(String name, boolean loop) {
        if (!checkAnimation(name)) {
            name = IDLE;
        }
        if (name.equals(pose)) {
            return;
        }
        pose = name;
        setAnimation(0, name, loop);
    }

    @Override
    public void setAnimation(int trackIndex, String name, boolean loop) {
        super.setAnimation(trackIndex, name, loop);
        if (trackIndex == 0) {
            pose = name;
        }
    }

    private void follow() {
        setPosition(plane.getX(Align.center), plane.getY(Align.center) + offsetY);
        setColor(plane.getColor());
    }

    @Override
    public void act(float delta) {
        follow();
        super.act(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        follow();
        super.draw(batch, parentAlpha);
    }
}
