package com.quavivex.animations;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.quavivex.utils.zlibgdx.BaseParticleAnimation;

/**
 * A particle effect taken from Pools. A one-shot effect takes itself off when it is done; taking it
 * off its parent gives it back to its pool, and reset() starts the effect over for the next use.
 */
public class BasePoolParticle extends BaseParticleAnimation implements Pool.Poolable {

    public BasePoolParticle(String effectPath, TextureAtlas atlas, boolean loop) {
        super(effectPath, atlas, loop);
    }

    @Override
    public boolean remove() {
        boolean removed = super.remove();
        if (removed) {
            Pools.free(this);
        }
        return removed;
    }

    @Override
    public void reset() {
        super.reset();
    }
}
