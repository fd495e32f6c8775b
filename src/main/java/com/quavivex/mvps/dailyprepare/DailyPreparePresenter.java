/*
 * Drives a preparation screen for daily levels: it picks a level, boost toggles and a starting
 * plane, then launches the battle through the view. start(type) loads that type's level beans
 * sorted by id and reads active timed items. It also builds the GameInfo.BattlePrepareInfo that
 * all later view callbacks change and re-render, so start must run before any callback. Timed
 * boosts and planes can be used without owning stock and are flagged as free in the info handed to
 * gotoGame. onStartClicked checks, in order, plane usability, entrance tickets, the level lock and
 * energy, and spends tickets only once energy has been taken.
 */
package com.quavivex.mvps.dailyprepare;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.quavivex.GameInfo;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.assets.SettingData;
import com.quavivex.constants.Constant;
import com.quavivex.loader.beans.BoostsShopBean;
import com.quavivex.loader.beans.LevelDailyBean;
import com.quavivex.loader.beans.ShipBonusBean;
import com.quavivex.managers.DDNAManager;
import com.quavivex.managers.DailyLevelManager;
import com.quavivex.managers.EnergyManager;
import com.quavivex.managers.TimedItemManager;
import com.quavivex.missionhints.MissionHintManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class DailyPreparePresenter implements DailyPrepareContracts.Presenter {
    /**
     * Shop entries keyed by their first item id, built once in the constructor; a later bean with
     * the same item id overwrites an earlier one.
     */
    private final IntMap<BoostsShopBean> boostShopBeans;

    /**
     * Ship-bonus plane ids of the currently selected level, sorted ascending and rebuilt on every
     * level change.
     */
    private int[] availablePlaneIds;
    private GameInfo.BattlePrepareInfo battlePrepareInfo;
    private final DailyLevelManager dailyLevelManager;
    private final EnergyManager energyManager;
    private final DDNAManager ddnaManager;
    private final TimedItemManager timedItemManager;
    private final MissionHintManager missionHintManager;
    private final SettingData settingData;
    private final DailyPrepareContracts.View view;
    private IntMap<LevelDailyBean> beanMap;
    private ArrayList<LevelDailyBean> beans;
    private int entranceItemCost;
    private int maxUnlockedLevel;
    private int type;
    /**
     * Indexed like BOOST_TIMED_PROP_IDS, but also read with BOOST_PROP_IDS indexes, so position i
     * of both arrays must describe the same boost.
     */
    private boolean[] boostTimedState;
    private long boostTimedPropExpireTime[];
    /**
     * Indexed like Constant.PREPARE_DIALOG_BOOST_TIMED_PROP_ID; ids that do not appear in
     * BOOST_TIMED_PROP_IDS stay false.
     */
    private boolean[] prepareInfoFreeBoosts;
    /**
     * Index 0 drives battlePrepareInfo.levelUp and index 1 drives levelMax, through
     * setBoostStateByIndex.
     */
    private static final int[] BOOST_PROP_IDS = {6, 7};
    private static final int[] BOOST_TIMED_PROP_IDS = {50004, 50005};

    /**
     * Indexed directly by plane id from 1 to Constant.PLANE_NUM; slot 0 is never filled.
     */
    private boolean[] planeTimedPropState;
    private long[] planeTimedPropExpireTime;

    DailyPreparePresenter(DailyPrepareContracts.View view, DailyLevelManager dailyLevelManager, EnergyManager energyManager,
                          MissionHintManager missionHintManager, TimedItemManager timedItemManager,
                          SettingData setting, DDNAManager ddnaManager) {
        this.dailyLevelManager = dailyLevelManager;
        this.ddnaManager = ddnaManager;
        this.settingData = setting;
        this.energyManager = energyManager;
        this.timedItemManager = timedItemManager;
        this.missionHintManager = missionHintManager;
        this.view = view;

        // Reads Assets.instance, so the boost shop assets must be loaded before this presenter is
        // built.
        boostShopBeans = createBoostShopBeans();
    }

    private IntMap<BoostsShopBean> createBoostShopBeans() {
        IntMap<BoostsShopBean> map = new IntMap<BoostsShopBean>();

        for (BoostsShopBean bean : Assets.instance.boostsShopBeans.values()) {
            map.put(bean.getItemId1(), bean);
        }

        return map;
    }

    /**
     * Must be called once after construction so that view events reach this presenter.
     */
    void setupDependency() {
        view.setPresenter(this);
    }

    @Override
    public void start(int type) {
        this.type = type;
        maxUnlockedLevel = dailyLevelManager.getMaxUnlockedLevel(type);

        // beans must exist before beanMap, which is built from the list.
        beans = createBeans();
        beanMap = createBeanMap();

        entranceItemCost = dailyLevelManager.getLevelTypeCost(type);

        // Timed states are read before setupLevels, because choosing a plane there calls
        // checkPlaneIdUsable, which indexes planeTimedPropState.
        fetchBoostTimedState();
        fetchPlaneTimedItemState();

        setupLevels();
        // Runs after setupLevels, which creates battlePrepareInfo, and before setupBoosts and
        // updatePlaneState, so the view shows the timed boosts and plane it picks.
        useCurrentUnlimitedBoosts();

        setupBoosts();
        updatePlaneState();
        view.setTitle(getTitle());
        view.setBoostHint("");
    }

    /**
     * Turns on every boost that has an active timed item. It then switches to the lowest-id
     * available plane that has an active timed item; if none has one, the plane picked by
     * updateAvailablePlaneIds stays.
     */
    private void useCurrentUnlimitedBoosts() {
        for (int i = 0; i < boostTimedState.length; i++) {
            if (boostTimedState[i]) {
                setBoostStateByIndex(i, true);
            }
        }

        for (int planeId : availablePlaneIds) {
            if (planeTimedPropState[planeId]) {
                battlePrepareInfo.beginPlaneId = planeId;
                break;
            }
        }
    }

    private void fetchBoostTimedState() {
        boostTimedState = new boolean[BOOST_TIMED_PROP_IDS.length];
        boostTimedPropExpireTime = new long[BOOST_TIMED_PROP_IDS.length];
        for (int i = 0; i < BOOST_TIMED_PROP_IDS.length; i++) {
            int propId = BOOST_TIMED_PROP_IDS[i];
            boostTimedState[i] = timedItemManager.hasItem(propId);
            if (boostTimedState[i]) {
                // Expiry is only read for items that are held; for the others it stays 0.
                boostTimedPropExpireTime[i] = timedItemManager.expireAt(propId);
            }
        }
        view.setBoostTimedState(boostTimedState, boostTimedPropExpireTime);

        prepareInfoFreeBoosts =
                new boolean[Constant.PREPARE_DIALOG_BOOST_TIMED_PROP_ID.length];
        for (int i = 0; i < Constant.PREPARE_DIALOG_BOOST_TIMED_PROP_ID.length; i++) {
            int propId = Constant.PREPARE_DIALOG_BOOST_TIMED_PROP_ID[i];
            for (int j = 0; j < BOOST_TIMED_PROP_IDS.length; j++) {
                if (BOOST_TIMED_PROP_IDS[j] == propId) {
                    prepareInfoFreeBoosts[i] = boostTimedState[j];
                    break;
                }
            }
        }
    }

    private void fetchPlaneTimedItemState()
    {
        // Sized PLANE_NUM+1 so plane ids index directly; PREPARE_PLANE_TIMED_PROP_ID therefore
        // needs at least PLANE_NUM+1 entries.
        planeTimedPropState = new boolean[Constant.PLANE_NUM+1];
        planeTimedPropExpireTime = new long[Constant.PLANE_NUM+1];
        for(int i = 1; i <= Constant.PLANE_NUM; i++)
        {
            int propId = Constant.PREPARE_PLANE_TIMED_PROP_ID[i];
            planeTimedPropState[i] = timedItemManager.hasItem(propId);
            if (planeTimedPropState[i]) {
                planeTimedPropExpireTime[i] = timedItemManager.expireAt(propId);
            }
        }
    }

    protected String getTitle() {
        // Takes the lowest-id level's name and drops trailing digits, e.g. "Storm12" gives
        // "Storm"; this throws if the type has no levels.
        return beans.get(0).getName().replaceAll("\\d+$", "");
    }

    private IntMap<LevelDailyBean> createBeanMap() {
        IntMap<LevelDailyBean> map = new IntMap<LevelDailyBean>();
        for (LevelDailyBean bean : beans) {
            map.put(bean.getId(), bean);
        }

        return map;
    }

    private void setupBoosts() {
        view.setBoostItems(BOOST_PROP_IDS);
        updateBoostState();
    }

    private ArrayList<LevelDailyBean> createBeans() {
        Array<LevelDailyBean> levelBeans = dailyLevelManager.getLevelBeans(type);

        //sort
        ArrayList<LevelDailyBean> beans = new ArrayList<LevelDailyBean>(levelBeans.size);
        for (LevelDailyBean b : levelBeans) {
            beans.add(b);
        }

        // Ascending id order, so list positions match the indexes the view reports and index 0 is
        // the first level.
        Collections.sort(beans, (left, right) -> left.getId() - right.getId());
        return beans;
    }

    /**
     * Lists every unlocked level and then at most one locked level, and selects the last unlocked
     * one. For example, with maxUnlockedLevel 3 and levels numbered 1 to 5, it lists 1–3 unlocked
     * and 4 locked, and selectedIndex is 2. If the very first level is locked, index 0 is selected
     * anyway.
     */
    private void setupLevels() {
        List<DailyPrepareContracts.LevelData> levels = new ArrayList<DailyPrepareContracts.LevelData>();
        // true only when every level is unlocked
        boolean lockMin = true;
        int selectedIndex = 0;
        for (int i = 0, size = beans.size(); i < size; i++) {
            LevelDailyBean bean = beans.get(i);
            // The lock compares the level number from settingData with maxUnlockedLevel, not the
            // bean id.
            int level = settingData.LevelIdToLevel(bean.getId());
            if (level > maxUnlockedLevel) {
                levels.add(new DailyPrepareContracts.LevelData(bean.getName(),
                        getLevelDifficultyType(bean), true));
                lockMin = false;
                break;
            }

            levels.add(new DailyPrepareContracts.LevelData(bean.getName(),
                    getLevelDifficultyType(bean), false));
            selectedIndex = i;
        }

        // A new info object on each start, so boost toggles and the plane from an earlier visit
        // are not carried over.
        battlePrepareInfo = new GameInfo.BattlePrepareInfo(beans.get(selectedIndex).getId());
        view.setLevelInfo(levels, lockMin);
        view.setSelectedLevel(selectedIndex, true);
        onLevelChangedInternal(selectedIndex);
    }

    /**
     * Maps bean difficulty 2 to 1 and 3 to 2; any other value gives 0.
     */
    private int getLevelDifficultyType(LevelDailyBean bean) {
        switch (bean.getDifficulty()) {
            case 2:
                return 1;
            case 3:
                return 2;
            default:
                return 0;
        }
    }

    @Override
    public void onLevelChanged(int newLevel) {
        view.setSelectedLevel(newLevel, false);
        onLevelChangedInternal(newLevel);
    }

    /**
     * Keeps the current plane if it is usable and in this level's list. Otherwise it takes the
     * first usable id in ascending order, and failing that the lowest id. Example: bonuses {5,1,3}
     * sort to {1,3,5}; with the current plane 4, plane 1 is chosen if usable, otherwise 3, then 5,
     * and otherwise 1. A level with no ship bonus leaves beginPlaneId unchanged.
     */
    private void updateAvailablePlaneIds(LevelDailyBean leveldailyBean) {
        Array<ShipBonusBean> shipBonusArray =  dailyLevelManager.getShipBonus(leveldailyBean.getId());
        availablePlaneIds = new int[shipBonusArray.size];
        for(int i = 0; i < shipBonusArray.size; i++)
        {
            availablePlaneIds[i] = shipBonusArray.get(i).getPlaneId();
        }
        if(availablePlaneIds.length > 0)
        {
            Arrays.sort(availablePlaneIds);
            int originSelectedAvatarId = battlePrepareInfo.beginPlaneId;
            boolean valid = checkPlaneIdUsable(originSelectedAvatarId);
            if(valid)
            {
                valid = false;
                for(int id : availablePlaneIds)
                {
                    if(id == originSelectedAvatarId) {
                        valid = true;
                        break;
                    }
                }
            }
            if(!valid)
            {
                for(int id : availablePlaneIds) {
                    if(checkPlaneIdUsable(id))
                    {
                        battlePrepareInfo.beginPlaneId = id;
                        return;
                    }
                }
                battlePrepareInfo.beginPlaneId = availablePlaneIds[0];
            }
        }
    }

    private void onLevelChangedInternal(int index) {
        final LevelDailyBean bean = beans.get(index);
        final int levelDifficultyType = getLevelDifficultyType(bean);
        view.setPageDifficulty(levelDifficultyType);
        boolean open = maxUnlockedLevel >= settingData.LevelIdToLevel(bean.getId());
        // A locked level is still stored as the prepare id; onStartClicked checks the lock again
        // before launching.
        battlePrepareInfo.setPrepareId(bean.getId());

        view.setStartButton(levelDifficultyType, open, bean.getEnergyCost());
        view.setRewardType(type, index);
        updateAvailablePlaneIds(bean);
        updatePlaneState();
    }

    @Override
    public void onBoostClicked(int index) {
        // index is expected to be 0 or 1; other values overrun BOOST_PROP_IDS.
        int propId = BOOST_PROP_IDS[index];
        BoostsShopBean shopBean = boostShopBeans.get(propId);

        if (shopBean != null) {
            view.setBoostHint(shopBean.getDescription());
        }

        // A boost with no stock and no timed item opens the purchase dialog; the callback enables
        // it only if stock then exists.
        if (settingData.getProp(propId) <= 0 && !boostTimedState[index]) {
            view.showBuyBoostsDialog(propId, boughtPropId -> tryApplyBoost(boughtPropId));
            return;
        }

        // Otherwise the click toggles the boost; timed boosts toggle even with zero stock.
        setBoostStateByIndex(index, !getBoostStateByIndex(index));
        updateBoostState();
    }

    /**
     * Returns silently when the purchase left no stock. A prop id outside BOOST_PROP_IDS gives
     * index -1, and setBoostStateByIndex then throws.
     */
    private void tryApplyBoost(int propId) {
        if (settingData.getProp(propId) <= 0) {
            return;
        }

        int index = getBoostIndexByPropId(propId);
        setBoostStateByIndex(index, true);
        updateBoostState();
    }

    private int getBoostIndexByPropId(int propId) {
        for (int i = 0; i < BOOST_PROP_IDS.length; ++i) {
            if (BOOST_PROP_IDS[i] == propId) return i;
        }

        return -1;
    }

    /**
     * Shows the chosen plane with its current skin, and switches the view to the no-plane hint and
     * the get-now start button when that plane is unusable.
     */
    private void updatePlaneState()
    {
        int avatarId = battlePrepareInfo.beginPlaneId;
        int skin = Configuration.settingData.getCurPlaneSkin(avatarId);
        view.setPlane(avatarId, skin);
        boolean valid = checkPlaneIdUsable(battlePrepareInfo.beginPlaneId);
        view.setNoPlaneHint(!valid, availablePlaneIds);
        view.setStartButtonShowGetNow(!valid);
    }

    /**
     * Builds the counts the view shows for each boost. A timed boost shows its full stock, since
     * using it costs nothing. A boost with no stock is forced off and shows 0. An owned boost
     * shows one less while enabled, e.g. stock 3 and on gives 2.
     */
    private void updateBoostState() {
        int[] curCounts = new int[BOOST_PROP_IDS.length];
        boolean[] states = new boolean[BOOST_PROP_IDS.length];
        boolean[] noPropsStates = new boolean[BOOST_PROP_IDS.length];
        for (int i = 0; BOOST_PROP_IDS.length > i; ++i) {
            int propCount = settingData.getProp(BOOST_PROP_IDS[i]);
            if (boostTimedState[i]) {
                noPropsStates[i] = false;
                states[i] = getBoostStateByIndex(i);
                curCounts[i] = propCount;
            } else if (propCount <= 0) {
                noPropsStates[i] = true;
                // reset state if have no corresponding props
                setBoostStateByIndex(i, false);
                states[i] = false;
                curCounts[i] = 0;
            } else {
                noPropsStates[i] = false;
                states[i] = getBoostStateByIndex(i);
                if (states[i]) {
                    propCount--;
                }
                curCounts[i] = propCount;
            }
        }
        view.setBoostState(curCounts, states, noPropsStates);
    }

    /**
     * Any index other than 0 or 1 throws AssertionError whether or not Java assertions are
     * enabled.
     */
    private void setBoostStateByIndex(int index, boolean state) {
        switch (index) {
            case 0:
                battlePrepareInfo.levelUp = state;
                break;
            case 1:
                battlePrepareInfo.levelMax = state;
                break;
            default:
                throw new AssertionError();
        }
    }

    private boolean getBoostStateByIndex(int index) {
        switch (index) {
            case 0:
                return battlePrepareInfo.levelUp;
            case 1:
                return battlePrepareInfo.levelMax;
            default:
                throw new AssertionError();
        }
    }

    @Override
    public void onScreenUpdated() {
        updateBoostState();
        updatePlaneState();
    }

    /**
     * A plane is usable with an active timed item, when owned, or with at least one of its prepare
     * props; planeId must lie between 0 and PLANE_NUM.
     */
    private boolean checkPlaneIdUsable(int planeId) {
        if(planeTimedPropState[planeId]) return true;
        return settingData.checkPlaneOwned(planeId) || settingData.checkProp(Constant.preparePlaneDialogPropArray[planeId], 1);
    }

    @Override
    public void onStartClicked() {
        int level = settingData.LevelIdToLevel(battlePrepareInfo.prepareId);
        LevelDailyBean bean = beanMap.get(battlePrepareInfo.prepareId);

        int ticketId = bean.getTicketId();
        // An unusable plane opens the chooser with nothing preselected (-1) instead of starting.
        if(!checkPlaneIdUsable(battlePrepareInfo.beginPlaneId)) {
            view.showPlaneChooseDialog(-1, availablePlaneIds, planeId -> onPlaneChanged(planeId), getTimedState(availablePlaneIds), getExpireTime(availablePlaneIds));
            return;
        }
        // A shortfall of entrance tickets returns without showing any dialog.
        if (entranceItemCost > 0 && !settingData.checkProp(ticketId, entranceItemCost)) {
            return;
        }
        if (level > maxUnlockedLevel) {
            view.showUnlockDialog(getUnlockMessage());
            return;
        }

        int energyCost = bean.getEnergyCost();
        // Tickets are taken only after energy is taken, so a failed energy check spends neither.
        if (energyManager.decreaseEnergy(energyCost)) {

            if (entranceItemCost > 0) {
                settingData.subProp(ticketId, entranceItemCost);
                ddnaManager.onUserUseDailyEntranceTicket(ticketId, entranceItemCost, type, bean.getId());
            }

            missionHintManager.onGameStarted();

            Configuration.settingData.addTodayGameObtain(32, energyCost);

            battlePrepareInfo.dailyTicketCost = entranceItemCost;
            battlePrepareInfo.freeStartPlane = planeTimedPropState[battlePrepareInfo.beginPlaneId];
            // Passes the same array reference, not a copy.
            battlePrepareInfo.boostFreeStates = prepareInfoFreeBoosts;
            view.gotoGame(battlePrepareInfo);
        } else {
            view.showBuyEnergyDialog();
        }
    }

    @Override
    public void onChangePlaneClicked() {
        boolean usable = checkPlaneIdUsable(battlePrepareInfo.beginPlaneId);
        view.showPlaneChooseDialog(usable ? battlePrepareInfo.beginPlaneId : -1, availablePlaneIds, planeId -> onPlaneChanged(planeId), getTimedState(availablePlaneIds), getExpireTime(availablePlaneIds));
    }

    /**
     * Returns expiry times parallel to the given plane ids, 0 for planes without a timed item.
     */
    private long[] getExpireTime(int[] indexes)
    {
        long[] expireTimeForEachShip = new long[indexes.length];
        for(int i = 0; i < indexes.length; i++)
        {
            int index = indexes[i];
            expireTimeForEachShip[i] = planeTimedPropExpireTime[index];
        }
        return expireTimeForEachShip;
    }

    /**
     * Returns flags parallel to the given plane ids, showing which ones have an active timed item.
     */
    private boolean[] getTimedState(int[] indexes)
    {
        boolean[] isTimedItem = new boolean[indexes.length];
        for(int i = 0; i < indexes.length; i++)
        {
            int index = indexes[i];
            isTimedItem[i] = planeTimedPropState[index];
        }
        return isTimedItem;
    }

    @Override
    public void onLockedLevelClicked(int position) {
        view.showUnlockDialog(getUnlockMessage());
    }

    /**
     * A negative id falls back to the lowest available plane, which needs availablePlaneIds to be
     * non-empty.
     */
    private void onPlaneChanged(int beginPlaneId) {
        if(beginPlaneId < 0) battlePrepareInfo.beginPlaneId = availablePlaneIds[0];
        else battlePrepareInfo.beginPlaneId = beginPlaneId;
        updatePlaneState();
        // If the new plane is still unusable, the buy dialog for that plane's prepare prop opens
        // at its listed price.
        if (!checkPlaneIdUsable(battlePrepareInfo.beginPlaneId)) {
            int propId = Constant.preparePlaneDialogPropArray[battlePrepareInfo.beginPlaneId];
            view.showBuyPlaneBoostsDialog(propId, Constant.getPreparePropsPrice(propId));
        }
    }

    /**
     * Shared by the locked-level click and the start check.
     */
    private String getUnlockMessage() {
        return "Please pass previous\n level first";
    }


}
