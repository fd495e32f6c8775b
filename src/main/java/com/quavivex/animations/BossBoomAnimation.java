package com.quavivex.animations;

import com.quavivex.assets.Assets;

/**
 * The explosion particles at a boss's death, on top of its boss_bz or freak_bz animation.
 */
public class BossBoomAnimation extends BasePoolParticle {
    public BossBoomAnimation() {
        super("animations/particle/boss_boom", Assets.instance.game, false);
    }
}
