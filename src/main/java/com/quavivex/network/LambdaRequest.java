/*
 * Abstract base that stores the request_name given to its constructor.
 */
package com.quavivex.network;

public abstract class LambdaRequest {
    String request_name;

    public LambdaRequest(String request_name) {
        this.request_name = request_name;
    }
}
