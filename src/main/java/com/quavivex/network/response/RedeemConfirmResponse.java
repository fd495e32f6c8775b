/*
 * Carries only the integer status of a redeem confirmation reply.
 */
package com.quavivex.network.response;

public class RedeemConfirmResponse {
    private int status;

    public int getStatus() {
        return status;
    }
}
