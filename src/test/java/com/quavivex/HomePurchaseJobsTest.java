package com.quavivex;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.quavivex.assets.Configuration;
import com.quavivex.desktop.BillingStandIn;
import com.quavivex.dialogs.BuyEnergyDialog;
import com.quavivex.dialogs.ItemObtainedDialog;
import com.quavivex.dialogs.SaleDialog;
import com.quavivex.dialogs.ShopDialog;
import com.quavivex.dialogs.SupplyDepotDialog;
import com.quavivex.loader.beans.SaleBean;
import com.quavivex.managers.EnergyManager;
import com.quavivex.managers.GainEnergyManager;
import com.quavivex.managers.SaleManager;
import com.quavivex.managers.SupplyDepotManager;
import com.quavivex.utils.NumberFormatUtils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * At home for a paying player past stage 5: crystals bought in the shop pay
 * for energy and coins, the special item, the sale and the supply depot are bought
 * through the store, the ad chest gives its items, and a battle's damage fills the depot. One
 * game for the class; its purchases pay (BillingStandIn.setPaying).
 */
public class HomePurchaseJobsTest {
	private static GameDriver game;

	@BeforeClass
	public static void startAtHome() throws Exception {
		game = GameDriver.startAtHomeDailyRewardClaimed();
		game.onGl(() -> {
			for (int level = 1001; level <= 1005; level++) {
				Configuration.settingData.passLevel(level, false, false);
			}
			game.screen().update();
			return null;
		});
		BillingStandIn.setPaying(true);
	}

	@AfterClass
	public static void exit() {
		BillingStandIn.setPaying(false);
		game.exit();
	}

	@After
	public void closeDialogs() {
		dismissItems();
		game.closeDialogs();
	}

	/** Back on the items obtained pop-up: the first skips its pop-in, the next closes it. */
	private static void dismissItems() {
		while (game.screen().getTopDialog() instanceof ItemObtainedDialog) {
			game.pressBack();
			GameDriver.sleep(300);
		}
	}

	private static int prop(int id) {
		return game.onGl(() -> Configuration.settingData.getProp(id));
	}

	/** Buys the first crystal pack of the shop (the shop stays open). */
	private static void buyCrystals() {
		int crystals = prop(2);
		game.tap("diamond");
		game.waitForDialog(ShopDialog.class);
		game.waitFor(() -> game.find("shop_item") != null);
		Actor buy = game.onGl(() -> ((Group) game.findAll("shop_item").get(0)).findActor("btn_buy"));
		game.tap(buy);
		game.waitForDialog(ItemObtainedDialog.class);
		assertTrue(prop(2) > crystals);
		dismissItems();
		game.waitForDialog(ShopDialog.class);
	}

	@Test
	public void crystalsBuyEnergyAtARisingPrice() {
		buyCrystals();
		game.closeDialogs();
		int crystals = prop(2);
		int energy = game.onGl(() -> EnergyManager.getInstance().getCurrentEnergy());
		int cost = game.onGl(() -> GainEnergyManager.getInstance().getDiamondPurchaseDiamondCost());
		int gain = game.onGl(() -> GainEnergyManager.getInstance().getDiamondPurchaseEnergyGain());
		game.tap("energy");
		game.waitForDialog(BuyEnergyDialog.class);
		game.tap("panel_diamond/btn_buy");
		game.waitFor(() -> EnergyManager.getInstance().getCurrentEnergy() == energy + gain);
		assertEquals(crystals - cost, prop(2));
		// the next purchase that day costs more, as the button shows
		int next = game.onGl(() -> GainEnergyManager.getInstance().getDiamondPurchaseDiamondCost());
		assertTrue(next > cost);
		assertEquals(String.valueOf(next), game.onGl(() -> ((Label) game.find("panel_diamond/diamond_count")).getText().toString()));
	}

	@Test
	public void crystalsBuyCoins() {
		buyCrystals();
		int crystals = prop(2);
		int coins = prop(1);
		// the coin packs are priced in crystals; the first costs 10
		game.tapText("10");
		game.waitForDialog(ItemObtainedDialog.class);
		assertEquals(crystals - 10, prop(2));
		assertTrue(prop(1) > coins);
	}

