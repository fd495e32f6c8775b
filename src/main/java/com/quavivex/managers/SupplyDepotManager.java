/*
 * Keeps a depot that fills with coins converted from damage dealt, up to a cap tied to a
 * purchasable price tier. setSupplyBeans must run first: it stores the config, sorts the price
 * tiers by average-pay threshold and indexes depots and tiers by id. Level changes open higher
 * depots and purchases restart the current one. Each start picks the richest tier that the
 * player's recent average purchase reaches and derives the cap from it. Coins, cap, ids and the
 * last full-tip time live behind Storage, and every write through setCoin or setLimit clamps coins
 * to the cap.
 */
package com.quavivex.managers;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.TimeUtils;
import com.quavivex.assets.Configuration;
import com.quavivex.config.supplydepot.SupplyDepotConfig;
import com.quavivex.config.supplydepot.SupplyDepotItem;
import com.quavivex.config.supplydepot.SupplyDepotPriceItem;
import com.quavivex.network.SyncQueue;

import java.util.ArrayList;
import java.util.Collections;

public class SupplyDepotManager {

    /**
     * Persisted depot state; in the setting-data implementation, ids of -1 mean no depot or tier
     * has been chosen yet.
     */
    interface Storage {
        double getCoinLimit();

        void setCoinLimit(double limit);

        double getCurrentCoin();

        void setCurrentCoin(double coin);

        int getCurrentDepotId();

        void setCurrentDepotId(int id);

        int getCurrentPriceId();

        void setCurrentPriceId(int id);

        long getLastFullTipTimestamp();

        void setLastFullTipTimestamp(long ts);
    }

    private SupplyDepotConfig mConfig;

    private final PurchaseHistoryManager mPurchaseHistoryManager;
    private IntMap<SupplyDepotItem> mSupplyDepotItems;
    private IntMap<SupplyDepotPriceItem> mSupplyDepotPriceItems;
    private ArrayList<SupplyDepotPriceItem> mSupplyPrices;
    /**
     * Kept in memory on the manager, not in Storage.
     */
    private boolean mHasNewCoins;
    private final SupplyDepotManager.Storage mStorage;
    private static SupplyDepotManager instance = null;

    public static SupplyDepotManager getInstance() {
        if (instance == null) {
            instance = new SupplyDepotManager(
                    PurchaseHistoryManager.getInstance(),
                    new SupplyDepotManager.SettingDataStorage()
            );
        }
        return instance;
    }

    /**
     * Package-private so that another Storage can be supplied.
     */
    SupplyDepotManager(PurchaseHistoryManager purchaseHistoryManager, SupplyDepotManager.Storage storage) {
        mPurchaseHistoryManager = purchaseHistoryManager;
        mStorage = storage;
    }

    public void setSupplyBeans(SupplyDepotConfig bean) {
        this.mConfig = bean;

        SupplyDepotPriceItem[] supplyDepotPriceItems = bean.getSupplyDepotPriceItems();
        mSupplyPrices = new ArrayList<>(supplyDepotPriceItems.length);
        Collections.addAll(mSupplyPrices, supplyDepotPriceItems);
        // Ascending order by threshold lets startNewDepot keep the last reachable tier as the best
        // one.
        Collections.sort(mSupplyPrices, (o1, o2) -> Float.compare(o1.getAveragePayLimit(), o2.getAveragePayLimit()));

        mSupplyDepotItems = new IntMap<>(bean.getSupplyDepotItems().length);
        for (SupplyDepotItem item : bean.getSupplyDepotItems()) {
            mSupplyDepotItems.put(item.getId(), item);
        }
        mSupplyDepotPriceItems = new IntMap<>(supplyDepotPriceItems.length);
        for (SupplyDepotPriceItem item : supplyDepotPriceItems) {
            mSupplyDepotPriceItems.put(item.getId(), item);
        }
    }

