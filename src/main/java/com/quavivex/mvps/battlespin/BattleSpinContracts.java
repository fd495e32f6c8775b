/*
 * Declares both sides of the battle spin screen. The presenter takes lifecycle calls, ad results,
 * frame ticks and button clicks, and drives the view. The view exposes only display commands, such
 * as spinning to a slot, showing claim progress, toggling the ad and free buttons, and closing.
 */
package com.quavivex.mvps.battlespin;

import com.quavivex.mvps.BaseContracts;

public interface BattleSpinContracts {

    interface Presenter extends BaseContracts.BasePresenter {

        void start(int invokeType, int invokeLevel, boolean isInvokeLevelFirstPlay, boolean freeSpinEnabled);

        void onSpinFinished();

        void onAdSkipped();

        void onAdFinished();

        void act(float delta);

        boolean canFinish();

        void onDialogFinished();

        void onAdSpinClicked();

        void onFreeSpinClicked();
    }

    interface View extends BaseContracts.BaseView<Presenter> {

        /**
         * target is an index into the item arrays passed earlier to setSpinItems.
         */
        void startSpin(int target);

        void setSpinItems(int[] itemIds, int[] itemNums);

        void update();

        void addItemGetAnimationPendingCount(int itemId, int total);

        void showItemsGet(int target, int itemId, int count);

        void showSpinPointsRewardGet(int itemId, int count);

        void finish();

        void setClaimProgress(int spinPoints);

        void setClaimReward(int itemId, int itemNum);

        void setAdSpinBtnEnabled(boolean enabled);

        void setAdSpinBtnVisible(boolean visible);

        void setFreeSpinBtnEnabled(boolean enabled);

        void setFreeSpinBtnVisible(boolean visible);
    }

}
