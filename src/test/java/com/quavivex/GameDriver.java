package com.quavivex;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.quavivex.assets.Configuration;
import com.quavivex.desktop.AnalyticsStandIn;
import com.quavivex.desktop.DesktopLauncher;
import com.quavivex.dialogs.BaseDialog;
import com.quavivex.dialogs.DailyRewardDialog;
import com.quavivex.dialogs.PauseDialog;
import com.quavivex.dialogs.PrepareV2Dialog;
import com.quavivex.screen.BaseScreen;
import com.quavivex.screen.GameScreen;
import com.quavivex.screen.HomeScreen;
import com.quavivex.screen.LevelScreenV2;
import com.quavivex.screen.LoadScreen;
import com.quavivex.utils.zlibgdx.ZGame;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Drives the real game for job tests: DesktopLauncher.run (stand-in servers, the LWJGL3 window)
 * on a data folder of its own, on a background thread. Input goes through Gdx.input's processor
 * at an actor's centre in screen coordinates, so the stage's hit test, touchable and the game's
 * input pause apply as for a player. One game per JVM (surefire forks a JVM per test class);
 * a second start of the same data folder runs in a child JVM (childJvm).
 */
public class GameDriver {
	public static final long TIMEOUT = 30;
	/** GuideManager's named guides, all seen by a player past the guides. */
	private static final String[] NAMED_GUIDES = {"firstEnter", "moveFinger", "propsDropped", "prepareItem",
			"buyDrone", "depotSupply", "boss", "daily"};

	private final File dataDir;
	private final Thread thread;
	private volatile Throwable failure;

