package com.quavivex;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quavivex.assets.Configuration;
import com.quavivex.desktop.BillingStandIn;
import com.quavivex.dialogs.BuyEnergyDialog;
import com.quavivex.dialogs.PurchaseFailedDialog;
import com.quavivex.dialogs.ShopDialog;
import com.quavivex.managers.EnergyManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * At home, through the stand-ins: a rewarded video pays its reward, and a purchase
 * answers unpaid and shows the purchase-failed dialog. One game for the class.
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
		// Waits on the video count rather than on energy, because the count only rises once the
		// video is done; the energy is compared only after that.
		game.waitFor(() -> Configuration.settingData.getVideoWatchTimes() > videos);
		assertTrue(game.onGl(() -> EnergyManager.getInstance().getCurrentEnergy()) > energy);
	}

	@Test
	public void purchaseAnswersUnpaidAndShowsTheFailedDialog() {
		int diamonds = game.onGl(() -> Configuration.settingData.getProp(2));
		game.tap("diamond");
		game.waitForDialog(ShopDialog.class);
		// The shop's items appear after the dialog itself, so tapping at once could find no item.
		game.waitFor(() -> game.find("shop_item") != null);
		Actor buy = game.onGl(() -> ((Group) game.findAll("shop_item").get(0)).findActor("btn_buy"));
		game.tap(buy);
		game.waitForDialog(PurchaseFailedDialog.class);
		// An unpaid purchase must add no crystals, so the count stays as it was before the tap.
		assertEquals(diamonds, (int) game.onGl(() -> Configuration.settingData.getProp(2)));
		game.tap("btn_ok");
		// Pressing OK on the failed dialog leads back to the shop that is still open underneath.
		game.waitForDialog(ShopDialog.class);
	}
}
