package com.quavivex.desktop;

import com.badlogic.gdx.Gdx;
import com.quavivex.utils.FbloginCallback;

/**
 * Stand-in for the Facebook sign-in the menu offers: it logs in at once as a local id of this
 * machine's data folder, and logs out again.
 */
public class SignInStandIn {
	private final String localId;

	public SignInStandIn(String localId) {
		this.localId = localId;
	}

	public void login(final FbloginCallback callback) {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				callback.onFbloginSuccess(localId);
			}
		});
	}

	public void logout(final FbloginCallback callback) {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				callback.onFblogoutSuccess();
			}
		});
	}
}
