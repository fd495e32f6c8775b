package com.quavivex.utils.listeners;

import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.quavivex.managers.SoundManager;
import com.quavivex.utils.VibrateManager;

/**
 * Click listener for switches and custom buttons that draw their own pressed look: touched runs
 * when a touch starts (by default it plays the button sound and vibration), release when it ends
 * anywhere, and touchUpEffect on a click.
 */
public class LClickListener extends ClickListener {
	protected boolean isTouched;

	@Override
	public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
		if (!super.touchDown(event, x, y, pointer, button)) return false;
		touched(event);
		return true;
	}

	@Override
	public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
		boolean pressedHere = pointer == getPressedPointer();
		super.touchUp(event, x, y, pointer, button);
		if (pressedHere) release(event);
	}

	protected void touched(InputEvent event) {
		isTouched = true;
		SoundManager.getInstance().onButtonTouched();
		VibrateManager.getInstance().onClickButton();
	}

	public void release(Event event) {
		isTouched = false;
	}

	@Override
	public void clicked(InputEvent event, float x, float y) {
		touchUpEffect();
	}

	public void touchUpEffect() {
	}
}
