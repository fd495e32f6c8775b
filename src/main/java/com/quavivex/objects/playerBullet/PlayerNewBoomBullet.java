/*
 * Explosion bullet that swaps in the skeleton from "animations/xinbaodian.json". It plays the
 * "animation" track once without looping. All other behaviour comes from PlayerBoomBullet.
 */
package com.quavivex.objects.playerBullet;

import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.assets.Assets;
import com.quavivex.utils.zlibgdx.BaseAnimation;

public class PlayerNewBoomBullet extends PlayerBoomBullet {
    @Override
    protected BaseAnimation createAnimation() {
        SkeletonData skeletonData = Assets.instance.assetManager.get("animations/xinbaodian.json", SkeletonData.class);
        return new BaseAnimation(skeletonData);
    }

    @Override
    protected void playAnimation() {
        baseAnimation.setAnimation(0, "animation", false);
    }
}
