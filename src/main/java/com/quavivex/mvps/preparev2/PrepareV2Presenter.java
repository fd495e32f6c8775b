/*
 * Drives the battle-prepare screen: it reads level, reward, boost and plane data from settings and
 * assets, keeps the player's choices in the shared BattlePrepareInfo, and pushes display state to
 * the view. start must be called first, since every other method reads the arrays it fills; inside
 * start, plane and level data are fetched before rewards and boost selection that depend on them.
 * Difficulty is indexed internally 0 to 2 and mapped to the standard values 1 to 3. Clicks on
 * boosts, difficulty, plane and start update prepareInfo and then refresh the view, and a
 * successful start spends energy and hands prepareInfo to gotoGame.
 */
package com.quavivex.mvps.preparev2;

import com.badlogic.gdx.utils.IntMap;
import com.quavivex.GameInfo;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.constants.Constant;
import com.quavivex.loader.beans.BoostsShopBean;
import com.quavivex.loader.beans.LevelBean;
import com.quavivex.managers.ABTestManager;
import com.quavivex.managers.EnergyManager;
import com.quavivex.managers.TimedItemManager;
import com.quavivex.missionhints.MissionHintManager;

import java.util.Arrays;

public class PrepareV2Presenter implements PrepareV2Contracts.Presenter {
    /**
     * Level number at or above which a normal level asks the view to ensure downloaded assets
     * before starting; for example, level 8 waits for the download while level 7 starts at once.
     */
    private static final int EXTRA_ASSETS_STAGE = 8;
    private final PrepareV2Contracts.View view;
    private final EnergyManager energyManager;
    private final MissionHintManager missionHintManager;
    private final ABTestManager abTestManager;
    private final TimedItemManager timedItemManager;
    /**
     * Boost shop entries keyed by item id, used only to look up the hint text when a boost is
     * clicked.
     */
    private final IntMap<BoostsShopBean> boostsShopBeans;
    private int[] boostPropIds;
    private boolean[] boostTimedState;
    private int[] boostTimedPropIds;
    private long[] boostTimedExpireTime;
    private boolean[] planeTimedPropState;
    private long[] planeTimedPropExpireTime;
    private int[] availablePlanes;
    private GameInfo.BattlePrepareInfo prepareInfo;
    private int[] levelIds;
    private LevelBean[] levelBeans;
    /**
     * Per internal difficulty: 0 when unlocked, -1 when the previous level blocks it, otherwise
     * the positive value returned by getLevelLockStatus.
     */
    private int[] levelStatus;
    private boolean[] levelPassed;
    /**
     * The three reward tables are indexed first by internal difficulty, then by reward slot, and
     * share the same lengths per difficulty.
     */
    private int[][] levelRewardIds;
    private int[][] levelRewardCounts;
    private boolean[][] rewardClaimed;
    /**
     * When true, every boost is shown with a count of 99 and can be toggled without spending
     * stock.
     */
    private boolean freeBoostes;


    PrepareV2Presenter(PrepareV2Contracts.View view, EnergyManager energyManager, MissionHintManager missionHintManager, ABTestManager abTestManager, TimedItemManager timedItemManager) {
        this.view = view;
        this.energyManager = energyManager;
        this.missionHintManager = missionHintManager;
        this.abTestManager = abTestManager;
        this.timedItemManager = timedItemManager;
        boostsShopBeans = createBoostShopBeans();
    }

    /**
     * If two beans share an item id, the later one in iteration order replaces the earlier.
     */
    private IntMap<BoostsShopBean> createBoostShopBeans() {
        IntMap<BoostsShopBean> result = new IntMap<>();
        for (BoostsShopBean bean : Assets.instance.boostsShopBeans.values()) {
            result.put(bean.getItemId1(), bean);
        }
        return result;
    }

