package com.quavivex.animations;

/**
 * The flash on each enemy a cyclone hits, in the cyclone's skin "1" or "2". The caller plays "animation"; it removes itself when that completes.
 */
public class CycloneHitAnimation extends BasePoolAnimation {
    public CycloneHitAnimation() {
        super("animations/cyclone_hit.json", true);
    }
}
