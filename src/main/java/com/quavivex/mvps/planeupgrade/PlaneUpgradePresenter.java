/*
 * Drives the plane upgrade screen by turning configured unlock and upgrade beans plus the player's
 * saved progress in settingData into state objects that the view renders. changeCurrentPlane and
 * onScreenUpdated rebuild, in order, the base info, the unlock-or-upgrade panel, the bottom plane
 * strip and the arrows. The state objects are allocated once in the constructor and mutated in
 * place, so every refresh hands the view the same instances. Button callbacks check stage gating,
 * spend props through settingData, report to analytics, then call view.updateScreen. start sets
 * the first plane; until then currentPlaneId is 0.
 */
package com.quavivex.mvps.planeupgrade;

import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.IntSet;
import com.quavivex.GameInfo;
import com.quavivex.UserEventTracker;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.assets.SettingData;
import com.quavivex.constants.Constant;
import com.quavivex.loader.beans.SpaceshipUnlockBean;
import com.quavivex.loader.beans.SpaceshipUpgradeBean;
import com.quavivex.managers.ABTestManager;
import com.quavivex.managers.DDNAManager;
import com.quavivex.managers.PlaneUpgradeManager;
import com.quavivex.managers.TryPlaneManager;
import com.quavivex.utils.CommonItemUtils;
import com.quavivex.utils.Pair;
import com.quavivex.widgets.upgrade.StateButtonsGroup;

public class PlaneUpgradePresenter implements PlaneUpgradeContracts.Presenter {
    private final PlaneUpgradeContracts.View view;
    private final SettingData settingData;
    private final DDNAManager ddnaManager;
    private final UserEventTracker userEventTracker;
    private final PlaneUpgradeManager planeUpgradeManager;
    private final TryPlaneManager tryPlaneManager;
    private final PlaneUpgradeContracts.BaseInfo baseInfo;
    private final PlaneUpgradeContracts.PanelState panelState;
    /**
     * One reusable entry per plane, indexed by plane id minus one, so index 0 holds plane 1.
     */
    private final PlaneUpgradeContracts.BottomPaneState[] bottomPaneStates;
    private final IntMap<SpaceshipUnlockBean> unlockBeans;
    private final IntMap<SpaceshipUpgradeBean> upgradeBeans;
    /**
     * Prop ids shown in the top resource bar; cleared and refilled on each panel refresh.
     */
    private final IntSet neededProps;
    /**
     * Plane id to the prop id of that plane's pieces, read from the unlock beans.
     */
    private final IntIntMap piecesPropIds;
    /**
     * Lazy cache of stage display names keyed by stage id, filled by getStageName.
     */
    private final IntMap<String> stageNames;
    /**
     * Display value of the highest level-limit and power steps per plane, precomputed so the panel
     * can show current against maximum.
     */
    private IntIntMap levelLimitMax;
    private IntIntMap powerMax;
    /**
     * Plane ids are 1-based and run up to Constant.PLANE_NUM.
     */
    private int currentPlaneId;
    private ABTestManager abTestManager;

    PlaneUpgradePresenter(PlaneUpgradeContracts.View view, SettingData settingData, DDNAManager ddnaManager, UserEventTracker userEventTracker, PlaneUpgradeManager planeUpgradeManager, TryPlaneManager tryPlaneManager, ABTestManager abTestManager) {
        this.view = view;
        stageNames = new IntMap<>();
        this.settingData = settingData;
        this.unlockBeans = createUnlockBeans();
        this.upgradeBeans = createUpgradeBeans();
        this.ddnaManager = ddnaManager;
        this.tryPlaneManager = tryPlaneManager;
        this.abTestManager = abTestManager;
        this.neededProps = new IntSet();
        this.piecesPropIds = createPiecesPropIds();
        // Must run after unlockBeans and upgradeBeans are built, because it reads both; none of
        // the create methods use the fields assigned after it.
        createLevelLimitMax();
        this.baseInfo = new PlaneUpgradeContracts.BaseInfo();
        this.panelState = createPanelState();
        this.bottomPaneStates = createBottomPaneStates();
        this.userEventTracker = userEventTracker;
        this.planeUpgradeManager = planeUpgradeManager;
    }