    @Override
    public void start(GameInfo.BattlePrepareInfo prepareInfo) {
        this.prepareInfo = prepareInfo;
        // Free boosts apply only below player level 2 and only when the A/B test flag allows it;
        // the flag is also copied into prepareInfo for the game.
        freeBoostes = Configuration.settingData.getPlayerLevel() < 2 && abTestManager.shouldLowLevelPlaneHaveUnlimitedBoosts();
        this.prepareInfo.freeBoosts = freeBoostes;
        fetchPlaneTimedState();
        fetchLevelInfos();
        fetchRewardInfos();

        // The first entry of the shared prop array is skipped, so boost index 0 here maps to its
        // second entry.
        boostPropIds = Arrays.copyOfRange(Constant.prepareDialogPropArray, 1, Constant.prepareDialogPropArray.length);
        boostTimedPropIds = Constant.PREPARE_DIALOG_BOOST_TIMED_PROP_ID;
        view.setBoostItems(boostPropIds);
        setBoostTimedState(boostTimedPropIds);

        // The title is derived from the level bean already in prepareInfo, not from the
        // per-difficulty beans.
        view.setTitle(new StringBuilder().append("STAGE ").append(this.prepareInfo.levelBean.getName()).toString());
        onDifficultyChanged();
        // Runs before the two update calls so that automatically selected timed boosts and the
        // chosen plane are already in the view's first state.
        useCurrentUnlimitedBoosts();
        updateBoostState();
        updatePlaneState();
        view.setBoostHint("");
    }

    /**
     * Selects every boost that has an active timed item, and chooses as start plane the
     * highest-numbered plane with a timed item; for example, timed items for planes 2 and 4 pick
     * plane 4.
     */
    private void useCurrentUnlimitedBoosts() {
        for (int i = 0; i < boostTimedState.length; i++) {
            if (boostTimedState[i]) {
                setBoostStateByIndex(i, true);
            }
        }
        // The plane choice is only made when asset package 0 is loaded; otherwise the plane
        // already in prepareInfo is kept.
        if (Assets.instance.isPackageLoaded(0)) {
            for (int i = planeTimedPropState.length - 1; i >= 0 ; i--) {
                if (planeTimedPropState[i]) {
                    prepareInfo.beginPlaneId = i + 1;
                    break;
                }
            }
        }
    }

    /**
     * Stores, per boost slot, whether a timed item exists and its expiry; expiry stays 0 for slots
     * without one.
     */
    private void setBoostTimedState(int[] propIds) {
        boostTimedState = new boolean[propIds.length];
        boostTimedExpireTime = new long[propIds.length];
        for (int i = 0; i < propIds.length; i++) {
            int propId = propIds[i];
            boostTimedState[i] = timedItemManager.hasItem(propId);
            if (boostTimedState[i]) {
                boostTimedExpireTime[i] = timedItemManager.expireAt(propId);
            }
        }
        view.setBoostTimedState(boostTimedState, boostTimedExpireTime);
    }

    /**
     * Plane ids run from 1 to PLANE_NUM, so the timed-prop table is read at id i + 1 while the
     * state arrays use index i.
     */
    private void fetchPlaneTimedState() {
        availablePlanes = new int[Constant.PLANE_NUM];
        planeTimedPropState = new boolean[availablePlanes.length];
        planeTimedPropExpireTime = new long[availablePlanes.length];
        for (int i = 0; i < Constant.PLANE_NUM; i++) {
            availablePlanes[i] = i + 1;
            int p = Constant.PREPARE_PLANE_TIMED_PROP_ID[i + 1];
            planeTimedPropState[i] = timedItemManager.hasItem(p);
            if (planeTimedPropState[i]) {
                planeTimedPropExpireTime[i] = timedItemManager.expireAt(p);
            }
        }
    }

