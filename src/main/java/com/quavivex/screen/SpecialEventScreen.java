/*
 * Runs one special event's screen, which holds the event's reward track and its shop in one scene
 * and switches between them by visibility. The constructor captures the static eventId and
 * returnScreen handed over by the previous screen. It clears returnScreen, so a later entry
 * without one falls back to the home screen's event page. init builds the track view and the shop
 * view over their layout groups, hides the shop and starts the track; initButtons and the render,
 * update and exit hooks then work on those groups and views. Purchase callbacks from the base
 * screen are passed on to a PurchaseFlowHelper and to the shop view, and refreshes go through
 * update.
 */
package com.quavivex.screen;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.IntIntMap;
import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.GalaxyAttackGame;
import com.quavivex.assets.Assets;
import com.quavivex.dialogs.ItemObtainSourceInfoDialog;
import com.quavivex.dialogs.ItemObtainedDialog;
import com.quavivex.managers.SoundManager;
import com.quavivex.mvps.specialevent.SpecialEventFactory;
import com.quavivex.mvps.specialevent.SpecialEventView;
import com.quavivex.specialevents.SpecialEventShopView;
import com.quavivex.ui.ItemFlyGroupV2;
import com.quavivex.utils.CocosUtil;
import com.quavivex.utils.ItemRegionUtils;
import com.quavivex.utils.PurchaseFlowHelper;
import com.quavivex.utils.ScreenUtils;
import com.quavivex.utils.listeners.SoundButtonListener;
import com.quavivex.utils.zlibgdx.ZGame;

/**
 * A special event: the reward track of the collect item ("event_view") and the event shop
 * ("shop_view") in one layout. Callers set eventId and returnScreen before ending their screen;
 * leaving goes back there.
 */
