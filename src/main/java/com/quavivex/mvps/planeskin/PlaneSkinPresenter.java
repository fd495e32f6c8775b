/*
 * Drives the plane-skin screen for one plane. start records the plane, counts its skins from the
 * skin table, sizes the bottom pane and selects the saved current skin. Each selection change
 * recomputes base info, arrows, bottom pane, panel and skin-piece state from settingData and the
 * skin and upgrade tables, then pushes them to the view. Unlock, upgrade and use actions change
 * settingData and then call view.updateScreen; onScreenUpdated recomputes the same state. start
 * must run before any other presenter call, because bottomPaneState is created there.
 */
package com.quavivex.mvps.planeskin;

import com.badlogic.gdx.utils.IntMap;
import com.quavivex.GameInfo;
import com.quavivex.assets.Assets;
import com.quavivex.assets.SettingData;
import com.quavivex.loader.beans.SkinBean;
import com.quavivex.loader.beans.SkinUpgradeBean;
import com.quavivex.managers.ABTestManager;
import com.quavivex.managers.DDNAManager;
import com.quavivex.managers.TryPlaneManager;

public class PlaneSkinPresenter implements PlaneSkinContracts.Presenter {

    private final PlaneSkinContracts.View view;
    private final SettingData settingData;
    private final DDNAManager ddnaManager;
    private final ABTestManager abTestManager;
    private final TryPlaneManager tryPlaneManager;

    /**
     * The same baseInfo and panelState objects are refilled and handed to the view on every
     * update; they are not recreated.
     */
    private final PlaneSkinContracts.BaseInfo baseInfo;
    private final PlaneSkinContracts.PanelState panelState;

    /**
     * Both tables are keyed by the composed ids from getSkinBeanId and getSkinUpgradeBeanId. They
     * are copied from the asset beans at construction, so assets must be loaded before the
     * presenter is built.
     */
    private final IntMap<SkinBean> skinBeans;
    private final IntMap<SkinUpgradeBean> skinUpgradeBeans;

    /**
     * Number of consecutively numbered skins for the current plane, fixed by start. Skin ids run
     * from 1 to skinCount.
     */
    private int skinCount;

    private int planeId;
    private int skinId;
    private String planeName;
    private PlaneSkinContracts.BottomPaneState[] bottomPaneState;

    PlaneSkinPresenter(final PlaneSkinContracts.View view,
                       SettingData settingData, DDNAManager ddnaManager,
                       ABTestManager abTestManager, TryPlaneManager tryPlaneManager) {
        this.view = view;
        this.settingData = settingData;
        this.ddnaManager = ddnaManager;
        baseInfo = new PlaneSkinContracts.BaseInfo();
        panelState = createPanelState();

        skinBeans = createSkinBeans();
        skinUpgradeBeans = createSkinUpgradeBeans();

        this.abTestManager = abTestManager;

        this.tryPlaneManager = tryPlaneManager;
    }

    private IntMap<SkinUpgradeBean> createSkinUpgradeBeans() {
        IntMap<SkinUpgradeBean> skinUpgradeBeans = new IntMap<SkinUpgradeBean>();
        for (SkinUpgradeBean skinUpgradeBean : Assets.instance.skinUpgradeBeans.values()) {
            skinUpgradeBeans.put(skinUpgradeBean.getId(), skinUpgradeBean);
        }
        return skinUpgradeBeans;
    }

    private IntMap<SkinBean> createSkinBeans() {
        IntMap<SkinBean> skinBeans = new IntMap<SkinBean>();
        for (SkinBean skinBean : Assets.instance.skinBeans.values()) {
            skinBeans.put(skinBean.getId(), skinBean);
        }
        return skinBeans;
    }

    void setupDependency(){
        view.setPresenter(this);
    }

    private PlaneSkinContracts.PanelState createPanelState() {
        PlaneSkinContracts.PanelState panelState = new PlaneSkinContracts.PanelState();
        panelState.unlockPanelState = new PlaneSkinContracts.UnlockPanelState();
        panelState.upgradePanelState = new PlaneSkinContracts.UpgradePanelState();
        return panelState;
    }

    /**
     * Probes skin ids 1, 2, 3 and so on until a lookup misses. For a plane with beans for skins 1
     * to 3, the loop stops at i = 4 and returns 3; a plane with no skin 1 gives 0. A gap ends the
     * count, so skins after a missing id are not counted.
     */
    private int calculateSkinCount(int planeId) {
        int i = 1;
        while (skinBeans.get(getSkinBeanId(planeId, i)) != null) {
            i++;
        }
        return i-1;
    }

