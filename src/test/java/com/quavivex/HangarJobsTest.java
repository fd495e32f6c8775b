/*
 * Drives one shared game through the home screen and hangar by tapping actors by name and waiting
 * on conditions. The class setup passes levels 1001 to 1005, adds to props 1 and 26, and wraps the
 * app logger so that two-argument log messages are also kept in a list; one job looks in that list
 * for a toast. Before each job the driver returns to the home page and waits for it to settle, but
 * save changes made by earlier jobs stay. Jobs build on the helpers toPlane, text, waitOnScreen,
 * settled and swipe.
 */
package com.quavivex;

import com.badlogic.gdx.ApplicationLogger;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.quavivex.assets.Configuration;
import com.quavivex.dialogs.BuyEnergyDialog;
import com.quavivex.dialogs.BuyItemsDialog;
import com.quavivex.dialogs.ConfirmDialog;
import com.quavivex.dialogs.ExitDialog;
import com.quavivex.dialogs.PurchaseFailedDialog;
import com.quavivex.dialogs.ShopDialog;
import com.quavivex.dialogs.SkinPiecesInfoDialog;
import com.quavivex.dialogs.TipDialog;
import com.quavivex.managers.TryPlaneManager;
import com.quavivex.screen.GameScreen;
import com.quavivex.screen.HomeScreen;
import com.quavivex.screen.LevelScreenV2;
import com.quavivex.utils.PagedScrollPane;
import com.quavivex.utils.zlibgdx.ZGame;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * At home and in the hangar: the pages by the bottom bar and by swiping, the top bar's
 * counts, the locked clan, PvP and endless, the exit dialog; plane upgrades (both tracks, the stage
 * gate, pieces short), unlocking and buying a plane, skin upgrades and the skin-pieces info, and
 * test flights. One game for the class, a player past stage 5 with coins.
 */
public class HangarJobsTest {
	/**
	 * Created in startAtHome and exited in exit; every job and helper uses it.
	 */
	private static GameDriver game;
	/**
	 * Entries are "tag: message" strings added by the wrapping logger; the locked-features job
	 * waits for one.
	 */
	private static final List<String> logged = new ArrayList<String>();

	@BeforeClass
	public static void startAtHome() throws Exception {
		game = GameDriver.startAtHomeDailyRewardClaimed();
		game.onGl(() -> {
			// Five passed levels put the player past stage 5, below the stage 10 gate that the
			// plane upgrade job runs into.
			for (int level = 1001; level <= 1005; level++) {
				Configuration.settingData.passLevel(level, false, false);
			}
			// Prop 1 is the count that the plane unlock (20000) and the skin upgrade (2000) are
			// checked against, each measured from a value read just before.
			Configuration.settingData.addProp(1, 100000);
			// Prop 26 is the count the skin upgrade job checks falls by 5.
			Configuration.settingData.addProp(26, 60);
			// the toasts the desktop start logs
			final ApplicationLogger logger = Gdx.app.getApplicationLogger();
			// Each call is passed to the previous logger; only log(tag, message) is also recorded.
			Gdx.app.setApplicationLogger(new ApplicationLogger() {
				public void log(String tag, String message) {
					logged.add(tag + ": " + message);
					logger.log(tag, message);
				}

				public void log(String tag, String message, Throwable exception) {
					logger.log(tag, message, exception);
				}

				public void error(String tag, String message) {
					logger.error(tag, message);
				}

				public void error(String tag, String message, Throwable exception) {
					logger.error(tag, message, exception);
				}

				public void debug(String tag, String message) {
					logger.debug(tag, message);
				}

				public void debug(String tag, String message, Throwable exception) {
					logger.debug(tag, message, exception);
				}
			});
			// Called after the save changes, before any job reads the screen.
			game.screen().update();
			return null;
		});
	}

	@AfterClass
	public static void exit() {
		game.exit();
	}

	/** Each job starts on the home page of the home screen with no dialog open. */
	@Before
	public void toHomePage() {
		game.backToHomeScreen();
		// Closing dialogs after going home clears what a job left open, such as the energy dialog
		// from the top-bar job.
		game.closeDialogs();
		game.tap("home_icon");
		// waitOnScreen also waits for the paged scroll to stop, so the first tap of a job hits a
		// resting page.
		waitOnScreen("btn_play");
	}