    /**
     * Chooses the depot with the highest level at or below the player level; among equal levels,
     * the first in config order wins because the comparison is strict. A depot starts only when
     * its id is above the stored one, so ids are expected to rise with level, and a repeated level
     * event does nothing.
     */
    public void onLevelChange(int level) {
        SupplyDepotItem newDepot = null;
        for (SupplyDepotItem depot : mConfig.getSupplyDepotItems()) {
             if (depot.getLevel() <= level
                     && (newDepot == null || newDepot.getLevel() < depot.getLevel())) {
                 newDepot = depot;
             }
        }
        if (newDepot != null && mStorage.getCurrentDepotId() < newDepot.getId()) {
            startNewDepot(newDepot, true);
        }
    }

    /**
     * physics is true on level-up and false after a purchase. The depot id is stored first, so on
     * the early return below the new depot is recorded while the old cap, tier and coins stay.
     */
    private void startNewDepot(SupplyDepotItem depot, boolean physics) {
        mStorage.setCurrentDepotId(depot.getId());
        // limit
        int days = mConfig.getPurchaseInDays();
        float avg = mPurchaseHistoryManager.getLastNDaysAveragePurchase(days);
        // Tier 0 is the fallback even when the average is below its threshold; later tiers replace
        // it while their threshold is at or under the average. With thresholds 0, 10 and 50 and an
        // average of 20, the tier at 10 is chosen.
        SupplyDepotPriceItem price = mSupplyPrices.get(0);
        for (int i = 1; i < mSupplyPrices.size(); i++) {
            SupplyDepotPriceItem next = mSupplyPrices.get(i);
            if (next.getAveragePayLimit() <= avg) {
                price = next;
            }
        }
        // For example, a ratio of 0.5 with 3000 max coins gives a cap of 1500.
        int limit = Math.round(price.getLimitRatio() * depot.getMaxCoins());
        // On level-up a larger existing cap is never lowered, and the start stops here.
        if (!physics || mStorage.getCoinLimit() <= limit) {
            setLimit(limit);
            mStorage.setCurrentPriceId(price.getId());
        } else {
            return;
        }
        // coin
        if (depot.getDefaultCoins() > mStorage.getCurrentCoin() || !physics) {
            setCoin(depot.getDefaultCoins());
        }
    }

    public void onDealDamage(float damage) {
        // This is checked before the coins are added, so damage that tops off the depot still
        // raises the flag, while damage on a full or locked depot does not.
        if (isUnlocked() && !isFull()) {
            mHasNewCoins = true;
        }
        // Damage and ratio are widened to double before multiplying; setCoin clamps the sum to the
        // cap, which is 0 in the default data until a depot starts.
        addCoin((double) damage * (double) mConfig.getConvertRatio());
    }

    public boolean hasNewCoins() {
        return mHasNewCoins;
    }

    public void markNewCoinVisited() {
        mHasNewCoins = false;
    }

    /**
     * Restarts the current depot with a fresh tier choice and the default coin amount.
     */
    public void onPurchased() {
        SupplyDepotItem item = mSupplyDepotItems.get(mStorage.getCurrentDepotId());
        startNewDepot(item, false);
    }

    public boolean isFull() {
        return isUnlocked() && mStorage.getCurrentCoin() >= mStorage.getCoinLimit();
    }

    public void markFullTipDisplayed() {
        mStorage.setLastFullTipTimestamp(TimeUtils.millis());
    }

    public boolean shouldDisplayFullTip() {
        // setCoin clears the timestamp to 0 whenever the depot is below the cap, so the tip shows
        // as soon as it fills again. After markFullTipDisplayed, it waits for the configured
        // cooldown in milliseconds.
        return isFull() &&
                TimeUtils.millis() - mStorage.getLastFullTipTimestamp() > mConfig.getMaxHintCoolDown();
    }

    public boolean isUnlocked() {
        return mStorage.getCurrentDepotId() >= 0;
    }

    public long getCoin() {
        return Math.round(mStorage.getCurrentCoin());
    }

    public long getLimit() {
        return Math.round(mStorage.getCoinLimit());
    }

