/*
 * Declares the spin wheel's view and presenter contract. The presenter sets the items, spin type,
 * visible spin button, cooldown label and coin cost, and starts spins. The view forwards frame
 * ticks, button taps identified by the BTN constants, ad outcomes and the end of the spin
 * animation.
 */
package com.quavivex.mvps.spin;

import com.quavivex.mvps.BaseContracts;

public interface SpinContracts {
    int BTN_FREE = 1;
    int BTN_AD = 2;
    int BTN_PROP = 3;
    int BTN_COIN = 4;

    interface View extends BaseContracts.BaseView<Presenter> {

        void setItems(int[] itemIds, int[] minNums);

        void startSpin(int pendingTarget);

        void setBtnType(int newBtnType);

        void setSpinType(int spinType);

        void showItemGet(int pendingTarget, int itemId, int cnt);

        void update();

        void showBuyCoinsDialog(int propId, int requiredCount);

        void setSpinCD(boolean visible, int cdRemained);

        void addItemGetAnimationPendingCount(int itemId, int count);

        void setSpinCoinCount(int spinCoinCount);

        void setButtonsEnabled(boolean enabled);
    }

    interface Presenter extends BaseContracts.BasePresenter {
        void act(float delta);

        void start();

        void onAdFinished();

        void onAdSkipped();

        void onSpinFinished();

        void onBtnClicked(int btnType);

        boolean shouldKeepFocusOnSpin();
    }
}
