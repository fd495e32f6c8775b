/*
 * Declares the contract between the drone upgrade screen's presenter and its view, plus mutable
 * state holders that the presenter fills and hands to the view's setters. The presenter reacts to
 * clicks and screen updates by recomputing these holders for the current drone and pushing them
 * through the View methods. The view in turn reports user input back through the Presenter
 * methods.
 */
package com.quavivex.mvps.droneupgrade;

import com.badlogic.gdx.utils.IntSet;
import com.quavivex.GameInfo;
import com.quavivex.mvps.BaseContracts;

public interface DroneUpgradeContracts {
    interface Presenter extends BaseContracts.BasePresenter {
        void onScreenUpdated();

        void onArrowClicked(boolean isLeft);

        void onBottomPaneItemClicked(int droneId);

        void onUnlockButtonClicked();

        void onUpgradeButtonClicked(int index);

        void onTryClicked();

        int getCurrentDroneId();

        void start(int droneId);
    }

    interface View extends BaseContracts.BaseView<Presenter> {
        void setArrowState(boolean hasPrevious, boolean hasNext);

        void setBaseInfo(BaseInfo baseInfo);

        void setPanelState(PanelState panelState);

        void setBottomPaneState(BottomPaneState[] bottomPaneStates);

        void setTopResourcesDisplay(IntSet neededProps);

        void showConfirmDialog(Runnable afterConfirmRunnable);

        void showBuyItemsDialog(int[] id, int[] count);

        void showBuyItemsDialog(int id, int count);

        void gotoGameScreen(GameInfo.BattlePrepareInfo battlePrepareInfo);

        void updateScreen();

        void showUnlockAnimation(int droneId);

        void showUpgradeAnimation();
    }

    class BaseInfo {
        /**
         * Combat power of the drone; the presenter sets -1 when the drone is not owned.
         */
        int cp;
        int droneId;
        String name;
        boolean owned;
    }

    class PanelState {
        /**
         * True when the drone is not yet owned, so the unlock panel applies; otherwise the upgrade
         * panel state is the one the presenter fills.
         */
        boolean isUnlock;
        UpgradePanelState upgradePanelState;
        UnlockPanelState unlockPanelState;
    }

    class UnlockPanelState extends BasePanelState {

    }

    class UpgradePanelState extends BasePanelState {
        int maxPower, currentPower;
    }

    class BasePanelState {
        ButtonState buttonState;
        /**
         * Amount of the specific item needed; the presenter also counts common items toward it
         * when deciding whether the button glows.
         */
        int totalItemNeeded;
        int commonItemId, commonItemCount;
        int specificItemId, specificItemCount;
    }

    class ButtonState {
        /**
         * Parallel arrays of the ids and counts the button charges; they are empty when the drone
         * is at max level.
         */
        int[] itemIds;
        int[] itemCounts;
        boolean showLightEffect;
    }

    class BottomPaneState {
        boolean showRedDot;
        boolean darken;
        boolean selected;
        int droneId;
    }
}
