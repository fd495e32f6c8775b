/*
 * Carries a reply status plus a two-dimensional grid of redeem item integers.
 */
package com.quavivex.network.response;

public class RedeemResponse {
    private int status;
    int[][] redeemItems;

    public int getStatus() {
        return status;
    }

    public int[][] getRedeemItems() {
        return redeemItems;
    }
}
