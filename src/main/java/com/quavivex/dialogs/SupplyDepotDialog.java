/*
 * Runs the buy flow of the supply depot through PurchaseFlowHelper, with this dialog as its
 * adapter. show fills the progress bar, the coin count and the price from SupplyDepotManager. A
 * matching recharge result, delivered through handleRechargePendingAction, sets opened, records
 * coinsWon, starts the open animation and, after getBrokenGroupShowDelay, fades in the broken
 * group. While opened is set, back is ignored until the broken group is visible. The buy button
 * also stays inert once opened is set. A close after opening flies coinsWon coins from the broken
 * coin icon.
 */
package com.quavivex.dialogs;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntIntMap;
import com.quavivex.managers.PurchaseManager;
import com.quavivex.managers.SupplyDepotManager;
import com.quavivex.screen.BaseScreen;
import com.quavivex.utils.CocosUtil;
import com.quavivex.utils.NumberFormatUtils;
import com.quavivex.utils.PurchaseFlowHelper;
import com.quavivex.utils.listeners.SoundButtonListener;
import com.quavivex.utils.zlibgdx.ZGame;

/**
 * The supply depot (a piggy bank of coins earned by dealing damage). Buying it breaks the pig: the
 * stored coins are granted by PurchaseManager, the pig plays its open animation and the "broken"
 * group then shows the coins won. AniSupplyDepotDialog replaces the pig with a skeleton.
 */
public class SupplyDepotDialog extends BaseDialog implements PurchaseFlowHelper.Adapter {
    /**
     * The open animation spends a quarter of this on each of its first two swings and half on the
     * final swing and shrink.
     */
    private static final float OPEN_ANIMATION_DURATION = 0.5f;

    private final SupplyDepotManager manager = SupplyDepotManager.getInstance();
    /**
     * The helper calls back into this dialog through the Adapter methods showDialog and
     * postDelayed.
     */
    private final PurchaseFlowHelper purchaseFlowHelper = new PurchaseFlowHelper(this);
    /** Read when the dialog opens: the depot restarts empty once bought. */
    private final boolean full = manager.isFull();
    /**
     * The buy button only starts a purchase when this id is 0 or more.
     */
    private final int purchaseId = manager.getPurchaseId();
    private Actor pig;
    private Group brokenGroup;
    /**
     * Set once, by the first matching recharge result; it blocks further purchases and changes how
     * back and close behave.
     */
    private boolean opened;
    private int coinsWon;

    public SupplyDepotDialog(Group group, BaseScreen screen) {
        super(group, screen);
    }

    @Override
    public void show(Group container) {
        super.show(container);
        pig = group.findActor("pig");
        brokenGroup = group.findActor("broken");
        // Hidden until the open animation has had getBrokenGroupShowDelay seconds.
        brokenGroup.setVisible(false);

        long coin = manager.getCoin(), limit = manager.getLimit();
        Group progressBar = group.findActor("progress_bar");
        Actor bar = progressBar.findActor("bar");
        // Example: with a bar 200 wide, a limit of 100 and 150 coins, min(150, 100) fills the
        // whole 200; 50 coins fill 100. A limit of 0 gives an empty bar instead of dividing by
        // zero.
        bar.setWidth(limit > 0 ? bar.getWidth() * Math.min(coin, limit) / limit : 0);
        ((Label) progressBar.findActor("progress_text")).setText(
                NumberFormatUtils.formatKMBNumber(coin) + "/" + NumberFormatUtils.formatKMBNumber(limit));
        ((Label) group.findActor("coin_num")).setText(NumberFormatUtils.formatKMBNumber(coin));
        group.findActor("full_tip").setVisible(full);
        ((Label) ((Group) group.findActor("btn_buy")).findActor("price")).setText("$" + manager.getPrice());
    }

