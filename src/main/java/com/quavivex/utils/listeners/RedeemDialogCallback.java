package com.quavivex.utils.listeners;

/**
 * Receives the buttons of the launcher's redeem code dialog.
 */
public interface RedeemDialogCallback {
	void onOK(String code);

	void onLikeUs();
}
