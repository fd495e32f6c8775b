/*
 * Declares the contract for the daily-mode preparation screen, where a difficulty page, level,
 * plane and boosts are chosen before a game starts. The presenter pushes level lists, selection,
 * plane, boost and start-button state into the view. The view reports level changes, boost, plane
 * and start clicks back to it. Dialogs carry the player's choice back through the listener objects
 * passed to them.
 */
package com.quavivex.mvps.dailyprepare;

import com.quavivex.GameInfo;
import com.quavivex.dialogs.BuyBoostsDialog;
import com.quavivex.dialogs.PreparePlaneDialog;
import com.quavivex.mvps.BaseContracts;

import java.util.List;

public interface DailyPrepareContracts {

    /**
     * Difficulty page codes; TOTAL_DIFFICULTY is the count of pages, so the codes run from 0 to 2.
     */
    int NORMAL_TYPE = 0;
    int HARD_TYPE = 1;
    int CRAZY_TYPE = 2;
    int TOTAL_DIFFICULTY = 3;

    /**
     * Each call is a display or navigation command issued by the presenter.
     */
    interface View extends BaseContracts.BaseView<Presenter> {
        /**
         * 设置模式标题
         * @param title
         */
        void setTitle(String title);

        /**
         * 设置玩家的飞机
         * @param planeId
         */
        void setPlane(int planeId, int maxUnlockLevel);

        /**
         * 设置关卡信息
         * @param levelDataList
         * @param infinite
         */
        void setLevelInfo(List<LevelData> levelDataList, boolean infinite);

        /**
         * 设置当前选中关卡
         * @param level
         */
        void setSelectedLevel(int level, boolean resetScroll);

        /**
         * 设置技能道具
         * @param skillPoint
         */
        void setBoostItems(int[] skillPoint);

        /**
         * 显示购买技能的对话框
         * @param itemType
         */
        void showBuyBoostsDialog(int itemType, BuyBoostsDialog.Listener listener);

        /**
         * 显示购买飞机的技能样式
         * @param planeId
         * @param currentSelect
         */
        void showBuyPlaneBoostsDialog(int planeId, int currentSelect);

        /**
         * 切换开始按钮状态 钻石数量
         * @param type
         * @param isEnergyEnough
         * @param diamondCount
         */
        void setStartButton(int type, boolean isEnergyEnough, int diamondCount);

        void showPlaneChooseDialog(int itemType,
                                   int[] planeIdList,
                                   PreparePlaneDialog.PlaneListener listener, boolean[] planeHasList,
                                   long[] timeLeftList);
        void setStartButtonShowGetNow(boolean isShow);
        void setRewardType(int itemType, int rewardItemCount);
        void setBoostTimedState(boolean[] isActive, long[] timeLeft);
        void setBoostState(int[] itemType, boolean[] planeHasItemList, boolean[] isRemoved);
        void setPageDifficulty(int pageDifficulty);
        void gotoGame(GameInfo.BattlePrepareInfo prepareInfo);
        /**
         * 关卡没解锁 点击关卡时显示解锁对话框
         * @param name
         */
        void showUnlockDialog(String name);



        void setNoPlaneHint(boolean visible, int[] hintPlaneList);

        void showBuyEnergyDialog();

        void setBoostHint(String hint);
    }



    /**
     * Callbacks for player input from the view, plus start, which opens the screen on a given
     * difficulty page.
     */
    interface Presenter extends BaseContracts.BasePresenter {
        /**
         * 切换关卡的时候
         * @param diff
         */
        void onLevelChanged(int diff);

        /**
         * 游戏屏幕刷新显示
         */
        void onScreenUpdated();

        /**
         * 购买技能
         * @param itemType
         */
        void onBoostClicked(int itemType);

        /**
         * 点击开始按钮
         */
        void onStartClicked();

        /**
         * 点锁定的关卡
         */
        void onLockedLevelClicked(int diff);

        void onChangePlaneClicked();

        void start(int pageDifficulty);
    }

    /**
     * Immutable entry for setLevelInfo holding a display name, an icon type code and a lock flag.
     * The fields are package-private, so only classes in this package read them.
     */
    class LevelData {
        final String name;
        final int iconType;
        final boolean locked;

        public LevelData(String name, int iconType, boolean locked) {
            this.name = name;
            this.iconType = iconType;
            this.locked = locked;
        }
    }
}