    @Override
    public void start(int planeId) {
        this.planeId = planeId;
        // The plane must exist in the unlock table, because getName is called on the lookup
        // result.
        planeName = Assets.instance.spaceshipUnlockBeans.get(this.planeId).getName();
        skinCount = calculateSkinCount(planeId);
        view.setBottomPaneCount(skinCount);

        bottomPaneState = new PlaneSkinContracts.BottomPaneState[skinCount];
        for (int i = 0; i < bottomPaneState.length; i++){
            bottomPaneState[i] = new PlaneSkinContracts.BottomPaneState();
        }

        // Selecting the saved skin fills every piece of view state. It also runs the use-skin
        // path, which returns early here because that skin is already current or not owned.
        setCurrentSkinId(settingData.getCurPlaneSkin(this.planeId));
    }

    private void updatePanelState() {
        // "unlock" holds whether the skin is owned. isUnlock is its inverse, so true means the
        // unlock panel shows.
        boolean unlock = settingData.checkPlaneSkinOwner(planeId, skinId);

        panelState.isUnlock = !unlock;

        SkinBean skinBean = skinBeans.get(getSkinBeanId(planeId, skinId));
        // An item id of Integer.MAX_VALUE marks a skin with no upgrade path. Such skins show a
        // fixed "100%" power and no upgrade entries are read.
        boolean noUpgrade = skinBean.getItem_id() == Integer.MAX_VALUE;

        if (unlock) {
            PlaneSkinContracts.UpgradePanelState upgradePanelState = panelState.upgradePanelState;

            int level = settingData.getPlaneSkinLevel(planeId, skinId);
            upgradePanelState.level = level;
            upgradePanelState.inUse = settingData.getCurPlaneSkin(planeId) == skinId;
            upgradePanelState.noUpgrade = noUpgrade;

            upgradePanelState.cp = settingData.getPlaneCp(planeId, skinId);
            if (noUpgrade) {
                upgradePanelState.max = false;
                upgradePanelState.powerString = "100%";
            } else {
                // Reads the entries for the current level and for level + 1; a missing next entry
                // means the skin is at max level. For example, plane 3, skin 2 at level 1 reads
                // ids 103201 and 103202.
                SkinUpgradeBean currentSkinUpgradeBean = skinUpgradeBeans.get(getSkinUpgradeBeanId(planeId, skinId, level));
                SkinUpgradeBean nextSkinUpgradeBean = skinUpgradeBeans.get(getSkinUpgradeBeanId(planeId, skinId, level + 1));

                upgradePanelState.max = nextSkinUpgradeBean == null;
                upgradePanelState.powerString = currentSkinUpgradeBean.getShow();

                if(nextSkinUpgradeBean != null) {
                    // Index 0 of the item and spend arrays is the skin-piece cost, and index 1 is
                    // the second item's cost.
                    upgradePanelState.skinPieceItemId = nextSkinUpgradeBean.getItemId()[0];
                    upgradePanelState.skinPiecesWeHave = settingData.getProp(upgradePanelState.skinPieceItemId);
                    upgradePanelState.skinPiecesNeeded = nextSkinUpgradeBean.getSpend()[0];

                    upgradePanelState.itemId = nextSkinUpgradeBean.getItemId()[1];
                    upgradePanelState.itemCount = nextSkinUpgradeBean.getSpend()[1];

                    upgradePanelState.lightEffect = settingData.checkProps(nextSkinUpgradeBean.getItemId(), nextSkinUpgradeBean.getSpend());
                }else{
                    // At max level, only the piece item id and the owned piece count are
                    // refreshed.
                    upgradePanelState.skinPieceItemId = currentSkinUpgradeBean.getItemId()[0];
                    upgradePanelState.skinPiecesWeHave = settingData.getProp(upgradePanelState.skinPieceItemId);
                }
            }
        } else {
            PlaneSkinContracts.UnlockPanelState unlockPanelState = panelState.unlockPanelState;
            // A locked skin with no upgrade path gets fixed cost values and no light effect, and
            // itemWeHave is not refreshed.
            if (noUpgrade) {
                unlockPanelState.powerString = "100%";
                unlockPanelState.itemId = 1;
                unlockPanelState.itemNeeded = 10000;
                unlockPanelState.showLightEffect = false;
            } else {
                // The level 0 upgrade entry supplies the power text shown before unlocking, while
                // the unlock cost itself comes from the skin bean.
                SkinUpgradeBean skinUpgradeBean = skinUpgradeBeans.get(getSkinUpgradeBeanId(planeId, skinId, 0));

                unlockPanelState.powerString = skinUpgradeBean.getShow();

                unlockPanelState.itemId = skinBean.getItem_id();
                unlockPanelState.itemNeeded = skinBean.getSpend();

                unlockPanelState.itemWeHave = settingData.getProp(unlockPanelState.itemId);
                unlockPanelState.showLightEffect = settingData.checkProp(unlockPanelState.itemId, unlockPanelState.itemNeeded);
            }
        }

        view.setPanelState(panelState);
    }

