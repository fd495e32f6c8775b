/*
 * Describes a launcher by bone name, animation name, color, an animation toggle and a float
 * position. The three-argument constructor sets showAnimation true and color 0, while the
 * no-argument one leaves Java defaults (false, 0, nulls) for BossLauncherBeanLoader to fill.
 */
package com.quavivex.unityUtils.boss;

public class BossLauncherBean {
    String boneName;
    String animationName;
    int color;
    boolean showAnimation;
    float[] position;


    public BossLauncherBean(String boneName, String animationName, float[] position) {
        this.boneName = boneName;
        this.animationName = animationName;
        this.position = position;
        showAnimation = true;
        color = 0;
    }

    public BossLauncherBean() {
    }

    public String getBoneName() {
        return boneName;
    }

    public String getAnimationName() {
        return animationName;
    }

    public int getColor() {
        return color;
    }

    public boolean isShowAnimation() {
        return showAnimation;
    }

    public float[] getPosition() {
        return position;
    }
}
