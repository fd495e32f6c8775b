package com.quavivex.utils;

/**
 * Receives the result of a Facebook login or logout started through the launcher.
 */
public interface FbloginCallback {
	void onFbloginSuccess(String fbUserId);

	void onFbloginError();

	void onFblogoutSuccess();
}