public class SpecialEventScreen extends BaseScreen implements SpecialEventView.Adapter,
        SpecialEventShopView.Adapter, PurchaseFlowHelper.Adapter {

    /**
     * Where the event screen goes when the player leaves it.
     */
    public abstract static class ReturnScreen {
        /**
         * Each subclass sets the target screen's static parameter and then ends the given screen
         * with the target's class.
         */
        abstract void go(BaseScreen screen);
    }

    public static class ReturnHome extends ReturnScreen {
        private final HomeScreen.InitParam initParam;

        public ReturnHome(HomeScreen.InitParam initParam) {
            this.initParam = initParam;
        }

        @Override
        void go(BaseScreen screen) {
            // The parameter is stored first, before the screen switch is requested.
            HomeScreen.initParam = initParam;
            screen.end(HomeScreen.class);
        }
    }

    public static class ReturnLevel extends ReturnScreen {
        private final LevelScreenV2.Param param;

        public ReturnLevel(LevelScreenV2.Param param) {
            this.param = param;
        }

        @Override
        void go(BaseScreen screen) {
            LevelScreenV2.param = param;
            screen.end(LevelScreenV2.class);
        }
    }

    /**
     * Copied into mEventId by the constructor, so changing it afterwards does not affect a screen
     * already built.
     */
    public static int eventId;
    /**
     * Read once by the next SpecialEventScreen and cleared. Without one (the event page of the
     * home screen sets none) the screen returns to that page.
     */
    public static ReturnScreen returnScreen;

    private final int mEventId;
    private final ReturnScreen mReturnScreen;
    private final PurchaseFlowHelper purchaseFlowHelper;
    private Group eventGroup;
    private Group shopGroup;
    private SpecialEventView eventView;
    private SpecialEventShopView shopView;

    public SpecialEventScreen(GalaxyAttackGame game) {
        super(game);
        TAG = "specialEvent";
        // Both hand-over fields are read only here; returnScreen is cleared so it cannot carry
        // over to the next entry, while eventId is left as it is.
        mEventId = eventId;
        mReturnScreen = returnScreen != null ? returnScreen : new ReturnHome(HomeScreen.InitParam.specialEvent());
        returnScreen = null;
        purchaseFlowHelper = new PurchaseFlowHelper(this);
    }

    @Override
    protected void init() {
        super.init();
        SoundManager.getInstance().onMenuScreenInited();
        // childrenOnly means the scene root takes no touches itself; only its children do.
        scene.setTouchable(Touchable.childrenOnly);
        eventGroup = (Group) scene.findActor("event_view");
        shopGroup = (Group) scene.findActor("shop_view");
        // The factory builds the track's view with this screen as its adapter; the shop view is
        // built directly over its own group.
        eventView = new SpecialEventFactory().createView(eventGroup, this);
        shopView = new SpecialEventShopView(shopGroup, this);
        // The screen opens on the track; the shop stays hidden until gotoShop.
        shopView.hide();
        // Started only after both views exist, with the id captured in the constructor.
        eventView.start(mEventId);
    }

    @Override
    protected void initButtons() {
        super.initButtons();
        // The coin and diamond display is set up in the track group only, not in the shop group.
        ScreenUtils.setupCoinAndDiamond(eventGroup, this);
        CocosUtil.findActor(eventGroup, "btn_back", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                mReturnScreen.go(SpecialEventScreen.this);
            }
        });
        // The shop's back button returns to the track instead of leaving the screen.
        CocosUtil.findActor(shopGroup, "btn_shop_back", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                backToEventView();
            }
        });
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        // After the draw, so the track's scroll pane has handed its visible area to the content.
        eventView.render(delta);
    }

    @Override
    public void update() {
        super.update();
        // Guards against a call before init has created the views; init creates both together.
        if (eventView != null) {
            eventView.onScreenUpdated();
            shopView.update();
        }
    }

    @Override
    protected void out() {
        super.out();
        // Lets the track view react to the screen being left.
        eventView.onScreenExited();
    }

    @Override
    protected boolean back() {
        // Acts only when the base screen lets back through: an open shop is closed first,
        // otherwise the screen leaves for its return target.
        if (super.back()) {
            if (shopGroup.isVisible()) {
                backToEventView();
            } else {
                mReturnScreen.go(this);
            }
        }
        return false;
    }

    /**
     * Opens the event shop (item source 107 of the obtain-source dialog).
     */
    public void gotoShopWithDefaultId() {
        gotoShop(mEventId);
    }

    @Override
    public void gotoShop(int shopId) {
        // Hides the track group and shows the shop, refreshing it at once so it opens with current
        // data.
        eventGroup.setVisible(false);
        shopView.show();
        shopView.update();
    }

    @Override
    public void backToEventView() {
        shopView.hide();
        eventGroup.setVisible(true);
        // A full update refreshes both views, so the track shows anything bought while the shop
        // was open.
        update();
    }

    @Override
    public void updateScreen() {
        update();
    }

    @Override
    public TextureAtlas getTextureAtlas() {
        return Assets.instance.ui;
    }

    @Override
    public SkeletonData getAnimationSkeletonData() {
        // Fetched from the asset manager by path, so the skeleton has to be loaded already.
        return Assets.instance.assetManager.get("animations/special_event_shop.json", SkeletonData.class);
    }

    @Override
    public void showItemObtainSourceDialog(int itemId) {
        // The dialog's input goes through its static field, which is set before the dialog is
        // shown.
        ItemObtainSourceInfoDialog.propId = itemId;
        showDialog("cocos/dialogs/itemObtainSourceInfoDialog.json", ItemObtainSourceInfoDialog.class);
    }

    /**
     * A claimed reward flies to the top bar; coins and diamonds are held back on the bar until
     * they land.
     */
    @Override
    public void showItemFlyAnimation(int itemId, int itemCount, float x, float y, Actor overlayTarget) {
        getTopResourceDisplayManager().reserveItemCountForUpdater(itemId, itemCount);
        itemFly(itemId, itemCount, x, y, overlayTarget);
    }

    /**
     * Bought collect items fly from the dialog (x, y in source's coordinates) to target, a stage
     * point on the shop's progress bar.
     */
    @Override
    public void showItemFlyAnimation(int itemId, int itemCount, float x, float y, Actor source,
                                     ItemFlyGroupV2.Updater progressUpdater, Vector2 target) {
        // Converts the point from source's local coordinates to stage coordinates, because the fly
        // group is added to the stage. For example, x 10 and y 20 in an unscaled, unrotated source
        // at stage (100, 300) gives (110, 320).
        Vector2 from = source.localToStageCoordinates(new Vector2(x, y));
        // Uses the default duration; progressUpdater receives the arrived counts as the icons
        // land.
        stage.addActor(new ItemFlyGroupV2(ItemRegionUtils.getItemRegion(itemId, false), itemCount,
                from.x, from.y, target.x, target.y, progressUpdater, ItemFlyGroupV2.DEFAULT_DURATION));
    }

    @Override
    public void startPurchaseFlow(int shopId) {
        purchaseFlowHelper.startPurchase(shopId);
    }

    @Override
    public void showShopBroughtDialog(int itemId, int itemCount, ItemObtainedDialog.Listener listener) {
        // The dialog takes parallel id and count arrays through static fields, so this single
        // purchase is wrapped in one-element arrays.
        ItemObtainedDialog.itemIds = new int[]{itemId};
        ItemObtainedDialog.itemCounts = new int[]{itemCount};
        ItemObtainedDialog.listener = listener;
        showDialog("cocos/dialogs/itemObtainedDialog.json", ItemObtainedDialog.class);
    }

    @Override
    public void postDelayed(Runnable runnable, float delay) {
        // The delay runs as an action on the scene, so it advances only while the scene acts.
        ZGame.instance.runDelayByAction(runnable, delay, scene);
    }

    @Override
    public void handleRechargePendingAction(int productId, IntIntMap items) {
        // Order: the base handling runs first, then the shop view handles this product, then the
        // helper is told, and finally a full update shows the result in both views.
        super.handleRechargePendingAction(productId, items);
        shopView.handleRechargePendingAction(productId);
        purchaseFlowHelper.onPendingActionHandled();
        update();
    }

    @Override
    public void onPurchaseSuccess() {
        super.onPurchaseSuccess();
        // The base handling runs first, then the helper learns of the outcome.
        purchaseFlowHelper.onPurchaseSucceed();
    }

    @Override
    public void onPurchaseFailed(String message) {
        super.onPurchaseFailed(message);
        // Same order as on success: the base screen first, then the helper with the message.
        purchaseFlowHelper.onPurchaseFailed(message);
    }
}
