/*
 * Drives the boss-preparation screen. start resolves one boss from a level id, then loads the
 * level id, bean, unlock flag and reward list for each of the three difficulties. It then selects
 * a difficulty and pushes that difficulty's state to the view. Afterwards, clicks, per-frame act
 * calls and ad callbacks read and update this cached data. A small state machine gates input:
 * nothing reacts before start, and clicks are ignored while an ad is pending until onAdWatched or
 * onAdSkipped returns to the started state. start must run before act or the click handlers,
 * because they index the arrays it fills.
 */
package com.quavivex.mvps.bosspreparev2;

import static com.quavivex.mvps.bosspreparev2.BossPrepareV2Contracts.TOTAL_DIFFICULTY;

import com.badlogic.gdx.utils.Array;
import com.quavivex.GameInfo;
import com.quavivex.PendingAction;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.constants.Constant;
import com.quavivex.loader.beans.LevelBossBean;
import com.quavivex.managers.EnergyManager;
import com.quavivex.managers.RewardVideoManager;
import com.quavivex.missionhints.MissionHintManager;

public class BossPrepareV2Presenter implements BossPrepareV2Contracts.Presenter {
    /**
     * The boss number from LevelIdToLevel is compared against this; at or above it, assets are
     * downloaded before the game starts.
     */
    private static final int EXTRA_BOSS_ASSETS_STAGE = 1;
    /**
     * Unstarted until start runs, started while accepting input, and waiting-ad after a
     * cooldown-skip ad has been shown.
     */
    private static final int STATE_UNSTARTED = 0;
    private static final int STATE_STARTED = 1;
    private static final int STATE_WAITING_AD = 2;

    private final BossPrepareV2Contracts.View view;
    private int state;
    private final EnergyManager energyManager;
    private final RewardVideoManager rewardVideoManager;
    private final MissionHintManager missionHintManager;
    private int bossId;//boss number
    /**
     * These arrays are indexed by 0-based difficulty and each has TOTAL_DIFFICULTY entries once
     * start has run.
     */
    private int[] levelIds;
    private int currentDifficulty;
    private boolean[] isLevelUnlocked;
    private ObtainableItem[][] obtainableItems;
    private LevelBossBean[] levelBeans;
    /**
     * The difficulty whose cooldown is reset when the skip ad completes; it is set only when the
     * ad actually started.
     */
    private int pendingAdDifficulty;

    /**
     * One reward row: obtained out of obtainable. The view marks the row claimed once obtained
     * reaches obtainable.
     */
    static class ObtainableItem {
        int itemId;
        int obtained;
        int obtainable;

        public ObtainableItem(int itemId, int obtained, int obtainable) {
            this.itemId = itemId;
            this.obtained = obtained;
            this.obtainable = obtainable;
        }
    }

    BossPrepareV2Presenter(BossPrepareV2Contracts.View view, EnergyManager energyManager,
                           RewardVideoManager rewardVideoManager, MissionHintManager missionHintManager) {
        this.view = view;
        state = STATE_UNSTARTED;
        this.energyManager = energyManager;
        this.rewardVideoManager = rewardVideoManager;
        this.missionHintManager = missionHintManager;
    }

    /**
     * Call once after construction so the view can forward its events here.
     */
    public void setupDependency() {
        view.setPresenter(this);
    }


    @Override
    public void start(int levelId) {
        // Both lookups read the same external id: one gives the boss number, the other a 1-based
        // difficulty that is converted to 0-based.
        bossId = Configuration.settingData.LevelIdToLevel(levelId);
        int difficulty = convertToInternalDifficulty(Configuration.settingData.LevelIdToDifficulty(levelId));
        // Order matters: the beans and unlock flags are looked up by the level ids, and the reward
        // items read the beans.
        retrieveLevelIds();
        retrieveBeans();
        retrieveUnlockState();
        retrieveObtainableItems();

        setSelected(difficulty);
        // The title is taken from the normal-difficulty bean.
        view.setTitle(levelBeans[0].getName());
        // Set last, so the setSelected call above computes the start button with the ad option
        // off.
        state = STATE_STARTED;
    }

    private void retrieveLevelIds() {
        levelIds = new int[TOTAL_DIFFICULTY];
        for (int i = 0; i < TOTAL_DIFFICULTY; i++) {
            // The settings expect a 1-based difficulty, hence i + 1.
            levelIds[i] = Configuration.settingData.difToLevelId(bossId, i + 1, GameInfo.LevelType.boss);
        }
    }

