package com.quavivex.home;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.IntSet;
import com.quavivex.GameInfo;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.constants.Constant;
import com.quavivex.dialogs.BuyItemsDialog;
import com.quavivex.dialogs.ConfirmDialog;
import com.quavivex.dialogs.SkinPiecesInfoDialog;
import com.quavivex.dialogs.TipDialog;
import com.quavivex.loader.beans.DroneUnlockBean;
import com.quavivex.managers.GuideManager;
import com.quavivex.managers.TryPlaneManager;
import com.quavivex.mvps.droneupgrade.DroneUpgradeFactory;
import com.quavivex.mvps.droneupgrade.DroneUpgradeView;
import com.quavivex.mvps.planeskin.PlaneSkinFactory;
import com.quavivex.mvps.planeskin.PlaneSkinView;
import com.quavivex.mvps.planeupgrade.PlaneUpgradeFactory;
import com.quavivex.mvps.planeupgrade.PlaneUpgradeView;
import com.quavivex.screen.BaseScreen;
import com.quavivex.screen.GameScreen;
import com.quavivex.utils.UpgradeTipManager;
import com.quavivex.widgets.TabButton;

/**
 * The upgrade page of the home screen: a plane tab (plane upgrade, with the plane's skins one step
 * deeper) and a drone tab. Each part is an MVP view built from its own group of
 * cocos/group/newUpgrade.json ("plane_upgrade", "plane_skin", "drone_upgrade"); this class is
 * their host and answers their adapters.
 */
public class UpgradeView implements PlaneUpgradeView.Adapter, DroneUpgradeView.Adapter, PlaneSkinView.Adapter {

    public static final int TAB_PLANE = 0;
    public static final int TAB_DRONE = 1;

    /**
     * tab is TAB_PLANE or TAB_DRONE, id the plane or drone shown first; a skin id above 0 opens
     * that plane's skins on that skin.
     */
    public static class InitParam {
        final int tab;
        final int id;
        final int skinId;

        public InitParam(int tab, int id) {
            this(tab, id, -1);
        }

        public InitParam(int tab, int id, int skinId) {
            this.tab = tab;
            this.id = id;
            this.skinId = skinId;
        }
    }

    public interface Adapter {
        void setUpgradeTopResourcesDisplay(IntSet itemIds);

        void startPurchase(int productId);
    }

    private final BaseScreen screen;
    private final Adapter adapter;
    private final Group planeGroup;
    private final Group droneGroup;
    private final Group skinGroup;
    private final Group tabs;
    private final TabButton planeTab;
    private final TabButton droneTab;
    private final PlaneUpgradeView planeView;
    private final DroneUpgradeView droneView;
    private final PlaneSkinView skinView;
    private final UpgradeTipManager tipManager;
    private final TryPlaneManager tryPlaneManager;

    private int currentTab = -1;
    private boolean showingSkin;
    private int pendingSkinId = -1;

