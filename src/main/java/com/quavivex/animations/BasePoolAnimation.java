package com.quavivex.animations;

import com.badlogic.gdx.utils.Pools;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.assets.Assets;
import com.quavivex.utils.zlibgdx.BaseAnimation;

/**
 * A Spine effect taken from Pools. Taking it off its parent gives it back to its pool, where
 * reset() clears tracks, listeners and transform for the next use. Effects built with
 * removeOnComplete take themselves off when an animation completes, and keep doing so after every
 * reuse.
 */
public class BasePoolAnimation extends BaseAnimation {
    private AnimationState.AnimationStateListener removeListener;

    public BasePoolAnimation(SkeletonData skeletonData) {
        super(skeletonData);
    }

    protected BasePoolAnimation(String skeletonPath, boolean removeOnComplete) {
        this(Assets.instance.assetManager.get(skeletonPath, SkeletonData.class));
        if (removeOnComplete) {
            removeListener = new AnimationState.AnimationStateAdapter() {
                @Override
                public void complete(AnimationState.TrackEntry entry) {
                    remove();
                }
            };
            addStateListener(removeListener);
        }
    }

    /**
     * Only an effect that was on a parent goes back to the pool, so a second remove() cannot free
     * it twice.
     */
    @Override
    public boolean remove() {
        boolean removed = super.remove();
        if (removed) {
            Pools.free(this);
        }
        return removed;
    }

    @Override
    public void reset() {
        super.reset();
        if (removeListener != null) {
            addStateListener(removeListener);
        }
    }
}
