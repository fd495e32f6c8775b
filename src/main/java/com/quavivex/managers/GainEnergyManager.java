/*
 * Handles ways to gain energy: diamond and ad purchases with daily counters, and free unlimited
 * energy granted once on first load or when a finish dialog is clicked. Limits come from
 * GainEnergyConfig at construction; counters and timestamps go through Storage, backed by the
 * shared setting data. Grants go to EnergyManager, and A/B switches come from ABTestManager. The
 * counters reset only when onNewDayBegun is called.
 */
package com.quavivex.managers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.TimeUtils;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.loader.beans.GainEnergyConfig;

public class GainEnergyManager {

    private static final long DAY_DURATION = 86400000L;

    private static GainEnergyManager instance;

    private final int[] diamondCost;
    private final int diamondGain;
    private final int maxAdTime;
    private final int adGain;
    private final int firstDayEnergyThreshold;
    private final int energyGuaranteeLevel;

    private final Storage storage;
    private final EnergyManager energyManager;
    private final ABTestManager abTestManager;

    GainEnergyManager(GainEnergyConfig gainEnergyConfig, Storage storage, EnergyManager energyManager, ABTestManager abTestManager) {
        this.diamondCost = gainEnergyConfig.diamondCost;
        this.diamondGain = gainEnergyConfig.diamondGain;
        this.maxAdTime = gainEnergyConfig.maxAdTime;
        this.adGain = gainEnergyConfig.adGain;
        this.firstDayEnergyThreshold = gainEnergyConfig.firstDayEnergyThreshold;
        this.energyGuaranteeLevel = gainEnergyConfig.energyGuaranteeLevel;
        this.storage = storage;
        this.energyManager = energyManager;
        this.abTestManager = abTestManager;
    }

    public int getAdPurchaseAdGain() {
        return adGain;
    }

    /**
     * The price rises with today's purchases and stays at the last entry once exceeded: with costs
     * {10, 20, 30} and 5 purchases, the index clamps to 2, giving 30.
     */
    public int getDiamondPurchaseDiamondCost() {
        int alreadyBuyTime = storage.getDiamondPurchasesTime();
        if (alreadyBuyTime >= diamondCost.length) {
            alreadyBuyTime = diamondCost.length - 1;
        }
        return diamondCost[alreadyBuyTime];
    }

    /**
     * Only increments, without checking a limit; callers read the price before and call this after
     * a purchase.
     */
    public void onUserPurchaseDiamond() {
        int alreadyBuyTime = storage.getDiamondPurchasesTime();
        alreadyBuyTime ++;
        storage.setDiamondPurchasesTime(alreadyBuyTime);
    }

    public boolean isAdPurchaseAvailable() {
        // With maxAdTime 3, counts 0, 1 and 2 allow a purchase and 3 does not.
        return storage.getAdPurchasesTime() < maxAdTime;
    }

    public void onUserPurchaseAd() {
        int alreadyBuyTime = storage.getAdPurchasesTime();
        alreadyBuyTime ++;
        storage.setAdPurchasesTime(alreadyBuyTime);
    }

    public void onNewDayBegun() {
        storage.setAdPurchasesTime(0);
        storage.setDiamondPurchasesTime(0);
    }

    public void onLoadCompleted() {
        if (storage.isInitUnlimitedEnergyClaimed()) {
            return;
        }
        // The flag is set before the A/B check, so the grant is attempted only once per save data,
        // whether or not the test allows it.
        storage.setInitUnlimitedEnergyClaimed(true);
        if (abTestManager.shouldGainInitUnlimitedEnergy()) {
            energyManager.startDefaultUnlimitedEnergy();
        }
    }

    interface Storage {
        long getInstallTime();
        int getPlayerLevel();
        long getLastUnlimitedEnergyStartTime();
        void setLastUnlimitedEnergyStartTime(long time);
        boolean isInitUnlimitedEnergyClaimed();
        void setInitUnlimitedEnergyClaimed(boolean claimed);

        int getAdPurchasesTime();
        void setAdPurchasesTime(int time);
        int getDiamondPurchasesTime();
        void setDiamondPurchasesTime(int time);
    }

    public int getDiamondPurchaseEnergyGain() {
        return diamondGain;
    }

