/*
 * Hosts the spin wheel. init builds the wheel view from the scene's spin_group through SpinFactory
 * and starts it, with this screen as its listener. The screen then advances the wheel each frame
 * in render and passes video-ad results on to it. It also answers the wheel's requests for buying
 * coins, item fly animations, top-bar reservations and the spin sound. The back button and the
 * back key both go through gotoHome, which asks the wheel whether it must keep focus before
 * leaving.
 */
package com.quavivex.screen;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.quavivex.GalaxyAttackGame;
import com.quavivex.PendingAction;
import com.quavivex.assets.Configuration;
import com.quavivex.dialogs.BuyItemsDialog;
import com.quavivex.managers.SoundManager;
import com.quavivex.mvps.spin.SpinFactory;
import com.quavivex.mvps.spin.SpinView;
import com.quavivex.utils.CocosUtil;
import com.quavivex.utils.ScreenUtils;
import com.quavivex.utils.listeners.SoundButtonListener;

/**
 * The lucky wheel of the home screen: a free spin on its cool-down, a spin for a video, or a spin
 * for coins. The wheel ("spin_group") is the spin MVP's; leaving is blocked while it turns.
 */
public class SpinChestScreen extends BaseScreen implements SpinView.Listener {

    private SpinView spinView;

    public SpinChestScreen(GalaxyAttackGame game) {
        super(game);
        TAG = "spinChest";
    }

    @Override
    protected void init() {
        super.init();
        SoundManager.getInstance().onMenuScreenInited();
        scene.setTouchable(Touchable.childrenOnly);
        spinView = new SpinFactory().create((Group) scene.findActor("spin_group"), this);
        spinView.start();
    }

    @Override
    protected void initButtons() {
        super.initButtons();
        ScreenUtils.setupCoinAndDiamond(scene, this);
        CocosUtil.findActor(scene, "btn_back", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                gotoHome();
            }
        });
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        // The wheel is advanced after the base render each frame.
        spinView.act(delta);
    }

    @Override
    protected boolean back() {
        // Leads home only when the base screen lets back through; the wheel can still refuse it in
        // gotoHome.
        if (super.back()) {
            gotoHome();
        }
        return false;
    }

    private void gotoHome() {
        // While the wheel keeps focus the request is dropped rather than queued, so the player has
        // to press again.
        if (!spinView.shouldKeepFocusOnSpin()) {
            end(HomeScreen.class);
        }
    }

    @Override
    public void handleVideoPendingAction(PendingAction pendingAction) {
        // The base handling runs first, then the wheel learns that the video finished for this
        // pending action.
        super.handleVideoPendingAction(pendingAction);
        spinView.onVideoAdFinished(pendingAction);
    }

    @Override
    public void handleVideoSkippedAction(PendingAction pendingAction) {
        super.handleVideoSkippedAction(pendingAction);
        // Same order for a skipped video: the base screen first, then the wheel.
        spinView.onVideoAdSkipped(pendingAction);
    }

    // SpinView.Listener

    /**
     * Offers the coins still missing for a coin spin.
     */
    @Override
    public void showBuyCoinsDialog(int propId, int requiredCount) {
        BuyItemsDialog.type = BuyItemsDialog.TYPE_BUY_COIN;
        BuyItemsDialog.propsId = propId;
        // Asks only for the shortfall, never less than 1. For example, 500 needed with 320 owned
        // gives 180, and 500 needed with 600 owned gives 1.
        BuyItemsDialog.propsCount = Math.max(1, requiredCount - Configuration.settingData.getProp(propId));
        showDialog("cocos/dialogs/buyItemsDialog.json", BuyItemsDialog.class);
    }

    @Override
    public void updateScreen() {
        update();
    }

    /**
     * The layout's wheel art serves both panels.
     */
    @Override
    public TextureRegion getPanelTexture(int panelType) {
        return null;
    }

    @Override
    public TextureRegion getFrameTexture(int panelType) {
        return null;
    }

    @Override
    public void playItemFlyAnimation(int itemId, int count, float x, float y, Actor parent) {
        itemFly(itemId, count, x, y, parent);
    }

    @Override
    public void playSpinSE() {
        SoundManager.getInstance().onSpecialSpinStarted();
    }

    @Override
    public void reserveItemCountForItemFlyAnimation(int itemId, int count) {
        // Holds the count back on the top bar, so the bar rises as the fly animation lands instead
        // of jumping at once.
        getTopResourceDisplayManager().reserveItemCountForUpdater(itemId, count);
    }
}
