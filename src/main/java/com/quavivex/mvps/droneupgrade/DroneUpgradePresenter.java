/*
 * Drives the drone upgrade screen. It keeps the id of the drone being shown and, on each change of
 * drone or screen update, rebuilds the base info, panel, bottom pane and arrow state, pushing each
 * one to the view. Unlock and upgrade clicks compute the cost through CommonItemUtils, which lets
 * the common prop take part, deduct it via SettingData and report it to the DDNAManager. They then
 * ask the view to refresh and animate. The state holders are allocated once and mutated in place,
 * so the view receives the same objects on every push.
 */
package com.quavivex.mvps.droneupgrade;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.IntSet;
import com.quavivex.GalaxyAttackGame;
import com.quavivex.GameInfo;
import com.quavivex.assets.Assets;
import com.quavivex.assets.SettingData;
import com.quavivex.constants.Constant;
import com.quavivex.loader.beans.DroneUnlockBean;
import com.quavivex.loader.beans.DroneUpgradeBean;
import com.quavivex.managers.DDNAManager;
import com.quavivex.utils.CommonItemUtils;
import com.quavivex.utils.Pair;

public class DroneUpgradePresenter implements DroneUpgradeContracts.Presenter {

    private final DroneUpgradeContracts.View view;
    private final SettingData settingData;
    private final DDNAManager ddnaManager;
    /**
     * Unlock beans are keyed by drone id and upgrade beans by their own id; both tables are read
     * from Assets.instance once, in the constructor.
     */
    private final IntMap<DroneUnlockBean> unlockBeans;
    private final IntMap<DroneUpgradeBean> upgradeBeans;
    private final DroneUpgradeContracts.BaseInfo baseInfo;
    private final DroneUpgradeContracts.PanelState panelState;
    private final DroneUpgradeContracts.BottomPaneState[] bottomPaneStates;
    /**
     * Reused set of item ids for the top resource display; it is cleared and refilled on each
     * panel update.
     */
    private final IntSet neededProps;
    /**
     * Current drone, numbered from 1 to Constant.DRONE_NUM; it stays 0 until start or a navigation
     * call sets it.
     */
    private int currentDroneId;

    public DroneUpgradePresenter(DroneUpgradeView view, SettingData settingData, DDNAManager ddnaManager) {
        this.view = view;
        this.settingData = settingData;
        this.ddnaManager = ddnaManager;
        baseInfo = new DroneUpgradeContracts.BaseInfo();
        panelState = new DroneUpgradeContracts.PanelState();
        panelState.unlockPanelState = new DroneUpgradeContracts.UnlockPanelState();
        panelState.upgradePanelState = new DroneUpgradeContracts.UpgradePanelState();
        panelState.upgradePanelState.buttonState = new DroneUpgradeContracts.ButtonState();
        panelState.unlockPanelState.buttonState = new DroneUpgradeContracts.ButtonState();
        // One pane per drone; index i shows drone i + 1.
        bottomPaneStates = new DroneUpgradeContracts.BottomPaneState[Constant.DRONE_NUM];
        for (int i = 0; i < bottomPaneStates.length; i++) {
            bottomPaneStates[i] = new DroneUpgradeContracts.BottomPaneState();
        }
        // The asset bean tables must already be loaded when this presenter is built.
        unlockBeans = createUnlockBeans();
        upgradeBeans = createUpgradeBeans();
        neededProps = new IntSet();
    }

    private IntMap<DroneUpgradeBean> createUpgradeBeans() {
        IntMap<DroneUpgradeBean> droneUpgradeBeanIntMap = new IntMap<>();
        for (DroneUpgradeBean upgradeBean : Assets.instance.droneUpgradeBeans.values()) {
            // getDroneUpgradeBean looks this id up as droneId * 100 + level.
            droneUpgradeBeanIntMap.put(upgradeBean.getId(), upgradeBean);
        }
        return droneUpgradeBeanIntMap;
    }

    void setupDependency() {
        view.setPresenter(this);
    }

    @Override
    public void start(int droneId) {
        changeCurrentDrone(droneId);
    }

    /**
     * The refresh order is base info, then panel, bottom pane and arrows; onScreenUpdated repeats
     * the same sequence without changing the drone.
     */
    private void changeCurrentDrone(int droneId) {
        currentDroneId = droneId;
        updateBaseInfo();
        updatePanelState();
        updateBottomPaneState();
        updateArrowState();
    }

    @Override
    public void onScreenUpdated() {
        updateBaseInfo();
        updatePanelState();
        updateBottomPaneState();
        updateArrowState();
    }

    @Override
    public void onArrowClicked(boolean isLeftArrow) {
        // Moves stay within 1..DRONE_NUM, so a click at either end does nothing, matching the
        // arrows that updateArrowState hides.
        if (isLeftArrow && currentDroneId > 1) {
            changeCurrentDrone(currentDroneId - 1);
        }
        if (!isLeftArrow && currentDroneId < Constant.DRONE_NUM) {
            changeCurrentDrone(currentDroneId + 1);
        }
    }

