/*
 * Robolectric checks that two activities start with the no-title window feature. It also checks
 * that each survives a switch to landscape as the same, unfinished instance. startsWithNoTitle
 * holds the steps, and each test passes it one activity class.
 */
package com.ixrira.pqdl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.Window;

import com.telretia.ekoyq.agprActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NoTitleActivitiesTest {

	private static void startsWithNoTitle(Class<? extends Activity> type) {
		// setup drives the activity through create, start and resume before the window feature is
		// read.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
		Activity activity = controller.get();
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		// they declare the configuration changes they handle, so a rotation keeps the same instance
		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(landscape);
		// Getting back the very same object after configurationChange shows the activity was not
		// recreated.
		assertTrue(controller.get() == activity);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void uroctActivityStartsWithNoTitle() {
		startsWithNoTitle(uroctActivity.class);
	}

	@Test
	public void agprActivityStartsWithNoTitle() {
		startsWithNoTitle(agprActivity.class);
	}
}