    /**
     * Returns true only when it started unlimited energy. Within 24 hours of install it grants
     * whenever energy is at or below the threshold, with no cooldown; later it needs a player
     * level below the guarantee level and more than 24 hours since the last grant recorded here.
     */
    public boolean onUserClickFinishDialog() {
        if (!abTestManager.isEnergyEnabled()) {
            Gdx.app.log("GainEnergyManager", "energy not enabled");
            return false;
        }
        // 在无尽状态不给无尽
        if (energyManager.getUnlimitedEnergyLeftTime() >= 0) {
            return false;
        }
        long currentTime = TimeUtils.millis();
        long installedTime = currentTime - storage.getInstallTime();
        // "First day" is elapsed time since install, not the calendar day: installed 23 hours ago
        // still counts, 25 hours ago does not.
        if (installedTime <= DAY_DURATION) {
            // 第一天
            int currentEnergy = energyManager.getCurrentEnergy();
            if (currentEnergy > firstDayEnergyThreshold) {
                Gdx.app.log("GainEnergyManager", "first day, energy above threshold");
                return false;
            }
            Gdx.app.log("GainEnergyManager", "first day, start unlimited energy");
            // First-day grants don't update the last start time, so the first later check compares
            // against 0 or an older grant and passes the 24-hour test.
            energyManager.startDefaultUnlimitedEnergy();
            return true;
        }
        // 不低于默认保底等级
        int playerLevel = storage.getPlayerLevel();
        if (playerLevel >= energyGuaranteeLevel) {
            Gdx.app.log("GainEnergyManager", "non first day, level higher than guarantee level");
            return false;
        }
        // 如果过了24小时
        if (currentTime - storage.getLastUnlimitedEnergyStartTime() <= DAY_DURATION) {
            Gdx.app.log("GainEnergyManager", "non first day, last unlimited energy started in less than 24 hours");
            return false;
        }
        Gdx.app.log("GainEnergyManager", "non first day, start unlimited energy");
        energyManager.startDefaultUnlimitedEnergy();
        // Stored after starting, so the next grant must wait more than DAY_DURATION from now.
        storage.setLastUnlimitedEnergyStartTime(currentTime);
        return true;
    }

    public int getDiamondPurchasesTime() {
        return storage.getDiamondPurchasesTime();
    }

    public static GainEnergyManager getInstance() {
        if (instance == null) {
            // Config, storage and the other managers are bound on the first call, so
            // Assets.instance.gameConfig must already be set then.
            instance = new GainEnergyManager(Assets.instance.gameConfig.getGainEnergyConfig(), new SettingDataStorage(), EnergyManager.getInstance(), ABTestManager.getInstance());
        }
        return instance;
    }

    public static class SettingDataStorage implements Storage {

        @Override
        public long getInstallTime() {
            return Configuration.settingData.getInstallTime();
        }

        @Override
        public int getPlayerLevel() {
            return Configuration.settingData.getPlayerLevel();
        }

        @Override
        public long getLastUnlimitedEnergyStartTime() {
            return Configuration.settingData.getGainEnergyManagerData().lastUnlimitedEnergyStartTime;
        }

        @Override
        public void setLastUnlimitedEnergyStartTime(long time) {
            Configuration.settingData.getGainEnergyManagerData().lastUnlimitedEnergyStartTime = time;
        }

        @Override
        public boolean isInitUnlimitedEnergyClaimed() {
            return Configuration.settingData.getGainEnergyManagerData().initUnlimitedEnergyClaimed;
        }

        @Override
        public void setInitUnlimitedEnergyClaimed(boolean claimed) {
            Configuration.settingData.getGainEnergyManagerData().initUnlimitedEnergyClaimed = claimed;
        }

        @Override
        public int getAdPurchasesTime() {
            return Configuration.settingData.getGainEnergyManagerData().adPurchasesTime;
        }

        @Override
        public void setAdPurchasesTime(int time) {
            Configuration.settingData.getGainEnergyManagerData().adPurchasesTime = time;
        }

        @Override
        public int getDiamondPurchasesTime() {
            return Configuration.settingData.getGainEnergyManagerData().diamondPurchasesTime;
        }

        @Override
        public void setDiamondPurchasesTime(int time) {
            Configuration.settingData.getGainEnergyManagerData().diamondPurchasesTime = time;
        }

        public static class Data {
            public long lastUnlimitedEnergyStartTime = 0;
            public boolean initUnlimitedEnergyClaimed;
            public int adPurchasesTime;
            public int diamondPurchasesTime;
        }
    }
}
