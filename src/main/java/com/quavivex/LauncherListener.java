package com.quavivex;

import com.quavivex.utils.FbloginCallback;
import com.quavivex.utils.listeners.RedeemDialogCallback;

import java.io.File;
import java.util.Map;

/**
 * What the game asks of the platform that starts it: device facts, ads, store, sign-in, rating,
 * analytics and notifications. Results of asynchronous calls come back through the static on*
 * methods of GalaxyAttackGame.
 */
public interface LauncherListener {
	int getVersionCode();

	/** Folder for downloaded packages and stages. */
	File getFilesDir();

	/** True only when a debug setting asks for the debug tools (Configuration.root). */
	boolean isDebugMode();

	boolean isLowEndDevices();

	boolean isNetworkAvailable();

	/** True makes downloads use http instead of https. */
	boolean useClearText();

	/** Milliseconds of a clock that never goes back. */
	long getElapsedRealTime();

	/** True once a day, when a new daily bonus day has begun. */
	boolean checkDailyBonus();

	UserEventTracker getUserEventTracker();

	NotificationManager getNotificationManager();

	void showToastMessage(String message);

	void startFAQ();

	void inAppReview();

	void rate();

	boolean isInAppReviewSupported();

	void onFbLoginClicked(FbloginCallback callback);

	void onFbLogoutClicked(FbloginCallback callback);

	void showRedeemDialog(RedeemDialogCallback callback);

	boolean isVideoAdReady();

	/**
	 * Starts the rewarded video for action; false when none could start. While it plays,
	 * getPendingAction returns action; when it closes the launcher calls
	 * GalaxyAttackGame.onVideoAdFinished.
	 */
	boolean showVideoAd(PendingAction action);

	PendingAction getPendingAction();

	/**
	 * Starts the store purchase; the launcher answers with GalaxyAttackGame.onPurchaseSucceeded or
	 * onPurchaseFailed.
	 */
	void buy(int productId);

	void gaLog(String event, Map<String, String> params);

	void setBIVersionName(String versionName);

	/**
	 * The phone's alarms and notifications.
	 */
	interface NotificationManager {
		void deleteOldAlarms();

		void cancelAllNotifications();

		void addRecallNotification();

		void startJackpotAlarm(long atMillis);

		void startEnergyAlarm(long atMillis);
	}
}
