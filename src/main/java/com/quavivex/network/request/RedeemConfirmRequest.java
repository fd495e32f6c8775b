/*
 * Request object that holds a user id, an fbid and a redeem code, and hands the request name to
 * LambdaRequest.
 */
package com.quavivex.network.request;

import com.quavivex.network.LambdaRequest;

public class RedeemConfirmRequest extends LambdaRequest {
    String userid;
    String fbid;
    String redeemCode;

    public RedeemConfirmRequest(String requestName, String userid, String fbid, String redeemCode) {
        super(requestName);
        this.userid = userid;
        this.fbid = fbid;
        this.redeemCode = redeemCode;
    }
}
