package com.quavivex.animations;

import com.quavivex.assets.Assets;

/**
 * The comet tail an asteroid draws behind itself; the stone acts and draws it by hand.
 */
public class StoneTailParticle extends BasePoolParticle {
    public StoneTailParticle() {
        super("animations/particle/stone_tail", Assets.instance.game, true);
    }
}
