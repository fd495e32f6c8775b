package com.quavivex.mvps.preparev2;

import com.quavivex.GameInfo;
import com.quavivex.dialogs.BuyBoostsDialog;
import com.quavivex.dialogs.PreparePlaneDialog;
import com.quavivex.mvps.BaseContracts;

public interface PrepareV2Contracts {
    /**
     * Difficulty indices used by the view run from 0 to TOTAL_DIFFICULTY - 1. The presenter adds 1
     * to get the standard difficulty stored in the prepare info, so 0 becomes 1.
     */
    int TOTAL_DIFFICULTY = 3;
    int DIFFICULTY_NORMAL = 0;
    int DIFFICULTY_HARD = 1;
    int DIFFICULTY_CRAZY = 2;


    public interface View extends BaseContracts.BaseView<Presenter> {

        void setTitle(String title);

        /**
         * The presenter passes 1-based plane ids here, built as index + 1.
         */
        void setPlane(int id, int skin);

        /**
         * 设置每个难度按钮的显示状态
         *
         * @param difficulty 难度基数
         * @param selected   按钮是否处于选中状态
         * @param enabled    按钮是否可点击
         */
        void setDifficultyButton(int difficulty, boolean selected, boolean enabled);

        /**
         * The order of these prop ids defines the boost index that onBoostClicked later receives.
         */
        void setBoostItems(int[] items);

        /**
         * 更新所有道具的显示信息
         *
         * @param propCounts   道具数量
         * @param hasState     道具使用状态
         * @param shouldLock   道具是否需要锁定
         * @param unlimitedUse 是否无限使用
         */
        void setBoostState(int[] propCounts, boolean[] hasState, boolean[] shouldLock, boolean[] unlimitedUse);

        /**
         * Parallel to the boost items. An expire time is only filled where state is true and stays
         * 0 otherwise.
         */
        void setBoostTimedState(boolean[] state, long[] expireTime);

        void setBoostHint(String hint);

        /**
         * 展示购买道具对话框
         *
         * @param propId   道具ID
         * @param listener 道具被选中时的回调
         */
        void showBuyBoostsDialog(int propId, BuyBoostsDialog.Listener listener);

        void showBuyEnergyDialog();

        /**
         * 展示选择飞机对话框
         *
         * @param currentPlaneId  当前所选飞机ID
         * @param availablePlanes 可用飞机列表
         * @param listener        新飞机ID被选中时的回调
         * @param timed 可用飞机是否有时限
         * @param expireTime 飞机时限
         */
        void showPlaneChooseDialog(int currentPlaneId, int[] availablePlanes, PreparePlaneDialog.PlaneListener listener, boolean[] timed, long[] expireTime);

        void gotoGame(GameInfo.BattlePrepareInfo prepareInfo);

        /**
         * The presenter passes its start routine as the continuation, so the game only starts once
         * this runs it.
         */
        void ensureAssetsDownloaded(Runnable continuation);

        /**
         * 显示需要关卡解锁的对话框
         *
         * @param prevStagePrompt 提示信息
         */
        void showUnlockDialog(String prevStagePrompt);

        void onBombPropChosen();

        void setPageDifficulty(int currentDifficulty);

        /**
         * star1 is the star count the level requires; star2 is the player's holding of prop id 24.
         */
        void showStarRequiredDialog(int star1, int star2);

        /**
         * Parallel arrays, one entry per reward, all the same length.
         */
        void setRewardItems(int[] ids, int[] counts, boolean[] claimed);

        /**
         * 设置开始按钮状态
         * @param levelStatus 关卡状态（锁定、解锁、星级不足）
         * @param energyCost 开始当前关卡费用
         */
        void setStartButton(int difficulty, boolean isLocked, boolean isLevelPassed, int levelStatus, int energyCost);
    }


    public interface Presenter extends BaseContracts.BasePresenter {
        void start(GameInfo.BattlePrepareInfo prepareInfo);

        void onScreenUpdated();

        /**
         * Returns the prepare id, which is a level id rather than a stage number.
         */
        int getCurrentLevel();

        void onBoostClicked(int index);

        void onStartClicked();

        /**
         * Takes the internal 0-based index, not the standard difficulty.
         */
        void onDifficultyButtonClicked(int difficutyIndex);

        void onChangePlaneClicked();
    }

}
