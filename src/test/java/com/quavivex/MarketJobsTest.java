package com.quavivex;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.quavivex.assets.Configuration;
import com.quavivex.dialogs.AniChestClaimedDialog;
import com.quavivex.dialogs.BaseDialog;
import com.quavivex.dialogs.BuyItemsDialog;
import com.quavivex.dialogs.ChestDetailDialog;
import com.quavivex.dialogs.FinishDialogV2;
import com.quavivex.dialogs.GetChestDialog;
import com.quavivex.dialogs.ItemObtainSourceInfoDialog;
import com.quavivex.dialogs.ItemObtainedDialog;
import com.quavivex.dialogs.ShopDialog;
import com.quavivex.gameGroup.GamePanel;
import com.quavivex.managers.DailyLevelManager;
import com.quavivex.managers.SupplyShopManager;
import com.quavivex.screen.GameScreen;
import com.quavivex.screen.HomeScreen;
import com.quavivex.screen.LevelScreenV2;
import com.quavivex.screen.MissionScreen;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * In the market and around it: chests opened, bought and watched for, their details and
 * card bags; the supply shop's purchase, coins short and refreshes; the free chest a passed stage
 * gives; where to get a daily ticket, with its go buttons. One game for the class, a player past
 * stage 15 with coins and diamonds.
 */
public class MarketJobsTest {
	private static GameDriver game;

	@BeforeClass
	public static void startAtHome() throws Exception {
		game = GameDriver.startAtHomeDailyRewardClaimed();
		game.onGl(() -> {
			for (int level = 1001; level <= 1015; level++) {
				Configuration.settingData.passLevel(level, false, false);
			}
			Configuration.settingData.addProp(1, 100000);
			Configuration.settingData.addProp(2, 5000);
			game.screen().update();
			return null;
		});
	}

	@AfterClass
	public static void exit() {
		game.exit();
	}

	/** Each job starts on the home screen's market page with no dialog open. */
	@Before
	public void toMarket() {
		game.backToHomeScreen();
		closeDialogs();
		game.tap("shop_icon");
		HangarJobsTest.waitOnScreen(game, "tab_chest");
	}

	@Test
	public void aChestBoughtWithDiamondsThenOpens() {
		tab("tab_chest");
		int diamonds = prop(2);
		int epic = prop(18);
		Actor open = game.findAll("btn_open").get(1);
		game.tap(open);
		game.waitFor(() -> Configuration.settingData.getProp(18) == epic + 1);
		assertEquals(diamonds - 150, prop(2));
		int coins = prop(1);
		game.tap(open);
		game.waitForDialog(AniChestClaimedDialog.class);
		assertEquals(epic, prop(18));
		// the chest's guaranteed reward: 500 to 2000 coins
		assertTrue(prop(1) >= coins + 500);
		game.tap("btn_claim");
		game.waitForNoDialog();
	}

	@Test
	public void twoVideosEarnACommonChest() {
		tab("tab_chest");
		int common = prop(17);
		Actor watch = game.findAll("btn_watch").get(0);
		game.tap(watch);
		game.waitFor(() -> "1 /2".contentEquals(((Label) ((Group) watch).findActor("ads_count")).getText()));
		assertEquals(common, prop(17));
		game.tap(watch);
		game.waitFor(() -> Configuration.settingData.getProp(17) == common + 1);
		assertEquals("0 /2", game.onGl(() -> ((Label) ((Group) watch).findActor("ads_count")).getText().toString()));
	}

	@Test
	public void chestDetailsShowAndACardBagIsBoughtThere() {
		tab("tab_chest");
		game.tap(((Group) game.findAll("chest_icon").get(0)).findActor("icon"));
		game.waitForDialog(ChestDetailDialog.class);
		// a chest is only opened, not bought there
		assertTrue(game.findAll("btn_bulk").isEmpty());
		closeDialogs();

		game.tap(((Group) game.findAll("cardbagIcon").get(1)).findActor("icon"));
		game.waitForDialog(ChestDetailDialog.class);
		assertEquals(1, game.findAll("btn_bulk").size());
		int price = Integer.parseInt(game.onGl(() -> ((Label) ((Group) game.find("btn_buy")).findActor("cost_num")).getText().toString()));
		int diamonds = prop(2);
		game.tap("btn_buy");
		game.waitFor(() -> Configuration.settingData.getProp(2) == diamonds - price);
	}

	@Test
	public void aSupplySlotShortOfCoinsAsksForCoins() {
		tab("tab_supply");
		int slot = game.onGl(() -> {
			SupplyShopManager.Item[] items = SupplyShopManager.getInstance().getCurrentItems();
			for (int i = 0; i < items.length; i++) {
				if (!items[i].purchased && items[i].consumeItemId == 1) {
					return i;
				}
			}
			return -1;
		});
		assertTrue("no slot for coins", slot >= 0);
		int coins = prop(1);
		game.onGl(() -> Configuration.settingData.subProp(1, coins));
		try {
			game.tap(game.findAll("item_purchase").get(slot));
			game.waitForDialog(BuyItemsDialog.class);
			assertEquals(BuyItemsDialog.TYPE_BUY_COIN, BuyItemsDialog.type);
			assertFalse(game.onGl(() -> SupplyShopManager.getInstance().getCurrentItems()[slot].purchased));
		} finally {
			game.onGl(() -> {
				Configuration.settingData.addProp(1, coins);
				return null;
			});
		}
	}

