/*
 * Declares the contract between the plane upgrade screen's view and its presenter. The presenter
 * takes user events such as clicks, arrow navigation and recharge results, plus start and act
 * calls, and pushes display state back through the view's setters and show methods. Panel, pane
 * and base info are passed as plain holder classes whose package-private fields carry no logic, so
 * code in this package fills and reads them directly.
 */
package com.quavivex.mvps.planeupgrade;

import com.badlogic.gdx.utils.IntSet;
import com.quavivex.GameInfo;
import com.quavivex.mvps.BaseContracts;
import com.quavivex.widgets.upgrade.StateButtonsGroup;

public interface PlaneUpgradeContracts {
    /**
     * The view is typed on this package's Presenter through BaseView, binding each view to this
     * presenter contract.
     */
    interface View extends BaseContracts.BaseView<Presenter> {

        // Top pane display
        void setTopResourcesDisplay(IntSet pieceIds);

        // Bottom pane (plane position display)
        void setBaseInfo(BaseInfo baseInfo);

        void setTryState(boolean visible, boolean opacity, long remainSeconds);

        // display types for each plane button
        void setPlanePaneState(BottomPaneState[] states);

        void setCurrentArrowState(boolean enabled, boolean visible);

        // up panel display
        void setPanelState(PanelState panelState);

        void showPlaneUnlockedAnimation(int planeId);

        void showUpgradeAnimation(int powerLevelChange);

        void showTryDialog(int planeId, int tryTimeSeconds, int cpRate);

        void gotoGameScreen(GameInfo.BattlePrepareInfo battlePrepareInfo);

        /**
         * The Runnable is handed to the dialog rather than run by the caller.
         */
        void showConfirmDialog(Runnable runnable);

        void showSkinView(int planeId);

        void updateScreen();

        void showTipDialog(String tipInfo);

        /**
         * Item ids and quantities come as two separate arrays, while the overload below takes one
         * piece id and its quantity.
         */
        void showBuyItemsDialog(int[] itemIds, int[] quantities);

        void showBuyItemsDialog(int pieceId, int quantity);

        void onShipPowerUpgraded();

        void startPurchaseFlow(int iapId);
    }

    /**
     * Event entry points for the view, plus start, act and a query for the plane currently in
     * focus.
     */
    interface Presenter extends BaseContracts.BasePresenter {

        void start(int planeId);

        void onTryButtonClicked();

        void onBottomPlaneClicked(int planeId);

        void onArrowClicked(boolean onLeft);

        void onUnlockPanelPurchaseButtonClicked();

        void onUnlockPanelItemUnlockButtonClicked();

        void onUpgradePowerButtonClicked();

        void onUpgradeLevelLimitButtonClicked();

        void onUpgradeButtonClicked();

        void onSkinButtonClicked();

        void handleRechargePendingAction(int iapId);

        void onScreenUpdated();

        int getCurrentPlaneId();

        void act();
    }

    /**
     * Carries the isUnlock flag together with both the unlock and the upgrade sub-states, so a
     * single setPanelState call can describe either panel.
     */
    class PanelState {
        boolean isUnlock;
        UnlockPanelState unlockPanelState;
        UpgradePanelState upgradePanelState;
    }

    /**
     * One holder per plane button, passed to the view as an array.
     */
    class BottomPaneState {
        int planeId;
        boolean darken;
        boolean showRedDot;
        int skinId;
        boolean selected;
    }

    class BaseInfo {
        String name;
        boolean owned;
        int planeId;
        int skinId;
        int cp;
        int starCount;
    }

    /**
     * Counts of the specific and common items are held separately, with the total needed in its
     * own field.
     */
    class UnlockPanelState {
        int specificItemId;
        int commonItemId;
        int specificItemCount;
        int commonItemCount;
        int totalItemNeeded;
        StateButtonsGroup.ButtonState itemUnlockBtnState;
        /**
         * The price is a float in USD.
         */
        float usdPrice;

    }

    class UpgradePanelState {
        int maxPower;
        int levelLimit;
        int power;
        int piecesId;
        int piecesCount;
        int piecesNeeded;
        boolean nextUpgradeLevelLimit;
        int maxLevelLimit;
        StateButtonsGroup.ButtonState upgradeButtonState;
    }
}
