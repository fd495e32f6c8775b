/*
 * Runs the menu's sign-in, background save sync and gift-code flows end to end, on a headless
 * libGDX application that draws nothing, against local HTTP servers. The application, game,
 * launcher and screen are shared statics, set up once by startGame. freshStart then gives each
 * test a new server, a cleared ID, a new save and an open menu. Game state is only touched inside
 * onGl, which runs work on the GL thread and waits for it. The test thread drives the UI with tap,
 * which sends touches to named actors. It then polls with waitFor or waitForDialog, and reads the
 * server's kept JSON for the local id.
 */
package com.quavivex.network;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.quavivex.GalaxyAttackGame;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.assets.SettingData;
import com.quavivex.desktop.DesktopLauncher;
import com.quavivex.desktop.GameServerStandIn;
import com.quavivex.desktop.LocalServers;
import com.quavivex.dialogs.BaseDialog;
import com.quavivex.dialogs.FbLoginSuccessDialog;
import com.quavivex.dialogs.ItemObtainedDialog;
import com.quavivex.dialogs.MenuDialog;
import com.quavivex.dialogs.TipDialog;
import com.quavivex.managers.DDNAManager;
import com.quavivex.screen.BaseScreen;
import com.quavivex.utils.listeners.RedeemDialogCallback;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Signing in from the menu syncs the save with the game server stand-in, the
 * background sync follows changes, and gift codes are redeemed, through MenuDialog and the
 * desktop start's LauncherListener under a headless application whose GL draws nothing.
 */
public class GameServerJobsTest {
	/**
	 * A relative preferences folder, which startGame deletes under the user's home first so that
	 * preferences from earlier runs cannot leak in.
	 */
	private static final String PREFS_DIR = ".prefs-galaxy-server-test/";

	private static HeadlessApplication app;
	private static GalaxyAttackGame game;
	private static Launcher launcher;
	private static GameServerStandIn server;
	private static MenuScreen screen;

	/**
	 * A class rule, so the folder outlives every test. It holds the launcher's data, including the
	 * local-id file that localId reads.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startGame() throws Exception {
		deleteTree(new File(System.getProperty("user.home"), PREFS_DIR));
		LocalServers.start(0);
		launcher = new Launcher(tmp.newFolder("data"));
		DDNAManager.getInstance().setAnalytics(launcher.getAnalytics());
		game = new GalaxyAttackGame(launcher);
		final CountDownLatch created = new CountDownLatch(1);
		HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
		config.preferencesDirectory = PREFS_DIR;
		// The headless application calls Phone.create on its own thread. The latch is released
		// only at the end of create, after assets are loaded and the first screen is set, so no
		// test starts before that.
		app = new HeadlessApplication(new Phone(created), config);
		// A timeout here fails the whole class with this message.
		assertTrue("game did not start", created.await(120, TimeUnit.SECONDS));
	}

	@AfterClass
	public static void stopGame() {
		// The sync service is stopped before the application exits.
		SyncQueue.stopService();
		app.exit();
		LocalServers.stop();
	}

	/** Each test: a fresh save, signed out, a fresh server, and the menu open. */
	@Before
	public void freshStart() throws Exception {
		// A new server for every test, so data kept by an earlier test cannot satisfy a later
		// assertion.
		server = new GameServerStandIn(new File("stubs/server/redeem_codes.json"), null).start();
		// The ID and the save are read by the game on its GL thread, so they are reset there
		// rather than from the test thread.
		onGl(new Runnable() {
			@Override
			public void run() {
				FbID.getInstance().clearID();
				Configuration.settingData = new SettingData();
			}
		});
		openMenu();
	}

	/** The menu on a new screen. */
	private static void openMenu() throws Exception {
		onGl(new Runnable() {
			@Override
			public void run() {
				screen = new MenuScreen(game);
				game.setScreen(screen);
				screen.showDialog("cocos/dialogs/menuDialog.json", MenuDialog.class);
			}
		});
	}

