/*
 * Spine animation built from preloaded skeleton data that detaches itself once a track completes;
 * subclasses only choose which skeleton to load.
 */
package com.quavivex.animations.qianghoubeiji;

import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.animations.BasePoolAnimation;
import com.quavivex.assets.Assets;

public class MobHit extends BasePoolAnimation {

    AnimationState.AnimationStateListener listener;
    public MobHit() {
        this("animations/beiji.json");
    }

    public MobHit(String skeletonPath) {
        // The skeleton must already be loaded in the shared asset manager.
        this(Assets.instance.assetManager.get(skeletonPath, SkeletonData.class));
    }

    public MobHit(SkeletonData skeletonData) {
        super(skeletonData);
        addStateListener(listener = new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(AnimationState.TrackEntry entry) {
                super.complete(entry);
                remove();
            }
        });
    }


    @Override
    public void reset() {
        super.reset();
        // Re-adds the stored completion listener after the base reset, so a reused pooled instance
        // still removes itself.
        addStateListener(listener);
    }
}
