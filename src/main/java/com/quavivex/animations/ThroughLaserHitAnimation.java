package com.quavivex.animations;

/**
 * The hit flash where a piercing laser crosses an enemy: the laser_hit skeleton the laser itself uses, played once in skin "9". It removes itself when done.
 */
public class ThroughLaserHitAnimation extends BasePoolAnimation {
    public ThroughLaserHitAnimation() {
        super("animations/laser_hit.json", true);
    }
}
