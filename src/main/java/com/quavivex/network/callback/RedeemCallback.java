package com.quavivex.network.callback;

/**
 * Receives the outcome of a redeem code request, on the GL thread.
 */
public interface RedeemCallback {
    /**
     * Each row is {itemId, count}.
     */
    void onRedeemSuccess(int[][] redeemItems);

    void onRedeemFailureInvalidCode();

    void onRedeemFailureUsed();

    void onRedeemFailureNetwork();
}
