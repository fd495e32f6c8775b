/*
 * Defines the two sides of the supply shop screen. The view shows item slots, a reset countdown,
 * an ad refresh button, a diamond refresh cost and dialogs. The presenter takes frame ticks, a
 * start call, ad outcomes, refresh clicks and purchase clicks by slot index.
 */
package com.quavivex.mvps.supplyshop;

import com.quavivex.managers.SupplyShopManager;
import com.quavivex.mvps.BaseContracts;

public interface SupplyShopContracts {
    /**
     * Daily cap on ad refreshes; in the count mode the presenter disables the ad button at this
     * count and clamps the displayed count to it.
     */
    int DAILY_AD_REFRESH_MAX_COUNT = 5;

    interface View extends BaseContracts.BaseView<SupplyShopContracts.Presenter> {
        void setItems(SupplyShopManager.Item[] items);

        void setRemainingCD(long timeLeft);

        void setAdCountState(boolean enabled, int today_ad_refresh_times, int currentDailyRefreshMaxCount);

        void setAdCDState(boolean enabled, boolean showCountdown, long remainingSeconds);

        void showVideoAd();

        void showItemBrought(int itemId, int itemNum, int rarity);

        void showBuyItemsDialog(int consumeItemId, int consumeItemNum);

        void updateScreen();

        void setDiamondRefreshCost(int refreshDiamondCost);
    }

    interface Presenter extends BaseContracts.BasePresenter {
        void act(float delta);

        void start();

        void onVideoRefreshClicked();

        void onVideoAdWatched();

        void onVideoAdSkipped();

        void onDiamondRefreshClicked();

        void onItemPurchaseClicked(int id);
    }
}
