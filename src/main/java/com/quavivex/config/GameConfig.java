/*
 * Holds the twelve config sections of one game data set as plain fields behind read-only getters.
 * Nothing in the class assigns them, so they are filled from outside by the reader that turns the
 * JSON into this type. Any section that reader does not set stays null, and its getter then
 * returns null. Callers fetch one section through its getter and read that section's own values.
 */
package com.quavivex.config;

import com.quavivex.config.chests.ChestConfig;
import com.quavivex.config.dailyads.DailyAdsConfig;
import com.quavivex.config.mission.MissionConfig;
import com.quavivex.config.packs.PacksConfig;
import com.quavivex.config.pkg.PackageConfig;
import com.quavivex.config.shop.ShopConfig;
import com.quavivex.config.spin.SpinConfig;
import com.quavivex.config.supplydepot.SupplyDepotConfig;
import com.quavivex.config.supplyshop.SupplyShopConfig;
import com.quavivex.loader.beans.EnergyConfig;
import com.quavivex.loader.beans.GainEnergyConfig;
import com.quavivex.loader.beans.ReviveConfig;

/**
 * All game settings of one data-set variant, read from csv/json_config/game_config*.json. Each
 * key of the file is the name of a field below.
 */
public class GameConfig {
    /**
     * The field names are what the JSON keys are matched against, so renaming a field stops its
     * key from being read.
     */
    private EnergyConfig energyConfig;
    private GainEnergyConfig gainEnergyConfig;
    private ReviveConfig reviveConfig;
    private SupplyDepotConfig supplyDepotConfig;
    private SupplyShopConfig supplyShopConfig;
    private MissionConfig missionConfig;
    private PackageConfig packageConfig;
    private ShopConfig shopConfig;
    private ChestConfig chestConfig;
    private DailyAdsConfig dailyAdsConfig;
    private PacksConfig packsConfig;
    private SpinConfig spinConfig;

    /**
     * Each getter returns the stored object itself with no copy, so a change made through it is
     * seen by every later caller.
     */
    public EnergyConfig getEnergyConfig() {
        return energyConfig;
    }

    public GainEnergyConfig getGainEnergyConfig() {
        return gainEnergyConfig;
    }

    public ReviveConfig getReviveConfig() {
        return reviveConfig;
    }

    public SupplyDepotConfig getSupplyDepotConfig() {
        return supplyDepotConfig;
    }

    public SupplyShopConfig getSupplyShopConfig() {
        return supplyShopConfig;
    }

    public MissionConfig getMissionConfig() {
        return missionConfig;
    }

    public PackageConfig getPackageConfig() {
        return packageConfig;
    }

    public ShopConfig getShopConfig() {
        return shopConfig;
    }

    public ChestConfig getChestConfig() {
        return chestConfig;
    }

    public DailyAdsConfig getDailyAdsConfig() {
        return dailyAdsConfig;
    }

    public PacksConfig getPacksConfig() {
        return packsConfig;
    }

    public SpinConfig getSpinConfig() {
        return spinConfig;
    }
}