    private IntIntMap createPiecesPropIds() {
        IntIntMap propIds = new IntIntMap();
        for (SpaceshipUnlockBean bean : Assets.instance.spaceshipUnlockBeans.values()) {
            propIds.put(bean.getSpaceship_id(), bean.getPiecesPropId());
        }
        return propIds;
    }

    private void createLevelLimitMax() {
        levelLimitMax = new IntIntMap();
        powerMax = new IntIntMap();
        for (int i = 1; i <= Constant.PLANE_NUM; i++) {
            int progress;
            SpaceshipUnlockBean bean = this.unlockBeans.get(i);
            // For plane i, the configured type-1 maximum is turned into an upgrade-bean id and
            // that bean's show value becomes the level-limit cap; the same is done for type 2
            // (power). Each plane from 1 to PLANE_NUM needs an unlock bean and both matching
            // upgrade beans, or a null bean is dereferenced here.
            progress = Configuration.changeToUpgradeId(i, 1, bean.getType1max());
            SpaceshipUpgradeBean nextBean = upgradeBeans.get(progress);
            levelLimitMax.put(i, nextBean.getShow());
            progress = Configuration.changeToUpgradeId(i, 2, bean.getType2max());
            nextBean = upgradeBeans.get(progress);
            powerMax.put(i, nextBean.getShow());
        }
    }

    private IntMap<SpaceshipUpgradeBean> createUpgradeBeans() {
        // Keyed by bean id so Configuration.changeToUpgradeId results can be looked up directly; a
        // repeated id keeps the last bean.
        IntMap<SpaceshipUpgradeBean> http = new IntMap<>();
        for (SpaceshipUpgradeBean bean : Assets.instance.spaceshipUpgradeBeans.values()) {
            http.put(bean.getId(), bean);
        }
        return http;
    }

    private PlaneUpgradeContracts.BottomPaneState[] createBottomPaneStates() {
        int length = Constant.PLANE_NUM;
        PlaneUpgradeContracts.BottomPaneState[] states = new PlaneUpgradeContracts.BottomPaneState[length];
        for (int i = 0; i < length; i++) {
            states[i] = new PlaneUpgradeContracts.BottomPaneState();
        }
        return states;
    }

    private PlaneUpgradeContracts.PanelState createPanelState() {
        PlaneUpgradeContracts.PanelState state = new PlaneUpgradeContracts.PanelState();
        state.unlockPanelState = new PlaneUpgradeContracts.UnlockPanelState();
        state.upgradePanelState = new PlaneUpgradeContracts.UpgradePanelState();
        state.unlockPanelState.itemUnlockBtnState = new StateButtonsGroup.ButtonState();
        state.upgradePanelState.upgradeButtonState = new StateButtonsGroup.ButtonState();
        return state;
    }

    private IntMap<SpaceshipUnlockBean> createUnlockBeans() {
        IntMap<SpaceshipUnlockBean> http = new IntMap<>();
        for (SpaceshipUnlockBean bean : Assets.instance.spaceshipUnlockBeans.values()) {
            http.put(bean.getSpaceship_id(), bean);
        }
        return http;
    }

    void setupDependency() {
        this.view.setPresenter(this);
    }

    @Override
    public void onBottomPlaneClicked(int index) {
        // The strip index is zero-based while plane ids start at 1, so index 0 selects plane 1.
        changeCurrentPlane(index + 1);
    }

    private void changeCurrentPlane(int currentPlaneId) {
        this.currentPlaneId = currentPlaneId;
        updateBaseInfo();
        updatePanelState();
        updateBottomPaneState();
        updateArrowState();
    }

    private void updateArrowState() {
        // With the ends at 1 and PLANE_NUM, plane 1 gets no previous arrow and the last plane gets
        // no next arrow.
        boolean hasPrev = currentPlaneId > 1;
        boolean hasNext = currentPlaneId < Constant.PLANE_NUM;
        view.setCurrentArrowState(hasPrev, hasNext);
    }

    private void updateBottomPaneState() {
        for (int i = 0; i < Constant.PLANE_NUM; i++) {
            PlaneUpgradeContracts.BottomPaneState bps = bottomPaneStates[i];
            // Exactly one pane is marked selected; planes the player does not own are darkened and
            // the red dot follows settingData.planeUpgradable.
            bps.selected = currentPlaneId == i + 1;
            bps.planeId = i + 1;
            bps.skinId = settingData.getCurPlaneSkin(bps.planeId);
            bps.showRedDot = settingData.planeUpgradable(bps.planeId);
            bps.darken = !settingData.checkPlaneOwned(bps.planeId);
        }
        view.setPlanePaneState(bottomPaneStates);
    }

