/*
 * Adds sound and vibration to the press of a ButtonListener; the shrink effect and the click
 * handling come unchanged from the parent.
 */
package com.quavivex.utils.listeners;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.quavivex.managers.SoundManager;
import com.quavivex.utils.VibrateManager;

/**
 * Button listener that also plays the button sound and vibration when pressed.
 */
public class SoundButtonListener extends ButtonListener {

	public SoundButtonListener() {
		super();
	}

	public SoundButtonListener(Actor effectTarget) {
		super(effectTarget);
	}

	@Override
	protected void onPressed(InputEvent event) {
		// Sound and vibration follow the scale change, once for each touch-down the parent
		// accepts.
		super.onPressed(event);
		SoundManager.getInstance().onButtonTouched();
		VibrateManager.getInstance().onClickButton();
	}
}