    public UpgradeView(Group group, BaseScreen screen, Adapter adapter, InitParam initParam) {
        this.screen = screen;
        this.adapter = adapter;
        tryPlaneManager = TryPlaneManager.getInstance();
        group.setTouchable(Touchable.childrenOnly);

        // The parts are laid out on the 1280 high design, centred on taller or shorter screens;
        // ScreenUtils then moves their top and bottom strips to the screen edges.
        float centreY = (Configuration.adjustScreenHeight - Constant.BASE_HEIGHT) / 2f;
        planeGroup = group.findActor("plane_upgrade");
        droneGroup = group.findActor("drone_upgrade");
        skinGroup = group.findActor("plane_skin");
        planeGroup.setY(centreY);
        droneGroup.setY(centreY);
        skinGroup.setY(centreY);
        tabs = group.findActor("tabs");
        tabs.setY(Configuration.adjustScreenHeight - Constant.BASE_HEIGHT);

        planeView = new PlaneUpgradeFactory().createView(planeGroup, this, false);
        droneView = new DroneUpgradeFactory().createView(droneGroup, this);
        skinView = new PlaneSkinFactory().createView(skinGroup, this);
        tipManager = new UpgradeTipManager((Group) planeGroup.findActor("tip_group"));

        planeTab = new TabButton((Group) tabs.findActor("btn_plane_tab"));
        droneTab = new TabButton((Group) tabs.findActor("btn_drone_tab"));
        planeTab.addClickRunnable(() -> selectTab(TAB_PLANE));
        droneTab.addClickRunnable(() -> {
            selectTab(TAB_DRONE);
            GuideManager.getInstance().onSwitchedToDroneUpgrade();
        });

        int planeId = Configuration.settingData.getLastUsedPlaneId();
        int droneId = 1;
        int tab = TAB_PLANE;
        if (initParam != null) {
            tab = initParam.tab == TAB_DRONE ? TAB_DRONE : TAB_PLANE;
            if (tab == TAB_DRONE) {
                droneId = initParam.id;
            } else {
                planeId = initParam.id;
                pendingSkinId = initParam.skinId;
            }
        }
        planeView.start(planeId);
        droneView.start(droneId);
        skinGroup.setVisible(false);
        selectTab(tab);
        if (pendingSkinId > 0) {
            showSkinView(planeId);
        }
    }

    private void selectTab(int tab) {
        if (tab == currentTab) {
            return;
        }
        currentTab = tab;
        boolean plane = tab == TAB_PLANE;
        // The chosen tab is shown pressed and takes no more clicks.
        planeTab.setEnabled(!plane);
        droneTab.setEnabled(plane);
        planeGroup.setVisible(plane);
        droneGroup.setVisible(!plane);
        if (plane) {
            droneView.deactivate();
            planeView.activate();
            tipManager.activate();
        } else {
            planeView.deactivate();
            tipManager.deactivate();
            droneView.activate();
        }
    }

    public void act(float delta) {
        planeView.act(delta);
        droneView.act(delta);
        if (showingSkin) {
            skinView.act(delta);
        }
        int planeId = planeView.getCurrentPlaneId();
        // a plane not owned shows the tips of plane id 0 (plane_tips.csv): how to unlock it
        tipManager.setCurrentPlane(Configuration.settingData.checkPlaneOwned(planeId) ? planeId : 0);
        tipManager.act(delta);
    }

    public void update() {
        planeView.onScreenUpdated();
        droneView.onScreenUpdated();
        if (showingSkin) {
            skinView.onScreenUpdated();
        }
    }

    public void dispose() {
        planeView.dispose();
        droneView.dispose();
    }

    /**
     * Back on the upgrade page leaves the skins for the plane view; the screen then scrolls home.
     */
    public void onBack() {
        if (showingSkin) {
            backToPlaneView();
        }
    }

    public void handleRechargePendingAction(int productId) {
        planeView.handleRechargePendingAction(productId);
    }

    /**
     * The drone tab, which the buy-drone guide points at.
     */
    public Actor gotoSwitchToDroneActor() {
        return droneTab.getGroup();
    }

    @Override
    public void showSkinView(int planeId) {
        showingSkin = true;
        planeGroup.setVisible(false);
        tabs.setVisible(false);
        tipManager.deactivate();
        planeView.deactivate();
        skinGroup.setVisible(true);
        skinView.start(planeId);
        if (pendingSkinId > 0) {
            skinView.selectSkinId(pendingSkinId);
            pendingSkinId = -1;
        }
    }

    @Override
    public void backToPlaneView() {
        if (!showingSkin) {
            return;
        }
        showingSkin = false;
        skinGroup.setVisible(false);
        tabs.setVisible(true);
        planeGroup.setVisible(true);
        planeView.activate();
        tipManager.activate();
        // A skin bought or chosen there changes the plane's look and power.
        planeView.onScreenUpdated();
        planeView.onReturnFromSkin();
    }

    @Override
    public void updateScreen() {
        screen.update();
    }