    /**
     * Builds the reward list for each difficulty: coins first, crystals second only when the level
     * grants any, then extra items.
     */
    private void fetchRewardInfos() {
        levelRewardIds = new int[PrepareV2Contracts.TOTAL_DIFFICULTY][];
        levelRewardCounts = new int[PrepareV2Contracts.TOTAL_DIFFICULTY][];
        rewardClaimed = new boolean[PrepareV2Contracts.TOTAL_DIFFICULTY][];
        for (int i = 0; i < PrepareV2Contracts.TOTAL_DIFFICULTY; i++) {

            LevelBean levelBean = levelBeans[i];
            int extraCount = levelBean.getExtraItemIds().length;
            // For example, a level with 5 crystals and 2 extra items gives initialCount 2 and
            // totalCount 4, with extras in slots 2 and 3.
            int initialCount = levelBean.getCrystle_num() > 0 ? 2 : 1;
            int totalCount = initialCount + extraCount;
            levelRewardIds[i] = new int[totalCount];
            levelRewardCounts[i] = new int[totalCount];
            rewardClaimed[i] = new boolean[totalCount];
            // reward id 1: coins
            levelRewardIds[i][0] = 1;
            // The coin reward is the sum of the level's first-clear coins and first-clear boss
            // coins.
            levelRewardCounts[i][0] = levelBean.getCoin_num_first() + levelBean.getCoinBoss_first();
            // Coins and crystals count as claimed once the level is passed, while each extra item
            // has its own stored claimed flag.
            rewardClaimed[i][0] = levelPassed[i];
            if (levelBean.getCrystle_num() > 0) {
                // reward id 2: crystals
                levelRewardIds[i][1] = 2;
                levelRewardCounts[i][1] = levelBean.getCrystle_num();
                rewardClaimed[i][1] = levelPassed[i];
            }
            for (int j = 0; j < extraCount; j++) {
                levelRewardIds[i][j + initialCount] = levelBean.getExtraItemIds()[j];
                levelRewardCounts[i][j + initialCount] = levelBean.getExtraItemCounts()[j];
                rewardClaimed[i][j + initialCount] = Configuration.settingData.getLevelExtraRewardClaimed(levelBean.getId(), j);
            }
        }
    }

    /**
     * Reads the standard difficulty from prepareInfo, so prepareInfo.difficult must be between 1
     * and 3 or the arrays below are indexed out of range.
     */
    private void onDifficultyChanged() {
        int currentDifficulty = standardDifficultyToInternal(prepareInfo.difficult);
        for (int i = 0; i < PrepareV2Contracts.TOTAL_DIFFICULTY; i++) {
            // Each button receives whether it is the current one and whether its lock status is
            // non-zero.
            view.setDifficultyButton(i, currentDifficulty == i, levelStatus[i] != 0);
        }
        view.setPageDifficulty(currentDifficulty);
        LevelBean currentLevel = levelBeans[currentDifficulty];
        view.setRewardItems(levelRewardIds[currentDifficulty], levelRewardCounts[currentDifficulty], rewardClaimed[currentDifficulty]);
        int currentLevelStatus = levelStatus[currentDifficulty];
        // The start button gets the raw status together with the energy cost of the level chosen
        // for this difficulty.
        view.setStartButton(currentDifficulty, currentLevelStatus == 0, currentLevelStatus > 0, currentLevelStatus, currentLevel.getEnergyCost());
    }

    private void updatePlaneState() {
        int beginPlaneId = prepareInfo.beginPlaneId;
        // The skin is looked up per plane, so changing planes also changes the shown skin.
        int skin = Configuration.settingData.getCurPlaneSkin(beginPlaneId);
        view.setPlane(beginPlaneId, skin);
    }

    /**
     * Recomputes counts, selection, lock and unlimited flags for every boost slot and sends them
     * to the view in one call.
     */
    private void updateBoostState() {
        int[] propCount = new int[boostPropIds.length];
        boolean[] state = new boolean[boostPropIds.length];
        boolean[] lock = new boolean[boostPropIds.length];
        boolean[] unlimitedUse = new boolean[boostPropIds.length];

        if (freeBoostes) {
            for (int i = 0; i < boostPropIds.length; i++) {
                unlimitedUse[i] = true;
                state[i] = getBoostStateByIndex(i);
                lock[i] = false;
                propCount[i] = 99;
            }
            view.setBoostState(propCount, state, lock, unlimitedUse);
            return;
        }

        // Timed boosts keep their selection and show the full stock; boosts without stock are
        // locked and deselected; other boosts show stock minus one when selected, for example 3
        // owned and selected shows 2.
        for (int i = 0; i < boostPropIds.length; i++) {
            unlimitedUse[i] = false;
            int num = Configuration.settingData.getProp(boostPropIds[i]);
            if (boostTimedState[i]) {
                lock[i] = false;
                state[i] = getBoostStateByIndex(i);
                propCount[i] = num;
            } else if (num <= 0) {
                lock[i] = true;
                setBoostStateByIndex(i, false);
                state[i] = false;
                propCount[i] = 0;
            } else {
                lock[i] = false;
                state[i] = getBoostStateByIndex(i);
                propCount[i] = (state[i] ? num - 1 : num);
            }
        }
        view.setBoostState(propCount, state, lock, unlimitedUse);
    }