	@Test
	public void specialItemIsBoughtInTheStore() {
		int[] props = game.onGl(() -> Configuration.settingData.getProps().clone());
		int energy = game.onGl(() -> EnergyManager.getInstance().getCurrentEnergy());
		game.tap("diamond");
		game.waitForDialog(ShopDialog.class);
		game.tap("type_3_item/btn_buy");
		game.waitForDialog(ItemObtainedDialog.class);
		assertEquals(props[2], prop(2));
		assertTrue(game.onGl(() -> {
			boolean gained = EnergyManager.getInstance().getCurrentEnergy() > energy;
			for (int id = 0; id < props.length; id++) {
				gained |= Configuration.settingData.getProp(id) > props[id];
			}
			return gained;
		}));
	}

	@Test
	public void adChestGivesItsItemsThenCoolsDown() {
		int coins = prop(1);
		game.tap("diamond");
		game.waitForDialog(ShopDialog.class);
		game.tap("ad_chest_item/btn_watch");
		game.waitForDialog(ItemObtainedDialog.class);
		assertTrue(prop(1) > coins);
		dismissItems();
		game.waitForDialog(ShopDialog.class);
		// the button now counts down to the next chest
		game.waitFor(() -> ((Label) game.find("ad_chest_item/btn_watch/label")).getText().toString().matches("\\d+:\\d\\d"));
	}

	@Test
	public void saleGivesItsItemsOnce() {
		int coins = prop(1);
		game.tap("btn_special_sale_group/icon");
		game.waitForDialog(SaleDialog.class);
		// the starter pack, or the special sale once a stage has opened one
		int type = SaleDialog.SALE_TYPE;
		SaleBean sale = game.onGl(() -> SaleManager.getInstance().getCurrentSaleBean(type));
		assertEquals(1, sale.getItemId()[0]);
		game.tap("saleDialog/btn_buy");
		game.waitForDialog(ItemObtainedDialog.class);
		assertEquals(coins + sale.getItemNum()[0], prop(1));
		assertFalse(game.onGl(() -> SaleManager.getInstance().isOnSale(type)));
		dismissItems();
		game.waitForNoDialog();
		// once the coins have flown in, the top bar shows the player's coins
		String shown = NumberFormatUtils.formatKMBNumber(prop(1));
		game.waitFor(() -> shown.contentEquals(((Label) game.find("coin/coin_font")).getText()));
	}

	@Test
	public void supplyDepotBreaksOpenForItsCoins() {
		SupplyDepotManager depot = game.onGl(SupplyDepotManager::getInstance);
		long stored = game.onGl(depot::getCoin);
		int coins = prop(1);
		game.tapText("Depot");
		game.waitForDialog(SupplyDepotDialog.class);
		assertEquals("$" + game.onGl(depot::getPrice), game.onGl(() -> ((Label) game.find("btn_buy/price")).getText().toString()));
		game.tap("supplyDepotDialog/btn_buy");
		game.tap("btn_collect");
		game.waitForNoDialog();
		assertEquals(coins + stored, prop(1));
	}

	@Test
	public void fullSupplyDepotShowsItsTipOncePerCoolDown() {
		SupplyDepotManager.SettingDataStorage.Data depot = game.onGl(() -> Configuration.settingData.getSupplyDepotManagerData());
		double stored = game.onGl(() -> depot.currentCoin);
		game.onGl(() -> depot.currentCoin = depot.coinLimit);
		try {
			game.waitFor(() -> game.find("full_tip") != null);
			game.waitFor(() -> game.find("full_tip") == null, 10);
			GameDriver.sleep(1000);
			assertNull(game.find("full_tip"));
		} finally {
			game.onGl(() -> depot.currentCoin = stored);
		}
	}

	@Test
	public void battleDamageFillsTheSupplyDepot() {
		double stored = game.onGl(() -> Configuration.settingData.getSupplyDepotManagerData().currentCoin);
		game.playStage("6");
		game.waitFor(() -> Configuration.settingData.getSupplyDepotManagerData().currentCoin > stored);
		game.quitBattle();
		assertTrue(game.onGl(() -> Configuration.settingData.getSupplyDepotManagerData().currentCoin) > stored);
	}
}