    @Override
    public void startPurchaseFlow(int productId) {
        adapter.startPurchase(productId);
    }

    @Override
    public void setTopResourcesDisplay(IntSet itemIds) {
        adapter.setUpgradeTopResourcesDisplay(itemIds);
    }

    @Override
    public void gotoGameScreen(GameInfo.BattlePrepareInfo battlePrepareInfo) {
        GameScreen.battleInfo = battlePrepareInfo;
        screen.end(GameScreen.class);
    }

    @Override
    public void showTipDialog(String tip) {
        TipDialog.message = tip;
        screen.showDialog("cocos/dialogs/tipDialog.json", TipDialog.class);
    }

    @Override
    public Group parseScene(String name) {
        return screen.parseScene(name);
    }

    @Override
    public void onShipPowerUpgraded() {
        // The screen update the presenter asks for right before already refreshed every count and
        // red dot; nothing else follows the plane's power.
    }

    @Override
    public void showConfirmDialog(Runnable confirmAction) {
        ConfirmDialog.message = "ARE YOU SURE?";
        ConfirmDialog.onConfirm = confirmAction;
        screen.showDialog("cocos/dialogs/confirmDialog.json", ConfirmDialog.class);
    }

    /**
     * type 1 tries the plane, type 2 one of its skins. Confirming starts the cool-down of the
     * plane's free try and flies it in a test level.
     */
    @Override
    public void showTryDialog(final int planeId, final int skinId, int type) {
        String name = Assets.instance.spaceshipUnlockBeans.get(planeId).getName();
        ConfirmDialog.message = (type == 2 ? "TRY THIS SKIN OF " : "TRY ") + name + "\nIN A TEST FLIGHT?";
        ConfirmDialog.onConfirm = () -> {
            tryPlaneManager.planeTried(planeId);
            GameInfo.BattlePrepareInfo info = new GameInfo.BattlePrepareInfo(0);
            info.beginPlaneId = planeId;
            info.trySkinId = skinId;
            gotoGameScreen(info);
        };
        screen.showDialog("cocos/dialogs/confirmDialog.json", ConfirmDialog.class);
    }

    @Override
    public void showSkinPiecesInfoDialog(int itemId) {
        SkinPiecesInfoDialog.itemId = itemId;
        screen.showDialog("cocos/dialogs/skinPiecesInfoDialog.json", SkinPiecesInfoDialog.class);
    }

    /**
     * Asks for the first of the items that is short, by the shortfall.
     */
    @Override
    public void showBuyItemsDialog(int[] itemIds, int[] counts) {
        for (int i = 0; i < itemIds.length; i++) {
            if (!Configuration.settingData.checkProp(itemIds[i], counts[i])) {
                showBuyItemsDialog(itemIds[i], counts[i]);
                return;
            }
        }
    }

    @Override
    public void showBuyItemsDialog(int itemId, int count) {
        BuyItemsDialog.type = getBuyItemsType(itemId);
        BuyItemsDialog.propsId = itemId;
        BuyItemsDialog.propsCount = Math.max(1, count - Configuration.settingData.getProp(itemId));
        screen.showDialog("cocos/dialogs/buyItemsDialog.json", BuyItemsDialog.class);
    }

    private static int getBuyItemsType(int itemId) {
        switch (itemId) {
            case 1:
                return BuyItemsDialog.TYPE_BUY_COIN;
            case 2:
                return BuyItemsDialog.TYPE_BUY_DIAMOND;
            case 20:
                return BuyItemsDialog.TYPE_BUY_DRONE_PAPER;
            case 21:
                return BuyItemsDialog.TYPE_BUY_CHIP;
            default:
                for (DroneUnlockBean bean : Assets.instance.droneUnlockBeans.values()) {
                    if (bean.getItem_id1()[0] == itemId) {
                        return BuyItemsDialog.TYPE_BUY_DRONE_PIECES;
                    }
                }
                return BuyItemsDialog.TYPE_BUY_PLANE_PIECES;
        }
    }
}