	@Test
	public void theSupplyShopRefreshesForDiamondsThenForAVideo() {
		tab("tab_supply");
		game.tap(game.findAll("item_purchase").get(0));
		game.waitForDialog(ItemObtainedDialog.class);
		closeDialogs();
		assertTrue(game.onGl(() -> SupplyShopManager.getInstance().getCurrentItems()[0].purchased));
		int cost = game.onGl(() -> SupplyShopManager.getInstance().getRefreshDiamondCost());
		int diamonds = prop(2);
		game.tap("btn_diamond_refresh");
		game.waitFor(() -> Configuration.settingData.getProp(2) == diamonds - cost);
		assertFalse(game.onGl(() -> SupplyShopManager.getInstance().getCurrentItems()[0].purchased));
		// each refresh of the day costs more
		assertTrue(game.onGl(() -> SupplyShopManager.getInstance().getRefreshDiamondCost()) > cost);

		int videos = game.onGl(() -> SupplyShopManager.getInstance().getTodayAdRefreshedTimes());
		game.tap("btn_ad_refresh");
		game.waitFor(() -> SupplyShopManager.getInstance().getTodayAdRefreshedTimes() == videos + 1);
		assertTrue(game.onGl(() -> SupplyShopManager.getInstance().getAdRefreshCD()) > 0);
	}

	@Test
	public void passingStageThreeGivesAFreeChestThatLeadsToTheChests() {
		int common = prop(17);
		game.tap("home_icon");
		game.tap("btn_play");
		LevelScreenV2 levels = game.waitFor(LevelScreenV2.class);
		game.onGl(() -> {
			levels.showPrepareDialog(new GameInfo.BattlePrepareInfo(1003), true);
			return null;
		});
		game.tap("btn_start");
		game.waitFor(GameScreen.class);
		game.waitFor(() -> GameScreen.getGamePanel().getGamePanelState() == GamePanel.GamePanelState.gaming);
		// the stage's waves are shot down
		game.onGl(() -> {
			GameScreen.getGamePanel().end(true);
			return null;
		});
		// what else pops up after the win (a sale) is closed first; the chest dialog shows only for a granted free chest
		game.waitFor(() -> {
			BaseDialog top = game.screen().getTopDialog();
			return top instanceof GetChestDialog || (top != null && !(top instanceof FinishDialogV2) && closeTop());
		}, 60);
		// a mission duty that this win finishes may give a common chest too
		int chests = prop(17);
		assertTrue(chests > common);
		game.tap("btn_open");
		game.waitFor(HomeScreen.class);
		HangarJobsTest.waitOnScreen(game, "chest_page");
		assertEquals(chests, prop(17));
	}

	@Test
	public void whereToGetADailyTicketLeadsToTheShopAndTheMissions() {
		// today's free run of the first daily stage is played, and no ticket is left
		game.onGl(() -> {
			DailyLevelManager.getInstance().onDailyLevelStarted(4001);
			return Configuration.settingData.subProp(76, Configuration.settingData.getProp(76));
		});
		game.tap("home_icon");
		game.tap("btn_play");
		game.waitFor(LevelScreenV2.class);
		game.tap("tab_daily");
		game.tap("level_1/btn_start");
		game.waitForDialog(ItemObtainSourceInfoDialog.class);
		game.tap(goButton("Buy in the shop"));
		game.waitForDialog(ShopDialog.class);
		closeDialogs();

		game.tap("level_1/btn_start");
		game.waitForDialog(ItemObtainSourceInfoDialog.class);
		game.tap(goButton("Complete missions"));
		game.waitFor(MissionScreen.class);
	}

	/** The go button of the source row that says text. */
	private static Actor goButton(String text) {
		return game.onGl(() -> {
			for (Actor go : game.findAll("btn_go")) {
				Actor label = go.getParent().findActor("text");
				if (label instanceof Label && text.contentEquals(((Label) label).getText())) {
					return go;
				}
			}
			throw new AssertionError("no row " + text);
		});
	}

	/** Back until no dialog is open (the first back on a dialog still popping in only ends that). */
	private static void closeDialogs() {
		for (int i = 0; i < 50 && !game.onGl(() -> game.screen().getDialogs().isEmpty()); i++) {
			game.pressBack();
			GameDriver.sleep(200);
		}
		game.waitForNoDialog();
	}

	private static boolean closeTop() {
		game.screen().getTopDialog().close();
		return false;
	}

	/** The market's tab, unless it is the one open (that one takes no taps). */
	private static void tab(String name) {
		if (game.onGl(() -> game.find(name).isTouchable())) {
			game.tap(name);
		}
	}

	private static int prop(int id) {
		return game.onGl(() -> Configuration.settingData.getProp(id));
	}
}
