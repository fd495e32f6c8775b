/*
 * Exercises the platform calls DoodleLauncher gives the game: a toast, the network check, the
 * elapsed clock, the store-rating intent, and the notification manager's alarms. Each test builds
 * a new launcher and reads the results back through Robolectric shadows. The alarm test runs the
 * whole path: schedule two alarms, hand one alarm's intent to AlarmReceiver, check the shown
 * notification, then cancel the notifications and delete the alarms.
 */
package com.quavivex.galaxyAttack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * DoodleLauncher's platform side as the game calls it. No GL runs under Robolectric, so the
 * activity is attached but not created, and the game itself is not started.
 */
@RunWith(RobolectricTestRunner.class)
public class DoodleLauncherTest {
	private DoodleLauncher launcher;

	@Before
	public void attach() {
		// get() returns the activity without driving its lifecycle, so onCreate never runs. Every
		// test starts from its own instance.
		launcher = Robolectric.buildActivity(DoodleLauncher.class).get();
	}

	@Test
	public void toastNetworkAndClock() {
		launcher.showToastMessage("Coming soon");
		// The toast is only queued on the main looper. Idling the looper runs the queued work, and
		// only then can ShadowToast report its text.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Coming soon", ShadowToast.getTextOfLatestToast());

		assertTrue(launcher.isNetworkAvailable());
		// Until here, Robolectric's default connectivity reports an active network. With the
		// active network info set to null, isNetworkAvailable must answer false.
		shadowOf((ConnectivityManager) launcher.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(launcher.isNetworkAvailable());

		long before = launcher.getElapsedRealTime();
		// The clock is Robolectric's virtual one, so advancing by 5 s moves elapsed real time by
		// exactly 5000 ms. That is why the test compares for equality.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
		assertEquals(before + 5000, launcher.getElapsedRealTime());
	}

	@Test
	public void rateOpensTheStorePage() {
		launcher.rate();
		Intent store = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=" + launcher.getPackageName(), store.getDataString());
	}

	@Test
	public void alarmsBecomeNotificationsUntilCancelled() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) launcher.getSystemService(Context.ALARM_SERVICE));
		NotificationManager notifications = (NotificationManager) launcher.getSystemService(Context.NOTIFICATION_SERVICE);
		// One hour ahead, so both alarms lie in the future; the jackpot alarm comes 1000 ms after
		// the energy alarm.
		long at = System.currentTimeMillis() + 3600000L;
		launcher.getNotificationManager().startEnergyAlarm(at);
		launcher.getNotificationManager().startJackpotAlarm(at + 1000);
		assertEquals(2, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm energy = alarms.getNextScheduledAlarm();
		// The alarm taken here is expected to be the energy alarm, since its trigger equals `at`.
		assertEquals(at, energy.getTriggerAtMs());

		// the alarm fires
		Intent fired = shadowOf(energy.operation).getSavedIntent();
		// Calling the receiver directly with that intent stands in for the alarm going off.
		new DoodleLauncher.AlarmReceiver().onReceive(launcher, fired);
		assertEquals(1, shadowOf(notifications).size());
		Notification shown = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Your energy is full!", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		launcher.getNotificationManager().cancelAllNotifications();
		assertEquals(0, shadowOf(notifications).size());
		launcher.getNotificationManager().deleteOldAlarms();
		// After deleteOldAlarms, no scheduled alarm is left to take.
		assertNull(alarms.getNextScheduledAlarm());
	}
}
