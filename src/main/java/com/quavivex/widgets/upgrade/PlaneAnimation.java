/*
 * Shows a plane's Spine animation on the upgrade screen through the UpgradeObjectAnimation base
 * class. The layout flag chooses the scale for both the base animation and the plane. setPlaneId
 * loads a new skeleton only when the plane id changes, applies the skin whenever the plane or skin
 * changes, and reapplies the darken state on every call.
 */
package com.quavivex.widgets.upgrade;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.assets.Assets;
import com.quavivex.constants.Constant;
import com.quavivex.managers.SoundManager;
import com.quavivex.utils.zlibgdx.BaseAnimation;

public class PlaneAnimation extends UpgradeObjectAnimation {
    private static final float NORMAL_ANIMATION_SCALE = 1f;
    private static final float ALTERNATIVE_ANIMATION_SCALE = 0.6f;
    private static final float ALTERNATIVE_PLANE_SCALE = 0.8f;
    private static final float PLANE_SCALE = 1.32f;
    private int planeId = -1;
    private int skinId = -1;
    private final boolean isAlternativeLayout;

    public PlaneAnimation(Group group, SoundManager soundManager, boolean isAlternativeLayout) {
        super(group, soundManager, isAlternativeLayout ? ALTERNATIVE_ANIMATION_SCALE : NORMAL_ANIMATION_SCALE);
        this.isAlternativeLayout = isAlternativeLayout;
    }

    /**
     * A new plane starts with showIdleAnimation when darkened and with showTransformAnimation
     * otherwise.
     */
    public void setPlaneId(int id, int skinId, boolean darken) {
        if (id != planeId) {
            BaseAnimation animation = new BaseAnimation((SkeletonData) Assets.instance.assetManager.get("animations/plane" + id + ".json"));
            float planeScale = isAlternativeLayout ? ALTERNATIVE_PLANE_SCALE : PLANE_SCALE;
            // Plane ids start at 1, since the y offset table is read at id - 1. The offset is
            // scaled along with the plane, so it stays in proportion in both layouts.
            animation.addDrawOffset(0, Constant.planesOffsetY[id - 1] * planeScale);
            animation.setScale(planeScale);
            setAnimation(animation);
            if (darken) {
                showIdleAnimation();
            } else {
                showTransformAnimation();
            }
        }
        if (id != planeId || skinId != this.skinId) {
            // Skins are named by the decimal string of the skin id, for example "3" for skin 3.
            baseAnimation.setSkin(Integer.toString(skinId));
        }
        planeId = id;
        this.skinId = skinId;
        setDarken(darken);
    }
}