	@Test
	public void bottomBarAndSwipesMoveBetweenPages() {
		game.tap("upgrade_icon");
		waitOnScreen("btn_plane_tab");
		game.tap("shop_icon");
		waitOnScreen("tab_chest");
		game.tap("event_icon");
		waitOnScreen("special_event_template");
		game.tap("home_icon");
		waitOnScreen("btn_play");
		// A drag from x 600 to 120 brings in the page to the right of home, the upgrade page; the
		// next two drags from 120 to 600 step back to home and then to the event page on its left.
		swipe(600, 120);
		waitOnScreen("btn_plane_tab");
		swipe(120, 600);
		waitOnScreen("btn_play");
		swipe(120, 600);
		waitOnScreen("special_event_template");
	}

	@Test
	public void topBarCountsOpenTheShopAndTheEnergyDialog() {
		game.tap("coin");
		game.waitForDialog(ShopDialog.class);
		// Closed between taps, so each waitForDialog checks the dialog that its own tap opened.
		game.closeDialogs();
		game.tap("diamond");
		game.waitForDialog(ShopDialog.class);
		game.closeDialogs();
		game.tap("energy");
		game.waitForDialog(BuyEnergyDialog.class);
	}

	@Test
	public void clanPvpAndEndlessOnlyShowTheyAreLocked() {
		game.tap("clan_icon");
		// The locked clan shows only a layer; a tap on it removes it, seen as find returning null.
		game.waitFor(() -> game.find("clan_locked_layer") != null);
		game.tap("clan_locked_layer");
		game.waitFor(() -> game.find("clan_locked_layer") == null);

		game.tap("btn_pvp");
		// PvP does not change the screen; the only sign is the logged toast, which must match the
		// exact "tag: message" form.
		game.waitFor(() -> logged.contains("Toast: Coming soon"));
		assertTrue(game.screen() instanceof HomeScreen);

		game.tap("event_icon");
		waitOnScreen("special_event_template");
		assertEquals("COMING SOON", text("coming_soon"));
	}

	@Test
	public void backOnAnotherPageGoesHomeAndOnHomeAsksBeforeExit() {
		game.tap("upgrade_icon");
		waitOnScreen("btn_plane_tab");
		// The first back press goes from the upgrade page to home with no dialog; the second opens
		// the exit dialog, and cancel keeps the home screen.
		game.pressBack();
		waitOnScreen("btn_play");
		assertNull(game.onGl(() -> game.screen().getTopDialog()));
		game.pressBack();
		game.waitForDialog(ExitDialog.class);
		game.tap("btn_cancel");
		game.waitForNoDialog();
		assertTrue(game.screen() instanceof HomeScreen);
	}

	@Test
	public void planeUpgradeRaisesPowerThenLevelLimitUntilTheStageGate() {
		game.onGl(() -> {
			// Ten of prop 83 are just what the two upgrade steps spend: after the bullet step and
			// the level-max step the count is 0.
			Configuration.settingData.addProp(83, 10);
			return null;
		});
		toPlane("FALCON");
		// The big button advances the tracks in turn: the first tap raises plane 1's bullet level
		// to 1 with its level max still 0, and the second raises the level max to 1.
		game.tap("btn_upgrade_big");
		game.waitFor(() -> Configuration.settingData.getPlaneBulletLevel(1) == 1);
		assertEquals(0, (int) game.onGl(() -> Configuration.settingData.getPlaneLevelMax(1)));
		game.tap("btn_upgrade_big");
		game.waitFor(() -> Configuration.settingData.getPlaneLevelMax(1) == 1);
		assertEquals(0, (int) game.onGl(() -> Configuration.settingData.getProp(83)));
		// the next power step needs stage 10
		game.tap("btn_upgrade_disabled");
		// The disabled button only opens a tip; the bullet level stays at 1.
		game.waitForDialog(TipDialog.class);
		assertTrue(text("content"), text("content").startsWith("PLEASE PASS STAGE 10"));
		assertEquals(1, (int) game.onGl(() -> Configuration.settingData.getPlaneBulletLevel(1)));
	}

	@Test
	public void upgradeShortOfPiecesOffersToBuyThem() {
		toPlane("HORNET");
		assertEquals(0, (int) game.onGl(() -> Configuration.settingData.getProp(84)));
		// With prop 84 at 0, the tap opens the buy dialog for plane pieces instead of upgrading
		// plane 2.
		game.tap("btn_upgrade_big");
		game.waitForDialog(BuyItemsDialog.class);
		assertEquals(BuyItemsDialog.TYPE_BUY_PLANE_PIECES, BuyItemsDialog.type);
		assertEquals(0, (int) game.onGl(() -> Configuration.settingData.getPlaneBulletLevel(2)));
	}

