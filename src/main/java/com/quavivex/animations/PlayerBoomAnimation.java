package com.quavivex.animations;

import com.quavivex.assets.Assets;

/**
 * One of the explosions spread over the screen when the bomb prop is used.
 */
public class PlayerBoomAnimation extends BasePoolParticle {
    public PlayerBoomAnimation() {
        super("animations/particle/player_boom", Assets.instance.game, false);
    }
}