    /**
     * Slots 0 to 5 map to fixed prepareInfo fields; any other index throws AssertionError, so
     * boostPropIds must not exceed six entries.
     */
    private void setBoostStateByIndex(int index, boolean state) {
        switch (index) {
            case 0:
                prepareInfo.levelUp = state;
                break;
            case 1:
                prepareInfo.levelMax = state;
                break;
            case 2:
                prepareInfo.heart = state;
                break;
            case 3:
                prepareInfo.bomb = state;
                break;
            case 4:
                prepareInfo.shield = state;
                break;
            case 5:
                prepareInfo.slowMotion = state;
                break;
            default:
                throw new AssertionError();
        }
    }

    private boolean getBoostStateByIndex(int index) {
        switch (index) {
            case 0:
                return prepareInfo.levelUp;
            case 1:
                return prepareInfo.levelMax;
            case 2:
                return prepareInfo.heart;
            case 3:
                return prepareInfo.bomb;
            case 4:
                return prepareInfo.shield;
            case 5:
                return prepareInfo.slowMotion;
        }
        throw new AssertionError();
    }

    private void fetchLevelInfos() {
        // The level number of the current level id is used to find the level id of each
        // difficulty.
        int currentLevel = Configuration.settingData.LevelIdToLevel(prepareInfo.prepareId);
        levelIds = new int[PrepareV2Contracts.TOTAL_DIFFICULTY];
        for (int i = 0; i < levelIds.length; i++) {
            levelIds[i] = Configuration.settingData.difToLevelId(currentLevel, internalDifficultyToStandard(i), GameInfo.LevelType.normal);
        }
        levelBeans = new LevelBean[levelIds.length];
        for (int i = 0; i < levelBeans.length; i++) {
            levelBeans[i] = Assets.instance.levelBeans.get(levelIds[i]);
        }
        levelStatus = new int[levelIds.length];
        for (int i = 0; i < levelStatus.length; i++) {
            levelStatus[i] = getLevelLockStatus(i);
        }
        levelPassed = new boolean[levelIds.length];
        for (int i = 0; i < levelPassed.length; i++) {
            levelPassed[i] = Configuration.settingData.checkPass(levelIds[i]);
        }
    }

    // 0: unlocked, >0: required stars, -1: previous level not passed
    private int getLevelLockStatus(int difficulty) {
        int levelId = levelIds[difficulty];
        if (Configuration.settingData.checkUnlock(levelId)) {
            return 0;
        }
        LevelBean currentLevel = levelBeans[difficulty];
        if (!Configuration.settingData.isStarEnough(currentLevel)) {
            return currentLevel.getPre_id2();
        }
        return -1;
    }


    @Override
    public void onScreenUpdated() {
        updateBoostState();
        updatePlaneState();
    }

    @Override
    public int getCurrentLevel() {
        return prepareInfo.prepareId;
    }

    @Override
    public void onBoostClicked(int index) {
        // The hint is shown whether or not the boost is then bought or toggled.
        final int propId = boostPropIds[index];
        BoostsShopBean boostsShopBean = boostsShopBeans.get(propId);
        if (boostsShopBean != null) {
            view.setBoostHint(boostsShopBean.getDescription());
        }
        // The buy dialog opens only when the player has no stock, free boosts are off, and the
        // slot has no timed item; otherwise the boost is simply toggled.
        if (Configuration.settingData.getProp(propId) <= 0 && !freeBoostes && !boostTimedState[index]) {
            view.showBuyBoostsDialog(propId, this::tryApplyBoost);
        } else {
            setBoostStateByIndex(index, !getBoostStateByIndex(index));
            updateBoostState();
            // Slot 3 is the bomb, so the view is told only when the bomb has just been turned on.
            if (index == 3) {
                if (prepareInfo.bomb) {
                    view.onBombPropChosen();
                }
            }
        }
    }