    private void retrieveUnlockState() {
        isLevelUnlocked = new boolean[TOTAL_DIFFICULTY];
        for (int i = 0; i < TOTAL_DIFFICULTY; i++) {
            isLevelUnlocked[i] = Configuration.settingData.checkUnlock(levelIds[i]);
        }
    }

    private void retrieveBeans() {
        levelBeans = new LevelBossBean[TOTAL_DIFFICULTY];
        for (int i = 0; i < levelBeans.length; i++) {
            levelBeans[i] = Assets.instance.levelBossBeans.get(levelIds[i]);
        }
    }

    /**
     * Uses the fixed item id 2, with obtained capped at the bean's crystal limit; for example, a
     * drop of 7 with a limit of 5 gives 5/5.
     */
    private ObtainableItem getDiamond(LevelBossBean bean) {
        int drop = Configuration.settingData.getBossDiamondDrop(bean.getId());
        int limit = bean.getCrystal_limit();

        return new ObtainableItem(2, Math.min(drop, limit), limit);
    }

    private ObtainableItem getSkin(LevelBossBean bean) {
        int drop = Configuration.settingData.getBossSkinPiecesDrop(bean.getId());
        int limit = bean.getSkinLimit();

        return new ObtainableItem(bean.getSkinItemId(), Math.min(drop, limit), limit);
    }


    /**
     * Each difficulty's list holds the diamond entry, then the skin entry, each only if its limit
     * is above zero, followed by every extra item. The initial capacity is sized for all of them.
     */
    private void retrieveObtainableItems() {
        obtainableItems = new ObtainableItem[TOTAL_DIFFICULTY][];
        for (int difficulty = 0; difficulty < TOTAL_DIFFICULTY; difficulty++) {
            LevelBossBean bean = levelBeans[difficulty];
            Array<ObtainableItem> obtainables = new Array<>(true, bean.getExtraItemIds().length + 2,
                    ObtainableItem.class);
            ObtainableItem diamond = getDiamond(bean);
            if (diamond.obtainable > 0) {
                obtainables.add(diamond);
            }

            ObtainableItem skin = getSkin(bean);
            if (skin.obtainable > 0) {
                obtainables.add(skin);
            }

            fillExtraItems(bean, obtainables);
            obtainableItems[difficulty] = obtainables.toArray();
        }
    }

    private void fillExtraItems(LevelBossBean bean, Array<ObtainableItem> obtainables) {
        int[] extraItemIds = bean.getExtraItemIds();
        int[] extraItemCounts = bean.getExtraItemCounts();

        for (int i = 0; i < extraItemIds.length; i++) {
            int itemId = extraItemIds[i];
            int itemCount = extraItemCounts[i];
            // Extra rewards are all-or-nothing: fully obtained once claimed, otherwise zero.
            boolean claimed = Configuration.settingData.getLevelExtraRewardClaimed(bean.getId(), i);
            int obtained = claimed ? itemCount : 0;
            obtainables.add(new ObtainableItem(itemId, obtained, itemCount));
        }
    }

    /**
     * Every difficulty button is refreshed, so only the chosen one shows as selected and each
     * locked flag reflects the cached unlock state.
     */
    private void setSelected(int difficulty) {
        currentDifficulty = difficulty;
        view.setCurrentDifficulty(difficulty);
        for (int i = 0; i < TOTAL_DIFFICULTY; i++) {
            view.setDifficultyState(i, i == difficulty, !isLevelUnlocked[i]);
        }

        ObtainableItem[] items = obtainableItems[difficulty];
        view.setHintItems(items);

        updateStartBtnState();
    }

    /**
     * There are three cases. A locked difficulty gives an unavailable button with no cooldown. A
     * negative remainder means the cooldown is over and gives an available start button. Otherwise
     * the cooldown is shown and the button counts as available only when a skip ad can be shown.
     * For example, 90500 ms remaining shows 90 seconds.
     */
    private void updateStartBtnState() {
        int diff = currentDifficulty;
        boolean isUnlocked = isLevelUnlocked[diff];
        int energyCost = levelBeans[diff].getEnergyCost();

        if (!isUnlocked) {
            view.setStartBtnState(diff, false, false, 0, energyCost);
            return;
        }

        long levelRemainingCd = getLevelRemainingCd(diff);
        if (levelRemainingCd < 0) {
            view.setStartBtnState(diff, false, true, 0, energyCost);
        } else {
            boolean canShowAd = canShowBossAd();
            view.setStartBtnState(diff, true, canShowAd,
                    (int) (levelRemainingCd / 1000), energyCost);
        }
    }

