package com.quavivex.utils.zlibgdx;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Actor that plays a libGDX particle effect (file at path, images from atlas) at its position.
 * The actor's scale and rotation apply to the effect. A looping effect starts over whenever it
 * completes; any other one tells its listeners and removes itself when done.
 */
public class BaseParticleAnimation extends Actor {
	public interface ParticleListener {
		void finish();
	}

	/**
	 * One parsed effect per atlas and file; each animation plays a copy.
	 */
	private static final ObjectMap<TextureAtlas, ObjectMap<String, ParticleEffect>> prototypes = new ObjectMap<TextureAtlas, ObjectMap<String, ParticleEffect>>();

	private final ParticleEffect effect;
	private final boolean loop;
	private final Array<ParticleListener> listeners = new Array<ParticleListener>();
	private boolean finished;
	private float appliedScaleX = 1, appliedScaleY = 1, appliedRotation;

	public BaseParticleAnimation(String path, TextureAtlas atlas) {
		this(path, atlas, false);
	}

	public BaseParticleAnimation(String path, TextureAtlas atlas, boolean loop) {
		this.loop = loop;
		effect = new ParticleEffect(getPrototype(path, atlas));
		// Emitters leave their blend function on the batch; draw puts the batch's back once.
		effect.setEmittersCleanUpBlendFunction(false);
		effect.start();
	}

	private static ParticleEffect getPrototype(String path, TextureAtlas atlas) {
		ObjectMap<String, ParticleEffect> effects = prototypes.get(atlas);
		if (effects == null) {
			effects = new ObjectMap<String, ParticleEffect>();
			prototypes.put(atlas, effects);
		}
		ParticleEffect prototype = effects.get(path);
		if (prototype == null) {
			prototype = new ParticleEffect();
			prototype.load(Gdx.files.internal(path), atlas);
			effects.put(path, prototype);
		}
		return prototype;
	}

	public ParticleEffect getEffect() {
		return effect;
	}

	public void addParticleListener(ParticleListener listener) {
		listeners.add(listener);
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		applyTransform();
		effect.update(delta);
		if (!effect.isComplete()) {
			finished = false;
			return;
		}
		if (loop) {
			effect.start();
		} else if (!finished) {
			finished = true;
			for (ParticleListener listener : listeners) {
				listener.finish();
			}
			remove();
		}
	}

	private void applyTransform() {
		effect.setPosition(getX(), getY());
		float scaleX = getScaleX(), scaleY = getScaleY();
		if ((scaleX != appliedScaleX || scaleY != appliedScaleY) && scaleX != 0 && scaleY != 0) {
			effect.scaleEffect(scaleX / appliedScaleX, scaleY / appliedScaleY, scaleY / appliedScaleY);
			appliedScaleX = scaleX;
			appliedScaleY = scaleY;
		}
		float rotation = getRotation();
		if (rotation != appliedRotation) {
			float delta = rotation - appliedRotation;
			for (ParticleEmitter emitter : effect.getEmitters()) {
				ParticleEmitter.ScaledNumericValue angle = emitter.getAngle();
				angle.setHigh(angle.getHighMin() + delta, angle.getHighMax() + delta);
				angle.setLow(angle.getLowMin() + delta, angle.getLowMax() + delta);
				ParticleEmitter.ScaledNumericValue spin = emitter.getRotation();
				if (spin.isActive()) {
					spin.setHigh(spin.getHighMin() + delta, spin.getHighMax() + delta);
					spin.setLow(spin.getLowMin() + delta, spin.getLowMax() + delta);
				}
			}
			appliedRotation = rotation;
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		applyTransform();
		int src = batch.getBlendSrcFunc();
		int dst = batch.getBlendDstFunc();
		int srcAlpha = batch.getBlendSrcFuncAlpha();
		int dstAlpha = batch.getBlendDstFuncAlpha();
		effect.draw(batch);
		batch.setBlendFunctionSeparate(src, dst, srcAlpha, dstAlpha);
	}

	/**
	 * Starts the effect over with no listeners, actions, scale or rotation, for reuse from a pool.
	 */
	public void reset() {
		clearActions();
		listeners.clear();
		setScale(1f);
		setRotation(0f);
		applyTransform();
		effect.reset(false);
		finished = false;
	}
}
