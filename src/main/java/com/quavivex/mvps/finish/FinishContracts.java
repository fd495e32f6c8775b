/*
 * Defines how the battle finish screen's view and presenter talk to each other. FinishInfo is a
 * mutable bag of battle results and level beans handed to Presenter.start. CollectResult carries
 * mission collection progress into View.setMissionInfo. View lists the calls a presenter can make
 * to fill in results, open dialogs, play animations and move to other screens. Presenter lists the
 * button, video-ad and lifecycle callbacks a view can forward.
 */
package com.quavivex.mvps.finish;

import com.badlogic.gdx.utils.IntIntMap;
import com.quavivex.GameInfo;
import com.quavivex.PendingAction;
import com.quavivex.loader.beans.LevelBean;
import com.quavivex.loader.beans.LevelBossBean;
import com.quavivex.loader.beans.LevelDailyBean;
import com.quavivex.loader.beans.SpecialEventRewardBean;
import com.quavivex.missionhints.HintItem;
import com.quavivex.mvps.BaseContracts;
import com.quavivex.screen.HomeScreen;
import com.quavivex.screen.LevelScreenV2;

import java.util.List;

public interface FinishContracts {
    /**
     * Difficulty codes are plain ints from 0 to 2; FinishInfo.difficulty is an int, and nothing
     * here checks it against them.
     */
    int DIFFICULTY_NORMAL = 0;
    int DIFFICULTY_HARD = 1;
    int DIFFICULTY_CRAZY = 2;

    /**
     * Which bean is valid depends on levelType: normal reads levelBean, boss reads levelBossBean,
     * and daily reads levelDailyBean. The getters below dereference only the bean that matches
     * levelType, so that bean must be set first or they throw NullPointerException.
     */
    class FinishInfo {
        public GameInfo.LevelType levelType;
        public LevelBean levelBean;
        public LevelDailyBean levelDailyBean;
        public LevelBossBean levelBossBean;
        public int stageId;

        public int returnType;

        public IntIntMap collectedItems;

        public boolean victory;
        public boolean isFirstPlay;
        public int getSaveDeadTime;

        public float allyHpPercent;
        public int wave;
        public int totalWave;
        public float gameTime;
        public int collectCount;
        public long startSupplyDepotCoin;
        public int bossDiamondDroppedCount;

        public int bossDroppedSkinPiecesId;
        public int trySkinId;

        public int difficulty;

        /**
         * True once wave reaches totalWave, e.g. wave 10 of 10 or 11 of 10; a totalWave of 0 makes
         * it true at any non-negative wave.
         */
        public boolean allWaveCleared() {
            return wave >= totalWave;
        }

        /**
         * A normal level adds its two first-clear coin fields, e.g. 100 plus 50 gives 150. A boss
         * level uses its single first-clear field, and daily or any other type gives 0.
         */
        public int getFirstPassCoinReward() {
            if (levelType == GameInfo.LevelType.normal) {
                return levelBean.getCoin_num_first() + levelBean.getCoinBoss_first();
            }

            if (levelType == GameInfo.LevelType.boss) {
                return levelBossBean.getCoinBoss_first();
            }

            return 0;
        }

        /**
         * Only boss levels have a repeat-clear coin reward here; normal and daily levels return 0.
         */
        public int getNormalPassCoinReward() {
            if (levelType == GameInfo.LevelType.normal) {
                return 0;
            }

            if (levelType == GameInfo.LevelType.boss) {
                return levelBossBean.getCoinBoss_common();
            }

            return 0;
        }

        public int planeSkin;
        public int planeLevel;
        public int planeMaxLevel;
        public int planeType;
        public int tryPlaneId;

        public int reviveTimes;

        /**
         * Returns the literal "0" when levelType matches none of the three types, including a null
         * levelType.
         */
        public String getStageName(){
            if (levelType == GameInfo.LevelType.normal) {
                return levelBean.getName();
            }

            if (levelType == GameInfo.LevelType.boss) {
                return levelBossBean.getName();
            }

            if (levelType == GameInfo.LevelType.daily) {
                return levelDailyBean.getName();
            }

            return "0";
        }
    }

    /**
     * The fields are package-private with no accessors, so only code in this package can fill or
     * read them.
     */
    class CollectResult {
        boolean isFallbackReward;
        int neededItems;

        SpecialEventRewardBean rewardBean;

        int prevCount;
        int from;
        boolean full;
        int to;
    }

    interface View extends BaseContracts.BaseView<Presenter> {
        void setBaseInfo(int wave, boolean victory, boolean allWaveCleared);
        void setStarVisibility(boolean starVisibility);
        void showChestDialog(int chestId, Runnable runnable);
        void setDefeatRestartBtnShowNext(boolean isNext);

        void setVideoButtonState(boolean visibility, int chestId);
        void updateScreen();

        void startAnimation();

        void setLevelName(String s);

        void showPlaneUnlockedDialog(int planeId);

        void showRateDialog();

        void showPrepareDialog(GameInfo.BattlePrepareInfo battlePrepareInfo);

        void setTime(int time);

        void setMissionInfo(List<HintItem> items, CollectResult collectResult);

        void addReward(int listId, int rewardAmount);

        void showSaleDialog(int listId);

        boolean showVideoAd(PendingAction action);

        void showFinishSupplyDepotHintDialog(long startCoin, long finishCoin, long totalTimeSecond);

        void gotoGameScreen(GameInfo.BattlePrepareInfo bpi);

        void showSpinDialog(int curSpinCount, int totalSpinCount, GameInfo.BattlePrepareInfo prepareInfo, int startAnimationPlaneId, boolean hasGotRate, boolean showRateDialogIfHasBestSpinReward);

        void setHomeScreenParam(HomeScreen.InitParam initParam);

        void setLevelScreenParam(LevelScreenV2.Param param);

        void gotoHomeScreen(HomeScreen.InitParam initParam);

        void gotoEventScreen(int eventId, boolean showVideo);

        void gotoUpgradeScreen();

        void showBuyEnergyDialog();

        void gotoLevelScreen(LevelScreenV2.Param param);

        void showVideoItemFly(int from, int to);

        void reverseItemFlyAnimation(int from, int to);

        void showUnlimitedEnergyDialog(Runnable runnable);
    }

    interface Presenter extends BaseContracts.BasePresenter {

        void start(FinishInfo finishInfo);

        void onDispose();

        void onBackClicked();

        void onRestartButtonClicked();

        void onNextButtonClicked();
        void onVideoButtonClicked();
        void onVideoAdWatched(PendingAction action);
        void onVideoAdSkipped(PendingAction action);

        void onUpgradeButtonClicked();

        void onEventCollectClicked();
    }
}