    @Override
    public void onBottomPaneItemClicked(int index) {
        // Pane indices start at 0, so index 0 selects drone 1.
        changeCurrentDrone(index + 1);
    }

    /**
     * Runs from the confirm dialog and checks ownership again before paying.
     */
    private void unlockDrone() {
        if (settingData.checkDroneOwned(currentDroneId)) {
            return;
        }
        DroneUnlockBean bean = unlockBeans.get(currentDroneId);
        Pair<int[], int[]> neededResources = getUnlockNeededResources(bean.getItem_id1(), bean.getSpend1());
        // subProps reports whether the deduction happened. Only then is the purchase reported, the
        // drone granted, and the view refreshed and animated.
        if (settingData.subProps(neededResources.a, neededResources.b)) {
            ddnaManager.onPurchaseDrone(neededResources.a, neededResources.b, currentDroneId);
            settingData.obtainDrone(currentDroneId);
            view.updateScreen();
            view.showUnlockAnimation(currentDroneId);
        }
    }

    // 20 is the id of the common item
    private Pair<int[], int[]> getUnlockNeededResources(int[] itemIds, int[] itemCounts) {
        // Turns a bean's item and spend arrays into the ids and counts actually taken, letting the
        // common prop cover part; upgrades reuse this with the same prop.
        return CommonItemUtils.getConsumedItem(itemIds, itemCounts, Constant.DRONE_COMMON_UNLOCK_PROP_ID, settingData);
    }

    @Override
    public void onUnlockButtonClicked() {
        if (settingData.checkDroneOwned(currentDroneId)) {
            return;
        }
        DroneUnlockBean bean = unlockBeans.get(currentDroneId);
        Pair<int[], int[]> neededResources = getUnlockNeededResources(bean.getItem_id1(), bean.getSpend1());
        // With enough resources this only opens a confirmation and the deduction happens later;
        // otherwise the view offers the items that are short.
        if (settingData.checkProps(neededResources.a, neededResources.b)) {
            view.showConfirmDialog(() -> unlockDrone());
        } else {
            Pair<int[], int[]> neededItems = CommonItemUtils.getNotEnoughHintItems(bean.getItem_id1(), bean.getSpend1(),
                    Constant.DRONE_COMMON_UNLOCK_PROP_ID, settingData);
            view.showBuyItemsDialog(neededItems.a, neededItems.b);
        }
    }

    @Override
    public void onUpgradeButtonClicked(int index) {
        int currentLevel = settingData.getDroneLevel(currentDroneId);
        // Costs come from the bean for the next level; when there is no such bean the drone cannot
        // go higher, so the click is ignored.
        DroneUpgradeBean nextDroneBean = getDroneUpgradeBean(currentDroneId, currentLevel + 1);
        if (nextDroneBean == null) {
            return;
        }
        Pair<int[], int[]> neededResources = getUnlockNeededResources(nextDroneBean.getItem_id1(), nextDroneBean.getSpend1());
        // Unlike unlocking, there is no confirm dialog: the cost is deducted at once when it is
        // affordable.
        if (settingData.subProps(neededResources.a, neededResources.b)) {
            ddnaManager.onUpgradeDrone(neededResources.a, neededResources.b,
                    currentDroneId, nextDroneBean.getLevel());
            GalaxyAttackGame.launcherListener.getUserEventTracker().logUserAction("UpgradeDroneLevel", Integer.toString(currentDroneId));
            // The level rises only after the deduction succeeded.
            settingData.upgradeDroneLevel(currentDroneId);
            view.updateScreen();
            view.showUpgradeAnimation();
        } else {
            Pair<int[], int[]> notEnoughHintItems = CommonItemUtils.getNotEnoughHintItems(
                    nextDroneBean.getItem_id1(), nextDroneBean.getSpend1(), Constant.DRONE_COMMON_UNLOCK_PROP_ID, settingData);
            view.showBuyItemsDialog(notEnoughHintItems.a, notEnoughHintItems.b);
        }
    }

    @Override
    public void onTryClicked() {
        // Builds a battle setup for trying the current drone, whether owned or not, and leaves for
        // the game screen.
        GameInfo.BattlePrepareInfo battlePrepareInfo = new GameInfo.BattlePrepareInfo(0);
        battlePrepareInfo.initTryDrone(currentDroneId);
        view.gotoGameScreen(battlePrepareInfo);
    }

    @Override
    public int getCurrentDroneId() {
        return currentDroneId;
    }

    private void updateArrowState() {
        // The left arrow is hidden on drone 1 and the right arrow on drone DRONE_NUM.
        boolean visibleLeft = currentDroneId > 1;
        boolean visibleRight = currentDroneId < Constant.DRONE_NUM;
        view.setArrowState(visibleLeft, visibleRight);
    }

    private void updateBottomPaneState() {
        for (int i = 0; i < bottomPaneStates.length; i++) {
            DroneUpgradeContracts.BottomPaneState paneState = bottomPaneStates[i];
            paneState.droneId = i + 1;
            paneState.selected = (paneState.droneId == currentDroneId);
            // Unowned drones are darkened, and the red dot follows SettingData.droneUpgradable.
            paneState.darken = !settingData.checkDroneOwned(paneState.droneId);
            paneState.showRedDot = settingData.droneUpgradable(paneState.droneId);
        }
        view.setBottomPaneState(bottomPaneStates);
    }

