/*
 * Checks the loaded game config against the reward table and writes one line to standard error for
 * each problem instead of throwing. verify first checks the reward beans themselves. It then
 * confirms that every reward group id referenced by missions, packages, shops, chests, daily ads,
 * packs and spins exists, and that for spins and missions the group's first reward has a reward
 * num of exactly 1.
 */
package com.quavivex.utils;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.quavivex.assets.Assets;
import com.quavivex.config.chests.ChestItem;
import com.quavivex.config.dailyads.DailyAdsItem;
import com.quavivex.config.mission.MissionPointItem;
import com.quavivex.config.packs.PackItem;
import com.quavivex.config.pkg.PackageItem;
import com.quavivex.config.shop.ShopConfig;
import com.quavivex.config.shop.ShopItem;
import com.quavivex.config.spin.SpinConfig;
import com.quavivex.loader.beans.MissionBean;
import com.quavivex.loader.beans.RewardBean;
import com.quavivex.managers.RewardsManager;

import java.util.Locale;

public class DataVerification {

	/**
	 * A NullPointerException from the lookup is taken to mean the id does not exist; the message
	 * is formatted with Locale.US and followed by a newline.
	 */
	private static void verifyRewardIdExists(int id, String errorMessageFormat, Object... params) {
		try {
			RewardsManager.getInstance().getRewardBean(id);
		} catch (NullPointerException e) {
			System.err.printf(Locale.US, errorMessageFormat, params);
			System.err.println();
		}
	}

	/**
	 * Only the first bean's reward num is compared; a missing group is skipped here because verify
	 * always pairs this with verifyRewardIdExists.
	 */
	private static void verifyRewardIdNum(int id, int target, String errorMessageFormat, Object... params) {
		try {
			Array<RewardBean> rewards = RewardsManager.getInstance().getRewardBean(id);
			if (rewards.first().getRewardNum() != target) {
				System.err.printf(Locale.US, errorMessageFormat, params);
				System.err.println();
			}
		} catch (NullPointerException ignore) {

		}
	}

	public static void verify() {
		verifyRewards();
		for (MissionPointItem item : Assets.instance.gameConfig.getMissionConfig().getMissionPointItems()) {
			verifyRewardIdExists(item.getRewardGroupId(), "Mission Point Reward %d's normal reward group id not existed: %d", item.getId(), item.getRewardGroupId());
			verifyRewardIdExists(item.getFallbackRewardGroupId(), "Mission Point Reward %d's fallback reward group id not existed: %d", item.getId(), item.getFallbackRewardGroupId());
		}
		for (PackageItem item : Assets.instance.gameConfig.getPackageConfig().getPackageItems()) {
			verifyRewardIdExists(item.getRewardGroupId(), "Package %d's reward group id not existed: %d", item.getId(), item.getRewardGroupId());
		}
		ShopConfig shopConfig = Assets.instance.gameConfig.getShopConfig();
		for (ShopItem[] items : new ShopItem[][]{
				shopConfig.getCoinShopItems(),
				shopConfig.getDiamondShopItems(),
				shopConfig.getExtraItems()}) {
			for (ShopItem item : items) {
				verifyRewardIdExists(item.getRewardGroupId(), "Shop %d's reward group id not existed: %d", item.getId(), item.getRewardGroupId());
			}
		}
		for (ChestItem chestItem : Assets.instance.gameConfig.getChestConfig().getItems()) {
			verifyRewardIdExists(chestItem.getRewardsGroupId(), "Chest %d's reward group id not existed: %d", chestItem.getId(), chestItem.getRewardsGroupId());
		}
		for (DailyAdsItem adsItem : Assets.instance.gameConfig.getDailyAdsConfig().getItems()) {
			verifyRewardIdExists(adsItem.getRewardGroupId(), "DailyAds %d's reward group id not existed: %d", adsItem.getId(), adsItem.getRewardGroupId());
		}
		for (PackItem packItem : Assets.instance.gameConfig.getPacksConfig().getItems()) {
			verifyRewardIdExists(packItem.getRewardGroupId(), "DailyAds %d's reward group id not existed: %d", packItem.getId(), packItem.getRewardGroupId());
		}
		{
			SpinConfig spinConfig = Assets.instance.gameConfig.getSpinConfig();
			{
				// Messages name the array index, not an item id.
				int[] ids = spinConfig.getBattleSpinPointsRewardGroupIds();
				for (int i = 0; i < ids.length; ++i) {
					int id = ids[i];
					verifyRewardIdExists(id, "BattleSpinPoint %d's reward group id not existed: %d", i, id);
				}
			}
			{
				// Fixed order battle, normal, super, matching the 0, 1, 2 index printed in the
				// message.
				int[] ids = new int[]{spinConfig.getBattleSpinRewardGroupId(), spinConfig.getNormalBigSpinRewardGroupId(), spinConfig.getSuperBigSpinRewardGroupId()};
				for (int i = 0; i < ids.length; ++i) {
					int id = ids[i];
					verifyRewardIdExists(id, "SpinId %d's (0=battle,1=normal,2=super)reward group id not existed: %d", i, id);
					verifyRewardIdNum(id, 1, "SpinId %d's (0=battle,1=normal,2=super)reward group num not equal to 1: %d", i, id);
				}
			}
		}
		for (MissionBean mission : Assets.instance.missionBeans.values()) {
			verifyRewardIdExists(mission.getRewardsId(), "Mission %d's reward group id not existed: %d", mission.getId(), mission.getRewardsId());
			verifyRewardIdNum(mission.getRewardsId(), 1, "Mission %d's reward group num not equal to 1: %d", mission.getId(), mission.getRewardsId());
		}
	}

	private static void verifyRewards() {
		for (RewardBean rewardBean : Assets.instance.rewardBeans.values()) {
			if (rewardBean.getMinVip() != 0) {
				System.err.printf("Reward %d's min vip is invalid\n", rewardBean.getId());
			}
		}
		// Groups beans by group id; each group's array gets a bean as soon as it is created, so
		// first() below always has an element.
		IntMap<Array<RewardBean>> rewards = new IntMap<>();
		for (RewardBean bean : Assets.instance.rewardBeans.values()) {
			Array<RewardBean> set = rewards.get(bean.getGroupId());
			if (set == null) {
				set = new Array<>();
				rewards.put(bean.getGroupId(), set);
			}
			set.add(bean);
		}
		for (Array<RewardBean> set : rewards.values()) {
			// The reward num read from the group's first bean may not exceed the number of beans
			// in the group.
			if (set.first().getRewardNum() > set.size) {
				System.err.printf("Reward group %d's reward num larger than it's size\n", set.first().getGroupId());
			}
			// Indexed by level: each of levels 1 to 80 must fall inside some bean's min-to-max
			// range, with max capped at 80 and index 0 unused.
			boolean[] controllable = new boolean[81];
			for (RewardBean reward : set) {
				int max = Math.min(80, reward.getMaxLevel());
				for (int min = reward.getMinLevel(); min <= max; ++min) {
					controllable[min] = true;
				}
			}
			// Only the lowest uncovered level is printed, e.g. ranges 1-30 and 40-80 report 31.
			for (int i = 1; i < 81; ++i) {
				if (!controllable[i]) {
					System.err.printf("Reward group %d does not cover all level, uncovered levels include %d\n", set.first().getGroupId(), i);
					break;
				}
			}
		}
	}
}
