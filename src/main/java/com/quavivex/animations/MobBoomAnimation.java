package com.quavivex.animations;

import com.quavivex.assets.Assets;

/**
 * The explosion of a mob or an ally; it removes itself when done.
 */
public class MobBoomAnimation extends BasePoolParticle {
    public MobBoomAnimation() {
        super("animations/particle/mob_boom", Assets.instance.game, false);
    }
}
