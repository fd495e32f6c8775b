package com.quavivex;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quavivex.assets.Configuration;
import com.quavivex.desktop.BillingStandIn;
import com.quavivex.dialogs.BuyEnergyDialog;
import com.quavivex.dialogs.FacebookLikeDialog;
import com.quavivex.dialogs.PurchaseFailedDialog;
import com.quavivex.dialogs.ShopDialog;
import com.quavivex.managers.EnergyManager;
import com.quavivex.managers.FacebookLikeManager;
import com.quavivex.screen.HomeScreen;
import com.quavivex.screen.LevelScreenV2;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 29 and 31 at home, through the stand-ins: a rewarded video pays its reward, and a purchase
 * answers unpaid and shows the purchase-failed dialog; and the like-our-page offer. One game for
 * the class.
 */
public class HomeServicesJobsTest {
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
	}

	@Test
	public void videoForEnergyGrantsEnergy() {
		game.tap("energy");
		game.waitForDialog(BuyEnergyDialog.class);
		int energy = game.onGl(() -> EnergyManager.getInstance().getCurrentEnergy());
		int videos = game.onGl(() -> Configuration.settingData.getVideoWatchTimes());
		game.tap("panel_ad/btn_buy");
		game.waitFor(() -> Configuration.settingData.getVideoWatchTimes() > videos);
		assertTrue(game.onGl(() -> EnergyManager.getInstance().getCurrentEnergy()) > energy);
	}

	@Test
	public void purchaseAnswersUnpaidAndShowsTheFailedDialog() {
		int diamonds = game.onGl(() -> Configuration.settingData.getProp(2));
		game.tap("diamond");
		game.waitForDialog(ShopDialog.class);
		game.waitFor(() -> game.find("shop_item") != null);
		Actor buy = game.onGl(() -> ((Group) game.findAll("shop_item").get(0)).findActor("btn_buy"));
		game.tap(buy);
		game.waitForDialog(PurchaseFailedDialog.class);
		assertEquals(diamonds, (int) game.onGl(() -> Configuration.settingData.getProp(2)));
		game.tap("btn_ok");
		game.waitForDialog(ShopDialog.class);
	}

	/**
	 * The start records the install time; on a day after it that the offer names, coming home
	 * shows it, Go grants its coins once, and it never shows again.
	 */
	@Test
	public void likeOfferShowsOnItsDayAndPaysOnce() {
		long day = 24 * 3600 * 1000L;
		FacebookLikeManager.SettingDataStorage.Data like = game.onGl(() -> Configuration.settingData.facebookLikeData());
		long installed = like.installTime;
		assertTrue("the start records the install time", installed > 0);
		game.onGl(() -> like.installTime = installed - 2 * day);
		comeHome();
		game.waitForDialog(FacebookLikeDialog.class);
		int coins = game.onGl(() -> Configuration.settingData.getProp(1));
		game.tap("btn_go");
		game.waitForNoDialog();
		assertEquals(coins + 4000, (int) game.onGl(() -> Configuration.settingData.getProp(1)));

		// the fourth day after install is a show day too
		game.onGl(() -> {
			like.installTime = installed - 4 * day;
			like.lastShowTime = 0;
			return null;
		});
		comeHome();
		GameDriver.sleep(1500);
		assertNull(game.onGl(() -> game.screen().getTopDialog()));
	}

	private static void comeHome() {
		game.tap("btn_play");
		game.waitFor(LevelScreenV2.class);
		game.pressBack();
		game.waitFor(HomeScreen.class);
	}
}
