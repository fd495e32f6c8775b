/*
 * Declares the contract between the new chest screen's view and its presenter. It holds index
 * constants for three card-bag slots and three chest slots, and the calls the presenter makes to
 * push counts, prices, dialogs and animations to the view. It also lists the user events the view
 * forwards to the presenter, and defines a plain holder for package offers. Slot indexes 0 to 2
 * are screen positions, which the presenter turns into manager types.
 */
package com.quavivex.mvps.newchest;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.quavivex.PendingAction;
import com.quavivex.managers.ChestManager;
import com.quavivex.managers.RewardsManager;
import com.quavivex.mvps.BaseContracts;

public interface NewChestContracts {
    /**
     * Card slot indexes are screen positions, not pack types, and TOTAL_CARD_COUNT bounds every
     * loop over them.
     */
    int CARD_COMMON = 0;
    int CARD_RARE = 1;
    int CARD_LEGEND = 2;
    int TOTAL_CARD_COUNT = 3;
    int CHEST_RARE = 0;
    int CHEST_EPIC = 1;
    int CHEST_LEGEND = 2;
    int TOTAL_CHEST_COUNT = 3;

    /**
     * Holds one daily ads reward id per chest slot, indexed by CHEST_RARE to CHEST_LEGEND, so its
     * length must stay equal to TOTAL_CHEST_COUNT.
     */
    int[] CHEST_OBTAIN_ADS_REWARD_ID = {2, 3, 4};

    interface View extends BaseContracts.BaseView<Presenter> {

        void setChestCount(int count);

        void setChestButtonState(int index, int value, int requirePrice);

        void setCardBagButtonState(int index, int value, int requirePrice);

        void updateScreen();

        void showBuyDiamondDialog(int requirePrice);

        void showChestDetailDialog(int type, boolean openFirstChest);

        void showCardBagDetailDialog(int type);

        void showCardBagOpenDialog(int cardBagType, Array<RewardsManager.Result> resultArray);

        void showGetChestAnimation(int chestIndex, int id, int count);

        void showClaimDialog(ChestManager.Result[] results, int chestType);

        void showGetCardAnimation(int index, int id, int count);

        void setPackageItems(Array<PackageInfo> items);

        void startPurchaseFlow(int index);

        void setIsChestAlterLayout(boolean isChestAlterLayout);

        /**
         * The presenter passes canWatch as false whenever todayWatchTimesFinished is true, and
         * passes time already divided down to whole seconds.
         */
        void setChestWatchButtonState(int chestIndex, boolean canWatch, boolean todayWatchTimesFinished, int haveWatchedTime, int watchAdsNeededCount, long time);

        void showVideoAd(PendingAction pendingAction);
    }

    interface Presenter extends BaseContracts.BasePresenter {

        void start();

        void onScreenUpdated();

        void onCardBagButtonClicked(int index);

        void onChestButtonClicked(int index);

        void onPackageButtonClicked(int index);

        void handleRechargePendingAction(int shopId, IntIntMap itemIdAndCount);

        void onChestIconClicked(int index);

        void onCardBagIconClicked(int index);

        void act();

        void onChestWatchClicked(int index);

        void onAdWatched(PendingAction action);

        void onAdSkipped(PendingAction action);
    }

    /**
     * A package offer row built by the presenter. itemIds and itemCounts are parallel arrays,
     * price is kept as text, and shopId is the package id used to match a purchase back to its
     * config entry.
     */
    class PackageInfo {
        int style;
        int[] itemIds;
        int[] itemCounts;
        String price;
        int shopId;
    }
}
