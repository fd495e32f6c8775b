package com.quavivex.animations.qianghoubeiji;

/**
 * The flash of a bullet hitting a mob's shield bubble; MobHit removes it when it completes.
 */
public class ShieldHit extends MobHit {
    public ShieldHit() {
        super("animations/shield_hit.json");
    }
}