	@Test
	public void signInUploadsAndAFreshSaveFetchesItBack() throws Exception {
		onGl(new Runnable() {
			@Override
			public void run() {
				Configuration.settingData.obtainDrone(1);
				Configuration.settingData.addProp(2, 77);
			}
		});
		// onGl has already waited for the block above, so this reads the updated count of prop 2.
		final int crystal = Configuration.settingData.getProp(2);

		signIn();
		// The signed-in ID is expected to equal the id stored in the launcher's data folder.
		assertEquals(launcher.localId(), FbID.getInstance().getID());
		JsonValue kept = kept();
		// The kept JSON holds prop 2 under "crystal"; after adding 77 to a new save, it must equal
		// the local count.
		assertEquals(crystal, kept.getInt("crystal"));
		assertTrue(kept.get("drone").get(1).asBoolean());

		signOut();

		// a fresh save on this device: signing in takes the server's higher progress
		onGl(new Runnable() {
			@Override
			public void run() {
				Configuration.settingData = new SettingData();
			}
		});
		// A new save does not own drone 1, so the server copy is the only place it can come from.
		assertFalse(Configuration.settingData.checkDroneOwned(1));
		signIn();
		assertTrue(Configuration.settingData.checkDroneOwned(1));
		assertEquals(crystal, Configuration.settingData.getProp(2));
	}

	@Test
	public void signInWithMoreProgressOverwritesTheServer() throws Exception {
		signIn();
		signOut();
		onGl(new Runnable() {
			@Override
			public void run() {
				Configuration.settingData.obtainDrone(2);
			}
		});
		// Signed out, the new drone must not have reached the server.
		assertFalse(kept().get("drone").get(2).asBoolean());

		signIn();
		// The local save now has more progress, so signing in must upload it.
		assertTrue(kept().get("drone").get(2).asBoolean());
		assertTrue(Configuration.settingData.checkDroneOwned(2));
	}

