package com.quavivex.animations;

import com.quavivex.assets.Assets;

/**
 * The explosion of an asteroid, scaled by the stone's size.
 */
public class StoneBoomAnimation extends BasePoolParticle {
    public StoneBoomAnimation() {
        super("animations/particle/stone_boom", Assets.instance.game, false);
    }
}
