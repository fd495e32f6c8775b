package com.quavivex;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.RandomXS128;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.dialogs.FinishDialogV2;
import com.quavivex.dialogs.ItemObtainSourceInfoDialog;
import com.quavivex.dialogs.PrepareV2Dialog;
import com.quavivex.gameGroup.GamePanel;
import com.quavivex.home.SpecialEventListView;
import com.quavivex.loader.beans.SpecialEventBean;
import com.quavivex.managers.SpecialEventManager;
import com.quavivex.objects.baseObject.BaseCollision;
import com.quavivex.objects.baseObject.ExtraDropProp;
import com.quavivex.objects.mobObject.MobPlane;
import com.quavivex.objects.playerObject.PlayerPlane;
import com.quavivex.screen.GameScreen;
import com.quavivex.screen.HomeScreen;
import com.quavivex.screen.LevelScreenV2;
import com.quavivex.screen.SpecialEventScreen;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Random;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The special event of the home screen's events page: the event's items, collected in
 * a battle, reach the reward track, where the reward they reach is claimed. One game, with the
 * debug tools on: the battle's plane is made deathless and raised to its top level, and the
 * battle is ended through the game panel's own end once an item is picked up.
 */
public class SpecialEventJobsTest {
	private static final int EVENT = 4;
	/** The collect item of the event. */
	private static final int ITEM = 40004;
	/** The event's first reward: 1000 coins at 10 items. */
	private static final int FIRST_REWARD = 2001;
	private static final int FIRST_REWARD_ITEMS = 10;
	private static GameDriver game;

	@BeforeClass
	public static void startAtHome() throws Exception {
		game = GameDriver.startAtHomeDailyRewardClaimed("--root");
		// The server tells a time a day into the event's current round, so that the event runs
		// whatever the date (its rounds pause for a day).
		game.onGl(() -> {
			SpecialEventBean event = Assets.instance.specialEventBeans.get(EVENT);
			long round = event.getEndTime() - event.getStartTime() + event.getLoopStep();
			long rounds = (System.currentTimeMillis() / 1000 - event.getStartTime()) / round;
			GalaxyAttackGame.onWebTime((event.getStartTime() + rounds * round + 86400) * 1000);
			return null;
		});
		// A player at level 5, the event's unlock level, with 9 items from earlier battles.
		game.onGl(() -> {
			for (int level = 1001; level <= 1005; level++) {
				Configuration.settingData.passLevel(level, false, false);
			}
			return null;
		});
		game.waitFor(() -> SpecialEventManager.getInstance().getEventUnlockState(EVENT) == SpecialEventManager.EVENT_STATE_OPENED);
		game.onGl(() -> {
			Configuration.settingData.addProp(ITEM, FIRST_REWARD_ITEMS - 1);
			return null;
		});
	}

	@AfterClass
	public static void exit() {
		game.exit();
	}

	@Test
	public void rewardIsClaimedAfterCollectingTheItemsInABattle() {
		openTheEvent();
		// "Get more": pass stages.
		game.tap("get_item_button");
		game.waitForDialog(ItemObtainSourceInfoDialog.class);
		game.tap(game.findAll("btn_go").get(0));
		game.waitFor(LevelScreenV2.class);
		game.waitForDialog(PrepareV2Dialog.class);
		game.tap("normal_btn");
		game.tap("btn_start");
		game.waitFor(GameScreen.class);
		game.tapText("deathless");
		for (int level = 1; level < 8; level++) {
			game.tapText("up");
		}

		// Killed enemies drop the event's items (by a roll of MathUtils.random(), here always won);
		// the plane picks them up.
		Random random = game.onGl(() -> MathUtils.random);
		game.onGl(() -> MathUtils.random = new RandomXS128() {
			@Override
			public float nextFloat() {
				return 0;
			}
		});
		fightUntil(() -> GameInfo.collectedItems.get(ITEM, 0) > 0, 240);
		game.onGl(() -> MathUtils.random = random);
		int collected = game.onGl(() -> GameInfo.collectedItems.get(ITEM, 0));
		game.onGl(() -> {
			GameScreen.getGamePanel().end(true);
			return null;
		});
		game.waitForDialog(FinishDialogV2.class);
		assertEquals(FIRST_REWARD_ITEMS - 1 + collected, (int) game.onGl(() -> SpecialEventManager.getInstance().getCollectedItemsCount(EVENT)));

		game.tap("finishDialogV2EventRewardItem");
		waitForTheTrack();
		int coins = game.onGl(() -> Configuration.settingData.getItemGainCount(1));
		game.tap(rewardAt(FIRST_REWARD_ITEMS));
		game.waitFor(() -> SpecialEventManager.getInstance().isRewardClaimed(FIRST_REWARD, 0));
		assertEquals(coins + 1000, (int) game.onGl(() -> Configuration.settingData.getItemGainCount(1)));

		// Back where the event was entered from: the level screen.
		game.tap("btn_back");
		game.waitFor(LevelScreenV2.class);
		game.tap("btn_back");
		game.waitFor(HomeScreen.class);
	}

