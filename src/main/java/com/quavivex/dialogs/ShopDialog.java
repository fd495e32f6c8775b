/*
 * Runs the shop dialog: it stretches the background and content to the adjusted screen height,
 * builds a ShopView through ShopFactory, and serves as the adapter for both that view and
 * PurchaseFlowHelper. The view calls back here to start purchases, show ads, and open reward or
 * buy dialogs, while this dialog passes ad, recharge and purchase results back to the view and the
 * helper. Callers pick an opening tab by setting the static initType before the dialog is built.
 */
package com.quavivex.dialogs;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.IntIntMap;
import com.quavivex.GalaxyAttackGame;
import com.quavivex.PendingAction;
import com.quavivex.assets.Configuration;
import com.quavivex.constants.Constant;
import com.quavivex.mvps.shop.ShopFactory;
import com.quavivex.mvps.shop.ShopView;
import com.quavivex.screen.BaseScreen;
import com.quavivex.utils.PurchaseFlowHelper;
import com.quavivex.utils.ScreenUtils;
import com.quavivex.utils.zlibgdx.ZGame;

public class ShopDialog extends BaseDialog implements ShopView.Adapter,
        PurchaseFlowHelper.Adapter {

    public static final int INIT_TYPE_DIAMOND = 1;
    public static final int INIT_TYPE_COIN = 2;
    public static final int INIT_TYPE_OTHERS = 3;
    public static final float TOP_ITEM_GROUP_WIDTH = 143f;
    public static final float COIN_X = -23f;
    public static final float DIAMOND_X = 167f;

    /**
     * One-shot parameter for the next shop opened: mInitType copies it while the fields are
     * initialized, and the constructor body then resets it to 0, so a later shop opens without
     * focus unless set again.
     */
    public static int initType = 0;

    private ShopView view;
    private PurchaseFlowHelper purchaseFlowHelper = new PurchaseFlowHelper(this);
    private final int mInitType = initType;

    public ShopDialog(Group group, BaseScreen screen) {
        super(group, screen);
        initType = 0;
    }

    @Override
    public void show(Group group) {
        super.show(group);
        Actor shopBg = this.group.findActor("shop_bg");
        shopBg.setHeight(Configuration.adjustScreenHeight);
        // Centers the adjusted height on the base height, e.g. base 1280 and adjusted 1400 give an
        // offset of -60.
        float offsetY = (Constant.BASE_HEIGHT - Configuration.adjustScreenHeight) / 2;
        shopBg.setY(offsetY);

        Group content = this.group.findActor("content");
        content.setY(offsetY);
        // Content grows by the same height difference, e.g. 1000 becomes 1120 in that case.
        content.setHeight(Configuration.adjustScreenHeight - Constant.BASE_HEIGHT + content.getHeight());

        // The view exists only after show(); update() tolerates it being absent, while act() and
        // the public methods below need show() to have run.
        view = new ShopFactory().createView(content, this);
        view.start();

        if (mInitType != 0) {
            view.focusToType(mInitType);
        }
    }

    @Override
    protected void initButtons() {
        super.initButtons();
        ScreenUtils.setupTopBar(group);
        ScreenUtils.setupEnergy(group, screen);

        // The shop hides the add buttons on the top bar coin and diamond groups, then gives both
        // groups a fixed width and x position.
        Group coinGroup = group.findActor("coin");
        Group diamondGroup = group.findActor("diamond");

        coinGroup.findActor("coin_add").setVisible(false);
        diamondGroup.findActor("diamond_add").setVisible(false);

        coinGroup.findActor("coin_bg").setWidth(TOP_ITEM_GROUP_WIDTH);
        diamondGroup.findActor("diamond_bg").setWidth(TOP_ITEM_GROUP_WIDTH);
        coinGroup.setX(COIN_X);
        diamondGroup.setX(DIAMOND_X);
    }

    @Override
    public void startPurchaseFlow(int productId) {
        purchaseFlowHelper.startPurchase(productId);
    }

    @Override
    public void showVideoAd(PendingAction pendingAction) {
        GalaxyAttackGame.showVideoAds(pendingAction);
    }

    @Override
    public void showRewardDialog(int itemId, int count) {
        ItemObtainedDialog.itemIds = new int[]{itemId};
        ItemObtainedDialog.itemCounts = new int[]{count};
        screen.showDialog("cocos/dialogs/itemObtainedDialog.json", ItemObtainedDialog.class);
    }

    @Override
    public void showRewardDialog(int[] itemIds, int[] counts) {
        ItemObtainedDialog.itemIds = itemIds;
        ItemObtainedDialog.itemCounts = counts;
        screen.showDialog("cocos/dialogs/itemObtainedDialog.json", ItemObtainedDialog.class);
    }

    @Override
    public void updateScreen() {
        screen.update();
    }

    @Override
    public void showBuyDiamondDialog(int diamondCount) {
        // Same static handoff the revive dialog uses: it requests prop 2 of type 4 for the
        // shortfall between diamondCount and the amount owned.
        BuyItemsDialog.propsId = 2;
        BuyItemsDialog.propsCount = diamondCount - Configuration.settingData.getProp(2);
        BuyItemsDialog.type = 4;
        screen.showDialog("cocos/dialogs/buyItemsDialog.json", BuyItemsDialog.class);
    }

    @Override
    public void setRechargePendingActionHandled() {
        screen.setRechargePendingActionHandled();
    }

    @Override
    public void update() {
        super.update();
        if (view != null) {
            view.onScreenUpdated();
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        view.act(delta);
    }

    /**
     * 看广告 pendingAction到屏上执行
     * @param pendingAction
     */
    @Override
    public void handleVideoPendingAction(PendingAction pendingAction) {
        super.handleVideoPendingAction(pendingAction);
        view.handleVideoPendingAction(pendingAction);
    }

    @Override
    public void handleVideoSkippedAction(PendingAction pendingAction) {
        super.handleVideoSkippedAction(pendingAction);
        view.handleVideoSkippedAction(pendingAction);
    }

    /**
     * 货币不足 pendingAction到屏上执行
     */
    @Override
    public void handleRechargePendingAction(int goodId, IntIntMap pickedUpItemsMap) {
        super.handleRechargePendingAction(goodId, pickedUpItemsMap);
        // The view handles the recharge only if the screen has not already marked it handled, but
        // the purchase helper is told it was handled in every case.
        if(!screen.isRechargePendingActionHandled()) {
            view.handleRechargePendingAction(goodId, pickedUpItemsMap);
        }
        purchaseFlowHelper.onPendingActionHandled();
    }

    @Override
    public void onPurchaseSuccess() {
        super.onPurchaseSuccess();
        purchaseFlowHelper.onPurchaseSucceed();
    }

    @Override
    public void onPurchaseFailed(String text) {
        super.onPurchaseFailed(text);
        purchaseFlowHelper.onPurchaseFailed(text);
    }

    @Override
    public BaseDialog showDialog(String dialogJsonPath, Class<? extends BaseDialog> clazz) {
        return screen.showDialog(dialogJsonPath, clazz);
    }

    @Override
    public void postDelayed(Runnable runnable, float delaySeconds) {
        // The delay runs as an action on the screen's scene, so it follows that scene's act time.
        ZGame.instance.runDelayByAction(runnable, delaySeconds, screen.getScene());
    }

    @Override
    public boolean isBigDialog() {
        return true;
    }


    // 外部接口
    public void scrollToDiamondType() {
        view.scrollToDiamondType();
    }

    /**
     * Forwards to the view, so show() must have run first.
     */
    public void focusToType(int type) {
        view.focusToType(type);
    }
}
