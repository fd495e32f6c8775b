package com.quavivex.utils.listeners;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

/**
 * Click listener of a button: the button (or the effect target) shrinks a little while pressed,
 * and a click runs touchUpEffect.
 */
public class ButtonListener extends ClickListener {
	private static final float PRESSED_SCALE = 0.92f;

	private final Actor effectTarget;
	private Actor pressedActor;
	private float baseScaleX, baseScaleY, baseOriginX, baseOriginY;

	public ButtonListener() {
		this(null);
	}

	/**
	 * @param effectTarget the actor that shows the press, or null for the actor listened to
	 */
	public ButtonListener(Actor effectTarget) {
		this.effectTarget = effectTarget;
	}

	@Override
	public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
		if (!super.touchDown(event, x, y, pointer, button)) return false;
		onPressed(event);
		return true;
	}

	/**
	 * Runs when a touch starts on the button.
	 */
	protected void onPressed(InputEvent event) {
		if (pressedActor != null) return;
		pressedActor = effectTarget != null ? effectTarget : event.getListenerActor();
		baseScaleX = pressedActor.getScaleX();
		baseScaleY = pressedActor.getScaleY();
		baseOriginX = pressedActor.getOriginX();
		baseOriginY = pressedActor.getOriginY();
		pressedActor.setOrigin(Align.center);
		pressedActor.setScale(baseScaleX * PRESSED_SCALE, baseScaleY * PRESSED_SCALE);
	}

	@Override
	public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
		boolean pressedHere = pointer == getPressedPointer();
		super.touchUp(event, x, y, pointer, button);
		if (pressedHere && pressedActor != null) {
			pressedActor.setScale(baseScaleX, baseScaleY);
			pressedActor.setOrigin(baseOriginX, baseOriginY);
			pressedActor = null;
		}
	}

	@Override
	public void clicked(InputEvent event, float x, float y) {
		touchUpEffect();
	}

	/**
	 * Runs when a touch is released over the button.
	 */
	public void touchUpEffect() {
	}
}