    private void updatePanelState() {
        boolean owned = settingData.checkPlaneOwned(currentPlaneId);
        // isUnlock true means the unlock panel is shown; only the matching sub-state is refreshed,
        // so the other one keeps whatever values it last had.
        panelState.isUnlock = !owned;
        if (owned) updateUpgradePanelState();
        else updateUnlockPanelState();
        view.setPanelState(panelState);
        // Cleared first so ids from the previously shown plane do not stay in the resource bar;
        // the upgrade case also adds the pieces prop, and IntSet ignores it if it is already among
        // the button's item ids.
        neededProps.clear();
        if (panelState.isUnlock) {
            neededProps.addAll(panelState.unlockPanelState.itemUnlockBtnState.itemIds);
        } else {
            neededProps.addAll(panelState.upgradePanelState.upgradeButtonState.itemIds);
            neededProps.add(panelState.upgradePanelState.piecesId);
        }
        view.setTopResourcesDisplay(neededProps);
    }

    private void updateUnlockPanelState() {
        PlaneUpgradeContracts.UnlockPanelState ups = panelState.unlockPanelState;
        SpaceshipUnlockBean bean = unlockBeans.get(currentPlaneId);
        ups.usdPrice = bean.getCash();
        ups.commonItemId = Constant.PLANE_COMMON_UNLOCK_PROP_ID;
        ups.commonItemCount = settingData.getProp(ups.commonItemId);
        // item_id and spend are parallel arrays. Entry 0 is the main item, whose total may be made
        // up with the common unlock prop; an optional entry 1 is a second requirement shown on the
        // button. Example: ids {A,B}, spend {30,5}, 20 of A and 10 common gives 30 >= 30, so the
        // light effect also needs at least 5 of B. With a single entry the button shows entry 0
        // and its cost, and the light effect is just the total check.
        int[] needId = bean.getItem_id();
        int[] cost = bean.getSpend();
        ups.specificItemId = needId[0];
        ups.specificItemCount = settingData.getProp(ups.specificItemId);
        ups.totalItemNeeded = cost[0];
        StateButtonsGroup.ButtonState bs = ups.itemUnlockBtnState;
        bs.requiredStage = getStageName(bean.getStage());
        // The button is enabled only once the unlock stage is passed; the stage name is shown as
        // the requirement.
        bs.enabled = settingData.checkPass(bean.getStage());
        bs.itemIds = new int[]{needId.length > 1 ? needId[1] : needId[0]};
        bs.counts = new int[]{cost.length > 1 ? cost[1] : cost[0]};
        boolean enoughTotal = ups.specificItemCount + ups.commonItemCount >= cost[0];
        bs.lightEffect = needId.length > 1 ? enoughTotal && settingData.checkProp(needId[1], cost[1]) : enoughTotal;
    }

    private void updateUpgradePanelState() {
        PlaneUpgradeContracts.UpgradePanelState ups = panelState.upgradePanelState;
        // level is the plane's level-limit step and progress its bullet or power step; both become
        // upgrade-bean ids with type 1 and type 2 respectively, and the panel shows each bean's
        // show value.
        int level = settingData.getPlaneLevelMax(currentPlaneId);
        int progress = settingData.getPlaneBulletLevel(currentPlaneId);
        ups.levelLimit = upgradeBeans.get(Configuration.changeToUpgradeId(currentPlaneId, 1, level)).getShow();
        // IntIntMap.get returns the given default (14 here, 20 for power) when the plane has no
        // precomputed cap.
        ups.maxLevelLimit = levelLimitMax.get(currentPlaneId, 14);
        ups.power = upgradeBeans.get(Configuration.changeToUpgradeId(currentPlaneId, 2, progress)).getShow();
        ups.maxPower = powerMax.get(currentPlaneId, 20);
        // A null next bean means no further upgrade exists, and updateUpgradeButtonState shows a
        // cost-free button for that case.
        SpaceshipUpgradeBean nextBean = planeUpgradeManager.getNextUpgradeBean(currentPlaneId, level, progress);
        StateButtonsGroup.ButtonState bs = ups.upgradeButtonState;
        // Falls back to prop id 1 when the plane has no unlock bean entry.
        ups.piecesId = piecesPropIds.get(currentPlaneId, 1);
        ups.piecesCount = settingData.getProp(ups.piecesId);
        updateUpgradeButtonState(nextBean, bs, ups.piecesId);
        ups.nextUpgradeLevelLimit = nextBean != null && nextBean.getType() == 1;
        // Pieces are counted as needed only when the next bean's first item is this plane's pieces
        // prop. Example: ids {p, x}, spend {10, 500} with p equal to piecesId gives 10; any other
        // first item gives 0.
        ups.piecesNeeded = nextBean != null && nextBean.getItem_id()[0] == ups.piecesId ? nextBean.getSpend()[0] : 0;
    }

