/*
 * Records each purchase with a timestamp and product id in the player's saved data and derives
 * spending statistics from that list. Prices come from PurchaseConstant by looking up each product
 * id's position in GOOD_ID, and ids not found there add nothing to price figures. Current time is
 * taken from WebTime, and one Calendar instance is reused for all date math.
 */
package com.quavivex.managers;

import com.badlogic.gdx.utils.IntIntMap;
import com.quavivex.assets.Configuration;
import com.quavivex.constants.PurchaseConstant;
import com.quavivex.utils.WebTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PurchaseHistoryManager {
    private static PurchaseHistoryManager instance;
    private final Storage mStorage;
    private final Calendar mCalendar;
    private final IntIntMap mPurchaseIdToIndex;


    public static PurchaseHistoryManager getInstance() {
        if (instance == null) {
            instance = new PurchaseHistoryManager(new PurchaseHistoryManager.SettingDataStorage());
        }
        return instance;
    }

    PurchaseHistoryManager(Storage storage) {
        mStorage = storage;

        mCalendar = Calendar.getInstance();
        // Maps each product id to its index in GOOD_ID, which is also its index in PRICE; a
        // repeated id keeps its last index.
        mPurchaseIdToIndex = new IntIntMap(PurchaseConstant.GOOD_ID.length);
        for (int i = 0, goodIdLength = PurchaseConstant.GOOD_ID.length; i < goodIdLength; i++) {
            mPurchaseIdToIndex.put(PurchaseConstant.GOOD_ID[i], i);
        }
    }

    /**
     * Appends, so the stored list stays in order of purchase time as long as WebTime does not go
     * backwards.
     */
    public void onPurchaseMade(int productId) {
        long now = WebTime.getNowTime();
        PurchaseHistory history = new PurchaseHistory();
        history.timestamp = now;
        history.id = productId;
        mStorage.addPurchaseHistory(history);
    }

    /**
     * Counts purchases whose calendar day plus n is today or later. With n = 7 and today day 100,
     * a purchase on day 93 is included and one on day 92 is not, so the window is today and the n
     * days before it.
     */
    public float getLastNDaysAveragePurchase(int n) {
        List<PurchaseHistory> purchaseHistories = mStorage.getPurchaseHistory();
        mCalendar.setTimeInMillis(WebTime.getNowTime());
        int todayYear = mCalendar.get(Calendar.YEAR);
        int todayDayOfYear = mCalendar.get(Calendar.DAY_OF_YEAR);
        int count = 0;
        float totalPrice = 0;
        // Walks from the newest record and stops at the first one outside the window, which relies
        // on the list being in time order.
        for (int i = purchaseHistories.size() - 1; i >= 0; i--) {
            PurchaseHistory purchaseHistory = purchaseHistories.get(i);
            mCalendar.setTimeInMillis(purchaseHistory.timestamp);
            mCalendar.add(Calendar.DAY_OF_YEAR, n);

            if (mCalendar.get(Calendar.YEAR) < todayYear || (mCalendar.get(Calendar.YEAR) == todayYear && mCalendar.get(Calendar.DAY_OF_YEAR) < todayDayOfYear)) {
                break;
            }

            int index = mPurchaseIdToIndex.get(purchaseHistory.id, -1);
            // Unknown product ids are left out of both the count and the total, so they do not
            // pull the average down.
            if (index != -1) {
                float price = PurchaseConstant.PRICE[index];
                count++;
                totalPrice += price;
            }
        }

        // Returns 0 rather than dividing by zero when nothing in the window has a known price.
        if (count == 0) {
            return 0;
        }

        return totalPrice / count;
    }

    /**
     * Counts every record, including ids with no known price.
     */
    public int getTotalPurchaseTime() {
        return mStorage.getPurchaseHistory().size();
    }

    public float getTotalPurchaseAmount() {
        float amount = 0;
        for (PurchaseHistory purchaseHistory : mStorage.getPurchaseHistory()) {
            int index = mPurchaseIdToIndex.get(purchaseHistory.id, -1);
            if (index != -1) {
                amount += PurchaseConstant.PRICE[index];
            }
        }
        return amount;
    }

    public int getTotalPurchaseCount() {
        return mStorage.getPurchaseHistory().size();
    }

    /**
     * Returns -1 when there is no history.
     */
    public int getHoursSinceLastPurchase() {
        List<PurchaseHistory> histories = mStorage.getPurchaseHistory();
        if (histories.isEmpty()) {
            return -1;
        }

        // Scans all records for the latest timestamp instead of trusting list order.
        long lastPurchaseTime = histories.get(0).timestamp;
        for (PurchaseHistory history : histories) {
            if (history.timestamp > lastPurchaseTime) {
                lastPurchaseTime = history.timestamp;
            }
        }

        // Integer division rounds down, so 90 minutes gives 1; a clock earlier than the last
        // purchase is clamped to 0.
        return Math.max(0, (int) ((WebTime.getNowTime() - lastPurchaseTime) / (60 * 60 * 1000)));
    }

    static interface Storage {
        void addPurchaseHistory(PurchaseHistory history);

        List<PurchaseHistory> getPurchaseHistory();
    }

    /**
     * Reads and writes the list held in the global setting data's purchase manager data, which is
     * where records are kept between sessions.
     */
    public static class SettingDataStorage implements PurchaseHistoryManager.Storage {
        @Override
        public void addPurchaseHistory(PurchaseHistory history) {
            Configuration.settingData.getPurchaseManagerData().purchaseHistories.add(history);
        }

        @Override
        public List<PurchaseHistory> getPurchaseHistory() {
            return Configuration.settingData.getPurchaseManagerData().purchaseHistories;
        }

        public static class Data {
            public ArrayList<PurchaseHistory> purchaseHistories = new ArrayList<>();
        }
    }

    static class PurchaseHistory {
        long timestamp;
        int id;
    }
}
