package com.quavivex.utils;

import com.badlogic.gdx.Gdx;
import com.quavivex.GalaxyAttackGame;
import com.quavivex.dialogs.BaseDialog;
import com.quavivex.dialogs.PendingPurchaseDialog;
import com.quavivex.dialogs.PurchaseFailedDialog;

/**
 * Small helper to manage the IAP "pending" flow:
 * - show Pending dialog after user taps buy and start the purchase
 * - on failure close the pending dialog and show PurchaseFailedDialog
 * - when the pending action is handled or the layer is clicked, close the pending dialog
 *
 * Usage:
 *   PurchaseFlowHelper helper = new PurchaseFlowHelper(adapter);
 *   helper.startPurchase(productId);
 *
 * Notes:
 * - PendingPurchaseDialog.listener is set to this instance so that a layer click
 *   can notify us.
 */
public class PurchaseFlowHelper implements PendingPurchaseDialog.Listener {

    /**
     * STATE_PURCHASING is the only state that lets a failure show PurchaseFailedDialog.
     */
    private static final int STATE_NOT_STARTED = 0;
    private static final int STATE_PURCHASING = 1;

    private final Adapter adapter;
    private int state;
    private PendingPurchaseDialog pendingDialog;

    /**
     * Adapter defines two concrete operations:
     *  - showDialog(path, dialogClass) -> BaseDialog
     *  - postDelayed(runnable, delaySeconds)
     */
    public interface Adapter {
        BaseDialog showDialog(String jsonPath, Class<? extends BaseDialog> dialogClass);
        void postDelayed(Runnable r, float delaySeconds);
    }

    public PurchaseFlowHelper(Adapter adapter) {
        this.adapter = adapter;
        this.state = STATE_NOT_STARTED;
    }

    /**
     * Start purchase flow for a given product id. This shows pending dialog and triggers the purchase
     * via GalaxyAttackGame.buy(productId) shortly after showing the dialog.
     */
    public void startPurchase(final int productId) {
        // If already showing, close previous one.
        if (pendingDialog != null) {
            pendingDialog.tryClose();
            pendingDialog = null;
        }

        // Set listener so a layer click can notify this helper.
        PendingPurchaseDialog.listener = this;

        // Show pending dialog
        pendingDialog = (PendingPurchaseDialog) adapter.showDialog(
                "cocos/dialogs/pendingPurchaseDialog.json", PendingPurchaseDialog.class
        );

        // The state is set before the delayed buy, so a failure reported by that buy still shows
        // the failed dialog.
        state = STATE_PURCHASING;

        // Trigger the purchase shortly after the dialog shows
        adapter.postDelayed(new Runnable() {
            @Override
            public void run() {
                GalaxyAttackGame.buy(productId);
            }
        }, 0.2f);
    }

    /**
     * Closes the pending dialog and, if a purchase was in progress, shows the failed dialog.
     */
    public void onPurchaseFailed(@SuppressWarnings("unused") String productId) {
        // close pending dialog if present
        if (pendingDialog != null) {
            pendingDialog.tryClose();
            pendingDialog = null;
        }

        // After a layer click or a handled action the state is not purchasing, so a late failure
        // only closes the dialog.
        if(state == STATE_PURCHASING) {
            // Show failed dialog on GL thread
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    adapter.showDialog("cocos/dialogs/purchaseFailedDialog.json", PurchaseFailedDialog.class);
                }
            });
            // The state is reset right away rather than in the runnable, so a repeated failure
            // queues no second dialog.
            state = STATE_NOT_STARTED;
        }
    }

    /**
     * Called when the pending action is handled; closes the pending dialog.
     */
    public void onPendingActionHandled() {
        if (pendingDialog != null) {
            pendingDialog.tryClose();
            pendingDialog = null;
        }
        state = STATE_NOT_STARTED;
    }

    public void onPurchaseSucceed() {
    }

    /**
     * Callback from PendingPurchaseDialog when user taps the layer. We simply try to close.
     */
    @Override
    public void onLayerClicked() {
        // Dismissing the dialog stops tracking the purchase, and a later failure shows nothing.
        if (pendingDialog != null) {
            pendingDialog.tryClose();
            pendingDialog = null;
        }
        state = STATE_NOT_STARTED;
    }
}