    /**
     * Expects at least two entries. Index 0 is the specific item counted against totalItemNeeded,
     * and index 1 is the item the button charges. The button glows only when the button item is
     * affordable and specific plus common items reach the total. For example, needing 10 while
     * owning 6 specific and 5 common gives 11, so it glows.
     */
    private void setBasePanelInfo(DroneUpgradeContracts.BasePanelState panelState, int[] itemIds, int[] itemCounts) {
        panelState.buttonState.itemIds = new int[]{itemIds[1]};
        panelState.buttonState.itemCounts = new int[]{itemCounts[1]};
        panelState.commonItemId = Constant.DRONE_COMMON_UNLOCK_PROP_ID;
        panelState.commonItemCount = settingData.getProp(Constant.DRONE_COMMON_UNLOCK_PROP_ID);
        panelState.specificItemId = itemIds[0];
        panelState.specificItemCount = settingData.getProp(itemIds[0]);
        panelState.totalItemNeeded = itemCounts[0];
        panelState.buttonState.showLightEffect = settingData.checkProp(itemIds[1], itemCounts[1])
                && (panelState.specificItemCount + panelState.commonItemCount >= panelState.totalItemNeeded);
    }

    private void updateBaseInfo() {
        DroneUnlockBean bean = unlockBeans.get(currentDroneId);
        baseInfo.droneId = currentDroneId;
        baseInfo.name = bean.getName();
        baseInfo.owned = settingData.checkDroneOwned(currentDroneId);
        baseInfo.cp = baseInfo.owned ? settingData.getDroneCp(currentDroneId) : -1;
        view.setBaseInfo(baseInfo);
    }

    private void updatePanelState() {
        boolean isUnlocked = settingData.checkDroneOwned(currentDroneId);
        DroneUnlockBean bean = unlockBeans.get(currentDroneId);
        // Only the sub-state matching the ownership is refreshed; the other keeps its last values.
        panelState.isUnlock = !isUnlocked;
        if (isUnlocked) {
            updateUpgradePanelState(bean);
        } else {
            updateUnlockPanelState(bean);
        }
        view.setPanelState(panelState);
        // The top resources show the button's cost items; at max level the upgrade button has
        // none, so the set ends up empty.
        neededProps.clear();
        if (panelState.isUnlock) {
            neededProps.addAll(panelState.unlockPanelState.buttonState.itemIds);
        } else {
            neededProps.addAll(panelState.upgradePanelState.buttonState.itemIds);
        }
        view.setTopResourcesDisplay(neededProps);
    }

    private void updateUnlockPanelState(DroneUnlockBean bean) {
        setBasePanelInfo(panelState.unlockPanelState, bean.getItem_id1(), bean.getSpend1());
    }

    private void updateUpgradePanelState(DroneUnlockBean bean) {
        int maxLevel = bean.getUpgradeMax();
        int currentLevel = settingData.getDroneLevel(currentDroneId);
        // Both power values come from the show field of the level beans, so beans for the max and
        // the current level must exist.
        int maxPower = getDroneUpgradeBean(currentDroneId, maxLevel).getShow();
        int currentPower = getDroneUpgradeBean(currentDroneId, currentLevel).getShow();
        DroneUpgradeContracts.UpgradePanelState upgradePanelState = panelState.upgradePanelState;
        upgradePanelState.currentPower = currentPower;
        upgradePanelState.maxPower = maxPower;
        // At or past max level the button costs nothing and never glows, while the other panel
        // fields keep their previous values.
        if (currentLevel >= maxLevel) {
            upgradePanelState.buttonState.itemIds = new int[0];
            upgradePanelState.buttonState.itemCounts = new int[0];
            upgradePanelState.buttonState.showLightEffect = false;
        } else {
            int droneId = bean.getDrone_id();
            DroneUpgradeBean nextDroneBean = getDroneUpgradeBean(droneId, currentLevel + 1);
            setBasePanelInfo(upgradePanelState, nextDroneBean.getItem_id1(), nextDroneBean.getSpend1());

        }
    }

    private DroneUpgradeBean getDroneUpgradeBean(int droneId, int level) {
        // Example: drone 3 at level 5 maps to key 305; keys stay distinct only while levels are
        // below 100.
        return upgradeBeans.get(droneId * 100 + level);
    }

    private IntMap<DroneUnlockBean> createUnlockBeans() {
        IntMap<DroneUnlockBean> droneUnlockBeanIntMap = new IntMap<>();
        // A later bean with the same drone id replaces an earlier one.
        for (DroneUnlockBean unlockBean : Assets.instance.droneUnlockBeans.values()) {
            droneUnlockBeanIntMap.put(unlockBean.getDrone_id(), unlockBean);
        }
        return droneUnlockBeanIntMap;
    }
}
