/*
 * Upgrades saved settings one version at a time from the stored data version up to
 * CURRENT_VERSION. Upgrade steps exist only for versions 1, 7 and 12. Every call then sets the
 * version and runs resetVIP and mapBossAppear.
 */
package com.quavivex.utils;

import com.quavivex.assets.SettingData;

public class DataMigration {

	public static final int CURRENT_VERSION = 15;

	public static SettingData migrate(SettingData settingData) {
		int v = settingData.getDataVersion();
		// Example: stored version 7 runs the 7-to-8 and 12-to-13 steps; version 15 or higher runs
		// none.
		for (; v < CURRENT_VERSION; ++v) {
			switch (v) {
				case 1:
					upgradeFrom1To2(settingData);
					break;
				case 7:
					upgradeFrom7To8(settingData);
					break;
				case 12:
					upgradeFrom12To13(settingData);
					break;
			}
		}
		settingData.setDataVersion(CURRENT_VERSION);
		settingData.resetVIP();
		settingData.mapBossAppear();
		return settingData;
	}

	private static void upgradeFrom12To13(SettingData settingData) {
		settingData.recalculateStars();
	}

	private static void upgradeFrom7To8(SettingData settingData) {
		settingData.getGainEnergyManagerData().initUnlimitedEnergyClaimed = true;
	}

	private static void upgradeFrom1To2(SettingData settingData) {
		settingData.setInstallVersionCode(6);
		settingData.setMaxPassedNormalLevel(settingData.getPlayerLevel());
	}

	/**
	 * Each pair also appears with its two values swapped.
	 */
	public static final int[][] BOSS_APPEAR_MAP = new int[][]{
			{1, 34},
			{5, 32},
			{6, 33},
			{13, 31},
			{11, 39},
			{17, 38},
			{34, 1},
			{32, 5},
			{33, 6},
			{31, 13},
			{39, 11},
			{38, 17}
	};
}
