package com.quavivex.desktop;

import com.badlogic.gdx.Gdx;
import com.quavivex.GalaxyAttackGame;

/**
 * Stand-in for the store's billing. It answers unpaid: every purchase fails with FAILURE_MESSAGE.
 * Only a test may switch it to paying, with setPaying(true).
 */
public class BillingStandIn {
	public static final String FAILURE_MESSAGE = "Purchases are not available on this device.";

	private static volatile boolean paying;

	/** For tests only: true makes the following purchases succeed. */
	public static void setPaying(boolean pay) {
		paying = pay;
	}

	public void buy(int productId) {
		Gdx.app.log("Billing", "purchase " + productId + (paying ? " paid" : " failed"));
		if (paying) {
			GalaxyAttackGame.onPurchaseSucceeded(productId);
		} else {
			GalaxyAttackGame.onPurchaseFailed(productId, FAILURE_MESSAGE);
		}
	}
}
