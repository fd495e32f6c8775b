package com.quavivex;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.quavivex.collisionUtils.CollideType;
import com.quavivex.dialogs.BaseDialog;
import com.quavivex.dialogs.GuideDialog;
import com.quavivex.gameGroup.GamePanel;
import com.quavivex.objects.baseObject.BaseCollectProp;
import com.quavivex.objects.baseObject.BaseCollision;
import com.quavivex.objects.baseObject.StrengthProp;
import com.quavivex.objects.boss.BossPlane;
import com.quavivex.objects.mobObject.MobPlane;
import com.quavivex.objects.playerObject.PlayerPlane;
import com.quavivex.screen.GameScreen;

import java.util.concurrent.Callable;

/**
 * A player's finger in battle for job tests: it holds the plane and moves it left and right across
 * the lower screen under the nearest enemy (the plane shoots by itself), heads for the drops that
 * fall, and taps through the guide dialogs that come up.
 * Input goes through Gdx.input's processor at screen coordinates, as a touch would.
 */
public class Pilot {
	private final GameDriver game;
	private float phase;
	private float fingerX;
	private boolean down;
	/** The height (stage units) the finger holds the plane at. */
	private final float y = 300;

	public Pilot(GameDriver game) {
		this.game = game;
	}

	/** Waits until the battle is on (the stage's intro over, the panel in its gaming state). */
	public static void waitForBattle(GameDriver game) {
		game.waitFor(() -> GameScreen.getGamePanel() != null
				&& GameScreen.getGamePanel().getGamePanelState() == GamePanel.GamePanelState.gaming);
	}

	/** What the debug tools' "deathless" button does: the plane's collisions no longer hurt it. */
	public static void deathless(GameDriver game) {
		game.onGl(() -> {
			GameScreen.getGamePanel().getPlayerPlane().setCollideType(new CollideType(1, 16));
			return null;
		});
	}

	/** What the debug tools' "up" button does, times times: the plane's power level rises. */
	public static void powerUp(GameDriver game, int times) {
		game.onGl(() -> {
			for (int i = 0; i < times; i++) {
				GameScreen.getGamePanel().getPlayerPlane().levelUp();
			}
			return null;
		});
	}

	/** Flies until the condition (checked on the GL thread) holds; fails after timeoutSeconds. */
	public void flyUntil(Callable<Boolean> condition, long timeoutSeconds) {
		long end = System.currentTimeMillis() + timeoutSeconds * 1000;
		while (true) {
			Boolean done = game.onGl(condition);
			if (done) {
				lift();
				return;
			}
			if (System.currentTimeMillis() > end) {
				lift();
				throw new AssertionError("not reached in battle in " + timeoutSeconds + " s: " + condition);
			}
			step();
			GameDriver.sleep(25);
		}
	}

	private void step() {
		game.onGl(() -> {
			InputProcessor input = Gdx.input.getInputProcessor();
			GamePanel panel = GameScreen.getGamePanel();
			if (input == null || panel == null) {
				return null;
			}
			if (game.screen().getTopDialog() instanceof GuideDialog) {
				if (down) {
					touch(input, false, 360, y);
				}
				// the guide dialog closes on a tap anywhere (the first tap shows all its text)
				touch(input, true, 360, 1100);
				touch(input, false, 360, 1100);
				return null;
			}
			if (panel.getGamePanelState() != GamePanel.GamePanelState.gaming || !game.screen().getDialogs().isEmpty()) {
				return null;
			}
			PlayerPlane plane = panel.getPlayerPlane();
			if (!plane.alive) {
				return null;
			}
			if (!panel.getTouchPanel().isTouched()) {
				fingerX = plane.getX(Align.center) + panel.getX();
				touch(input, true, fingerX, y);
			}
			// heads for the lowest drop (coins, power-ups) still above the plane, else gets under the
			// lowest enemy on the screen, else sweeps
			float targetX = 360 + 260 * (float) Math.sin(phase += 0.04f);
			float lowestDrop = Float.MAX_VALUE;
			float lowestEnemy = Float.MAX_VALUE;
			float enemyX = targetX;
			for (BaseCollision object : panel.getObjects()) {
				float objectY = object.getY(Align.center);
				if (!object.alive || objectY <= plane.getY(Align.center)) {
					continue;
				}
				if ((object instanceof BaseCollectProp || object instanceof StrengthProp) && objectY < lowestDrop) {
					lowestDrop = objectY;
					targetX = object.getX(Align.center);
				} else if ((object instanceof MobPlane || object instanceof BossPlane) && object.inScreen()
						&& objectY < lowestEnemy) {
					lowestEnemy = objectY;
					enemyX = object.getX(Align.center);
				}
			}
			if (lowestDrop == Float.MAX_VALUE && lowestEnemy != Float.MAX_VALUE) {
				targetX = enemyX;
			}
			targetX = MathUtils.clamp(targetX, 60, 660);
			fingerX += MathUtils.clamp(targetX - plane.getX(Align.center), -30, 30);
			Vector2 at = screen(fingerX, y);
			input.touchDragged((int) at.x, (int) at.y, 0);
			return null;
		});
	}

	/** Lifts the finger (the game goes into slow motion while no finger holds the plane). */
	public void lift() {
		game.onGl(() -> {
			InputProcessor input = Gdx.input.getInputProcessor();
			if (down && input != null) {
				touch(input, false, 360, y);
			}
			down = false;
			return null;
		});
	}

	private void touch(InputProcessor input, boolean isDown, float x, float y) {
		Vector2 at = screen(x, y);
		if (isDown) {
			input.touchDown((int) at.x, (int) at.y, 0, Input.Buttons.LEFT);
		} else {
			input.touchUp((int) at.x, (int) at.y, 0, Input.Buttons.LEFT);
		}
		this.down = isDown;
	}

	/**
	 * Taps a guide dialog's dark layer, where it takes its taps (once its text has begun, a tap
	 * shows all of it and the next closes the dialog), until the dialog has closed.
	 */
	public static void readGuide(GameDriver game, BaseDialog dialog) {
		long end = System.currentTimeMillis() + 15000;
		while (game.onGl(() -> game.screen().getDialogs().contains(dialog))) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the guide dialog did not close on taps");
			}
			game.onGl(() -> {
				InputProcessor input = Gdx.input.getInputProcessor();
				if (input != null) {
					Vector2 at = game.screen().getStage().stageToScreenCoordinates(new Vector2(360, 1100));
					input.touchDown((int) at.x, (int) at.y, 0, Input.Buttons.LEFT);
					input.touchUp((int) at.x, (int) at.y, 0, Input.Buttons.LEFT);
				}
				return null;
			});
			GameDriver.sleep(400);
		}
	}

	private Vector2 screen(float x, float y) {
		return game.screen().getStage().stageToScreenCoordinates(new Vector2(x, y));
	}
}
