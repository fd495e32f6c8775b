package com.quavivex;

import com.quavivex.assets.Configuration;
import com.quavivex.dialogs.AniChestClaimedDialog;
import com.quavivex.dialogs.ConfirmDialog;
import com.quavivex.dialogs.ItemObtainedDialog;
import com.quavivex.managers.SupplyShopManager;
import com.quavivex.screen.HomeScreen;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A player with coins upgrades a plane and a drone, equips a skin, opens a
 * chest and buys a supply-shop slot, each seen in the save after a restart (a second JVM).
 */
public class HangarSaveJobTest {
	@Test
	public void hangarAndMarketProgressIsKeptAcrossARestart() throws Exception {
		GameDriver game = GameDriver.startAtHomeDailyRewardClaimed();
		// A player past stage 5 with coins, plane 1 and drone 1 pieces, skin pieces and a chest.
		game.onGl(() -> {
			for (int level = 1001; level <= 1005; level++) {
				Configuration.settingData.passLevel(level, false, false);
			}
			Configuration.settingData.addProp(1, 50000);
			Configuration.settingData.addProp(83, 20);
			Configuration.settingData.addProp(66, 40);
			Configuration.settingData.addProp(26, 40);
			Configuration.settingData.addProp(17, 1);
			game.screen().update();
			return null;
		});

		// the plane: one step of its power track
		game.tap("upgrade_icon");
		game.tap("btn_upgrade_big");
		game.waitFor(() -> Configuration.settingData.getPlaneBulletLevel(1) == 1);

		// the drone: unlock it, then one level
		game.tap("btn_drone_tab");
		game.tap("btn_unlock");
		game.waitForDialog(ConfirmDialog.class);
		game.tap("btn_ok");
		game.waitFor(() -> Configuration.settingData.checkDroneOwned(1));
		game.waitForNoDialog();
		game.tap("btn_upgrade");
		game.waitFor(() -> Configuration.settingData.getDroneLevel(1) == 1);

		// a skin: unlocking the second skin of plane 1 wears it; choosing the first and the second again
		game.tap("btn_plane_tab");
		game.tap("btn_skin");
		game.tap("btn_right");
		game.tap("btn_unlock");
		game.waitForDialog(ConfirmDialog.class);
		game.tap("btn_ok");
		game.waitFor(() -> Configuration.settingData.checkPlaneSkinOwner(1, 2));
		game.waitForNoDialog();
		game.tap("btn_left");
		game.waitFor(() -> Configuration.settingData.getCurPlaneSkin(1) == 1);
		game.tap("btn_right");
		game.waitFor(() -> Configuration.settingData.getCurPlaneSkin(1) == 2);
		game.tap("btn_plane");

		// the market: open the chest, then buy the first slot of the supply shop
		game.tap("shop_icon");
		game.tap(game.findAll("btn_open").get(0));
		game.waitForDialog(AniChestClaimedDialog.class);
		assertEquals(0, (int) game.onGl(() -> Configuration.settingData.getProp(17)));
		game.tap("btn_claim");
		game.waitForNoDialog();
		game.tap("tab_supply");
		int coins = game.onGl(() -> Configuration.settingData.getProp(1));
		SupplyShopManager.Item slot = game.onGl(() -> SupplyShopManager.getInstance().getCurrentItems()[0]);
		int owned = game.onGl(() -> Configuration.settingData.getProp(slot.itemId));
		game.tap(game.findAll("item_purchase").get(0));
		game.waitForDialog(ItemObtainedDialog.class);
		assertTrue(game.onGl(() -> SupplyShopManager.getInstance().getCurrentItems()[0].purchased));
		assertEquals(owned + slot.itemNum, (int) game.onGl(() -> Configuration.settingData.getProp(slot.itemId)));
		int left = game.onGl(() -> Configuration.settingData.getProp(1));
		assertEquals(coins - (slot.consumeItemId == 1 ? slot.consumeItemNum : 0), left);
		String state = game.onGl(HangarSaveJobTest::state);
		assertTrue(state, state.startsWith("bullet=1 drone=true/1 skin=true/2 chest=0 slot0=true"));
		game.exit();

		String second = GameDriver.childJvm(HangarSaveJobTest.class, game.dataDir().getPath());
		assertTrue(second, second.contains("second start: " + state + "\n"));
	}

	/** What the jobs changed, as the save holds it. */
	private static String state() {
		return "bullet=" + Configuration.settingData.getPlaneBulletLevel(1)
				+ " drone=" + Configuration.settingData.checkDroneOwned(1) + "/" + Configuration.settingData.getDroneLevel(1)
				+ " skin=" + Configuration.settingData.checkPlaneSkinOwner(1, 2) + "/" + Configuration.settingData.getCurPlaneSkin(1)
				+ " chest=" + Configuration.settingData.getProp(17)
				+ " slot0=" + SupplyShopManager.getInstance().getCurrentItems()[0].purchased
				+ " coins=" + Configuration.settingData.getProp(1)
				+ " pieces=" + Configuration.settingData.getProp(83) + "/" + Configuration.settingData.getProp(66)
				+ "/" + Configuration.settingData.getProp(26);
	}

	/** The second start on the same data folder: reports the state at home. */
	public static void main(String[] args) {
		GameDriver game = GameDriver.start(new File(args[0]), false);
		game.waitFor(HomeScreen.class);
		System.out.println("second start: " + game.onGl(HangarSaveJobTest::state));
		game.exit();
		System.exit(0);
	}
}
