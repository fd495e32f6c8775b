/*
 * Hit effect that keeps MobHit's self-removal but loads a different skeleton asset.
 */
package com.quavivex.animations.qianghoubeiji;

import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.assets.Assets;

public class MobPapawHit extends MobHit {
    public MobPapawHit() {
        super(Assets.instance.assetManager.get("animations/pao_bao.json", SkeletonData.class));
    }

}
