/*
 * MobHit variant with another skeleton, constructible only within this package.
 */
package com.quavivex.animations.qianghoubeiji;

public class Plane4MobHit extends MobHit {
    Plane4MobHit() {
        super("animations/baodian.json");
    }
}