	@Test
	public void aPlaneUnlocksWithPiecesAndItsPurchaseAnswersUnpaid() {
		toPlane("VIPER");
		assertFalse(game.onGl(() -> Configuration.settingData.checkPlaneOwned(4)));
		// its tip tells how to get it, not to upgrade it
		game.waitFor(() -> game.find("tip_group").getColor().a == 1, 15);
		assertEquals("Unlock this plane to fly it.", text("dialog_content"));
		game.tap("btn_money");
		game.waitForDialog(PurchaseFailedDialog.class);
		assertFalse(game.onGl(() -> Configuration.settingData.checkPlaneOwned(4)));
		game.closeDialogs();

		game.onGl(() -> {
			// The unlock then takes all 30 of prop 86 and 20000 of prop 1, counted from the coins
			// read just before.
			Configuration.settingData.addProp(86, 30);
			return null;
		});
		int coins = game.onGl(() -> Configuration.settingData.getProp(1));
		game.tap("unlock/btn_buy");
		game.waitForDialog(ConfirmDialog.class);
		game.tap("btn_ok");
		game.waitFor(() -> Configuration.settingData.checkPlaneOwned(4));
		assertEquals(0, (int) game.onGl(() -> Configuration.settingData.getProp(86)));
		assertEquals(coins - 20000, (int) game.onGl(() -> Configuration.settingData.getProp(1)));
	}

	@Test
	public void aSkinUnlocksAndUpgradesAndItsPiecesInfoLeadsToThem() {
		toPlane("FALCON");
		game.tap("btn_skin");
		game.tap("btn_right");
		// Skipped when skin 2 of plane 1 is already owned, so the job still runs if the save holds
		// it.
		if (!game.onGl(() -> Configuration.settingData.checkPlaneSkinOwner(1, 2))) {
			game.tap("btn_unlock");
			game.waitForDialog(ConfirmDialog.class);
			game.tap("btn_ok");
			game.waitFor(() -> Configuration.settingData.checkPlaneSkinOwner(1, 2));
			game.waitForNoDialog();
		}
		int pieces = game.onGl(() -> Configuration.settingData.getProp(26));
		int coins = game.onGl(() -> Configuration.settingData.getProp(1));
		// One level takes 5 of prop 26 and 2000 of prop 1, and the label then reads "LV 1".
		game.tap("btn_upgrade");
		game.waitFor(() -> Configuration.settingData.getPlaneSkinLevel(1, 2) == 1);
		assertEquals(pieces - 5, (int) game.onGl(() -> Configuration.settingData.getProp(26)));
		assertEquals(coins - 2000, (int) game.onGl(() -> Configuration.settingData.getProp(1)));
		assertEquals("LV 1", text("level_label"));

		game.tap("btn_info");
		game.waitForDialog(SkinPiecesInfoDialog.class);
		// hint2 leads to the supply page; hint1, reached again through the upgrade page, leads to
		// the level screen.
		game.tap("hint2_go");
		game.waitForNoDialog();
		waitOnScreen("supply_page");

		game.tap("upgrade_icon");
		waitOnScreen("btn_info");
		game.tap("btn_info");
		game.waitForDialog(SkinPiecesInfoDialog.class);
		game.tap("hint1_go");
		game.waitFor(LevelScreenV2.class);
	}

	@Test
	public void testFlightsOfAPlaneAndADroneComeBackToTheHangar() {
		toPlane("COMET");
		game.tap("btn_try");
		game.waitForDialog(ConfirmDialog.class);
		game.tap("btn_ok");
		game.waitFor(GameScreen.class);
		// COMET is tried as plane 5; the flight ends by itself, so the wait below checks both the
		// home screen and the plane name and uses the longer limit of 90.
		assertEquals(5, (int) game.onGl(() -> GameInfo.tryPlaneId));
		game.waitFor(() -> ZGame.instance.getScreen() instanceof HomeScreen
				&& game.find("plane_name") != null, 90);
		waitOnScreen("plane_name");
		assertEquals("COMET", text("plane_name"));
		// the free try of that plane now cools down
		assertTrue(game.onGl(() -> TryPlaneManager.getInstance().getPlaneTryLeftTime(5)) > 0);

		// A drone try starts without a confirm dialog, and GameInfo.tryDrone then holds 2 for
		// TWIN.
		game.tap("btn_drone_tab");
		game.tap("btn_right");
		assertEquals("TWIN", text("drone_name"));
		game.tap("btn_try");
		game.waitFor(GameScreen.class);
		assertEquals(2, (int) game.onGl(() -> GameInfo.tryDrone));
		game.waitFor(() -> ZGame.instance.getScreen() instanceof HomeScreen
				&& game.find("drone_name") != null, 90);
		waitOnScreen("drone_name");
		assertEquals("TWIN", text("drone_name"));
	}