    /**
     * Called back from the buy dialog; the stock is read again so the boost is selected only if
     * the purchase actually raised it above zero.
     */
    private void tryApplyBoost(int propId) {
        if (Configuration.settingData.getProp(propId) <= 0) {
            return;
        }
        setBoostStateByIndex(getBoostIndexByPropId(propId), true);
        updateBoostState();
    }

    /**
     * Returns -1 when the prop id is not one of the boost slots.
     */
    private int getBoostIndexByPropId(int propId) {
        for (int i = 0; i < boostPropIds.length; i++) {
            if (boostPropIds[i] == propId) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onStartClicked() {
        // Status is read for the difficulty currently held in prepareInfo, so it follows the last
        // difficulty click.
        int status = levelStatus[standardDifficultyToInternal(prepareInfo.difficult)];
        if (status == 0) {
            int level = Configuration.settingData.LevelIdToLevel(prepareInfo.prepareId);
            if (prepareInfo.levelType == GameInfo.LevelType.normal
                    && level >= EXTRA_ASSETS_STAGE) {
                // The download continuation runs tryStartGame, so energy is only spent after
                // assets are ready.
                view.ensureAssetsDownloaded(this::tryStartGame);
            } else {
                tryStartGame();
            }
        } else {
            if (status == -1) {
                view.showUnlockDialog(getUnlockMessage());
            } else {
                // The star dialog gets the lock status value and the player's current star prop
                // count.
                view.showStarRequiredDialog(status, Configuration.settingData.getProp(Constant.PROP_STAR_ID));
            }
        }

    }

    protected void tryStartGame() {
        // Energy is deducted only if enough remains; otherwise nothing in prepareInfo changes and
        // the energy dialog is shown.
        if (energyManager.decreaseEnergy(prepareInfo.levelBean.getEnergyCost())) {
            missionHintManager.onGameStarted();
            Configuration.settingData.addTodayGameObtain(32, prepareInfo.levelBean.getEnergyCost());
            // beginPlaneId is 1-based, so plane 3 reads timed state index 2.
            prepareInfo.freeStartPlane = planeTimedPropState[prepareInfo.beginPlaneId - 1];
            // The same array object is stored, not a copy.
            prepareInfo.boostFreeStates = boostTimedState;
            view.gotoGame(prepareInfo);
        } else {
            view.showBuyEnergyDialog();
        }
    }

    private String getUnlockMessage() {
        // The message names the difficulty of the prerequisite level: 1, 2 and 3 give normal, hard
        // and crazy, and any other value throws AssertionError.
        int preId = prepareInfo.levelBean.getPre_id();
        int difficulty = Configuration.settingData.LevelIdToDifficulty(preId);
        switch (difficulty) {
            case 1:
                return "please pass normal\nmode first";
            case 2:
                return "please pass hard\nmode first";
            case 3:
                return "please pass crazy\nmode first";
            default:
                throw new AssertionError();
        }
    }

    @Override
    public void onDifficultyButtonClicked(int difficutyIndex) {
        // The internal button index is stored in its standard form, for example index 1 becomes
        // difficulty 2.
        prepareInfo.setDifficulty(internalDifficultyToStandard(difficutyIndex));
        onDifficultyChanged();
    }

    @Override
    public void onChangePlaneClicked() {
        // The dialog calls onPlaneChanged with the chosen id, which updates prepareInfo and the
        // shown plane.
        view.showPlaneChooseDialog(prepareInfo.beginPlaneId, availablePlanes, this::onPlaneChanged, planeTimedPropState, planeTimedPropExpireTime);
    }

    public void onPlaneChanged(int beginPlaneId) {
        prepareInfo.beginPlaneId = beginPlaneId;
        updatePlaneState();
    }

    public void setupDependency() {
        view.setPresenter(this);
    }

    /**
     * Internal indices 0 to 2 map to standard difficulties 1 to 3; standardDifficultyToInternal is
     * its inverse.
     */
    private int internalDifficultyToStandard(int d) {
        return d + 1;
    }

    private int standardDifficultyToInternal(int d) {
        return d - 1;
    }
}
