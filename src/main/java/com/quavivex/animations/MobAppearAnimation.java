package com.quavivex.animations;

/**
 * The flash where a mob comes onto the screen. The caller places it and plays "animation"; it removes itself when that completes.
 */
public class MobAppearAnimation extends BasePoolAnimation {
    public MobAppearAnimation() {
        super("animations/mob_appear.json", true);
    }
}