	@Test
	public void rewardNotReachedIsNotClaimed() {
		int needed = game.onGl(() -> SpecialEventManager.getInstance().getRewardBeans(EVENT).get(2).getItemCnt());
		assertTrue(game.onGl(() -> SpecialEventManager.getInstance().getCollectedItemsCount(EVENT)) < needed);
		int gained = game.onGl(() -> Configuration.settingData.getItemGainCount(1) + Configuration.settingData.getItemGainCount(2));
		openTheEvent();
		game.tap(rewardAt(needed));
		game.pressBack();
		game.waitFor(HomeScreen.class);

		assertFalse(game.onGl(() -> SpecialEventManager.getInstance().isRewardClaimed(
				SpecialEventManager.getInstance().getRewardBeans(EVENT).get(2).getId(), 0)));
		assertEquals(gained, (int) game.onGl(() -> Configuration.settingData.getItemGainCount(1) + Configuration.settingData.getItemGainCount(2)));
	}

	/**
	 * Plays as a player does: a finger on the plane drags it under the nearest drop, else under
	 * the lowest enemy on screen, until done holds (checked on the GL thread). The finger goes
	 * down again whenever the battle field has let it go (as during the stage's intro).
	 */
	private static void fightUntil(Callable<Boolean> done, long seconds) {
		InputProcessor input = game.onGl(() -> Gdx.input.getInputProcessor());
		Vector2 finger = new Vector2();
		long end = System.currentTimeMillis() + seconds * 1000;
		while (!game.onGl(done)) {
			assertTrue("not reached in " + seconds + " s", System.currentTimeMillis() < end);
			game.onGl(() -> {
				GamePanel panel = GameScreen.getGamePanel();
				PlayerPlane plane = panel.getPlayerPlane();
				if (!panel.getTouchPanel().isTouched()) {
					finger.set(plane.localToScreenCoordinates(new Vector2(plane.getWidth() / 2, plane.getHeight() / 2)));
					input.touchDown(Math.round(finger.x), Math.round(finger.y), 0, Input.Buttons.LEFT);
					return null;
				}
				BaseCollision drop = null;
				BaseCollision enemy = null;
				for (BaseCollision object : panel.getObjects()) {
					if (!object.alive || !object.inScreen()) {
						continue;
					}
					if (object instanceof ExtraDropProp) {
						drop = object;
					} else if (object instanceof MobPlane && (enemy == null || object.getY() < enemy.getY())) {
						enemy = object;
					}
				}
				BaseCollision target = drop != null ? drop : enemy;
				if (target != null) {
					float to = target.localToScreenCoordinates(new Vector2(target.getWidth() / 2, 0)).x;
					float from = plane.localToScreenCoordinates(new Vector2(plane.getWidth() / 2, 0)).x;
					finger.x += MathUtils.clamp(to - from, -20, 20);
					input.touchDragged(Math.round(finger.x), Math.round(finger.y), 0);
				}
				return null;
			});
			GameDriver.sleep(30);
		}
		game.onGl(() -> input.touchUp(Math.round(finger.x), Math.round(finger.y), 0, Input.Buttons.LEFT));
	}

	/** From home: the events page, then the banner of the event (the one it describes). */
	private static void openTheEvent() {
		game.tap("event_icon");
		game.tap(game.onGl(() -> {
			for (Actor banner : game.findAll("banner")) {
				Label description = banner.getParent().findActor("description_2");
				if (description.isVisible() && SpecialEventListView.EVENT_DESCRIPTION.contentEquals(description.getText())) {
					Label endsIn = banner.getParent().findActor("ends_in");
					assertTrue("the time follows its label", endsIn.getX() + endsIn.getPrefWidth() < banner.getParent().findActor("remain_time_label").getX());
					return banner;
				}
			}
			throw new AssertionError("no event on the events page");
		}));
		waitForTheTrack();
		assertEquals(EVENT, SpecialEventScreen.eventId);
		game.onGl(() -> {
			for (Actor box : game.findAll("item_bg")) {
				Actor word = box.getParent().findActor("word");
				assertTrue("a special reward's word beside its box", word == null || box.getRight() < word.getX());
			}
			return null;
		});
	}

	/**
	 * Waits for the event screen and for its plane to fly up the track to the items collected
	 * since the last visit: rewards take taps once the track scrolls by flicking again.
	 */
	private static void waitForTheTrack() {
		game.waitFor(SpecialEventScreen.class);
		game.waitFor(() -> {
			Actor track = game.find("scroll_pane_placeholder");
			Actor pane = track.getParent().getChildren().get(track.getZIndex() + 1);
			for (EventListener listener : pane.getListeners()) {
				if (listener instanceof ActorGestureListener) {
					return true;
				}
			}
			return false;
		});
	}

	/** The reward on the track that takes that many items. */
	private static Actor rewardAt(int items) {
		return game.onGl(() -> {
			for (Actor count : game.findAll("count")) {
				Actor reward = count.getParent().findActor("reward_group");
				if (reward != null && count instanceof Label && String.valueOf(items).contentEquals(((Label) count).getText())) {
					return reward;
				}
			}
			throw new AssertionError("no reward at " + items);
		});
	}
}
