/*
 * Defines how the plane-skin screen and its presenter talk to each other. The presenter reacts to
 * clicks and per-frame calls, then pushes plain state holders into the view for rendering: base
 * info, bottom pane entries and panel state. These holders are mutable, package-private classes
 * that the presenter fills in and reuses from one update to the next.
 */
package com.quavivex.mvps.planeskin;

import com.quavivex.GameInfo;
import com.quavivex.mvps.BaseContracts;

public interface PlaneSkinContracts {

    interface Presenter extends BaseContracts.BasePresenter{

        void start(int planeId);

        void onUnlockClicked();

        void onUpgradeClicked();

        void onBottomPaneClicked(int position);

        void onArrowClicked(boolean left);

        void onTryClicked();

        void onUseCurrentPlaneClicked();

        void onPlaneClicked();

        void onScreenUpdated();

        /**
         * The presenter uses this call to refresh the try button and its countdown from ownership
         * and the remaining try time.
         */
        void act();

        /**
         * The presenter takes the argument directly as a 1-based skin id, unlike
         * onBottomPaneClicked, which adds one to a 0-based position.
         */
        void selectSkinId(int index);
    }

    interface View extends BaseContracts.BaseView<Presenter>{

        void setBottomPaneCount(int count);

        void setSkinPiecesInfo(boolean canBuy, int itemId, int itemCount);

        void setBottomPaneState(BottomPaneState[] bottomPaneState);

        void setArrowState(boolean leftArrow, boolean rightArrow);

        void setBaseInfo(BaseInfo baseInfo);

        void setPanelState(PanelState panelState);

        void updateScreen();

        void showConfirmDialog(Runnable runnable);

        void showBuyItemsDialog(int itemId, int itemCount);

        void showBuyItemsDialog(int[] itemIds, int[] itemCounts);

        void showUnlockAnimation(int skinId);

        void showUpgradeAnimation();

        void showCurrentSkinChangedAnimation();

        void backToPlaneView();

        void setTryState(boolean showTry, boolean showCounting, long leftTime);

        void gotoGameScreen(GameInfo.BattlePrepareInfo info);

        void showTryDialog(int planeId, int skinId, int imageType);
    }

    class PanelState{
        /**
         * The presenter sets this true when the skin is not owned yet, so the unlock panel applies
         * instead of the upgrade panel.
         */
        boolean isUnlock;
        UnlockPanelState unlockPanelState;
        UpgradePanelState upgradePanelState;
    }

    class UpgradePanelState{
        int skinPieceItemId;
        int skinPiecesWeHave;
        int skinPiecesNeeded;
        int cp;
        String powerString;
        int itemId;
        int itemCount;
        int level;
        boolean inUse;
        boolean max;
        boolean noUpgrade;

        // true when all items needed for the next upgrade are owned
        boolean lightEffect;
    }

    class UnlockPanelState{
        String powerString;
        int itemId;
        int itemWeHave;
        int itemNeeded;

        /**
         * The presenter sets this from checkProp on the unlock item and cost, and sets it false
         * for skins with no upgrade path.
         */
        boolean showLightEffect;
    }

    class BottomPaneState{
        boolean selected;
        boolean inUse;
        int planeId;
        int skinId;
        int level;
        /**
         * True for skins not owned. showStars is true only for owned skins whose skin bean has an
         * upgrade item.
         */
        boolean darken;

        boolean showStars;
    }

    class BaseInfo{
        int planeId;
        int skinId;
        /**
         * skinName comes from the skin bean, while name holds the plane's name.
         */
        String skinName;
        boolean owned;
        String name;
    }
}