    @Override
    protected void initButtons() {
        super.initButtons();
        CocosUtil.findActor(group, "btn_buy", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Stops a second purchase after the pig has opened.
                if (!opened && purchaseId >= 0) {
                    purchaseFlowHelper.startPurchase(purchaseId);
                }
            }
        });
        CocosUtil.findActor(group, "btn_collect", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                close();
            }
        });
    }

    /**
     * Gives subclasses the fullness read when the dialog was created.
     */
    protected boolean isFull() {
        return full;
    }

    /**
     * The pig breaks; type is the purchased price id. The base dialog shakes and shrinks the pig.
     */
    protected void showOpenAnimation(int type) {
        // The buy and close buttons disappear so neither can be used while the pig breaks.
        group.findActor("btn_buy").setVisible(false);
        Actor btnClose = group.findActor("btn_close");
        if (btnClose != null) {
            btnClose.setVisible(false);
        }
        pig.setOrigin(Align.center);
        // The swings go +10°, then -20° over 0.125 s each, then +10° while scaling to 0 over 0.25
        // s. The pig ends at its starting angle, fully shrunk, after 0.5 s.
        pig.addAction(Actions.sequence(
                Actions.rotateBy(10, OPEN_ANIMATION_DURATION / 4),
                Actions.rotateBy(-20, OPEN_ANIMATION_DURATION / 4),
                Actions.parallel(Actions.rotateBy(10, OPEN_ANIMATION_DURATION / 2),
                        Actions.scaleTo(0, 0, OPEN_ANIMATION_DURATION / 2))));
    }

    /** Seconds from the start of the open animation to the "broken" group. */
    protected float getBrokenGroupShowDelay() {
        return OPEN_ANIMATION_DURATION;
    }

    private void showBrokenGroup() {
        ((Label) brokenGroup.findActor("broken_coin_num")).setText("\u00d7" + NumberFormatUtils.formatKMBNumber(coinsWon));
        brokenGroup.setVisible(true);
        // Alpha is set to 0 before fadeIn so the group fades in over 0.3 s instead of appearing at
        // once.
        brokenGroup.getColor().a = 0;
        brokenGroup.addAction(Actions.fadeIn(0.3f));
    }

    @Override
    public void handleRechargePendingAction(int productId, IntIntMap items) {
        super.handleRechargePendingAction(productId, items);
        // The helper is told the pending action was handled even when the product belongs to
        // another purchase.
        purchaseFlowHelper.onPendingActionHandled();
        // Other products and repeated deliveries are ignored, so the pig opens and the coins are
        // counted at most once.
        if (productId != purchaseId || opened) {
            return;
        }
        opened = true;
        // Item 1 is the coin.
        coinsWon = items.get(1, PurchaseManager.getInstance().getLastSupplyDepotCoinGet());
        screen.getTopResourceDisplayManager().reserveItemCountForUpdater(1, coinsWon);
        screen.update();
        showOpenAnimation(productId);
        // The broken group appears after the delay, scheduled on the dialog's own group.
        group.addAction(Actions.delay(getBrokenGroupShowDelay(), Actions.run(this::showBrokenGroup)));
    }

    @Override
    public void onBack() {
        // While the pig breaks the coins are still to be shown.
        if (!opened || brokenGroup.isVisible()) {
            super.onBack();
        }
    }

    @Override
    public void close() {
        // Coins fly only on the first close after opening, starting at the centre of the broken
        // coin icon in its parent's coordinates.
        if (!isClosed() && opened) {
            Actor icon = brokenGroup.findActor("broken_coin_icon");
            screen.itemFly(1, coinsWon, icon.getX(Align.center), icon.getY(Align.center), icon.getParent());
        }
        super.close();
    }

    @Override
    public void onPurchaseFailed(String message) {
        super.onPurchaseFailed(message);
        purchaseFlowHelper.onPurchaseFailed(message);
    }

    @Override
    public void onPurchaseSuccess() {
        super.onPurchaseSuccess();
        purchaseFlowHelper.onPurchaseSucceed();
    }

    @Override
    public BaseDialog showDialog(String jsonPath, Class<? extends BaseDialog> dialogClass) {
        // Adapter callback: the helper's dialogs open on the owning screen.
        return screen.showDialog(jsonPath, dialogClass);
    }

    @Override
    public void postDelayed(Runnable runnable, float delaySeconds) {
        // Adapter callback: delays run as actions on the screen's scene.
        ZGame.instance.runDelayByAction(runnable, delaySeconds, screen.getScene());
    }

    @Override
    protected boolean shouldRescale() {
        return true;
    }
}
