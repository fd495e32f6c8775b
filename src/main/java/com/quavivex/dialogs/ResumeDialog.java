/*
 * Shows a countdown before play resumes: hides the dialog's old art, adds a pulsing circle with a
 * number, and once four seconds have passed while it is the top dialog runs the resume Runnable
 * and closes. The resume button and the back key skip the wait through the same beginGame path.
 */
package com.quavivex.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.quavivex.assets.Assets;
import com.quavivex.managers.SoundManager;
import com.quavivex.screen.BaseScreen;
import com.quavivex.utils.CocosUtil;
import com.quavivex.utils.listeners.SoundButtonListener;

public class ResumeDialog extends BaseDialog {

	Runnable resumeRunable;
	private Label remainNumLabel;
	private Image remainCircle;
	private float time;
	private boolean useCountDownEffct = true;
	private final float TOTAL_WAIT = 4;

	public ResumeDialog(Group g, BaseScreen screen) {
		super(g, screen);
		TAG = "resumeDialog";
	}

	public void setResumeRunable(Runnable resumeRunable) {
		this.resumeRunable = resumeRunable;
	}

	@Override
	protected void initButtons() {
		super.initButtons();
		Actor resumeBtnActor = CocosUtil.findActor(group, "btn_resume", Touchable.enabled);
		resumeBtnActor.addListener(new SoundButtonListener() {
			@Override
			public void touchUpEffect() {
				super.touchUpEffect();
				beginGame();
			}
		});
	}

	/**
	 * Does nothing, not even close, until setResumeRunable has supplied a Runnable.
	 */
	private void beginGame() {
		if (resumeRunable != null) {
			resumeRunable.run();
			close();
		}

	}

	@Override
	public void show(Group g) {
		hideOldUI();
		createNewUI();
		super.show(g);
	}

	private void hideOldUI() {
		// These actors are visible only when the countdown effect is off; names not found in the
		// group are skipped.
		String[] actors = {"Image_1", "title_add_font", "bg", "font"};
		for (String actor : actors) {
			Actor a = group.findActor(actor);
			if (a != null) a.setVisible(!useCountDownEffct);
		}
	}

	private void createNewUI() {
		remainNumLabel = new Label("3", new Label.LabelStyle(
				Assets.instance.fontMap.get("general"), Color.WHITE));
		remainCircle = new Image(Assets.instance.ui.findRegion("resumeDlgCircle"));

		Group containerGroup = new Group();
		containerGroup.setSize(remainCircle.getWidth(), remainCircle.getHeight());
		remainNumLabel.setOrigin(Align.center);
		remainNumLabel.setFontScale(1.5f);
		remainNumLabel.setPosition(containerGroup.getWidth() / 2 - 15,
				containerGroup.getHeight() / 2 + 10, Align.center);
		containerGroup.setPosition(group.getWidth() / 2, group.getHeight() / 2, Align.center);
		remainCircle.setOrigin(Align.center);
		// A repeat count of -1 repeats forever: shrink to 0.9 over half a second and grow back,
		// one pulse per second.
		remainCircle.addAction(Actions.repeat(-1, Actions.sequence(
				Actions.scaleTo(0.9f, 0.9f, 0.5f, Interpolation.pow2Out),
				Actions.scaleTo(1f, 1f, 0.5f, Interpolation.pow2In)
		)));
		containerGroup.addActor(remainNumLabel);
		// Added after the label, so the circle draws above the number.
		containerGroup.addActor(remainCircle);
		group.addActor(containerGroup);
	}

	@Override
	public void onBack() {
		super.onBack();
		beginGame();
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if (useCountDownEffct) updateCountDown(delta);
	}

	private boolean pendingClose = false;

	private void updateCountDown(float delta) {
		// The label shows floor(4 - time): at 0.5 s "3", at 1.2 s "2", at 3.9 s "0". The tick
		// sound plays when the whole-second part of time changes while below 4, that is at 1, 2
		// and 3 seconds.
		int preTime = (int) time;
		// Count down only while this dialog is on top.
		if (screen.getTopDialog() == this) time += delta;
		// The clamp keeps the label from going below "0".
		time = Math.min(TOTAL_WAIT, time);
		remainNumLabel.setText("" + MathUtils.floor(TOTAL_WAIT - time));
		if (preTime != (int) time && time < TOTAL_WAIT) {
			SoundManager.getInstance().onContinueCountDown();
		}
		// pendingClose lets only one runnable be posted; it runs on the render thread on a later
		// frame, resuming and resetting time.
		if (time >= TOTAL_WAIT && !pendingClose) {
			pendingClose = true;
			Gdx.app.postRunnable(() -> {
				beginGame();
				time = 0;
			});
		}
	}
}