    private void updateUpgradeButtonState(SpaceshipUpgradeBean nextBean, StateButtonsGroup.ButtonState bs, int piecesId) {
        // No next upgrade: the button carries no items or costs and no stage requirement.
        if (nextBean == null) {
            bs.itemIds = new int[0];
            bs.counts = new int[0];
            bs.lightEffect = false;
            bs.enabled = true;
            bs.requiredStage = "";
        } else {
            int[] needId = nextBean.getItem_id(), cost = nextBean.getSpend();
            bs.itemIds = needId;
            bs.counts = cost;
            // Lights up when settingData.checkProps accepts the parallel id and count arrays;
            // enabled depends separately on passing the upgrade's unlock stage.
            bs.lightEffect = settingData.checkProps(needId, cost);
            bs.requiredStage = getStageName(nextBean.getUnlockStage());
            bs.enabled = settingData.checkPass(nextBean.getUnlockStage());
        }
    }

    private void updateBaseInfo() {
        SpaceshipUnlockBean bean = unlockBeans.get(currentPlaneId);
        baseInfo.planeId = currentPlaneId;
        baseInfo.skinId = settingData.getCurPlaneSkin(currentPlaneId);
        baseInfo.owned = settingData.checkPlaneOwned(currentPlaneId);
        baseInfo.name = bean.getName();
        // Combat power is only looked up for owned planes; -1 marks an unowned one.
        baseInfo.cp = baseInfo.owned ? settingData.getPlaneCp(currentPlaneId, baseInfo.skinId) : -1;
        baseInfo.starCount = bean.getGrade();
        view.setBaseInfo(baseInfo);
    }

    @Override
    public void onArrowClicked(boolean isLeft) {
        // Bounds are checked here as well as by the arrow state, so a click at either end does
        // nothing; isLeft makes only one of the two branches possible.
        if (isLeft && currentPlaneId > 1) changeCurrentPlane(currentPlaneId - 1);
        if (!isLeft && currentPlaneId < Constant.PLANE_NUM) changeCurrentPlane(currentPlaneId + 1);
    }

    @Override
    public void onUnlockPanelItemUnlockButtonClicked() {
        SpaceshipUnlockBean bean = unlockBeans.get(currentPlaneId);
        // Stage gating is checked before any cost, so a player who has not passed the stage gets
        // the tip rather than a buy prompt.
        if (!settingData.checkPass(bean.getStage())) {
            showTipDialog(bean.getStage());
            return;
        }
        // The required ids and counts are resolved by CommonItemUtils with the common unlock prop
        // passed in, so the common prop can take part in the cost.
        Pair<int[], int[]> consumed = getUnlockNeededResources(bean);
        int[] ids = consumed.a, counts = consumed.b;
        // Enough items opens a confirmation that calls onUnlockConfirm; otherwise the player is
        // shown the items that are short.
        if (settingData.checkProps(ids, counts))
            view.showConfirmDialog(this::onUnlockConfirm);
        else {
            consumed = CommonItemUtils.getNotEnoughHintItems(bean.getItem_id(), bean.getSpend(), Constant.PLANE_COMMON_UNLOCK_PROP_ID, settingData);
            view.showBuyItemsDialog(consumed.a, consumed.b);
        }
    }

    private Pair<int[], int[]> getUnlockNeededResources(SpaceshipUnlockBean bean) {
        return CommonItemUtils.getConsumedItem(bean.getItem_id(), bean.getSpend(), Constant.PLANE_COMMON_UNLOCK_PROP_ID, settingData);
    }