	private GameDriver(File dataDir, final String... flags) {
		this.dataDir = dataDir;
		System.setProperty("galaxy.dataDir", dataDir.getAbsolutePath());
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					DesktopLauncher.run(flags);
				} catch (Throwable t) {
					failure = t;
				}
			}
		}, "game");
		thread.setDaemon(true);
		thread.start();
	}

	/** A new player: a fresh data folder; the first screen after loading is the guide level. */
	public static GameDriver start(String... flags) throws IOException {
		return start(newDataDir(), false, flags);
	}

	/** A new data folder under target/, so that mvn clean removes it. */
	public static File newDataDir() throws IOException {
		return Files.createTempDirectory(Files.createDirectories(Paths.get("target", "games")), "game-").toFile();
	}

	/** A player past the guides, at the home screen (fresh data folder). */
	public static GameDriver startAtHome(String... flags) throws IOException {
		GameDriver driver = start(newDataDir(), true, flags);
		driver.waitFor(HomeScreen.class);
		return driver;
	}

	/** A player past the guides at the home screen, who has claimed the day's reward that greets them. */
	public static GameDriver startAtHomeDailyRewardClaimed(String... flags) throws IOException {
		GameDriver driver = startAtHome(flags);
		driver.waitForDialog(DailyRewardDialog.class);
		driver.tap("btn_claim");
		driver.waitForNoDialog();
		return driver;
	}

	/** From the home screen into the battle of the normal stage of that number, through the map and the prepare dialog. */
	public void playStage(String number) {
		tap("btn_play");
		waitFor(LevelScreenV2.class);
		tapText(number);
		waitForDialog(PrepareV2Dialog.class);
		tap("btn_start");
		waitFor(GameScreen.class);
	}

	/** Out of a battle to the home screen, through the pause dialog's menu button. */
	public void quitBattle() {
		tap("btn_pause");
		waitForDialog(PauseDialog.class);
		tap("btn_menu");
		waitFor(HomeScreen.class);
	}

	/**
	 * From the next request on, the analytics stand-in answers engagements with json
	 * ({"decisionPoint": {parameters}, ...}), kept as a file in dir.
	 */
	public static void answerEngagements(File dir, String json) throws IOException {
		File answers = new File(dir, "engagements.json");
		Files.write(answers.toPath(), json.getBytes(StandardCharsets.UTF_8));
		System.setProperty(AnalyticsStandIn.ENGAGEMENTS_PROPERTY, answers.getPath());
	}

	/** Back to the home screen from whatever screen a job left the game on. */
	public void backToHomeScreen() {
		if (!(screen() instanceof HomeScreen)) {
			onGl(() -> {
				HomeScreen.initParam = null;
				screen().end(HomeScreen.class);
				return null;
			});
			waitFor(HomeScreen.class);
		}
	}

	/**
	 * Starts on dataDir (flags as on the command line: --root, --poor). With guideDone, the guide
	 * level is recorded as passed and the named guides as seen while the load screen still loads,
	 * through the save's own calls, so loading goes on to the home screen.
	 */
	public static GameDriver start(File dataDir, boolean guideDone, String... flags) {
		GameDriver driver = new GameDriver(dataDir, flags);
		driver.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ZGame.instance != null && ZGame.instance.getScreen() != null;
			}
		});
		if (guideDone) {
			driver.onGl(new Callable<Void>() {
				@Override
				public Void call() {
					if (!(ZGame.instance.getScreen() instanceof LoadScreen)) {
						throw new AssertionError("loading ended before the guide could be marked done");
					}
					Configuration.settingData.passLevel(1999, false, false);
					for (String guide : NAMED_GUIDES) {
						Configuration.settingData.markNamedGuideFinished(guide);
					}
					Configuration.saveData();
					return null;
				}
			});
		}
		return driver;
	}

	public File dataDir() {
		return dataDir;
	}

	public DesktopLauncher launcher() {
		return (DesktopLauncher) GalaxyAttackGame.launcherListener;
	}

	public BaseScreen screen() {
		return onGl(new Callable<BaseScreen>() {
			@Override
			public BaseScreen call() {
				return (BaseScreen) ZGame.instance.getScreen();
			}
		});
	}

	/** Runs task on the GL thread between frames and returns its result. */
	public <T> T onGl(final Callable<T> task) {
		if (Thread.currentThread() == thread) {
			try {
				return task.call();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		final CompletableFuture<T> result = new CompletableFuture<T>();
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				try {
					result.complete(task.call());
				} catch (Throwable t) {
					result.completeExceptionally(t);
				}
			}
		});
		long end = System.currentTimeMillis() + TIMEOUT * 1000;
		while (true) {
			checkAlive();
			try {
				return result.get(100, TimeUnit.MILLISECONDS);
			} catch (TimeoutException e) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("the GL thread did not run the task in " + TIMEOUT + " s");
				}
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			} catch (ExecutionException e) {
				if (e.getCause() instanceof Error) {
					throw (Error) e.getCause();
				}
				throw new RuntimeException(e.getCause());
			}
		}
	}

	private void checkAlive() {
		if (failure != null) {
			throw new AssertionError("the game stopped with " + failure, failure);
		}
		if (!thread.isAlive()) {
			throw new AssertionError("the game has ended");
		}
	}

	/** Waits until the condition, checked on the GL thread, holds. */
	public void waitFor(Callable<Boolean> condition) {
		waitFor(condition, TIMEOUT);
	}

	public void waitFor(final Callable<Boolean> condition, long timeoutSeconds) {
		long end = System.currentTimeMillis() + timeoutSeconds * 1000;
		while (true) {
			boolean ready = Gdx.app != null && ZGame.instance != null && onGl(condition);
			if (ready) {
				return;
			}
			checkAlive();
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("not reached in " + timeoutSeconds + " s: " + condition);
			}
			sleep(50);
		}
	}

	/** Waits until a screen of that class shows and has started (its fade-in is over). */
	public <T extends BaseScreen> T waitFor(final Class<T> screenClass) {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return screenClass.isInstance(ZGame.instance.getScreen())
						&& ((BaseScreen) ZGame.instance.getScreen()).getState() == BaseScreen.ScreenState.start;
			}

			@Override
			public String toString() {
				return "screen " + screenClass.getSimpleName() + " (now " + ZGame.instance.getScreen() + ")";
			}
		});
		return screenClass.cast(screen());
	}

	/**
	 * The top-most visible actor of that name on the current screen's stage (open dialogs come
	 * after the layout, so the top dialog's actors first), or null. "a/b" is the actor b inside a.
	 */
	public Actor find(final String path) {
		return onGl(new Callable<Actor>() {
			@Override
			public Actor call() {
				Actor found = stage().getRoot();
				for (String name : path.split("/")) {
					List<Actor> all = new ArrayList<Actor>();
					if (found instanceof Group) {
						collect((Group) found, name, all);
					}
					found = all.isEmpty() ? null : all.get(all.size() - 1);
				}
				return found;
			}
		});
	}

	/** The visible actors of that name on the current screen's stage, in drawing order. */
	public List<Actor> findAll(final String name) {
		return onGl(new Callable<List<Actor>>() {
			@Override
			public List<Actor> call() {
				List<Actor> all = new ArrayList<Actor>();
				collect(stage().getRoot(), name, all);
				return all;
			}
		});
	}

	private static Stage stage() {
		return ((BaseScreen) ZGame.instance.getScreen()).getStage();
	}

	private static void collect(Group group, String name, List<Actor> all) {
		for (Actor child : group.getChildren()) {
			if (child.isVisible()) {
				if (name.equals(child.getName())) {
					all.add(child);
				}
				if (child instanceof Group) {
					collect((Group) child, name, all);
				}
			}
		}
	}

	/** Taps the top-most visible actor at path (see find) as tap(Actor) does. */
	public void tap(final String path) {
		tap(new Callable<Actor>() {
			@Override
			public Actor call() {
				return find(path);
			}

			@Override
			public String toString() {
				return path;
			}
		});
	}

	/** Taps the button showing that text: the top-most visible Label with it, or its nearest touchable parent. */
	public void tapText(final String text) {
		tap(new Callable<Actor>() {
			@Override
			public Actor call() {
				Actor found = null;
				for (Actor label : findLabels(stage().getRoot(), text, new ArrayList<Actor>())) {
					found = label;
				}
				while (found != null && !found.isTouchable()) {
					found = found.getParent();
				}
				return found;
			}

			@Override
			public String toString() {
				return "the button \"" + text + "\"";
			}
		});
	}

	private static List<Actor> findLabels(Group group, String text, List<Actor> all) {
		for (Actor child : group.getChildren()) {
			if (child.isVisible()) {
				if (child instanceof Label && text.contentEquals(((Label) child).getText())) {
					all.add(child);
				}
				if (child instanceof Group) {
					findLabels((Group) child, text, all);
				}
			}
		}
		return all;
	}

	public void tap(final Actor actor) {
		tap(new Callable<Actor>() {
			@Override
			public Actor call() {
				return actor;
			}

			@Override
			public String toString() {
				return String.valueOf(actor);
			}
		});
	}

	/**
	 * Taps as a player: waits until the actor is on the stage, visible, touchable, not covered at
	 * its centre and input is not paused, then sends touch down there through Gdx.input's
	 * processor and, a frame later, touch up.
	 */
	private void tap(final Callable<Actor> target) {
		final int[] at = new int[2];
		final InputProcessor[] input = new InputProcessor[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				input[0] = Gdx.input.getInputProcessor();
				Actor actor = target.call();
				if (input[0] == null || actor == null || !actor.isTouchable() || actor.getStage() == null) {
					return false;
				}
				for (Actor shown = actor; shown != null; shown = shown.getParent()) {
					if (!shown.isVisible()) {
						return false;
					}
				}
				Stage stage = actor.getStage();
				Vector2 centre = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
				Actor hit = stage.hit(centre.x, centre.y, true);
				if (hit == null || !hit.isDescendantOf(actor)) {
					return false;
				}
				stage.stageToScreenCoordinates(centre);
				at[0] = Math.round(centre.x);
				at[1] = Math.round(centre.y);
				input[0].touchDown(at[0], at[1], 0, Input.Buttons.LEFT);
				return true;
			}

			@Override
			public String toString() {
				return "a visible, touchable, uncovered " + target + " with input on";
			}
		}, 10);
		onGl(new Callable<Void>() {
			@Override
			public Void call() {
				input[0].touchUp(at[0], at[1], 0, Input.Buttons.LEFT);
				return null;
			}
		});
	}

	/** Waits until a dialog of that class is the top one on the current screen, and returns it. */
	public <T extends BaseDialog> T waitForDialog(final Class<T> dialogClass) {
		final Object[] top = new Object[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				top[0] = ((BaseScreen) ZGame.instance.getScreen()).getTopDialog();
				return dialogClass.isInstance(top[0]);
			}

			@Override
			public String toString() {
				return "dialog " + dialogClass.getSimpleName() + " (top now " + top[0] + ")";
			}
		});
		return dialogClass.cast(top[0]);
	}

	/** Waits until no dialog is open (or closing) on the current screen and input is on. */
	public void waitForNoDialog() {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((BaseScreen) ZGame.instance.getScreen()).getDialogs().isEmpty() && Gdx.input.getInputProcessor() != null;
			}

			@Override
			public String toString() {
				return "no dialog (now " + ((BaseScreen) ZGame.instance.getScreen()).getDialogs() + ")";
			}
		});
	}

	/** Presses back, one dialog at a time, until no dialog is open on the current screen. */
	public void closeDialogs() {
		int open;
		while ((open = screen().getDialogs().size()) > 0) {
			pressBack();
			final int before = open;
			waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return screen().getDialogs().size() < before && Gdx.input.getInputProcessor() != null;
				}
			}, 10);
		}
	}

	/** The back key (Escape here), once input is on. */
	public void pressBack() {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				InputProcessor input = Gdx.input.getInputProcessor();
				if (input == null) {
					return false;
				}
				input.keyDown(Input.Keys.ESCAPE);
				input.keyUp(Input.Keys.ESCAPE);
				return true;
			}
		}, 10);
	}

	/** Lets time pass in the game. */
	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Closes the window as a player would (the game pauses, saves and is disposed) and waits for the end. */
	public void exit() {
		checkAlive();
		Gdx.app.exit();
		try {
			thread.join(TIMEOUT * 1000);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		if (failure != null) {
			throw new AssertionError("the game stopped with " + failure, failure);
		}
		if (thread.isAlive()) {
			throw new AssertionError("the game did not end in " + TIMEOUT + " s");
		}
	}

	/**
	 * Runs mainClass's main(args) in a child JVM on this classpath and returns its output; fails
	 * unless it exits with 0 in time.
	 */
	public static String childJvm(Class<?> mainClass, String... args) throws IOException, InterruptedException {
		List<String> command = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), mainClass.getName()));
		command.addAll(Arrays.asList(args));
		File log = File.createTempFile("child-", ".log", newDataDir());
		Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
		boolean ended = process.waitFor(2 * TIMEOUT, TimeUnit.SECONDS);
		if (!ended) {
			process.destroyForcibly();
		}
		String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		if (!ended || process.exitValue() != 0) {
			throw new AssertionError("child JVM failed:\n" + text);
		}
		return text;
	}
}
