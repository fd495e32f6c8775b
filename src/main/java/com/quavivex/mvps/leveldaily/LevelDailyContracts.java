/*
 * Defines the daily-level page contract: the button-type and item-state codes a presenter sends
 * through View.setButtonState and View.setItemState, the dialogs the view can open, and the page
 * callbacks a presenter handles.
 */
package com.quavivex.mvps.leveldaily;

import com.badlogic.gdx.utils.Array;
import com.quavivex.loader.beans.ShipBonusBean;
import com.quavivex.mvps.BaseContracts;

interface LevelDailyContracts {
    /**
     * BTN_TYPE_FREE shares the value 0 that the presenter also sends for locked items.
     */
    int BTN_TYPE_FREE = 0;
    int BTN_TYPE_COST_AFFORDABLE = 1;
    int BTN_TYPE_COST_UNAFFORDABLE = 2;
    int BTN_TYPE_FREE_DISABLED = 3;

    int ITEM_STATE_OPEN = 0;
    int ITEM_STATE_CLOSED = 1;
    int ITEM_STATE_LOCKED = 2;

    interface View extends BaseContracts.BaseView<Presenter> {
        void setButtonState(int itemIndex, int itemId, int btnType, int cost, int ownCount);

        void showDailyPrepareDialog(int levelType);

        void setItemState(int itemIndex, int levelType, String name, Array<ShipBonusBean> shipBonuses, int state, int wantedLevelId, long refreshTime);

        void showItemObtainSourceInfoDialog(int itemId);
    }

    interface Presenter extends BaseContracts.BasePresenter {
        void start();

        void onPageShown();

        void onScreenUpdate();

        void onItemClicked(int index);
    }
}
