/*
 * Defines the contract for the energy purchase panel. The presenter decides what can be bought and
 * pushes prices, visibility and animations through the view. The view forwards button clicks and
 * video-ad results back to the presenter.
 */
package com.quavivex.mvps.buyenergy;

import com.quavivex.mvps.BaseContracts;

public interface BuyEnergyContracts {

    interface View extends BaseContracts.BaseView<Presenter> {
        /**
         * Purchase-type codes passed to showGainItemAnimation. The view picks the source icon from
         * them and fails on any other value.
         */
        int DIAMOND = 1;
        int AD = 2;

        /**
         * 显示钻石购买
         * @param diamondGain
         * @param diamondCost
         */
        void setDiamondInfo(int diamondGain, int diamondCost);

        /**
         * 显示广告购买
         * @param adGain
         */
        void setAdInfo(int adGain);

        void setAdVisible(boolean visible);

        /**
         * 设置广告能不能点
         * @param enabled
         */
        void setAdButtonEnabled(boolean enabled);

        /**
         * 显示广告
         * @return
         */
        boolean showVideoAd();

        /**
         * 播放获得物品动画
         * @param itemType
         * @param amount
         * @param purchaseType
         */
        void showGainItemAnimation(int itemType, int amount, int purchaseType);

        void showBuyDiamondDialog(int diamond);

        void updateScreen();
    }

    interface Presenter extends BaseContracts.BasePresenter {
        void onDiamondClicked();

        void onAdClicked();

        void start();

        void act(float delta);

        void onAdWatched();

        void onAdSkipped();
    }
}
