/*
 * Panel manager that adds an optional one-shot unlock animation on top of BasePanelManager, always
 * built with poor set to true, so the inherited open and close methods return 0 here.
 */
package com.quavivex.widgets.upgrade;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.quavivex.utils.zlibgdx.BaseAnimation;

public class BaseUnlockPanelManager extends BasePanelManager {
    private final BaseAnimation unlockAnimation;
    private float unlockAnimationDuration;

    public BaseUnlockPanelManager(Actor bg, Actor content, String bgAnimationName) {
        super(bg, content, bgAnimationName, true);

        // The unlock animation's length is read once; when createUnlockAnimation yields null the
        // duration stays 0 and showUnlockAnimation returns 0 without playing anything.
        unlockAnimation = createUnlockAnimation();
        if (unlockAnimation != null) {
            unlockAnimationDuration = unlockAnimation.getAnimationDuration("animation");
        }
    }

    /**
     * @return 解锁动画所需的时间，返回值为0意味着不需要播放
     */
    public float showUnlockAnimation() {
        if (unlockAnimation == null) {
            return 0;
        }
        unlockAnimation.setVisible(true);
        unlockAnimation.setAnimation(0, "animation", false);
        return unlockAnimationDuration;
    }

    private BaseAnimation createUnlockAnimation() {
        return null;
    }
}
