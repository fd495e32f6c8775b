/*
 * Leads a new player, who has no crystals and few coins, into the "not enough" dialogs. Asking for
 * energy with crystals leads to the crystal shop. Buying a supply item with coins offers crystals
 * first, and closing that offer brings up coins for a video. The tests share one game, and cleanup
 * returns it to the home tab.
 */
package com.quavivex;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.quavivex.assets.Configuration;
import com.quavivex.dialogs.BuyEnergyDialog;
import com.quavivex.dialogs.BuyItemsDialog;
import com.quavivex.dialogs.ShopDialog;
import com.quavivex.managers.CoinAdManager;
import com.quavivex.managers.EnergyManager;
import com.quavivex.managers.SupplyShopManager;
import com.quavivex.utils.NumberFormatUtils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * At home, for a new player short of coins and crystals: the "not enough" dialogs lead to
 * the shop for crystals, or to coins for a video. One game for the class.
 */
public class HomeShopJobsTest {
	private static GameDriver game;

	@BeforeClass
	public static void startAtHome() throws Exception {
		game = GameDriver.startAtHomeDailyRewardClaimed();
	}

	@AfterClass
	public static void exit() {
		game.exit();
	}

	@After
	public void closeDialogs() {
		game.closeDialogs();
		// The coins test leaves the shop tab open, so closing dialogs alone would not start the
		// next test at home.
		game.tap("home_icon");
	}

	@Test
	public void tooFewCrystalsForEnergyLeadToTheCrystalShop() {
		// This zero is the precondition: crystals can't pay for energy here, so the buy button
		// opens BuyItemsDialog instead of spending anything.
		assertEquals(0, (int) game.onGl(() -> Configuration.settingData.getProp(2)));
		int energy = game.onGl(() -> EnergyManager.getInstance().getCurrentEnergy());
		game.tap("energy");
		game.waitForDialog(BuyEnergyDialog.class);
		game.tap("panel_diamond/btn_buy");
		game.waitForDialog(BuyItemsDialog.class);
		game.tap("btn_buy");
		game.waitForDialog(ShopDialog.class);
		game.waitFor(() -> game.find("shop_item") != null);
		assertEquals(energy, (int) game.onGl(() -> EnergyManager.getInstance().getCurrentEnergy()));
	}

	@Test
	public void tooFewCoinsOfferCoinsForAVideo() {
		int coins = game.onGl(() -> Configuration.settingData.getProp(1));
		// The first supply item is paid in item 1, the coins. It must cost more than the player
		// holds so that buying it opens the shortfall dialogs.
		SupplyShopManager.Item first = game.onGl(() -> SupplyShopManager.getInstance().getCurrentItems()[0]);
		assertEquals(1, first.consumeItemId);
		assertTrue(first.consumeItemNum > coins);
		game.tap("shop_icon");
		game.tapText("SUPPLY");
		Actor buy = game.onGl(() -> game.findAll("item_purchase").get(0));
		game.tap(buy);
		BuyItemsDialog coinsForCrystals = game.waitForDialog(BuyItemsDialog.class);
		// with no crystals its disabled buy button shows greyed
		assertEquals(0.5f, game.find("btn_buy/bg_purple").getColor().r, 0);
		game.tap("btn_close");
		// Closing the crystals offer opens a second BuyItemsDialog, the video one. Comparing
		// instances tells it apart from the dialog just closed.
		game.waitFor(() -> game.screen().getTopDialog() instanceof BuyItemsDialog && game.screen().getTopDialog() != coinsForCrystals);
		// The reward is read before the tap so that the expected total, say 200 coins plus a
		// reward of 100 giving 300, can be checked exactly.
		int reward = game.onGl(() -> CoinAdManager.getInstance().getRewardCount());
		game.tap("btn_buy");
		game.waitForNoDialog();
		assertEquals(coins + reward, (int) game.onGl(() -> Configuration.settingData.getProp(1)));
		// the top bar counts from the new total
		assertEquals(NumberFormatUtils.formatKMBNumber(coins + reward),
				game.onGl(() -> ((Label) game.find("coin/coin_font")).getText().toString()));
	}
}
