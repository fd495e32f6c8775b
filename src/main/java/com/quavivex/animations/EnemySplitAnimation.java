package com.quavivex.animations;

/**
 * The burst of a splitting enemy bullet, played once by ZGame.actAnimation, which also removes it.
 */
public class EnemySplitAnimation extends BasePoolAnimation {
    public EnemySplitAnimation() {
        super("animations/enemy_split.json", true);
    }
}