    public String getPrice() {
        int priceId = mStorage.getCurrentPriceId();
        if (priceId >= 0) {
            return mSupplyDepotPriceItems.get(priceId).getPrice();
        } else {
            return "";
        }
    }

    private void addCoin(double d) {
        setCoin(mStorage.getCurrentCoin() + d);
    }

    /**
     * Clamps to the current cap; any result below the cap clears the full-tip timestamp.
     */
    private void setCoin(double value) {
        mStorage.setCurrentCoin(Math.min(value, mStorage.getCoinLimit()));
        if (!isFull()) {
            mStorage.setLastFullTipTimestamp(0);
        }
    }

    /**
     * Re-applying the stored coins clamps them if the cap shrank.
     */
    private void setLimit(double value) {
        mStorage.setCoinLimit(value);
        setCoin(mStorage.getCurrentCoin());
    }

    /**
     * Returns the stored tier's own id, or -1 when no tier has been chosen.
     */
    public int getPurchaseId() {
        int priceId = mStorage.getCurrentPriceId();
        if (priceId >= 0) {
            return mSupplyDepotPriceItems.get(priceId).getId();
        } else {
            return -1;
        }
    }

    public int getUnlockLevel() {
        return mConfig.getUnlockLevel();
    }

    /**
     * Recomputes the cap from the stored depot and tier ids; it does nothing while either id has
     * no map entry, such as the initial -1.
     */
    public void refreshCurrentDepotLimit() {
        SupplyDepotItem item = mSupplyDepotItems.get(mStorage.getCurrentDepotId());
        SupplyDepotPriceItem price = mSupplyDepotPriceItems.get(mStorage.getCurrentPriceId());
        if (item != null && price != null) {
            setLimit(Math.round(price.getLimitRatio() * item.getMaxCoins()));
        }
    }

    /**
     * Each setter writes its field and then calls SyncQueue.changeOther(), so every change to
     * depot state is reported to the sync queue.
     */
    public static class SettingDataStorage implements SupplyDepotManager.Storage {

        /**
         * The defaults describe a locked depot: no depot, no tier, zero cap and coins, and no tip
         * shown yet.
         */
        public static class Data {
            public int currentDepotId = -1;
            public int currentPriceId = -1;
            public double coinLimit = 0;
            public double currentCoin = 0;
            public long lastFullTipTimestamp = 0;
        }

        @Override
        public int getCurrentDepotId() {
            return Configuration.settingData.getSupplyDepotManagerData().currentDepotId;
        }

        @Override
        public void setCurrentDepotId(int id) {
            Configuration.settingData.getSupplyDepotManagerData().currentDepotId = id;
            SyncQueue.changeOther();
        }

        @Override
        public int getCurrentPriceId() {
            return Configuration.settingData.getSupplyDepotManagerData().currentPriceId;
        }

        @Override
        public void setCurrentPriceId(int id) {
            Configuration.settingData.getSupplyDepotManagerData().currentPriceId = id;
            SyncQueue.changeOther();
        }

        @Override
        public double getCoinLimit() {
            return Configuration.settingData.getSupplyDepotManagerData().coinLimit;
        }

        @Override
        public void setCoinLimit(double limit) {
            Configuration.settingData.getSupplyDepotManagerData().coinLimit = limit;
            SyncQueue.changeOther();
        }

        @Override
        public double getCurrentCoin() {
            return Configuration.settingData.getSupplyDepotManagerData().currentCoin;
        }

        @Override
        public void setCurrentCoin(double coin) {
            Configuration.settingData.getSupplyDepotManagerData().currentCoin = coin;
            SyncQueue.changeOther();
        }

        @Override
        public long getLastFullTipTimestamp() {
            return Configuration.settingData.getSupplyDepotManagerData().lastFullTipTimestamp;
        }

        @Override
        public void setLastFullTipTimestamp(long ts) {
            Configuration.settingData.getSupplyDepotManagerData().lastFullTipTimestamp = ts;
            SyncQueue.changeOther();
        }
    }
}
