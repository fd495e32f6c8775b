package com.quavivex.network.request;

import com.quavivex.network.LambdaRequest;

/**
 * Request object with a user id and one crystal count; the request name goes to LambdaRequest.
 */
public class SyncCrystalRequest extends LambdaRequest {
    String userid;
    int crystal;

    public SyncCrystalRequest(String requestName, String userid, int crystal) {
        super(requestName);
        this.userid = userid;
        this.crystal = crystal;
    }
}