	@Test
	public void backgroundSyncFollowsChangesUntilSignOut() throws Exception {
		signIn();
		onGl(new Runnable() {
			@Override
			public void run() {
				Configuration.settingData.obtainDrone(3);
			}
		});
		// the sync thread sends the whole save on its next round (every 10 s)
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return kept().get("drone").get(3).asBoolean();
			}
		}, 30000);

		onGl(new Runnable() {
			@Override
			public void run() {
				Configuration.settingData.addProp(2, 9);
			}
		});
		final int crystal = Configuration.settingData.getProp(2);
		// Sync is requested here rather than waiting for the next round; the wait below still
		// allows 30 s.
		SyncQueue.syncData();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return kept().getInt("crystal") == crystal;
			}
		}, 30000);
		// The same count must also appear at index 2 of "props".
		assertEquals(crystal, kept().get("props").getInt(2));

		signOut();
		onGl(new Runnable() {
			@Override
			public void run() {
				Configuration.settingData.obtainDrone(4);
			}
		});
		SyncQueue.syncData();
		// This is a negative check, so it can only show that nothing arrived within 500 ms of the
		// sync request.
		Thread.sleep(500);
		assertFalse(kept().get("drone").get(4).asBoolean());
	}

	@Test
	public void giftCodeGivesItsItemsOnce() throws Exception {
		final int coins = Configuration.settingData.getProp(1);
		final int crystal = Configuration.settingData.getProp(2);

		redeem("WELCOME");
		waitForDialog(ItemObtainedDialog.class);
		// WELCOME is expected to give 5000 of prop 1 and 50 of prop 2.
		assertEquals(coins + 5000, Configuration.settingData.getProp(1));
		assertEquals(crystal + 50, Configuration.settingData.getProp(2));

		// used, even typed in another case
		openMenu();
		// The same code in lower case must be rejected as already used.
		redeem("welcome");
		waitForDialog(TipDialog.class);
		assertEquals("The gift code is incorrect\n or has been used.", tipText());
		assertEquals(coins + 5000, Configuration.settingData.getProp(1));

		openMenu();
		redeem("NO-SUCH-CODE");
		waitForDialog(TipDialog.class);
		assertEquals("The gift code is incorrect\n or has been used.", tipText());
		assertEquals(crystal + 50, Configuration.settingData.getProp(2));
	}

	@Test
	public void giftCodeWithoutServerTellsToCheckTheConnection() throws Exception {
		// The redeem host is given a handler that closes every exchange without a response, so the
		// redeem request cannot get an answer.
		LocalServers.addContext(GameServerStandIn.REDEEM_HOST, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				exchange.close();
			}
		});
		redeem("WELCOME");
		waitForDialog(TipDialog.class);
		assertEquals("Error! Please check your\n internet connecting.", tipText());
	}

	private static JsonValue kept() {
		String data = server.getUserData(launcher.localId());
		// Fails with the id in the message when the server holds nothing for it.
		assertNotNull("nothing kept for " + launcher.localId(), data);
		return new JsonReader().parse(data);
	}

	private static void redeem(String code) throws Exception {
		// Launcher.showRedeemDialog reads this code once the gift item is tapped.
		launcher.typedCode = code;
		tap("item_gift");
	}

	private static void signIn() throws Exception {
		tap("item_facebook");
		waitForDialog(FbLoginSuccessDialog.class);
		assertTrue(FbID.getInstance().isFbLogin());
		tap("Panel_ok");
		// Closing the success panel must bring the menu dialog back to the top, with the button
		// now labelled LOG OUT.
		waitForDialog(MenuDialog.class);
		assertEquals("LOG OUT", facebookLabel());
	}

	/** Through the confirmation panel. */
	private static void signOut() throws Exception {
		tap("item_facebook");
		// The second tap answers the confirmation panel opened by the first.
		tap("btn_logout");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !FbID.getInstance().isFbLogin();
			}
		}, 30000);
		assertEquals("LOG IN", facebookLabel());
	}

	private static String tipText() throws Exception {
		return text("content");
	}

	private static String facebookLabel() throws Exception {
		return text("item_facebook", "font");
	}

	/** The text of the top-most label at the end of the path of names. */
	private static String text(final String... path) throws Exception {
		final AtomicReference<String> text = new AtomicReference<String>();
		onGl(new Runnable() {
			@Override
			public void run() {
				// Walks every name but the last with findActor, then searches for the last name
				// among Labels only.
				Actor actor = screen.getStage().getRoot();
				for (int i = 0; i < path.length - 1; i++) {
					actor = ((Group) actor).findActor(path[i]);
				}
				text.set(label((Group) actor, path[path.length - 1]).getText().toString());
			}
		});
		return text.get();
	}

	private static Label label(Group root, String name) {
		// Children are scanned from last to first, and each Group is searched depth first before
		// its earlier siblings. So a Label drawn later, on top, wins over an earlier one with the
		// same name.
		for (int i = root.getChildren().size - 1; i >= 0; i--) {
			Actor child = root.getChildren().get(i);
			Label found = child instanceof Label && name.equals(child.getName()) ? (Label) child
					: child instanceof Group ? label((Group) child, name) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Touches the named actor's middle through the game's input, once input is on. */
	private static void tap(final String name) throws Exception {
		// Retried until the input processor is set and the actor exists and is visible. Until
		// then, the GL block returns without touching and done stays false.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				final AtomicReference<Boolean> done = new AtomicReference<Boolean>(false);
				onGl(new Runnable() {
					@Override
					public void run() {
						InputProcessor input = Gdx.input.getInputProcessor();
						Actor actor = screen.getStage().getRoot().findActor(name);
						if (input == null || actor == null || !actor.isVisible()) {
							return;
						}
						// The actor's middle is taken in stage coordinates and then turned into
						// screen coordinates, which is where the input processor expects touches.
						Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2f, actor.getHeight() / 2f));
						screen.getStage().stageToScreenCoordinates(point);
						// A touchDown followed by a touchUp at the same point, pointer 0 and
						// button 0, makes one click.
						input.touchDown((int) point.x, (int) point.y, 0, 0);
						input.touchUp((int) point.x, (int) point.y, 0, 0);
						done.set(true);
					}
				});
				return done.get();
			}
		}, 30000);
	}

	private static void waitForDialog(final Class<? extends BaseDialog> type) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The top dialog is read from the test thread, without onGl.
				BaseDialog top = screen.getTopDialog();
				return top != null && type.isInstance(top);
			}
		}, 30000);
	}

	/**
	 * The condition is checked first, so a condition already true returns at once; otherwise it is
	 * polled every 20 ms and the test fails with "timed out" once the deadline passes.
	 */
	private static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	private static void onGl(final Runnable runnable) throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		final AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
		// postRunnable queues the block for the application's loop, so it runs on the GL thread
		// during a later frame.
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				try {
					runnable.run();
				} catch (Throwable t) {
					// Anything the block throws is caught so the latch is still released; it is
					// rethrown below on the test thread as an AssertionError.
					failure.set(t);
				}
				done.countDown();
			}
		});
		assertTrue(done.await(30, TimeUnit.SECONDS));
		if (failure.get() != null) {
			throw new AssertionError(failure.get());
		}
	}

	private static void deleteTree(File file) {
		// listFiles returns null for a missing path or a plain file, so those are deleted without
		// recursion. Children are deleted before their folder.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child);
			}
		}
		file.delete();
	}

	/** The desktop start's listener; the redeem box answers with the code the test types. */
	static class Launcher extends DesktopLauncher {
		/**
		 * Written on the test thread and read on the GL thread, hence volatile.
		 */
		volatile String typedCode;
		private final File dataDir;

		Launcher(File dataDir) {
			super(false, false, dataDir);
			this.dataDir = dataDir;
		}

		String localId() {
			try {
				// Reads the id file that the DesktopLauncher constructor writes into the data
				// folder on first use.
				return new String(Files.readAllBytes(new File(dataDir, "local-id").toPath()), "UTF-8").trim();
			} catch (IOException e) {
				throw new AssertionError(e);
			}
		}

		@Override
		public void showRedeemDialog(final RedeemDialogCallback callback) {
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					callback.onOK(typedCode);
				}
			});
		}
	}

	/** The home layout, without the home screen's own parts, where the menu opens. */
	public static class MenuScreen extends BaseScreen {
		public MenuScreen(GalaxyAttackGame game) {
			super(game);
			// TAG is set after super(game) returns, so the constructor of BaseScreen still sees
			// its own value.
			TAG = "home";
		}
	}

	/**
	 * The phone: a 720x1280 screen, input that keeps the game's processor, GL that draws nothing.
	 * It starts the game, loads what LoadScreen loads and opens MenuScreen in place of the first
	 * screen LoadScreen would go on to.
	 */
	private static class Phone implements ApplicationListener {
		private final CountDownLatch created;
		private final MockGraphics graphics = new MockGraphics() {
			@Override
			public int getWidth() {
				return 720;
			}

			@Override
			public int getHeight() {
				return 1280;
			}

			@Override
			public int getBackBufferWidth() {
				return 720;
			}

			@Override
			public int getBackBufferHeight() {
				return 1280;
			}
		};

		Phone(CountDownLatch created) {
			this.created = created;
		}

		@Override
		public void create() {
			// Replaces the application's graphics so every size the game reads is 720x1280.
			Gdx.graphics = graphics;
			// Keeps whatever processor the game sets, so tap can fetch it and send touches to it.
			Gdx.input = new MockInput() {
				private InputProcessor processor;

				@Override
				public void setInputProcessor(InputProcessor processor) {
					this.processor = processor;
				}

				@Override
				public InputProcessor getInputProcessor() {
					return processor;
				}
			};
			// Both GL fields point to one proxy whose calls all go to NoGl.
			Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[]{GL20.class}, new NoGl());
			game.create();
			// Loading is finished synchronously here, so the first MenuScreen opens with every
			// asset in place.
			Assets.instance.finishLoading();
			Assets.instance.loadFinishCsv();
			Assets.instance.loadfinished();
			screen = new MenuScreen(game);
			game.setScreen(screen);
			created.countDown();
		}

		@Override
		public void resize(int width, int height) {
		}

		@Override
		public void render() {
			// Advances this graphics object's time and frame id every frame, before the game
			// renders.
			graphics.updateTime();
			graphics.incrementFrameId();
			game.render();
		}

		@Override
		public void pause() {
		}

		@Override
		public void resume() {
		}

		@Override
		public void dispose() {
		}
	}

	/** GL that draws nothing: shaders compile and link, everything else answers zero. */
	private static class NoGl implements InvocationHandler {
		@Override
		public Object invoke(Object proxy, Method method, Object[] args) {
			String name = method.getName();
			// For compile or link status queries, args[1] is the queried parameter and args[2] the
			// result buffer. For example, glGetShaderiv(shader, GL_COMPILE_STATUS, buf) writes 1
			// into buf[0], so every shader and program reports success.
			if ((name.equals("glGetShaderiv") || name.equals("glGetProgramiv"))
					&& ((Integer) args[1] == GL20.GL_COMPILE_STATUS || (Integer) args[1] == GL20.GL_LINK_STATUS)) {
				((IntBuffer) args[2]).put(0, 1);
				return null;
			}
			Class<?> type = method.getReturnType();
			// glCreate calls return 1, a non-zero handle, rather than the 0 the other int calls
			// get.
			if (name.startsWith("glCreate")) return 1;
			if (type == boolean.class) return false;
			if (type == int.class) return 0;
			if (type == float.class) return 0f;
			if (type == String.class) return "";
			return null;
		}
	}
}
