/*
 * Sends a recency, frequency and monetary engagement to DDNAManager on game start and after each
 * purchase, then stores the rfmType that comes back. sendEngagement reads the purchase count and
 * the hours since the last purchase from PurchaseHistoryManager, skips players with no purchases,
 * and registers this object as the listener. onCompleted parses the JSON reply, saves the type
 * through Storage and reports it with sendRFMCheck. getInstance returns null until create has run.
 */
package com.quavivex.managers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.quavivex.assets.Configuration;

/**
 * Handle RFM
 */
public class RFMManager implements DDNAManager.EngagementListener {

    private static final String PURCHASE_TIMES_PARAM = "frequencyValue";
    public static final String PURCHASE_AMOUNT_PARAM = "monetaryValue";
    private static final String RECENT_PURCHASE_PARAM = "recencyValue";
    private static final String RFM_ENGAGEMENT_NAME = "recency_frequency_monetary";

    /**
     * Assigned only by create; a second call to create replaces it.
     */
    private static RFMManager instance;

    private final PurchaseHistoryManager purchaseHistoryManager;
    private final DDNAManager ddnaManager;
    private final JsonReader jsonReader;
    private final Storage storage;


    /**
     * Storage is a parameter so the persistence of the RFM type can be swapped; create passes
     * SettingDataStorage.
     */
    RFMManager(PurchaseHistoryManager purchaseHistoryManager, DDNAManager ddnaManager, Storage storage) {
        this.purchaseHistoryManager = purchaseHistoryManager;
        this.ddnaManager = ddnaManager;
        this.jsonReader = new JsonReader();
        this.storage = storage;
    }

    public void onGameStarted(){
        sendEngagement();
    }

    public void onPurchaseMade() {
        sendEngagement();
    }

    private void sendEngagement() {
        int totalPurchaseCount = purchaseHistoryManager.getTotalPurchaseCount();
        if (totalPurchaseCount <= 0) {
            // No need to send engagement if the user never pay
            Gdx.app.log("RFMManager", "no payment made, skipping engagement");
            return;
        }

        DDNAManager.Engagement engagement = ddnaManager.newEngagement(RFM_ENGAGEMENT_NAME);

        engagement.putParam(RECENT_PURCHASE_PARAM, purchaseHistoryManager.getHoursSinceLastPurchase());
        engagement.putParam(PURCHASE_TIMES_PARAM, totalPurchaseCount);
        engagement.putParam(PURCHASE_AMOUNT_PARAM, getTotalPurchaseMonetary());

        ddnaManager.requestEngagement(engagement, this);
    }

    /**
     * Converts the total purchase amount to hundredths and rounds, so 4.99 becomes 499.
     */
    private int getTotalPurchaseMonetary() {
        return Math.round(purchaseHistoryManager.getTotalPurchaseAmount() * 100);
    }

    @Override
    public void onCompleted(boolean isSuccessful, String httpResponseJsonString) {
        if (isSuccessful) {
            JsonValue jsonValue = jsonReader.parse(httpResponseJsonString).get("parameters");
            if (jsonValue == null) {
                Gdx.app.log("RFMManager", "result parameters is null");
                return;
            }

            jsonValue = jsonValue.get("rfmType");

            if (jsonValue == null || !jsonValue.isNumber()) {
                Gdx.app.log("RFMManager", "rfmType is null or rfmType is not a number");
                return;
            }

            int rfmType = jsonValue.asInt();
            storage.setRFMType(rfmType);

            sendRFMCheck(rfmType);

        }
    }

    public int getRFMType() {
        return storage.getRFMType();
    }

    /**
     * Recomputes hours, frequency and monetary at reply time, so these can differ from the values
     * sent if a purchase was recorded in between.
     */
    private void sendRFMCheck(int rfmType) {
        int hours = purchaseHistoryManager.getHoursSinceLastPurchase();
        int frequency = purchaseHistoryManager.getTotalPurchaseCount();
        int monetary = getTotalPurchaseMonetary();

        ddnaManager.onRFMTypeChanged(hours, frequency, monetary, rfmType);
    }

    @Override
    public void onError(Throwable t) {
        // The failure is only logged.
        Gdx.app.log("RFMManager", "Error occurred while requesting DDNA RFM engagement", t);
    }

    public static void create(PurchaseHistoryManager purchaseHistoryManager, DDNAManager ddnaManager) {
        instance = new RFMManager(purchaseHistoryManager, ddnaManager, new SettingDataStorage());
    }

    public static RFMManager getInstance() {
        return instance;
    }

    /**
     * Persists the RFM type in the RFM data held by Configuration.settingData, where it defaults
     * to 0.
     */
    public static class SettingDataStorage implements Storage {

        public static class Data {
            int RFMType = 0;
        }

        @Override
        public int getRFMType() {
            return Configuration.settingData.getRFMData().RFMType;
        }

        @Override
        public void setRFMType(int RFMType) {
            Configuration.settingData.getRFMData().RFMType = RFMType;
        }
    }

    interface Storage {
        int getRFMType();

        void setRFMType(int RFMType);
    }
}
