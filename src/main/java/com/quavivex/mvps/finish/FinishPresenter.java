/*
 * Drives the level-finish screen. start() decides whether this run is a first clear, records the
 * result, grants and shows the run's rewards, claims mission hints, decides whether to offer a
 * coin video, logs the exit event and raises any follow-up dialogs. Afterwards the view reports
 * button presses and ad outcomes back. Each handler picks the next screen, often after a once-only
 * unlimited-energy dialog and a special spin dialog whose show decision is made once and then
 * cached. finishInfo, rewards, firstPass and the video state are set in start() and shared by the
 * later handlers, so start() must run before any handler that reads them.
 */
package com.quavivex.mvps.finish;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntIntMap;
import com.quavivex.GameInfo;
import com.quavivex.PendingAction;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.assets.SettingData;
import com.quavivex.constants.Constant;
import com.quavivex.loader.SpaceshipUnlockLoader;
import com.quavivex.loader.beans.LevelBean;
import com.quavivex.loader.beans.LevelBossBean;
import com.quavivex.loader.beans.MissionBean;
import com.quavivex.loader.beans.SpaceshipUnlockBean;
import com.quavivex.managers.ABTestManager;
import com.quavivex.managers.BattleSpinManager;
import com.quavivex.managers.ChestManager;
import com.quavivex.managers.DDNAManager;
import com.quavivex.managers.DailyLevelManager;
import com.quavivex.managers.EnergyManager;
import com.quavivex.managers.GainEnergyManager;
import com.quavivex.managers.RateManager;
import com.quavivex.managers.RewardVideoManager;
import com.quavivex.managers.RewardsManager;
import com.quavivex.managers.ShowSaleManager;
import com.quavivex.managers.SpecialEventManager;
import com.quavivex.managers.SupplyDepotManager;
import com.quavivex.missionhints.HintItem;
import com.quavivex.missionhints.MissionHintManager;
import com.quavivex.network.SyncQueue;
import com.quavivex.screen.HomeScreen;
import com.quavivex.screen.LevelScreenV2;
import com.quavivex.utils.GAManager;
import com.quavivex.utils.ItemObtainer;
import com.quavivex.utils.WebTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FinishPresenter implements FinishContracts.Presenter {
    /**
     * Presenter lifecycle: INITED until start() finishes, then STARTED. A video that the view
     * actually shows moves it to WATCH_AD, and a skip or a watch returns it to STARTED. The video,
     * next, restart and upgrade handlers ignore presses outside STARTED, which also blocks them
     * while an ad is playing.
     */
    private static final int STATE_INITED = 0;
    private static final int STATE_STARTED = 1;
    private static final int STATE_WATCH_AD = 2;

    /**
     * Passed as the last argument of ItemObtainer.getRandomItemSpread when convertRandomRewards
     * expands random item ids.
     */
    public static final int MAX_RANDOM_ITEM_COUNT = 5;

    /**
     * Wraps the global data the presenter reads, so another implementation can be injected through
     * the constructor; AssetStorage reads it from Assets.instance and WebTime.
     */
    interface Storage {
        SpaceshipUnlockLoader.SpaceshipUnlockBeans getSpaceshipUnlockBeans();

        long getCurrentWebTime();

        LevelBean getLevelBean(int id);
    }

    static class AssetStorage implements Storage {
        @Override
        public SpaceshipUnlockLoader.SpaceshipUnlockBeans getSpaceshipUnlockBeans() {
            return Assets.instance.spaceshipUnlockBeans;
        }

        @Override
        public long getCurrentWebTime() {
            return WebTime.getNowTime();
        }

        @Override
        public LevelBean getLevelBean(int id) {
            // getLevelScreenParamByNextLevel treats a null result as having no next level.
            return Assets.instance.levelBeans.get(id);
        }
    }

    /**
     * Game-time thresholds for the daily progress bonus, in the same unit as finishInfo.gameTime.
     * A defeated daily run earns one step per threshold reached, so gameTime 110 earns 2. A
     * victory gets all three steps, capped by the level's own progress bonus count.
     */
    private static final float[] PROGRESS_TIME_STOP = {75f, 105f, 135f};

    private final FinishContracts.View view;
    private final MissionHintManager missionHintManager;
    private final ABTestManager abTestManager;
    private final DailyLevelManager dailyLevelManager;
    private final RateManager rateManager;
    private final DDNAManager ddnaManager;
    private final ShowSaleManager showSaleManager;
    private final FinishRewardVideoHelper finishRewardVideoHelper;
    private final SettingData settingData;
    private final RewardVideoManager rewardVideoManager;
    private final EnergyManager energyManager;
    private final GainEnergyManager gainEnergyManager;
    private final BattleSpinManager battleSpinManager;
    private final SupplyDepotManager supplyDepotManager;
    private final SpecialEventManager specialEventManager;
    private final Storage storage;

    /**
     * When true, onDispose counts an unanswered beg video against the player. Restart paths and
     * the chest dialog callback clear it, while next, back and upgrade set it again, so the latest
     * navigation choice decides.
     */
    private boolean canSetDontWatchNum = true;

    /**
     * Decides what the finish screen's video button offers. It offers rewardVideo when the run's
     * coin reward beats the level-based gold figure, begVideo as a chance-based offer otherwise,
     * or none.
     */
    interface FinishRewardVideoHelper {
        enum VideoState {none, rewardVideo, begVideo}

        /**
         * state stays null and coin stays 0 until getVideoAd fills them.
         */
        class RewardVideoResult {
            VideoState state;
            int coin;
        }

        RewardVideoResult getVideoAd(FinishContracts.FinishInfo finishInfo, int rewardCoin);
    }

    static class RealFinishRewardVideoHelper implements FinishRewardVideoHelper {
        private final SettingData settingData;
        private final RewardVideoManager rewardVideoManager;

        RealFinishRewardVideoHelper(SettingData settingData,
                                    RewardVideoManager rewardVideoManager) {
            this.settingData = settingData;
            this.rewardVideoManager = rewardVideoManager;
        }

        /**
         * The checks run in order, and any failed check returns none with coin 0: a normal stage,
         * a victory, an ad ready, player level at least 4, ad type 5 allowed, then a level-based
         * random roll. Only when all of them pass does the coin comparison choose between the two
         * video kinds.
         */
        @Override
        public RewardVideoResult getVideoAd(FinishContracts.FinishInfo finishInfo, int rewardCoin) {
            RewardVideoResult result = new RewardVideoResult();
            result.state = VideoState.none;

            if (finishInfo.levelType != GameInfo.LevelType.normal) {
                return result;
            }

            if (!finishInfo.victory) {
                return result;
            }

            if (!rewardVideoManager.isVideoAdReady()) {
                return result;
            }

            if (settingData.getPlayerLevel() < 4) {
                return result;
            }

            // Type 5 is the level-finish ad type, the same id recorded in onVideoAdWatched and
            // checked in calculateShouldShowSpecialSpin.
            if (!rewardVideoManager.canShowRewardAd(5)) {
                return result;
            }

            //check the possibility by pass level
            if (!checkPossibilityByLevel()) {
                return result;
            }

            if (!checkBeginTime()) {
                return result;
            }

            // A reward above the gold figure is offered as it is, unless it exceeds 5000, where
            // the offer falls back to the gold figure. With gold 1200, a reward of 3000 offers
            // 3000 and a reward of 6000 offers 1200.
            int gold = findVideoGold();
            if (rewardCoin > gold) {
                Gdx.app.log("FinishDialogV2", "reward video");
                result.coin = rewardCoin > 5000 ? gold : rewardCoin;
                result.state = VideoState.rewardVideo;
            } else {
                //check the beg video show frequency
                if (WebTime.getNowTime() <= (settingData.getLastWatchBegVideoTime() + 10 * 60 * 1000) &&
                        WebTime.getNowTime() >= settingData.getLastWatchBegVideoTime()) {
                    // The beg offer is held back while the last beg video's saved time lies within
                    // the past ten minutes; a saved time in the future does not block it.
                    Gdx.app.log("FinishDialogV2", "last begVideo shown in less than 10 minutes");
                } else {
                    // The beg offer is the gold figure capped at 5000. Its chance p starts at 100
                    // and falls by 5 for each recorded declined beg video, with a floor of 10, so
                    // 4 declines give p = 80. MathUtils.random(0, 100) is inclusive, so r < p
                    // passes 80 of 101 outcomes.
                    result.coin = Math.min(gold, 5000);
                    int dontWatchVideoNum = settingData.getDontWatchVideoNum();
                    int p = 100 - dontWatchVideoNum * 5;
                    if (p < 10) {
                        p = 10;
                    }
                    int r = MathUtils.random(0, 100);
                    Gdx.app.log("FinishDialogV2", "beg reward video challenge " + r + "/" + p);
                    if (r < p) {
                        result.state = VideoState.begVideo;
                    } else {
                        result.state = VideoState.none;
                    }
                }
            }

            return result;
        }

        //Check the possibility by the pass level
        private boolean checkPossibilityByLevel() {
            // Pass chance in percent by player level; one of the branches always replaces the
            // initial 50. Level 60 gives p = 50. Since r is drawn inclusively from 1 to 100 and
            // fails only when it is above p, the roll passes exactly p percent of the time.
            int playerLevel = settingData.getPlayerLevel();
            int p = 50;

            /* 1-25 70
             * 26-50 60
             * 51-80 50
             * 81-120 40
             * >120 30*/

            if (playerLevel <= 25) {
                p = 70;
            } else if (playerLevel <= 50) {
                p = 60;
            } else if (playerLevel <= 80) {
                p = 50;
            } else if (playerLevel <= 120) {
                p = 40;
            } else {
                p = 30;
            }

            boolean result = true;
            int r = MathUtils.random(1, 100);

            if (r > p) {
                result = false;
            }

            Gdx.app.log("FinishDialogV2", "possibility by level pass: " + result + " r: " + r + " p: " + p);
            return result;
        }

        /**
         * Gold grows with player level in tiers, 20 levels in the first and 40 in each later one.
         * Each tier adds 50 gold per level inside it, divided by the tier's one-based index. Level
         * 50: tier 1 adds 50*20/1 = 1000, tier 2 adds 50*30/2 = 750, then the remaining level
         * turns negative and the loop stops; 500 + 1750 = 2250, rounded down to 2200. Level 4
         * gives 500 + 200 = 700.
         */
        private int findVideoGold() {
            int playerLevel = settingData.getPlayerLevel();

            // each tier of player levels adds 50 gold per level divided by the tier number,
            // the result is rounded down to hundreds
            int gold = 500;
            int rates[] = {20, 40, 40, 40, 40, 40, 40, 40};

            int total = 0;
            // The loop stops once the remaining level goes negative or all eight tiers are used,
            // so levels above 300 add nothing more.
            for (int i = 0; playerLevel >= 0 && i < rates.length; i++) {
                // The multiplication happens before the integer division, so a partial tier loses
                // at most a fraction: 50*30/2 = 750.
                total += 50 * Math.min(rates[i], playerLevel) / (i + 1);
                playerLevel -= rates[i];
            }

            gold += total;
            // Integer division truncates to whole hundreds: 2250 becomes 2200.
            gold = gold / 100 * 100;
            return gold;
        }

        private boolean checkBeginTime() {
            return true;
        }
    }

    //FinishRewardVideoHelper
    private int rewardVideoCoin;
    /**
     * initVideo sets this once during start(), and the video handlers, the exit log, onDispose and
     * the spin decision read it; rewardVideoCoin holds the matching coin amount.
     */
    private FinishRewardVideoHelper.VideoState rewardVideoState;


    /**
     * Only stores collaborators. Nothing is read or shown until start(), and setupDependency()
     * must be called to register this presenter with the view.
     */
    FinishPresenter(FinishContracts.View view,
                    MissionHintManager missionHintManager,
                    DDNAManager ddnaManager,
                    RateManager rateManager,
                    ShowSaleManager showSaleManager,
                    FinishRewardVideoHelper finishRewardVideoHelper,
                    SettingData settingData,
                    RewardVideoManager rewardVideoManager,
                    EnergyManager energyManager,
                    GainEnergyManager gainEnergyManager,
                    BattleSpinManager battleSpinManager,
                    Storage storage,
                    ABTestManager abTestManager,
                    DailyLevelManager dailyLevelManager,
                    SupplyDepotManager supplyDepotManager,
                    SpecialEventManager specialEventManager) {
        this.dailyLevelManager = dailyLevelManager;
        this.missionHintManager = missionHintManager;
        this.abTestManager = abTestManager;
        this.view = view;
        this.rateManager = rateManager;
        this.ddnaManager = ddnaManager;
        this.showSaleManager = showSaleManager;
        this.settingData = settingData;
        this.finishRewardVideoHelper = finishRewardVideoHelper;
        this.rewardVideoManager = rewardVideoManager;
        this.energyManager = energyManager;
        this.gainEnergyManager = gainEnergyManager;
        this.battleSpinManager = battleSpinManager;
        this.supplyDepotManager = supplyDepotManager;
        this.specialEventManager = specialEventManager;
        this.storage = storage;
    }

    private int state = STATE_INITED;
    /**
     * True only for a victory on a stage not passed before. It is computed before recordResult
     * marks the stage passed; computed afterwards it would always be false.
     */
    private boolean firstPass;
    /**
     * Active special event id captured at start(). A negative value means no event, and
     * getCollectItemResult then returns null.
     */
    private int eventId;
    /**
     * Set when a beg video is watched, so onDispose does not count it as declined.
     */
    private boolean begVideoWatched = false;

    /**
     * Null until first asked, then holds the cached answer. The random checks in
     * calculateShouldShowSpecialSpin are therefore rolled at most once per finish screen,
     * whichever button asks first.
     */
    private Boolean shouldShowSpinDialog = null;
    /**
     * Limits the unlimited-energy dialog to one showing per presenter.
     */
    private boolean unlimitedEnergyDialogShown = false;
    /**
     * Set by showSpinDialog; once it is true, this screen offers no further spin dialog.
     */
    private boolean spinDialogShown = false;

    /**
     * Order matters here. firstPass is read before recordResult marks the stage passed. Rewards
     * must exist before they are shown and before initVideo reads the coin amount.
     * logLevelExitEvent needs the video state from initVideo. The state becomes STARTED only at
     * the end, so buttons pressed during setup are ignored.
     */
    @Override
    public void start(FinishContracts.FinishInfo finishInfo) {
        this.finishInfo = finishInfo;
        this.eventId = specialEventManager.getCurrentActiveEventId();

        //record the pass level information
        firstPass = checkFirstPass(finishInfo);
        // For a daily level this also marks the level passed in dailyLevelManager, so
        // checkFirstPass must already have run.
        recordResult(finishInfo, firstPass);

        //obtain rewards
        obtainRewards(finishInfo, firstPass);

        //set up base info
        view.setBaseInfo(finishInfo.difficulty, finishInfo.victory, false);
        // Daily levels pass true here; onRestartButtonClicked sends daily levels through
        // dailyNext, the same path as the next button.
        view.setDefeatRestartBtnShowNext(finishInfo.levelType == GameInfo.LevelType.daily);
        // Stars are shown only for victories outside daily levels.
        view.setStarVisibility(finishInfo.victory && finishInfo.levelType != GameInfo.LevelType.daily);

        if (finishInfo.levelType == GameInfo.LevelType.normal) {
            view.setLevelName("STAGE " + finishInfo.getStageName());
        } else {
            view.setLevelName(finishInfo.getStageName());
        }

        //add rewards
        for (int i = 0, n = rewards.size(); i < n; i++) {
            // Rewards are listed in the order they were added to the map, after random items were
            // expanded.
            view.addReward(rewards.getKeyAt(i), rewards.getValueAt(i));
        }

        //set up time
        view.setTime((int) finishInfo.gameTime);

        //mission info
        List<HintItem> missionHints = claimMissionHints();
        // Uses the granted rewards to work out how many event items this run added.
        FinishContracts.CollectResult collectItemResult = getCollectItemResult(rewards);
        view.updateScreen();
        view.setMissionInfo(missionHints, collectItemResult);

        //debriefing animation
        view.startAnimation();

        //init rewards video
        initVideo(finishInfo);

        //log the level finish event
        logLevelExitEvent(finishInfo);

        //check pop up
        checkDialogs(finishInfo);

        state = STATE_STARTED;

        SyncQueue.changeOther();
    }

    /**
     * The event id and item count are reported only for normal and boss levels with an active
     * event; otherwise both stay -1. adsShow reflects whether the screen offered a video, not
     * whether one was watched.
     */
    private void logLevelExitEvent(FinishContracts.FinishInfo finishInfo) {
        int playTime = (int) finishInfo.gameTime;
        int curLv = finishInfo.planeLevel;
        int maxPlaneLevel = finishInfo.planeMaxLevel;
        boolean adsShow = rewardVideoState != FinishRewardVideoHelper.VideoState.none;
        int planeId = finishInfo.planeType;
        int skinId = finishInfo.planeSkin;

        int activeSpecialEventId = -1;
        int eventCollectItemsCount = -1;
        if (finishInfo.levelType == GameInfo.LevelType.normal || finishInfo.levelType == GameInfo.LevelType.boss) {
            activeSpecialEventId = specialEventManager.getCurrentActiveEventId();
            if (activeSpecialEventId >= 0) {
                eventCollectItemsCount = specialEventManager.getCollectedItemsCount(activeSpecialEventId);
            }
        }
        DDNAManager.getInstance().onLevelExit(finishInfo.stageId, finishInfo.isFirstPlay,
                finishInfo.victory, finishInfo.wave, playTime,
                finishInfo.reviveTimes, curLv, maxPlaneLevel, adsShow, planeId, skinId, activeSpecialEventId, eventCollectItemsCount);
    }

    /**
     * Does nothing before start(), during an ad, or when no video was offered.
     */
    @Override
    public void onVideoButtonClicked() {
        if (state != STATE_STARTED) return;
        if (rewardVideoState == FinishRewardVideoHelper.VideoState.none) {
            return;
        }

        // The state moves to WATCH_AD and the click is logged only if the view reports that the ad
        // was shown; otherwise the button stays usable.
        if (view.showVideoAd(PendingAction.finishGold)) {
            state = STATE_WATCH_AD;

            ddnaManager.onFinishDialogAdRewardClicked(finishInfo.stageId, finishInfo.victory, finishInfo.isFirstPlay);
        }
    }

    /**
     * Returns to STARTED so the screen's buttons work again. Other actions, or a skip while no ad
     * is being watched, are ignored.
     */
    @Override
    public void onVideoAdSkipped(PendingAction action) {
        if (action == PendingAction.finishGold && state == STATE_WATCH_AD) {
            state = STATE_STARTED;
        }

    }

    /**
     * Grants the offered coins only when the finishGold ad was being watched, then disables the
     * button. A watched beg video records its time, which getVideoAd uses to hold back the next
     * beg offer for ten minutes. Any watched video also resets the decline counter, restoring the
     * full 100 percent beg chance.
     */
    @Override
    public void onVideoAdWatched(PendingAction action) {
        if (state != STATE_WATCH_AD) return;

        if (action != PendingAction.finishGold) return;

        state = STATE_STARTED;

        // item 1 is the coin reward
        rewardVideoManager.onRewardAdShown(5);
        // Item 1 is coins; the amount is the one initVideo fixed during start().
        settingData.addProp(1, rewardVideoCoin);
        ddnaManager.onItemGet(1, rewardVideoCoin, 1);

        settingData.onUserEarnedWatchVideoCoins();
        view.reverseItemFlyAnimation(1, rewardVideoCoin);
        view.showVideoItemFly(1, rewardVideoCoin);

        if (rewardVideoState == FinishRewardVideoHelper.VideoState.begVideo) {
            begVideoWatched = true;
            settingData.setLastWatchBegVideoTime(
                    storage.getCurrentWebTime());
        }
        view.updateScreen();
        view.setVideoButtonState(false, 0);

        //reset the don't watch video num
        settingData.setDontWatchVideoNum(0);
    }

    /**
     * Does not check state, so it also acts during an ad, but finishInfo must already be set.
     * Daily levels return to the level screen preferring the daily type, normal levels follow
     * returnType, and others go to the current level screen.
     */
    @Override
    public void onBackClicked() {
        if (finishInfo.levelType == GameInfo.LevelType.daily) {
            checkUnlimitedEnergyDialog(() -> view.gotoLevelScreen(LevelScreenV2.Param.preferType(GameInfo.LevelType.daily)));
        } else if (finishInfo.levelType == GameInfo.LevelType.normal) {
            checkUnlimitedEnergyDialog(() -> onNormalBack());
        } else {
            checkUnlimitedEnergyDialog(() -> view.gotoLevelScreen(LevelScreenV2.Param.current()));
        }

        // Set at once, before the energy dialog's continuation runs.
        canSetDontWatchNum = true;
    }

    /**
     * returnType 1 goes to the home upgrade view for finishInfo.tryPlaneId, and 2 also passes
     * trySkinId; any other value opens the current level screen.
     */
    private void onNormalBack() {
        switch (finishInfo.returnType) {
            case 1: {
                view.gotoHomeScreen(HomeScreen.InitParam.upgrade(0, finishInfo.tryPlaneId));
                break;
            }
            case 2: {
                HomeScreen.InitParam param = HomeScreen.InitParam.upgrade(0, finishInfo.tryPlaneId, finishInfo.trySkinId);
                view.gotoHomeScreen(param);
                break;
            }
            default: {
                view.gotoLevelScreen(LevelScreenV2.Param.current());
                break;
            }
        }
    }

    private FinishContracts.FinishInfo finishInfo;

    /**
     * Lets the energy dialog run first, then continues by level type; any other level type does
     * nothing.
     */
    @Override
    public void onNextButtonClicked() {
        if (state != STATE_STARTED) return;
        checkUnlimitedEnergyDialog(() -> {
            if (finishInfo.levelType == GameInfo.LevelType.normal) {
                normalNext();
            } else if (finishInfo.levelType == GameInfo.LevelType.boss) {
                bossNext();
            } else if (finishInfo.levelType == GameInfo.LevelType.daily) {
                dailyNext();
            }
        });
    }

    /**
     * When a spin is due, the target is handed to the view before the dialog so navigation can
     * continue after it; otherwise the level screen opens directly.
     */
    private void dailyNext() {
        LevelScreenV2.Param levelScreenParam = LevelScreenV2.Param.preferType(GameInfo.LevelType.daily);
        canSetDontWatchNum = true;
        if (shouldShowSpecialSpin()) {
            view.setLevelScreenParam(levelScreenParam);
            showSpinDialog(2, 9, null);
        } else {
            view.gotoLevelScreen(levelScreenParam);
        }
    }

    /**
     * The continuation runs exactly once, either immediately or through the unlimited-energy
     * dialog. gainEnergyManager is asked on each call until the dialog has been shown once; after
     * that the short-circuit skips it.
     */
    protected void checkUnlimitedEnergyDialog(Runnable afterDialogRun) {
        if (!unlimitedEnergyDialogShown && gainEnergyManager.onUserClickFinishDialog()) {
            unlimitedEnergyDialogShown = true;
            view.showUnlimitedEnergyDialog(afterDialogRun);
            ddnaManager.onUnlimitedEnergyDialogShown();
        } else {
            afterDialogRun.run();
        }
    }

    private boolean isBossLevelCoolingDown(int stageId) {
        long curTime = System.currentTimeMillis();
        long lastPassTime = settingData.checkBossLastPassTime(stageId);
        long diff = (curTime - lastPassTime) / 1000 / 60;
        return diff < Constant.bossLevelCD;
    }

    /**
     * Both the diamond tally and the skin-piece tally must reach their limits. A bean with both
     * limits at 0 counts as fully earned at once.
     */
    private boolean allBossLevelRewardEarned(int stageId, LevelBossBean levelBean) {
        int crystalLimit = levelBean.getCrystal_limit();
        int skinLimit = levelBean.getSkinLimit();
        return settingData.getBossDiamondDrop(stageId) >= crystalLimit
                && settingData.getBossSkinPiecesDrop(stageId) >= skinLimit;
    }

    /**
     * First looks for a higher difficulty of the same boss level, up to 3, that exists, is
     * unlocked and still has rewards to earn. Failing that, it returns difficulty 1 of the next
     * boss level if that exists, is unlocked and the current level is below Constant.BOSS_NUM[0];
     * that stage's reward state is not checked. Otherwise it returns -1. Example: at difficulty 1,
     * with difficulty 2 fully rewarded and difficulty 3 locked, the result is difficulty 1 of the
     * next level.
     */
    private int getNextBossLevel(int stageId) {
        int level = settingData.LevelIdToLevel(stageId);
        int difficulty = settingData.LevelIdToDifficulty(stageId);

        for (int i = difficulty + 1; i <= 3; i++) {
            int nextStageId = settingData.difToLevelId(level, i, GameInfo.LevelType.boss);
            LevelBossBean nextInfo = Assets.instance.levelBossBeans.get(nextStageId);
            if (nextInfo == null) continue;
            boolean unlock = settingData.checkUnlock(nextStageId);
            if (!unlock) continue;
            boolean nextStageRewardAllRewarded = allBossLevelRewardEarned(nextStageId, nextInfo);
            if (nextStageRewardAllRewarded) continue;
            return nextStageId;
        }

        if (level >= Constant.BOSS_NUM[0]) {
            return -1;
        }

        int nextStageId = settingData.difToLevelId(level + 1, 1, GameInfo.LevelType.boss);
        LevelBossBean nextInfo = Assets.instance.levelBossBeans.get(nextStageId);
        if (nextInfo == null) return -1;
        boolean unlock = settingData.checkUnlock(nextStageId);
        if (!unlock) return -1;

        return nextStageId;
    }

    private void bossNext() {
        int nextStageId = getNextBossLevel(finishInfo.stageId);
        // -1 keeps the player on the finished stage, passing false rather than true in the Param.
        if (nextStageId < 0) {
            view.gotoLevelScreen(new LevelScreenV2.Param(finishInfo.stageId, false));
        } else {
            view.gotoLevelScreen(new LevelScreenV2.Param(nextStageId, true));
        }
        canSetDontWatchNum = true;
    }

    /**
     * Works out the destination first, so it can be opened now or stored on the view for after the
     * spin dialog. ip is set only for returnType 1 and 2, and levelParam only for other values.
     */
    private void normalNext() {
        HomeScreen.InitParam ip = null;
        LevelScreenV2.Param levelParam = null;
        switch (finishInfo.returnType) {
            case 1: {
                ip = HomeScreen.InitParam.upgrade(0, finishInfo.tryPlaneId);
                break;
            }
            case 2: {
                ip = HomeScreen.InitParam.upgrade(0, finishInfo.tryPlaneId, finishInfo.trySkinId);
                break;
            }
            default: {
                levelParam = getLevelScreenParamByNextLevel();
                break;
            }
        }

        // Leaving forward lets onDispose count an unwatched beg video.
        canSetDontWatchNum = true;
        // spinType 1 goes with a home screen target and 2 with a level screen target.
        if (shouldShowSpecialSpin()) {
            if (finishInfo.returnType == 1 ||
                    finishInfo.returnType == 2) {
                view.setHomeScreenParam(ip);
                showSpinDialog(1, 5, null);
            } else {
                view.setLevelScreenParam(levelParam);
                showSpinDialog(2, 5, null);
            }
        } else {
            if (finishInfo.returnType == 1 ||
                    finishInfo.returnType == 2) {
                view.gotoHomeScreen(ip);
            } else {
                view.gotoLevelScreen(levelParam);
            }
        }
    }

    /**
     * Marks the spin as shown before asking the view, so shouldShowSpecialSpin returns false for
     * the rest of this screen.
     */
    private void showSpinDialog(int spinType, int reportFields, GameInfo.BattlePrepareInfo battlePrepareInfo) {
        spinDialogShown = true;
        view.showSpinDialog(spinType, reportFields, battlePrepareInfo,
                finishInfo.stageId, finishInfo.isFirstPlay, firstPass);
    }

    /**
     * Targets the stage after the finished one when its level number fits within
     * Constant.LEVEL_NUM for its difficulty and a level bean exists; otherwise it stays on the
     * finished stage. A locked target is returned with false. An unlocked one is returned with
     * true, plus a star animation for the finished stage after a first clear.
     */
    private LevelScreenV2.Param getLevelScreenParamByNextLevel() {
        LevelBean nextLevelBean = storage.getLevelBean(finishInfo.stageId + 1);
        int nextLevelId = finishInfo.stageId;
        int difficulty = settingData.LevelIdToDifficulty(finishInfo.stageId + 1);
        int level = settingData.LevelIdToLevel(finishInfo.stageId + 1);
        // difficulty - 1 turns the one-based difficulty into an index into LEVEL_NUM.
        if (Constant.LEVEL_NUM[difficulty - 1] >= level && nextLevelBean != null) {
            nextLevelId = finishInfo.stageId + 1;
        }

        //判断有没有解锁下一关;
        boolean unlock = settingData.checkUnlock(nextLevelId);
        if (!unlock) {
            return new LevelScreenV2.Param(nextLevelId, false);
        }
        LevelScreenV2.Param levelParam = new LevelScreenV2.Param(nextLevelId, true);
        // The star animation gets the finished stage's level and zero-based difficulty, not the
        // target's.
        if (firstPass && nextLevelBean != null) {
            levelParam.enableStarAnimation(settingData.LevelIdToLevel(finishInfo.stageId),
                    settingData.LevelIdToDifficulty(finishInfo.stageId) - 1);
        }
        return levelParam;
    }

    /**
     * Daily levels share dailyNext with the next button.
     */
    @Override
    public void onRestartButtonClicked() {
        if (state != STATE_STARTED) return;

        checkUnlimitedEnergyDialog(() -> {
            if (finishInfo.levelType == GameInfo.LevelType.normal) {
                normalRestart();
            } else if (finishInfo.levelType == GameInfo.LevelType.boss) {
                bossRestart();
            } else if (finishInfo.levelType == GameInfo.LevelType.daily) {
                dailyNext();
            }
        });
    }

    /**
     * Energy is deducted here, before any spin dialog; without enough energy only the buy dialog
     * opens. On success, the mission manager is told a game started and the cost is added to
     * today's totals under id 32, both before the spin check.
     */
    private void bossRestart() {
        logDDNARestartEvent();

        // A restart does not count an unwatched beg video on dispose.
        canSetDontWatchNum = false;
        GameInfo.BattlePrepareInfo battlePrepareInfo = new GameInfo.BattlePrepareInfo(finishInfo.stageId);

        boolean energyEnough = energyManager.decreaseEnergy(finishInfo.levelBossBean.getEnergyCost());
        if (!energyEnough) {
            view.showBuyEnergyDialog();
        } else {
            missionHintManager.onGameStarted();
            settingData.addTodayGameObtain(32, finishInfo.levelBossBean.getEnergyCost());

            if (shouldShowSpecialSpin()) {
                showSpinDialog(4, 8, battlePrepareInfo);
            } else {
                view.gotoGameScreen(battlePrepareInfo);
            }
        }
    }

    /**
     * Spends no energy here; the battle info goes to the spin dialog (type 0) or to the prepare
     * dialog. The report value is 2 after a victory and 1 after a defeat.
     */
    private void normalRestart() {
        canSetDontWatchNum = false;
        logDDNARestartEvent();

        if (shouldShowSpecialSpin()) {
            showSpinDialog(0,
                    finishInfo.victory ? 2 : 1, new GameInfo.BattlePrepareInfo(finishInfo.stageId));
        } else {
            view.showPrepareDialog(new GameInfo.BattlePrepareInfo(finishInfo.stageId));
        }
    }

    /**
     * Runs on dispose. Unless the player left by restart or the chest dialog, a beg offer that was
     * not watched raises the decline counter by one. That lowers the next beg chance by 5 points:
     * going from 3 to 4 declines moves p from 85 to 80. Other video states are not counted.
     */
    private void setDontWatchVideoNum() {
        Gdx.app.log("FinishPresenter", "setDontWatchVideoNum " + canSetDontWatchNum);
        if (canSetDontWatchNum) {
            if (rewardVideoState == FinishRewardVideoHelper.VideoState.begVideo && !begVideoWatched) {
                Gdx.app.log("FinishPresenter", "setDontWatchVideoNum set");

                int v = settingData.getDontWatchVideoNum();
                settingData.setDontWatchVideoNum(v + 1);
            }
        }
    }

    private void logDDNARestartEvent() {
        int playTime = (int) finishInfo.gameTime;
        DDNAManager.getInstance().onRestartClicked(finishInfo.stageId,
                finishInfo.isFirstPlay, finishInfo.victory,
                finishInfo.wave, playTime,
                finishInfo.reviveTimes, finishInfo.planeLevel,
                finishInfo.planeMaxLevel, finishInfo.planeType, finishInfo.planeSkin);
    }

    /**
     * canSetDontWatchNum is set only inside the continuation, so it changes when navigation
     * actually happens.
     */
    @Override
    public void onUpgradeButtonClicked() {
        if (state != STATE_STARTED) return;
        checkUnlimitedEnergyDialog(() -> {
            view.gotoUpgradeScreen();
            canSetDontWatchNum = true;
        });
    }

    /**
     * Last chance to record an unanswered beg video for this screen.
     */
    @Override
    public void onDispose() {
        setDontWatchVideoNum();
    }

    /**
     * Uses the event id captured at start() and does not check state.
     */
    @Override
    public void onEventCollectClicked() {
        view.gotoEventScreen(eventId, finishInfo.levelType == GameInfo.LevelType.normal);
    }

    /**
     * The offer is based on item 1, the run's coin reward, read as 0 when no coins were granted.
     * The button is enabled with the coin amount for either video kind and disabled for none.
     */
    private void initVideo(FinishContracts.FinishInfo finishInfo) {
        FinishRewardVideoHelper.RewardVideoResult result = finishRewardVideoHelper.getVideoAd(finishInfo, rewards.get(1, 0));
        rewardVideoState = result.state;
        rewardVideoCoin = result.coin;
        if (rewardVideoState == FinishRewardVideoHelper.VideoState.none) {
            view.setVideoButtonState(false, 0);
        } else {
            view.setVideoButtonState(true, rewardVideoCoin);
        }
    }

    /**
     * Each check is independent and may ask the view for its dialog, in this order: chest, rate,
     * plane unlock, sale, supply depot.
     */
    private void checkDialogs(FinishContracts.FinishInfo finishInfo) {
        checkChestDialog(finishInfo);
        checkRateDialog(finishInfo);
        checkShowBuyHint(finishInfo);
        checkShowSaleDialog(finishInfo);
        checkSupplyDepotHintDialog(finishInfo);
    }

    /**
     * Shows the hint only when the A/B flag allows it, the run was won and the depot's coin count
     * rose during the run. It passes the before and now counts and the limit.
     */
    private void checkSupplyDepotHintDialog(FinishContracts.FinishInfo finishInfo) {
        if (!abTestManager.shouldShowFinishSupplyDepotHint()) {
            return;
        }

        if (!finishInfo.victory) {
            return;
        }

        long coinBefore = finishInfo.startSupplyDepotCoin;
        long coinNow = supplyDepotManager.getCoin();

        if (coinNow <= coinBefore) {
            return;
        }

        long limit = supplyDepotManager.getLimit();

        view.showFinishSupplyDepotHintDialog(coinBefore, coinNow, limit);
    }

    /**
     * ChestManager is told about passed levels only on victory, and a positive return is the hint
     * passed to the dialog. If the dialog's callback runs, onDispose stops counting an unwatched
     * beg video.
     */
    private void checkChestDialog(FinishContracts.FinishInfo finishInfo) {
        if(!finishInfo.victory){
            return;
        }

        int dialogHint = ChestManager.getInstance().onLevelPassed(finishInfo.stageId);
        if(dialogHint<=0){
            return;
        }

        view.showChestDialog(dialogHint, ()->{
            this.canSetDontWatchNum = false;
        });
    }

    /**
     * Also called for defeats; -1 means there is no sale to show.
     */
    private void checkShowSaleDialog(FinishContracts.FinishInfo finishInfo) {
        int showSaleIndex = showSaleManager.onLevelFinished(finishInfo.victory, finishInfo.stageId);
        if (showSaleIndex != -1) {
            view.showSaleDialog(showSaleIndex);
        }
    }

    /**
     * The plane-unlock dialog appears only on the first clear of a normal stage that some unlock
     * bean names.
     */
    private void checkShowBuyHint(FinishContracts.FinishInfo finishInfo) {
        if (!finishInfo.victory) {
            return;
        }

        //check plane unlock
        if (finishInfo.levelType != GameInfo.LevelType.normal) {
            return;
        }

        if (!firstPass) {
            return;
        }

        int planeId = checkUnlockPlane(finishInfo.stageId);
        if (planeId > 0) {
            view.showPlaneUnlockedDialog(planeId);
        }
    }

    /**
     * Returns the spaceship id of the first bean whose stage matches, in the map's iteration
     * order, or -1 when none does.
     */
    private int checkUnlockPlane(int levelId) {
        for (SpaceshipUnlockBean unlockBean :
                storage.getSpaceshipUnlockBeans().values()) {
            if (unlockBean.getStage() == levelId) {
                return unlockBean.getSpaceship_id();
            }
        }

        return -1;
    }

    /**
     * RateManager is consulted only after victories, and when it agrees the pop-up is logged
     * before it is shown.
     */
    private void checkRateDialog(FinishContracts.FinishInfo finishInfo) {
        //check rate
        if (!finishInfo.victory) {
            return;
        }

        if (!rateManager.onVictory()) {
            return;
        }

        ddnaManager.onPopupShow("rate", 1);
        view.showRateDialog();
    }

    /**
     * from is this run's gain of the event's collect item subtracted from the current total: 42
     * collected with 6 gained this run gives from 36, to 42. Returns null for daily levels or when
     * no event was active at start().
     */
    private FinishContracts.CollectResult getCollectItemResult(ArrayIntIntMap rewards) {
        if (finishInfo.levelType == GameInfo.LevelType.daily) {
            return null;
        }

        if (eventId < 0) {
            return null;
        }

        int collectPropId = specialEventManager.getEventCollectPropId(eventId);
        FinishContracts.CollectResult res = new FinishContracts.CollectResult();
        res.to = specialEventManager.getCollectedItemsCount(eventId);
        res.from = res.to - rewards.get(collectPropId, 0);

        // Gives the event's newest reward together with its loop count, which the later
        // needed-item and fallback lookups use.
        SpecialEventManager.RewardWithLoopCount reward = specialEventManager.getNewestReward(eventId);
        int loopCount = reward.loopCount;
        res.rewardBean = reward.rewardBean;

        res.prevCount = specialEventManager.getPreviousRewardCollectItemNeeded(
                res.rewardBean.getType(), loopCount, res.rewardBean.getId());

        res.full = specialEventManager.isEventAllClaimed(eventId);

        res.isFallbackReward = specialEventManager.isFallbackReward(res.rewardBean, loopCount);
        res.neededItems = specialEventManager.getRewardNeededItems(res.rewardBean, loopCount);

        return res;
    }

    /**
     * Every hint item is shown, but fly animations run only for items that claimItem accepts.
     * Items are sorted by completion ratio min(to, target) / target, highest first, so 8 of 10
     * (0.8) comes before 3 of 10 (0.3).
     */
    private List<HintItem> claimMissionHints() {
        Array<HintItem> items = missionHintManager.onGameFinished(true);
        if (items == null) return Collections.emptyList();

        List<HintItem> result = new ArrayList<>(items.size);

        for (HintItem item : items) {
            result.add(item);

            if (missionHintManager.claimItem(item)) {
                for (RewardsManager.Result collectResult : item.getClaimRewards()) {
                    view.reverseItemFlyAnimation(collectResult.itemId, collectResult.count);
                }
            }
        }

        // Math.signum stops the comparator from truncating fractional differences to 0; casting
        // 0.5 straight to int would make the two items equal.
        Collections.sort(result, (o1, o2) ->
                (int) Math.signum(
                        (float) Math.min(o2.to, o2.getTarget()) / o2.getTarget() -
                                (float) Math.min(o1.to, o1.getTarget()) / o1.getTarget()));


        return result;
    }

    //Code to obtain finish rewards

    private ArrayIntIntMap rewards;

    /**
     * Fills the rewards field, then grants every entry to settingData and logs it; daily levels
     * use their own table. Otherwise coins come from the first-clear reward, from the replay
     * reward when all waves were cleared, or, unless the A/B flag removes it, from the replay
     * reward scaled by waves reached. Crystals, a boss skin piece, once-per-stage extra items and
     * items picked up during the run are added next, and random items are expanded last.
     */
    private void obtainRewards(FinishContracts.FinishInfo finishInfo, boolean firstPass) {
        rewards = new ArrayIntIntMap();

        if (finishInfo.levelType == GameInfo.LevelType.daily) {
            obtainDailyReward(finishInfo);
            return;
        }

        int goldReward = 0, crystalReward = 0;
        if (firstPass) {
            goldReward = finishInfo.getFirstPassCoinReward();
        } else if (finishInfo.allWaveCleared()) {
            goldReward = finishInfo.getNormalPassCoinReward();
        } else if (abTestManager.shouldFailedLevelNoReward()) {
            //failed level, no coin reward
        } else {
            // Example: wave 6 of 10 with a replay reward of 300 gives round(300 * 0.6) = 180
            // coins.
            float r = ((float) finishInfo.wave) / finishInfo.totalWave;
            goldReward = MathUtils.round(finishInfo.getNormalPassCoinReward() * r);
        }

        if (finishInfo.levelType == GameInfo.LevelType.normal) {
            if (firstPass) {
                crystalReward = finishInfo.levelBean.getCrystle_num();
            }
        } else if (finishInfo.levelType == GameInfo.LevelType.boss) {
            // Boss crystals are the ones dropped in the run and are added to the stage's diamond
            // tally; they are granted on a first clear or when all waves were cleared.
            if (firstPass || finishInfo.allWaveCleared()) {
                crystalReward = finishInfo.bossDiamondDroppedCount;
                if (crystalReward > 0) {
                    settingData.addBossDiamondDrop(finishInfo.stageId, crystalReward);
                } else {
                    // Negative drop counts are clamped to 0.
                    crystalReward = 0;
                }
            }
        }

        // Reason code reported with each granted item in the loop below.
        int rewardReason = getFinishRewardReason(finishInfo, firstPass);

        // item 1 is coins, item 2 is crystals
        if (goldReward > 0) {
            rewards.put(1, goldReward);
        }

        if (crystalReward > 0) {
            rewards.put(2, crystalReward);
        }

        // Added with put, so it replaces any earlier entry for the same id; items picked up later
        // still add to it. The stage's skin-piece tally is raised whether or not the run was won.
        if (finishInfo.levelType == GameInfo.LevelType.boss && finishInfo.bossDroppedSkinPiecesId != -1) {
            rewards.put(finishInfo.bossDroppedSkinPiecesId, 1);
            settingData.addBossSkinPiecesDrop(finishInfo.stageId);
        }

        if (finishInfo.victory && (finishInfo.levelType == GameInfo.LevelType.normal || finishInfo.levelType == GameInfo.LevelType.boss)) {
            int[] extraItems;
            int[] extraItemsCount;

            if (finishInfo.levelType == GameInfo.LevelType.normal) {
                extraItems = finishInfo.levelBean.getExtraItemIds();
                extraItemsCount = finishInfo.levelBean.getExtraItemCounts();
            } else {
                extraItems = finishInfo.levelBossBean.getExtraItemIds();
                extraItemsCount = finishInfo.levelBossBean.getExtraItemCounts();
            }

            //for every extra reward
            for (int i = 0; i < extraItems.length; i++) {
                // Each extra item index is granted once per stage. The claimed flag is set
                // straight away, so repeat victories skip it.
                if (!settingData.getLevelExtraRewardClaimed(finishInfo.stageId, i)) {
                    rewards.getAndIncrement(extraItems[i], 0, extraItemsCount[i]);
                    settingData.setLevelExtraRewardClaimed(finishInfo.stageId, i);
                }
            }
        }

        // Items collected during the run merge into existing entries by id.
        for (IntIntMap.Entry entry : finishInfo.collectedItems) {
            rewards.getAndIncrement(entry.key, 0, entry.value);
        }

        // Expanded only after every source is merged, so random ids from any source are replaced;
        // the map object itself is replaced rather than edited.
        rewards = convertRandomRewards(rewards);

        for (int i = 0, n = rewards.size(); i < n; i++) {
            settingData.addProp(rewards.getKeyAt(i), rewards.getValueAt(i));
            ddnaManager.onItemGet(rewards.getKeyAt(i), rewards.getValueAt(i), rewardReason);
        }
    }

    /**
     * For each bonus type, index i also selects the matching bonus and progress-bonus counts. The
     * victory bonus depends on remaining ally HP. The progress bonus applies to wins and losses
     * whenever its count is positive. Run pickups are then merged, random items expanded, and
     * everything granted under reason 30.
     */
    private void obtainDailyReward(FinishContracts.FinishInfo finishInfo) {
        int[] bonusType = finishInfo.levelDailyBean.getBonusType();
        for (int i = 0; i < bonusType.length; i++) {
            int type = bonusType[i];
            if (finishInfo.victory) {
                int bonusTimes = getBonusCount(finishInfo, finishInfo.levelDailyBean.getBonusNum()[i]);
                if (bonusTimes > 0) {
                    rewards.getAndIncrement(type, 0, bonusTimes);
                }
            }

            int progressBonusNum = finishInfo.levelDailyBean.getProgressBonus()[i];
            if (progressBonusNum <= 0) {
                continue;
            }

            int progressBonusTimes = getProgressBonusCount(finishInfo, progressBonusNum);
            rewards.getAndIncrement(type, 0, progressBonusTimes);
        }

        for (IntIntMap.Entry entry : finishInfo.collectedItems) {
            rewards.getAndIncrement(entry.key, 0, entry.value);
        }

        rewards = convertRandomRewards(rewards);

        for (int i = 0, n = rewards.size(); i < n; i++) {
            settingData.addProp(rewards.getKeyAt(i), rewards.getValueAt(i));
            ddnaManager.onItemGet(rewards.getKeyAt(i), rewards.getValueAt(i), 30);
        }
    }

    /**
     * A victory grants the full progress bonus, capped at 3 steps. A defeat grants one step per
     * threshold reached, capped by the bonus count. Example: a defeat at gameTime 120 with bonus 5
     * reaches thresholds 75 and 105, giving 2.
     */
    private int getProgressBonusCount(FinishContracts.FinishInfo finishInfo, int progressBonusNum) {
        if (finishInfo.victory) {
            return Math.min(progressBonusNum, PROGRESS_TIME_STOP.length);
        } else {
            int cnt = 0;
            for (float info : PROGRESS_TIME_STOP) {
                if (finishInfo.gameTime >= info) {
                    cnt++;
                }
            }
            return Math.min(cnt, progressBonusNum);
        }
    }

    /**
     * Examples with bonusNum 5: allyHpPercent 0.35 gives 1.75, floored to 1; 0.1 gives 0.5, raised
     * to 1; 0 gives 0.
     */
    private int getBonusCount(FinishContracts.FinishInfo finishInfo, int bonusNum) {
        //若全程无战机,则全部获得
        if (finishInfo.allyHpPercent < 0) {
            return bonusNum;
        }

        float v = finishInfo.allyHpPercent * bonusNum;
        if (v > 0 && v < 1) { //若有剩余血量且算完不足1个,则获得1个
            return 1;
        } else {
            return (int) Math.floor(v); //否则向下取整
        }
    }

    /**
     * Random item ids are replaced by the spread ItemObtainer returns, and other ids are copied.
     * Entries with the same id are summed, and the order follows each id's first appearance.
     */
    private ArrayIntIntMap convertRandomRewards(ArrayIntIntMap rewards) {
        ArrayIntIntMap newRewards = new ArrayIntIntMap();

        for (int i = 0, n = rewards.size(); i < n; i++) {
            int itemId = rewards.getKeyAt(i);
            int count = rewards.getValueAt(i);

            if (ItemObtainer.isRandomItem(itemId)) {
                for (ItemObtainer.Result result : ItemObtainer.getRandomItemSpread(itemId, count, MAX_RANDOM_ITEM_COUNT)) {
                    newRewards.getAndIncrement(result.id, 0, result.count);
                }
            } else {
                newRewards.getAndIncrement(itemId, 0, count);
            }
        }

        return newRewards;
    }

    /**
     * Daily rewards never reach this method; they use reason 30. Normal levels use 6 for a first
     * clear and 7 otherwise, and every other type uses 8 and 9.
     */
    protected int getFinishRewardReason(FinishContracts.FinishInfo finishInfo, boolean firstPass) {
        if (finishInfo.levelType == GameInfo.LevelType.normal) {
            if (firstPass) {
                return 6;
            } else {
                return 7;
            }
        } else {
            if (firstPass) {
                return 8;
            } else {
                return 9;
            }
        }
    }

    /**
     * Any defeat counts as no first pass. Daily levels check dailyLevelManager and others
     * settingData.checkPass; this must run before recordResult.
     */
    private boolean checkFirstPass(FinishContracts.FinishInfo finishInfo) {
        if (finishInfo.victory) {
            if (finishInfo.levelType == GameInfo.LevelType.daily) {
                return !dailyLevelManager.isLevelPassed(finishInfo.stageId);
            } else {
                return !settingData.checkPass(finishInfo.stageId);
            }
        } else {
            return false;
        }
    }

    private void recordResult(FinishContracts.FinishInfo finishInfo, boolean firstPass) {
        if (finishInfo.victory) {
            recordVictory(finishInfo, firstPass);
        } else {
            recordDefeat(finishInfo, firstPass);
        }
    }

    /**
     * Only normal stages that were never passed add to the last-level loss counter, which a first
     * clear resets.
     */
    private void recordDefeat(FinishContracts.FinishInfo finishInfo, boolean firstPass) {
        if (!settingData.checkPass(finishInfo.stageId)) {
            if (finishInfo.levelType == GameInfo.LevelType.normal) {
                settingData.addLastLevelLoseNum();
            }
        }
    }

    /**
     * A clear under 160 time units sets the gold flag, and a getSaveDeadTime of 0 sets the crystal
     * flag; both go to passLevel for non-daily stages. A first normal clear resets the loss
     * counter and makes the next stage current if it lies inside this difficulty's LEVEL_NUM and
     * is unlocked. Example: stage 2015 advances to 2016 when 15 < LEVEL_NUM[1] and 2016 is
     * unlocked.
     */
    private void recordVictory(FinishContracts.FinishInfo finishInfo, boolean firstPass) {
        boolean gold = finishInfo.gameTime < 160;
        boolean crystal = finishInfo.getSaveDeadTime == 0;

        if (finishInfo.levelType == GameInfo.LevelType.daily) {
            dailyLevelManager.onDailyLevelPassed(finishInfo.stageId);
            settingData.addTodayGameObtain(35);
        } else {
            settingData.passLevel(finishInfo.stageId, gold, crystal);
        }

        if (firstPass && finishInfo.levelType == GameInfo.LevelType.normal) {
            GAManager.log_normal_first_pass(Configuration.settingData.LevelIdToLevel(finishInfo.stageId));
            settingData.setLastLevelLoseNum(0);

            if (((finishInfo.stageId % 1000) < Constant.LEVEL_NUM[finishInfo.stageId / 1000 - 1])
                    && settingData.checkUnlock(finishInfo.stageId + 1)) {
                settingData.setCurrentLevelId(finishInfo.stageId + 1);
            }
        }
    }

    //checkShowSpecialSpin

    private float getSpecialSpinPossibility() {
        // Spin chance by player level, falling from 1 at level 25 or below to 0.25 above 120;
        // level 100 gives 0.35.
        int playerLevel = settingData.getPlayerLevel();
        float p = 0.25f;
        if (playerLevel <= 25) {
            p = 1;
        } else if (playerLevel <= 50) {
            p = 0.75f;
        } else if (playerLevel <= 80) {
            p = 0.55f;
        } else if (playerLevel <= 120) {
            p = 0.35f;
        } else {
            p = 0.25f;
        }

        return p;
    }

    /**
     * The first answer, true or false, is cached in shouldShowSpinDialog and reused. Once a spin
     * dialog has been shown, the answer is false.
     */
    private boolean shouldShowSpecialSpin() {
        if (spinDialogShown) {
            return false;
        }

        if (shouldShowSpinDialog != null) {
            return shouldShowSpinDialog;
        }

        return this.shouldShowSpinDialog = calculateShouldShowSpecialSpin();
    }

    /**
     * The checks run in this order, and each can end the decision. It returns false if the spin
     * was already shown. A first clear of stage 1001 always gets a free spin, before any ad check.
     * Next come an ad being ready, ad type 7 being allowed, no video offered on this screen, and a
     * roll against today's skipped spins. If neither a type 5 nor a type 7 ad was shown today, the
     * answer is true. Otherwise a level-based roll must pass, and at least 5 and 6 minutes must
     * have passed since the last type 5 and type 7 ads.
     */
    private boolean calculateShouldShowSpecialSpin() {
        if (spinDialogShown) {
            Gdx.app.log("FinishDialog", "spin dialog already shown.");
            return false;
        }

        if (firstPass && finishInfo.stageId == 1001) {
            Gdx.app.log("FinishDialog", "first level free spin.");
            return true;
        }

        if (!rewardVideoManager.isVideoAdReady()) {
            Gdx.app.log("FinishDialog", "video ad is not ready");
            return false;
        }

        if (!rewardVideoManager.canShowRewardAd(7)) {
            Gdx.app.log("FinishDialog", "canShowRewardAd False");
            return false;
        }

        // The spin is never offered on a screen that already offers a finish video.
        if (rewardVideoState != FinishRewardVideoHelper.VideoState.none) {
            Gdx.app.log("FinishDialog", "video state is not none");
            return false;
        }

        float w = 0.3f;
        // Each spin skipped today lowers the chance by 0.3. 2 skips give 0.4, and 4 or more make p
        // negative, so the roll always fails. MathUtils.random() draws from 0 up to 1.
        float p = (1 - battleSpinManager.getTodaySkippedBattleSpinTimes() * w);
        float r = MathUtils.random();
        Gdx.app.log("FinishDialog", "skipped times based probability challenge: " + r + "/" + p);
        if (r > p) {
            Gdx.app.log("FinishDialog", "skipped times based probability challenge not passed " + p);
            return false;
        }

        // reward ad type 5: level finish, 7: special spin
        if (!rewardVideoManager.isRewardVideoShownToday(5) &&
                !rewardVideoManager.isRewardVideoShownToday(7)) {
            Gdx.app.log("FinishDialog", "no level finish or end spin ad shown today, show special spin");
            return true;
        }

        p = getSpecialSpinPossibility();
        r = MathUtils.random();
        Gdx.app.log("FinishDialog", "probability challenge " + r + "/" + p);
        if (r > p) {
            Gdx.app.log("FinishDialog", "probability challenge not passed " + p);
            return false;
        }

        // Uses wall-clock time here, unlike the WebTime reading used for beg videos.
        long curTime = System.currentTimeMillis();
        long lastRewardLevelFinishShownTime = rewardVideoManager.getLastRewardVideoShownTime(5);
        long lastRewardSpecialSpinShownTime = rewardVideoManager.getLastRewardVideoShownTime(7);
        if (curTime - lastRewardLevelFinishShownTime < 5 * 60 * 1000) {
            Gdx.app.log("FinishDialog", "level finish ad watched in less 5 minutes");
            return false;
        }

        if (curTime - lastRewardSpecialSpinShownTime < 6 * 60 * 1000) {
            Gdx.app.log("FinishDialog", "special spin ad watched in less 6 minutes");
            return false;
        }

        Gdx.app.log("FinishDialog", "passed all condition, show special spin");
        return true;
    }

    //test的代码
    protected void testMethod() {
        // Fills the view with fixed sample data and adds coins and item 20 straight to
        // Configuration.settingData, outside the normal reward flow.
        view.setBaseInfo(1, true, true);
        view.setLevelName("STAGE 1");
        view.setTime(122);

        List<HintItem> items = new ArrayList<>();

        MissionBean bean = Assets.instance.missionBeans.get(41101);
        items.add(HintItem.mission(bean, -1, 0, 500, false));
        items.add(HintItem.mission(bean, -1, 0, 1000, true));
        items.add(HintItem.mission(bean, -1, 500, 700, false));
        items.add(HintItem.mission(bean, -1, 500, 600, false));
        items.add(HintItem.mission(bean, -1, 500, 1000, true));

        items.add(HintItem.duty(Assets.instance.gameConfig.getMissionConfig().getMissionPointItems()[3], 0, 5,
                false, false));

        FinishContracts.CollectResult result = new FinishContracts.CollectResult();
        result.from = 1;
        result.to = 8;
        result.full = false;
        result.rewardBean = Assets.instance.specialEventRewardBeans.get(2002);

        Configuration.settingData.addProp(1, 100);
        Configuration.settingData.addProp(1, 100);
        Configuration.settingData.addProp(20, 1);
        Configuration.settingData.addProp(1, 1000);

        view.reverseItemFlyAnimation(1, 100);
        view.reverseItemFlyAnimation(1, 100);
        view.reverseItemFlyAnimation(20, 1);
        view.reverseItemFlyAnimation(1, 1000);

        view.updateScreen();
        view.setMissionInfo(items, result);
        view.startAnimation();
    }

    //basic setups
    public void setupDependency() {
        // Must be called after construction so the view can forward events to this presenter.
        view.setPresenter(this);
    }

    //Insertion-ordered int map which keeps one value per key
    private static class ArrayIntIntMap {
        /**
         * keys and values are parallel lists of equal length. Every lookup is a linear indexOf
         * scan, so each operation takes time proportional to the number of entries.
         */
        IntArray keys = new IntArray();
        IntArray values = new IntArray();

        public ArrayIntIntMap() {
        }

        public int findIndex(int key) {
            return keys.indexOf(key);
        }

        /**
         * An existing key keeps its position and has its value replaced.
         */
        public void put(int key, int value) {
            int keyIndex = findIndex(key);
            if (keyIndex == -1) {
                keys.add(key);
                values.add(value);
            } else {
                values.set(keyIndex, value);
            }
        }

        /**
         * Returns defVal when the key is absent.
         */
        public int get(int key, int defVal) {
            int keyIndex = findIndex(key);
            if (keyIndex == -1) {
                return defVal;
            } else {
                return values.get(keyIndex);
            }
        }

        public void clear() {
            keys.clear();
            values.clear();
        }

        public int getKeyAt(int index) {
            return keys.get(index);
        }

        public int getValueAt(int index) {
            return values.get(index);
        }

        /**
         * Returns the value before the increment, or defVal for a new key, which is stored as
         * defVal + toIncrement. Example with defVal 0: adding 3 to a new key stores 3 and returns
         * 0; adding 2 then stores 5 and returns 3.
         */
        public int getAndIncrement(int key, int defVal, int toIncrement) {
            int keyIndex = findIndex(key);
            if (keyIndex == -1) {
                put(key, defVal + toIncrement);
                return defVal;
            } else {
                int val = values.get(keyIndex);
                values.incr(keyIndex, toIncrement);
                return val;
            }
        }

        public int size() {
            return keys.size;
        }
    }
}
