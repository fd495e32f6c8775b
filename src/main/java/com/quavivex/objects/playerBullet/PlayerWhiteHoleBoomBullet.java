/*
 * Explosion bullet for the white hole, which plays its one-shot animation, lives exactly as long
 * as that animation and reports a blast radius of 150.
 */
package com.quavivex.objects.playerBullet;

import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.assets.Assets;
import com.quavivex.utils.zlibgdx.BaseAnimation;

/**
 * 白洞子弹的爆炸弹
 */
public class PlayerWhiteHoleBoomBullet extends PlayerBoomBullet {


    @Override
    protected BaseAnimation createAnimation() {
        return new BaseAnimation((SkeletonData) Assets.instance.assetManager.get("animations/xw_bz.json"));
    }

    @Override
    protected void playAnimation() {
        baseAnimation.setAnimation(0, "animation", false);
    }

    @Override
    public void initBullet(float damage, float speed, float rotation) {
        super.initBullet(damage, speed, rotation);
        // Ties the lifetime to the animation length, so the bullet expires as the explosion
        // finishes.
        setLIFE_TIME(baseAnimation.getAnimationDuration("animation"));
    }

    @Override
    public void reset() {
        super.reset();
    }

    @Override
    protected float getBoomAreaRadius() {
        return 150;
    }
}
