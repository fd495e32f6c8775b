/*
 * Turns app lifecycle events into calls on the platform notification service, chosen by the
 * player's notification settings. onCreate and onResume clear pending alarms and shown
 * notifications, while onPause and onExitDialogShow register fresh ones through registerAlarms.
 * create must run before getInstance, because getInstance only returns the stored instance and is
 * null until then.
 */
package com.quavivex.managers;

import com.badlogic.gdx.Gdx;
import com.quavivex.LauncherListener;
import com.quavivex.assets.Configuration;

public class NotificationManager {
    private static NotificationManager instance;
    private final LauncherListener.NotificationManager mManager;

    public static NotificationManager getInstance() {
        return instance;
    }

    public static void create(LauncherListener.NotificationManager manager) {
        instance = new NotificationManager(manager);
    }

    private NotificationManager(LauncherListener.NotificationManager manager) {
        this.mManager = manager;
    }

    /**
     * Deletes old alarms before cancelling notifications; onCreate does the same two steps in the
     * opposite order.
     */
    public void onResume() {
        mManager.deleteOldAlarms();
        mManager.cancelAllNotifications();
    }

    public void onPause() {
        registerAlarms();
    }

    /**
     * Each alarm is gated on its own setting, so any combination of the three can be registered.
     */
    private void registerAlarms() {
        if (Configuration.settingData.isNotificationDailyReward()) {
            mManager.addRecallNotification();
        }
        // The jackpot alarm also needs the A/B test state to be determined and a free spin to be
        // available for the big spin type.
        if (Configuration.settingData.isNotificationFreeSpin() && ABTestManager.getInstance().isUseNewDataSet1_2_6Determined()) {
            SpinManager spinManager = SpinManager.getInstance();
            if (spinManager.isFreeSpinAvailable(spinManager.getBigSpinType())) {
                Gdx.app.log("NotificationManager", "registerJackpotAlarms");
                // 60 * 60 * 1000L is 3,600,000 ms, so the alarm fires one hour after this call.
                mManager.startJackpotAlarm(System.currentTimeMillis() + 60 * 60 * 1000L);
            }
        }

        // Needs both the determined and the enabled A/B flags for energy, not only the player
        // setting.
        if (Configuration.settingData.isNotificationFullEnergy() && ABTestManager.getInstance().isEnergyDetermined() && ABTestManager.getInstance().isEnergyEnabled()) {
            EnergyManager energyManager = EnergyManager.getInstance();
            if (energyManager != null) {
                long remainTime = energyManager.getNextFullRemainingTime();
                // A remaining time of zero or less registers no energy alarm.
                if (remainTime > 0) {
                    mManager.startEnergyAlarm(System.currentTimeMillis() + remainTime);
                }
            }
        }
    }

    public void onCreate() {
        mManager.cancelAllNotifications();
        mManager.deleteOldAlarms();
    }

    public void onExitDialogShow() {
        registerAlarms();
    }

    /**
     * Only deletes alarms and leaves notifications in place, unlike onResume.
     */
    public void onExitDialogClosed() {
        mManager.deleteOldAlarms();
    }
}