    private void onUnlockConfirm() {
        SpaceshipUnlockBean bean = unlockBeans.get(currentPlaneId);
        // Stage and cost are checked again when the confirmation fires rather than relying on the
        // earlier click.
        if (!settingData.checkPass(bean.getStage())) return;
        Pair<int[], int[]> consumed = getUnlockNeededResources(bean);
        int[] ids = consumed.a, counts = consumed.b;
        // subProps reports whether the spend succeeded; only then is the plane granted, reported
        // to analytics, made the last used plane and the screen refreshed before the unlock
        // animation.
        if (settingData.subProps(ids, counts)) {
            settingData.obtainPlane(currentPlaneId);
            ddnaManager.onPurchasePlane(ids, counts, currentPlaneId);
            settingData.setLastUsedPlaneId(currentPlaneId);
            view.updateScreen();
            view.showPlaneUnlockedAnimation(currentPlaneId);
        } else {
            consumed = CommonItemUtils.getNotEnoughHintItems(bean.getItem_id(), bean.getSpend(), Constant.PLANE_COMMON_UNLOCK_PROP_ID, settingData);
            view.showBuyItemsDialog(consumed.a, consumed.b);
        }
    }

    @Override
    public void onUnlockPanelPurchaseButtonClicked() {
        SpaceshipUnlockBean bean = unlockBeans.get(currentPlaneId);
        // Starts a real-money purchase for the plane's sku; completion comes back through
        // handleRechargePendingAction.
        view.startPurchaseFlow(bean.getSkuId());
    }

    @Override
    public void onUpgradeLevelLimitButtonClicked() {
        int level = settingData.getPlaneLevelMax(currentPlaneId);
        // Adding one to the current level's upgrade id gives the id of the next type-1 step; no
        // bean there means the cap is reached and the click is ignored.
        int upgradeId = Configuration.changeToUpgradeId(currentPlaneId, 1, level) + 1;
        SpaceshipUpgradeBean bean = Assets.instance.spaceshipUpgradeBeans.get(upgradeId);
        if (bean == null) return;
        if (!settingData.checkPass(bean.getUnlockStage())) showTipDialog(bean.getUnlockStage());
        else if (Configuration.settingData.subProps(bean.getItem_id(), bean.getSpend())) {
            // Analytics gets the new level-limit step and -1 for the power track, which does not
            // change.
            ddnaManager.onUpgradePlane(bean.getItem_id(), bean.getSpend(), currentPlaneId, bean.getLevel(), -1);
            userEventTracker.logUserAction("UpgradePlaneLimit", Integer.toString(currentPlaneId));
            settingData.upgradePlaneLevelMax(currentPlaneId);
            view.updateScreen();
            view.showUpgradeAnimation(1);
        } else view.showBuyItemsDialog(bean.getItem_id(), bean.getSpend());
    }

    @Override
    public void onUpgradePowerButtonClicked() {
        int progress = settingData.getPlaneBulletLevel(currentPlaneId);
        // Same next-step lookup as the level-limit button, on the type-2 (power) track.
        int upgradeId = Configuration.changeToUpgradeId(currentPlaneId, 2, progress) + 1;
        SpaceshipUpgradeBean bean = Assets.instance.spaceshipUpgradeBeans.get(upgradeId);
        if (bean == null) return;
        if (!settingData.checkPass(bean.getUnlockStage())) showTipDialog(bean.getUnlockStage());
        else if (Configuration.settingData.subProps(bean.getItem_id(), bean.getSpend())) {
            // Mirror of the level-limit report: -1 for the level limit, new step for power.
            ddnaManager.onUpgradePlane(bean.getItem_id(), bean.getSpend(), currentPlaneId, -1, bean.getLevel());
            userEventTracker.logUserAction("UpgradePlaneBullet", Integer.toString(currentPlaneId));
            settingData.upgradePlaneBulletLevel(currentPlaneId);
            view.updateScreen();
            view.showUpgradeAnimation(2);
            view.onShipPowerUpgraded();
        } else view.showBuyItemsDialog(bean.getItem_id(), bean.getSpend());
    }

