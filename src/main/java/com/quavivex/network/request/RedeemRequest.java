/*
 * Request object holding a user id, an fbid, a redeem code and the int tz, with the request name
 * passed to LambdaRequest.
 */
package com.quavivex.network.request;

import com.quavivex.network.LambdaRequest;

public class RedeemRequest extends LambdaRequest {
    String userid;
    String fbid;
    String redeemCode;
    int tz;

    public RedeemRequest(String requestName, String userid, String fbid, String redeemCode, int tz) {
        super(requestName);
        this.userid = userid;
        this.fbid = fbid;
        this.redeemCode = redeemCode;
        this.tz = tz;
    }
}
