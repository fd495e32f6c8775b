/*
 * Declares the contract between the special-event screen and its presenter. The presenter pushes
 * the collect item, collected count, reward lists, per-loop reward states and fallback flags to
 * the view. The view reports claims, shop and item-source taps, screen updates and exit back to
 * the presenter. The three state constants are the values stored in the per-loop state arrays.
 */
package com.quavivex.mvps.specialevent;

import com.badlogic.gdx.utils.BooleanArray;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntMap;
import com.quavivex.loader.beans.SpecialEventRewardBean;
import com.quavivex.mvps.BaseContracts;

import java.util.List;

public interface SpecialEventContracts {

    int STATE_CLAIMED = 0;
    int STATE_CLAIMABLE = 1;
    int STATE_LOCKED = 2;

    interface View extends BaseContracts.BaseView<Presenter> {

        void setCollectItemId(int itemId);

        void setCollectItemCount(int collectedItemsCount);

        void setPlaneIcon(int lastUsedPlaneId);

        void showPlaneFlyAnimation(int lastTimeCollectedItemCount, int currentCollectedCount);

        void setRewardItems(List<SpecialEventRewardBean> rewardBeans,
                            List<SpecialEventRewardBean> loopRewardBeans);

        /**
         * Keyed by reward id; each array holds one state constant per loop, with index 0 for the
         * base rewards and higher indexes for repeated loop rewards.
         */
        void setRewardsInfo(IntMap<IntArray> rewardStates);

        void updateScreen();

        void showItemFlyAnimation(int rewardId, int loop, int rewardItemId, int rewardCnt);

        void setFallbackRewards(IntMap<BooleanArray> fallbackInfos);

        void setShopRedDotVisible(boolean visible);

        void gotoShop(int eventId);

        void showItemObtainSourceDialog(int itemId);
    }

    interface Presenter extends BaseContracts.BasePresenter {
        void start(int eventId);

        void onClaimClicked(int rewardId, int loop);

        void onShopClicked();

        void onScreenExited();

        void onScreenUpdated();

        void onItemSourceButtonClicked();
    }
}
