/*
 * Carries only the integer status returned for a crystal sync request.
 */
package com.quavivex.network.response;

public class SyncCrystalResponse {
    private int status;

    public int getStatus() {
        return status;
    }
}