    @Override
    public void onUpgradeButtonClicked() {
        int level = settingData.getPlaneLevelMax(currentPlaneId),
                progress = settingData.getPlaneBulletLevel(currentPlaneId);
        // Upgrades whichever step PlaneUpgradeManager picks as next, so this button can advance
        // either track.
        SpaceshipUpgradeBean bean = planeUpgradeManager.getNextUpgradeBean(currentPlaneId, level, progress);
        if (bean == null) return;
        if (!settingData.checkPass(bean.getUnlockStage())) showTipDialog(bean.getUnlockStage());
        else if (Configuration.settingData.subProps(bean.getItem_id(), bean.getSpend())) {
            // bean.getType() selects the track: 1 reports and advances the level limit, 2 the
            // bullet or power level, and the animation receives the same type.
            ddnaManager.onUpgradePlane(bean.getItem_id(), bean.getSpend(), currentPlaneId, bean.getType() == 1 ? bean.getLevel() : -1, bean.getType() == 1 ? -1 : bean.getLevel());
            userEventTracker.logUserAction(bean.getType() == 1 ? "UpgradePlaneLimit" : "UpgradePlaneBullet", Integer.toString(currentPlaneId));
            if (bean.getType() == 1)
                settingData.upgradePlaneLevelMax(currentPlaneId);
            else if (bean.getType() == 2)
                settingData.upgradePlaneBulletLevel(currentPlaneId);
            view.updateScreen();
            view.showUpgradeAnimation(bean.getType());
            view.onShipPowerUpgraded();
        } else view.showBuyItemsDialog(bean.getItem_id(), bean.getSpend());
    }

    private void showTipDialog(int stage) {
        // Builds the message naming the stage that must be passed, via the cached stage name.
        String tip = "PLEASE PASS STAGE " + getStageName(stage) + "\n FIRST.";
        view.showTipDialog(tip);
    }

    private String getStageName(int stage) {
        // Names are looked up in Assets.instance.levelBeans once per stage and then served from
        // stageNames; the stage must exist there.
        String stageName = stageNames.get(stage);
        if (stageName == null) {
            stageName = Assets.instance.levelBeans.get(stage).getName();
            stageNames.put(stage, stageName);
        }
        return stageName;
    }

    @Override
    public void onSkinButtonClicked() {
        view.showSkinView(currentPlaneId);
    }

    @Override
    public void onTryButtonClicked() {
        // The A/B test picks the try flow: the new one opens the try dialog only when no trial
        // time is left for this plane, the old one goes straight into a game with this plane and
        // its current skin.
        if (abTestManager.shouldUseNewTryLogic()) {
            long tryLeftTime = tryPlaneManager.getPlaneTryLeftTime(currentPlaneId);
            if (tryLeftTime <= 0) view.showTryDialog(currentPlaneId, settingData.getCurPlaneSkin(currentPlaneId), 1);
        } else {
            GameInfo.BattlePrepareInfo info = new GameInfo.BattlePrepareInfo(0);
            info.beginPlaneId = currentPlaneId;
            info.trySkinId = settingData.getCurPlaneSkin(currentPlaneId);
            view.gotoGameScreen(info);
        }
    }

    @Override
    public void start(int currentPlaneId) {
        changeCurrentPlane(currentPlaneId);
    }

    @Override
    public void act() {
        // Reads baseInfo.owned, so it reflects the plane last passed through updateBaseInfo. For
        // an unowned plane under the new logic, the first flag is set when no trial time is left,
        // the second while a trial is running, and the remaining time is passed along.
        if (abTestManager.shouldUseNewTryLogic()) {
            if (!baseInfo.owned) {
                long leftTime = tryPlaneManager.getPlaneTryLeftTime(currentPlaneId);
                view.setTryState(leftTime <= 0, leftTime > 0, leftTime);
            } else view.setTryState(false, false, 0);
        } else {
            view.setTryState(true, false, 0);
        }
    }

    @Override
    public void onScreenUpdated() {
        // Same refresh order as changeCurrentPlane but keeps the selected plane, so it shows state
        // changed by a purchase or upgrade.
        updateBaseInfo();
        updatePanelState();
        updateBottomPaneState();
        updateArrowState();
    }

    @Override
    public void handleRechargePendingAction(int skuId) {
        SpaceshipUnlockBean bean = unlockBeans.get(currentPlaneId);
        // Acts only when the completed sku belongs to the currently shown plane; other skus are
        // ignored here.
        if (bean.getSkuId() == skuId) {
            settingData.setLastUsedPlaneId(currentPlaneId);
            view.updateScreen();
            view.showPlaneUnlockedAnimation(currentPlaneId);
        }
    }

    @Override
    public int getCurrentPlaneId() {
        return currentPlaneId;
    }
}
