/*
 * Listener with three no-argument hooks: two success variants and one failure.
 */
package com.quavivex.network.callback;

public interface SyncDataCallback {
    void onSyncDataSuccess();

    void onSyncDataSuccessWithData();

    void onSyncDataFailure();
}
