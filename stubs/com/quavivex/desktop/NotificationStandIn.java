package com.quavivex.desktop;

import com.badlogic.gdx.Gdx;
import com.quavivex.LauncherListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's alarms and notifications: it keeps the scheduled alarms in a list
 * (and the log), and nothing ever fires.
 */
public class NotificationStandIn implements LauncherListener.NotificationManager {
	private final List<String> alarms = new ArrayList<String>();

	public List<String> getAlarms() {
		return new ArrayList<String>(alarms);
	}

	private void schedule(String alarm) {
		alarms.add(alarm);
		Gdx.app.log("Notifications", "scheduled " + alarm);
	}

	@Override
	public void deleteOldAlarms() {
		alarms.clear();
	}

	@Override
	public void cancelAllNotifications() {
	}

	@Override
	public void addRecallNotification() {
		schedule("recall");
	}

	@Override
	public void startJackpotAlarm(long atMillis) {
		schedule("jackpot at " + atMillis);
	}

	@Override
	public void startEnergyAlarm(long atMillis) {
		schedule("energy at " + atMillis);
	}
}
