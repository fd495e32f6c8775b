package com.quavivex.uiManager;

import com.esotericsoftware.spine.AnimationState;
import com.quavivex.utils.zlibgdx.BaseAnimation;

/**
 * Menu button manager
 */
public class MenuBtnManager {
    /**
     * Loop count
     */
    private int count = 0;
    /**
     * Number of animation2 loops between two plays of animation: when count % (ani2LoopCount + 1) == 0,
     * use animation, otherwise use animation2
     */
    private int ani2LoopCount;

    /**
     * Animation behavior object
     */
    private BaseAnimation animation;

    /**
     * To change between animation and animation2
     */
    public MenuBtnManager(BaseAnimation animation, int ani2LoopCount) {
        this.animation = animation;
        this.ani2LoopCount = ani2LoopCount;
        init();
    }

    /**
     * initialize
     */
    private void init() {
        // Each completed play chooses the next one. With ani2LoopCount 2, completions 1 and 2 play
        // animation2 and completion 3 plays animation.
        animation.addStateListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(AnimationState.TrackEntry entry) {
                super.complete(entry);
                count++;
                // ani2LoopCount must not be -1, which would make this a modulus by zero.
                if (count % (ani2LoopCount + 1) == 0) {
                    animation.setAnimation(0, "animation", false);
                } else {
                    animation.setAnimation(0, "animation2", false);
                }
            }
        });
    }

}