    private void updateBottomPaneState(){
        for (int i = 0; i < bottomPaneState.length; i++){
            PlaneSkinContracts.BottomPaneState btPair = bottomPaneState[i];
            // Pane index i shows skin i + 1, which matches the 1-based skin ids and the position +
            // 1 in onBottomPaneClicked.
            btPair.skinId = i+1;
            btPair.selected = btPair.skinId == skinId;
            btPair.inUse = settingData.getCurPlaneSkin(planeId) == btPair.skinId;

            btPair.planeId = planeId;

            boolean owner = settingData.checkPlaneSkinOwner(planeId, btPair.skinId);
            btPair.darken = !owner;
            btPair.level = settingData.getPlaneSkinLevel(planeId, btPair.skinId);

            SkinBean skinBean = skinBeans.get(getSkinBeanId(btPair.planeId, btPair.skinId));
            btPair.showStars = owner && skinBean.getItem_id() != Integer.MAX_VALUE;
        }

        view.setBottomPaneState(bottomPaneState);
    }

    private void updateSkinPiecesGroup() {
        SkinBean skinBean = skinBeans.get(getSkinBeanId(planeId, skinId));
        int itemId = skinBean.getItem_id();
        if(itemId == Integer.MAX_VALUE){
            // Skins with no upgrade item report canBuy false, with fixed item and count values.
            view.setSkinPiecesInfo(false, 1, 10);
        } else {
            view.setSkinPiecesInfo(true, itemId, settingData.getProp(itemId));
        }
    }

    private void updateArrowState() {
        // The left arrow is enabled above skin 1 and the right arrow below skinCount. With
        // skinCount 4 and skin 4 selected, only the left arrow is enabled.
        view.setArrowState(skinId > 1, skinId < skinCount);
    }

    private void updateBaseInfo() {
        baseInfo.planeId = planeId;
        baseInfo.skinId = skinId;
        baseInfo.owned = settingData.checkPlaneSkinOwner(planeId, skinId);

        SkinBean skinBean = skinBeans.get(getSkinBeanId(planeId, skinId));
        baseInfo.skinName = skinBean.getName();
        baseInfo.name = planeName;

        view.setBaseInfo(baseInfo);
    }

    private int getSkinUpgradeBeanId(int planeId, int skinId, int level) {
        int skinbeanId = getSkinBeanId(planeId, skinId);
        // Example: plane 3, skin 2 gives skin bean id 1032, and level 1 gives 103201.
        return skinbeanId * 100 + level;
    }

    @Override
    public void onUnlockClicked() {
        // An already owned skin does nothing. Otherwise the confirm dialog appears only when
        // checkProp reports enough of the unlock item; if not, the buy dialog shows the full cost.
        if(settingData.checkPlaneSkinOwner(planeId, skinId)){
            return;
        }

        SkinBean skinBean = skinBeans.get(getSkinBeanId(planeId, skinId));
        if (settingData.checkProp(skinBean.getItem_id(), skinBean.getSpend())){
            view.showConfirmDialog(()-> onUnlockConfirmed());
        }else {
            view.showBuyItemsDialog(skinBean.getItem_id(), skinBean.getSpend());
        }
    }

    /**
     * Runs later from the confirm dialog, so ownership is checked again. The cost is charged
     * through subProp, and nothing changes if it returns false. On success, analytics events are
     * sent, the skin is granted and made current, and the screen refreshes before the unlock
     * animation.
     */
    private void onUnlockConfirmed() {
        if(settingData.checkPlaneSkinOwner(planeId, skinId)){
            return;
        }

        SkinBean skinBean = skinBeans.get(getSkinBeanId(planeId, skinId));

        if (settingData.subProp(skinBean.getItem_id(), skinBean.getSpend())){

            ddnaManager.onPurchasePlaneSkin(skinBean.getItem_id(), skinBean.getSpend(), planeId, skinId);
            ddnaManager.onUserUnlockSkin(planeId, skinId);

            settingData.obtainPlaneSkin(planeId, skinId);
            settingData.setCurPlaneSkin(planeId, skinId);

            view.updateScreen();
            view.showUnlockAnimation(skinId);
        }
    }