    private boolean canShowBossAd() {
        // Passes 4, the same argument later given to onRewardAdShown. The state check makes this
        // false before start and while an ad is pending.
        return rewardVideoManager.isVideoAdReady() &&
                rewardVideoManager.canShowRewardAd(4) &&
                state == STATE_STARTED;
    }

    /**
     * Returns the milliseconds left: the cooldown minutes converted to ms, minus the time since
     * the last pass. For example, a 30-minute cooldown with 10 minutes elapsed gives 1200000; the
     * result goes negative once the cooldown has passed.
     */
    private long getLevelRemainingCd(int difficulty) {
        long passTime = Configuration.settingData.checkBossLastPassTime(levelIds[difficulty]);
        long pass = System.currentTimeMillis() - passTime;
        return Constant.bossLevelCD * 60L * 1000L - pass;
    }

    @Override
    public void act(float deltaTime) {
        updateStartBtnState();
    }

    @Override
    public void onDifficultyButtonClicked(int difficulty) {
        if (state != STATE_STARTED) return;
        setSelected(difficulty);
    }

    @Override
    public void onStartClicked() {
        if (state != STATE_STARTED) return;

        // Captured as a final local for the lambda, so a selection change while assets download
        // does not change which difficulty starts.
        final int difficulty = currentDifficulty;
        if (!isLevelUnlocked[difficulty]) {
            // Asks the player to pass the preceding difficulty; the view maps any unrecognised
            // value, such as -1, to the normal-mode message.
            view.showPassPreviousModeFirst(difficulty - 1);
        } else {
            long remainingCd = getLevelRemainingCd(difficulty);
            if (remainingCd <= 0) {
                int levelId = Configuration.settingData.LevelIdToLevel(levelIds[difficulty]);
                if (levelId >= EXTRA_BOSS_ASSETS_STAGE) {
                    view.ensureAssetsDownloaded(() -> tryStartGame(difficulty));
                } else {
                    tryStartGame(difficulty);
                }
            } else {
                // Still cooling down: offer a video ad that clears the cooldown.
                showSkipCdAd(difficulty);
            }
        }
    }

    protected void tryStartGame(int difficulty) {
        // Energy is spent before navigating; if there is not enough, the buy-energy dialog opens
        // instead.
        if (tryConsumeEnergy(difficulty)) {
            int levelId = levelIds[difficulty];
            view.gotoGame(new GameInfo.BattlePrepareInfo(levelId));
        }
    }

    protected void showSkipCdAd(int difficulty) {
        if (canShowBossAd()) {
            if (showVideoAd(PendingAction.cleanUpBossCD)) {
                // Remembered only when the ad started, because state has then moved to waiting-ad.
                pendingAdDifficulty = difficulty;
            }
        }
    }


    private boolean showVideoAd(PendingAction pendingAction) {
        if (state != STATE_STARTED) return false;
        if (view.showVideoAd(pendingAction)) {
            state = STATE_WAITING_AD;
            return true;
        } else {
            return false;
        }
    }


    private boolean tryConsumeEnergy(int difficulty) {
        int energyCost = levelBeans[difficulty].getEnergyCost();
        if (energyManager.decreaseEnergy(energyCost)) {
            missionHintManager.onGameStarted();
            // Adds the spent energy to today's tally, passing 32 and the cost.
            Configuration.settingData.addTodayGameObtain(32, energyCost);
            return true;
        } else {
            view.showBuyEnergyDialog();
            return false;
        }
    }

    @Override
    public void onAdWatched(PendingAction pendingAction) {
        // Ignores callbacks unless this presenter is waiting. An action other than cleanUpBossCD
        // leaves the state as waiting-ad.
        if (state != STATE_WAITING_AD) return;
        if (pendingAction != PendingAction.cleanUpBossCD) return;
        state = STATE_STARTED;
        rewardVideoManager.onRewardAdShown(4);
        int levelId = levelIds[pendingAdDifficulty];
        // Resets the stored pass time for that level, which is the time the cooldown is measured
        // from.
        Configuration.settingData.resetBossLastPassTime(levelId);
    }

    @Override
    public void onAdSkipped(PendingAction pendingAction) {
        if (state == STATE_WAITING_AD) {
            state = STATE_STARTED;
        }
    }

    @Override
    public int getCurrentLevelId() {
        return levelIds[currentDifficulty];
    }


    /**
     * Maps the 1-based settings difficulty to a 0-based index; for example, 3 becomes
     * DIFFICULTY_CRAZY (2).
     */
    private int convertToInternalDifficulty(int difficulty) {
        return difficulty - 1;
    }
}