	/** On the upgrade page's plane tab (back from the skins), the arrows until that plane shows. */
	private static void toPlane(String name) {
		game.tap("upgrade_icon");
		// the bar is always on screen: this waits for the pages to stop
		waitOnScreen("upgrade_icon");
		// Leaves the skins view if it is open, then the drone tab, so that plane_name is present.
		if (game.find("btn_plane") != null) {
			game.tap("btn_plane");
		}
		if (game.find("drone_name") != null) {
			game.tap("btn_plane_tab");
		}
		waitOnScreen("plane_name");
		// Tapping left until its arrow disappears reaches the first plane; the right taps then
		// step through the planes until the label matches.
		while (game.find("btn_left") != null) {
			game.tap("btn_left");
		}
		while (!name.equals(text("plane_name"))) {
			game.tap("btn_right");
		}
	}

	private static String text(String label) {
		// The named actor is cast to Label, so the name must belong to a Label.
		return game.onGl(() -> ((Label) game.find(label)).getText().toString());
	}

	/**
	 * Waits until the actor of that name shows within the screen's width (pages lie side by side)
	 * and the pages have stopped moving.
	 */
	static void waitOnScreen(GameDriver game, final String name) {
		game.waitFor(() -> {
			Actor actor = game.find(name);
			// An actor not yet on a stage has no position to check, so the condition stays false.
			if (actor == null || actor.getStage() == null) {
				return false;
			}
			// The centre is taken in stage coordinates; with a stage width of 720, a centre at x
			// 900 lies on the page to the right and fails the check.
			Vector2 centre = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
			return centre.x > 0 && centre.x < actor.getStage().getWidth() && settled(actor.getStage().getRoot());
		});
	}

	private static void waitOnScreen(String name) {
		waitOnScreen(game, name);
	}

	/**
	 * A PagedScrollPane that is panning, dragging, flinging, or whose visual scroll x has not
	 * caught up with its scroll x makes the whole tree unsettled. Other groups are searched
	 * recursively, but a pane's own children are not, and an empty group counts as settled.
	 */
	private static boolean settled(Group group) {
		for (Actor child : group.getChildren()) {
			if (child instanceof PagedScrollPane) {
				PagedScrollPane pages = (PagedScrollPane) child;
				if (pages.isPanning() || pages.isDragging() || pages.isFlinging()
						|| pages.getScrollX() != pages.getVisualScrollX()) {
					return false;
				}
			} else if (child instanceof Group && !settled((Group) child)) {
				return false;
			}
		}
		return true;
	}

	/** A finger from stage x fromX to toX across the middle of the screen, over some frames. */
	private static void swipe(float fromX, float toX) {
		// One vector is reused; each lambda overwrites it with the screen point for its step.
		final Vector2 at = new Vector2();
		// Step 0 is a touchDown at fromX, steps 1 to 8 are drags, and step 8 also lifts the finger
		// at toX; for 600 to 120 the x values are 600, 540, …, 120.
		for (int step = 0; step <= 8; step++) {
			final int i = step;
			game.onGl(() -> {
				Stage stage = game.screen().getStage();
				// The input processor expects screen coordinates, so the stage point is converted
				// the way a real touch would arrive.
				stage.stageToScreenCoordinates(at.set(fromX + (toX - fromX) * i / 8f, stage.getHeight() / 2));
				if (i == 0) {
					Gdx.input.getInputProcessor().touchDown((int) at.x, (int) at.y, 0, 0);
				} else {
					Gdx.input.getInputProcessor().touchDragged((int) at.x, (int) at.y, 0);
				}
				if (i == 8) {
					Gdx.input.getInputProcessor().touchUp((int) at.x, (int) at.y, 0, 0);
				}
				return null;
			});
			// The pause spreads the nine events over time instead of sending them all in one
			// frame.
			GameDriver.sleep(20);
		}
	}
}