    @Override
    public void onUpgradeClicked() {
        // The cost comes from the next level's entry; at max level the lookup is null and the
        // click is ignored. For example, level 2 on plane 3, skin 2 reads entry 103203.
        int planeSkinLevel = settingData.getPlaneSkinLevel(planeId, skinId);
        SkinUpgradeBean skinUpgradeBean = skinUpgradeBeans.get(getSkinUpgradeBeanId(planeId, skinId, planeSkinLevel + 1));
        if (skinUpgradeBean == null){
            return;
        }
        // The level rises only if subProps returns true. Otherwise the buy dialog lists the same
        // items and amounts.
        if (settingData.subProps(skinUpgradeBean.getItemId(), skinUpgradeBean.getSpend())){
            ddnaManager.onUpgradePlaneSkin(skinUpgradeBean.getItemId(), skinUpgradeBean.getSpend());
            ddnaManager.onUserUpgradeSkin(planeId, skinId);

            settingData.setPlaneSkinLevel(planeId, skinId, planeSkinLevel + 1);
            view.updateScreen();
            view.showUpgradeAnimation();
        } else {
            view.showBuyItemsDialog(skinUpgradeBean.getItemId(), skinUpgradeBean.getSpend());
        }
    }

    @Override
    public void onBottomPaneClicked(int position) {
        // position is 0-based, while skin ids start at 1.
        setCurrentSkinId(position+1);
    }

    @Override
    public void onArrowClicked(boolean left) {
        // Each branch checks bounds, so the selection stays within 1..skinCount. Only one branch
        // can run, because the two branches test opposite values of left.
        if (skinId > 1 && left) {
            setCurrentSkinId(skinId-1);
        }
        if (skinId < skinCount && !left) {
            setCurrentSkinId(skinId+1);
        }
    }

    @Override
    public void onTryClicked() {
        // Under the new try logic, the dialog shows only when no try time is left for this plane.
        // Otherwise a battle starts directly, with this plane and the selected skin as the try
        // skin.
        if(abTestManager.shouldUseNewTryLogic()){
            long leftTime = tryPlaneManager.getPlaneTryLeftTime(planeId);
            if(leftTime <= 0) {
                view.showTryDialog(planeId, skinId, 2);
            }
        }else{
            GameInfo.BattlePrepareInfo info = new GameInfo.BattlePrepareInfo(0);
            info.beginPlaneId = planeId;
            info.trySkinId = skinId;
            view.gotoGameScreen(info);
        }
    }

    @Override
    public void onUseCurrentPlaneClicked() {
        if (!settingData.checkPlaneSkinOwner(planeId, skinId)){
            return;
        }
        if(settingData.getCurPlaneSkin(planeId) == skinId){
            return;
        }
        settingData.setCurPlaneSkin(planeId, skinId);
        view.updateScreen();
        view.showCurrentSkinChangedAnimation();
    }

    @Override
    public void onScreenUpdated() {
        updateBaseInfo();
        updateArrowState();
        updateBottomPaneState();
        updatePanelState();
        updateSkinPiecesGroup();
    }

    @Override
    public void onPlaneClicked() {
        view.backToPlaneView();
    }

    @Override
    public void act() {
        if(!abTestManager.shouldUseNewTryLogic()){
            view.setTryState(true, false, 0);
            return;
        }
        // Owned skins hide the try button. Otherwise the button shows when leftTime <= 0 and the
        // countdown shows when time is left: leftTime 0 shows the button, and leftTime 5000 shows
        // the countdown with 5000. owned comes from the last update and is not re-read here.
        if(baseInfo.owned){
            view.setTryState(false, false, 0);
        }else{
            long leftTime = tryPlaneManager.getPlaneTryLeftTime(planeId);
            view.setTryState(leftTime<=0, leftTime>0, leftTime);
        }
    }

    @Override
    public void selectSkinId(int pos) {
        // Unlike onBottomPaneClicked, pos is used directly as the 1-based skin id.
        setCurrentSkinId(pos);
    }

    private void setCurrentSkinId(int skinId){
        // Every update step reads this field, so it must be set first. Those steps look up the
        // skin bean for this id and call methods on the result.
        this.skinId = skinId;

        updateBaseInfo();
        updateArrowState();
        updateBottomPaneState();
        updatePanelState();
        updateSkinPiecesGroup();

        // Selecting an owned skin also makes it the plane's current skin, which saves it and
        // triggers updateScreen and the change animation. Locked skins and the skin already in use
        // are left as they are.
        onUseCurrentPlaneClicked();
    }

    private int getSkinBeanId(int planeId, int skinId) {
        // Builds the skin table key as planeId * 10 + 1000 + skinId; plane 3, skin 2 gives 1032.
        return planeId * 10 + 1000 + skinId;
    }
}
