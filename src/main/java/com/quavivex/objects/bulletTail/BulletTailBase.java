/*
 * Wraps a libGDX particle effect in a poolable scene2d actor. The constructor loads and starts the
 * effect; setPosition moves the effect with the actor; act advances it; draw renders it without
 * changing the batch's blend state afterwards. reset rewinds the effect so a pooled instance can
 * be reused.
 */
package com.quavivex.objects.bulletTail;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Pool;
import com.quavivex.assets.Assets;

public class BulletTailBase extends Actor implements Pool.Poolable {
    public BulletTailBase(String emitter)
    {
        this.effect = new ParticleEffect();
        // The effect file is read from animations/particle/, and its images come from the shared
        // game texture atlas.
        this.effect.load(Gdx.files.internal("animations/particle/"+emitter), Assets.instance.game);
        // With cleanup off, the emitters leave their blend mode on the batch after drawing, so
        // draw has to restore it itself.
        this.effect.setEmittersCleanUpBlendFunction(false);
        this.effect.start();
    }

    @Override
    public void setPosition(float x,float y)
    {
        super.setPosition(x,y);
        effect.setPosition(x,y);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        this.effect.update(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // Capture all four blend factors before the effect changes them.
        int srcBlend = batch.getBlendSrcFunc();
        int dstBlend = batch.getBlendDstFunc();
        int srcBlendAlpha = batch.getBlendSrcFuncAlpha();
        int dstBlendAlpha = batch.getBlendDstFuncAlpha();
        effect.draw(batch);
        batch.setBlendFunctionSeparate(srcBlend,dstBlend,srcBlendAlpha,dstBlendAlpha);
    }

    @Override
    public void reset()
    {
        // Only the effect is rewound here; the actor keeps its position and other state.
        this.effect.reset();
    }

    ParticleEffect effect;
}
