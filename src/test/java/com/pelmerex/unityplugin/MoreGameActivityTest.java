/*
 * Robolectric tests of the more-games screen and its config client, run against a local server
 * that is started before each test from a JSON app list. Tests that need app data first run the
 * config load on a plain thread and join it. They then build MoreGameActivity and inspect its
 * views by position or by type. Effects that arrive later, such as cached image files and tracked
 * clicks, are polled with waitFor. Constants.checkInAppMoreGame is static, so it is reset before
 * and after each test to keep one test's setting out of the next.
 */
package com.pelmerex.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavivex.desktop.MoreGameApiStandIn;
import com.quavivex.galaxyAttack.DoodleLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The "more games" screen against the stand-in config and tracking servers (apps listed in
 * src/test/resources/moregame/apps.json).
 */
@RunWith(RobolectricTestRunner.class)
public class MoreGameActivityTest {
	private static final String STAR_RUNNER = "com.example.starrunner";
	private static final String PUZZLE_BOX = "com.example.puzzlebox";

	private MoreGameApiStandIn server;
	private Context context;

	@Before
	public void startServer() throws Exception {
		// The server reads its app list from the test resources and records the config requests
		// and clicks that the tests check afterwards.
		server = new MoreGameApiStandIn(new File(getClass().getResource("/moregame/apps.json").toURI())).start();
		context = RuntimeEnvironment.getApplication();
		Constants.checkInAppMoreGame = false;
	}

	@After
	public void leaveInAppMode() {
		Constants.checkInAppMoreGame = false;
	}

	/**
	 * Polls every 20 ms for up to 10 seconds and fails on timeout; the condition is tested before
	 * the deadline, so a condition already true never fails.
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** What leaving the screen runs: the config load, here on a thread of the test. */
	private void loadConfig() throws Exception {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// A fresh ApiManager loads on its own thread, and join makes the load finish
				// before the caller continues.
				new ApiManager(context).load_config();
			}
		});
		thread.start();
		thread.join();
	}

	/**
	 * Depth-first search that returns the first view of the given type, the starting view
	 * included, or null.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static ViewGroup content(MoreGameActivity activity) {
		// The first child of the content frame is the root of the layout the activity set.
		return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Portrait: the play button is the column's third view; back sits over the title. */
	private static View playButton(MoreGameActivity activity) {
		// Index 0 of the root is the column; a change to the layout's child order breaks both this
		// and backButton.
		return ((ViewGroup) content(activity).getChildAt(0)).getChildAt(2);
	}

	private static View backButton(MoreGameActivity activity) {
		return content(activity).getChildAt(1);
	}

	private static String startedClass(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void playLoadsTheConfigOffTheMainThreadAndOpensTheGame() throws Exception {
		MoreGameActivity activity = Robolectric.buildActivity(MoreGameActivity.class).setup().get();
		playButton(activity).performClick();

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(DoodleLauncher.class.getName(), startedClass(started));
		assertNull(started.getExtras());
		assertTrue(activity.isFinishing());

		// the main looper is never run here: the config arrives through the click's own thread
		final File cache = context.getCacheDir();
		// Waits only on the puzzle box icon; the checks after it rely on the other files being
		// written by then.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return new File(cache, "com_example_puzzlebox").exists();
			}
		});
		String stored = context.getSharedPreferences(Constants.PREFERENCE_NAME, Context.MODE_PRIVATE).getString(Constants.tag_data, null);
		// The stored config must name both listed apps and no galaxyAttack entry; on failure the
		// message shows the stored text.
		assertTrue(stored, stored.contains(STAR_RUNNER) && stored.contains(PUZZLE_BOX) && !stored.contains("galaxyAttack"));
		assertTrue(new File(cache, "com_example_starrunner").exists());
		assertTrue(new File(cache, "com_example_starrunner_banner").exists());
		// Only the star runner gets a banner file; the puzzle box gets an icon but no banner.
		assertFalse(new File(cache, "com_example_puzzlebox_banner").exists());
		// an entry with a relation (listed before the puzzle box) gets no images
		assertFalse(new File(cache, "com_example_starrunner_lite").exists());

		Map<String, String> request = server.getConfigRequests().get(0);
		// The config request carries the app's package as pid and the stored license key as
		// device_id.
		assertEquals(context.getPackageName(), request.get("pid"));
		assertEquals(new ApiManager(context).readLicensekey(), request.get("device_id"));
	}

	private void listsTheApps(Class<? extends ViewGroup> layout) throws Exception {
		loadConfig();
		MoreGameActivity activity = Robolectric.buildActivity(MoreGameActivity.class).setup().get();
		// Portrait and landscape inflate different root types, which is how each test confirms
		// that the right layout was used.
		assertEquals(layout, content(activity).getClass());
		ListView list = find(content(activity), ListView.class);
		assertEquals(2, list.getAdapter().getCount());
		String[] names = {"Star Runner", "Puzzle Box"};
		for (int i = 0; i < names.length; i++) {
			// Rows are built straight from the adapter with no recycled view; each must show its
			// name in order and a decoded icon.
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(names[i], find(row, TextView.class).getText().toString());
			assertNotNull(((BitmapDrawable) find(row, ImageView.class).getDrawable()).getBitmap());
		}
	}

	@Test
	public void listsTheAppsInPortrait() throws Exception {
		RuntimeEnvironment.setQualifiers("port");
		listsTheApps(RelativeLayout.class);
	}

	@Test
	public void listsTheAppsInLandscape() throws Exception {
		RuntimeEnvironment.setQualifiers("land");
		listsTheApps(LinearLayout.class);
	}

	@Test
	public void tappingAnAppOpensItsStorePageAndReportsTheClick() throws Exception {
		loadConfig();
		MoreGameActivity activity = Robolectric.buildActivity(MoreGameActivity.class).setup().get();
		ListView list = find(content(activity), ListView.class);
		// Position 1 is the puzzle box, so both the store page and the reported position refer to
		// it.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=" + PUZZLE_BOX, store.getDataString());
		// The store intent names the Play Store package explicitly.
		assertEquals("com.android.vending", store.getPackage());

		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !server.getClicks().isEmpty();
			}
		});
		Map<String, String> click = server.getClicks().get(0);
		assertEquals(PUZZLE_BOX, click.get("ref_ad"));
		// Tracking sends the row position as text, along with the more-game placement type.
		assertEquals("1", click.get("position"));
		assertEquals(Constants.MoreGame, click.get("type_position"));
		assertEquals(new ApiManager(context).readLicensekey(), click.get("device_id"));
	}

	@Test
	public void backOpensTheGameUnlessOpenedFromInside() {
		// In-app first: back outside it starts the config load, which writes the icons that a later screen reads.
		Constants.checkInAppMoreGame = true;
		MoreGameActivity inApp = Robolectric.buildActivity(MoreGameActivity.class).setup().get();
		// In-app, the back button is shown and only closes the screen, starting nothing.
		assertEquals(View.VISIBLE, backButton(inApp).getVisibility());
		backButton(inApp).performClick();
		assertTrue(inApp.isFinishing());
		assertNull(shadowOf(inApp).getNextStartedActivity());

		Constants.checkInAppMoreGame = false;
		MoreGameActivity activity = Robolectric.buildActivity(MoreGameActivity.class).setup().get();
		// Outside in-app mode the back button is hidden, and the system back starts DoodleLauncher
		// before finishing.
		assertEquals(View.GONE, backButton(activity).getVisibility());
		activity.onBackPressed();
		assertEquals(DoodleLauncher.class.getName(), startedClass(shadowOf(activity).getNextStartedActivity()));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void openUrl3ShowsTheNewAppPopup() throws Exception {
		MoreGameActivity activity = Robolectric.buildActivity(MoreGameActivity.class).setup().get();
		// MoreGameActivity turns this view intent with OPEN_URL 3 into a start of DialogNewApp, as
		// the next recorded intent shows.
		activity.startActivity(new Intent(Intent.ACTION_VIEW).putExtra("OPEN_URL", 3));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(DialogNewApp.class.getName(), startedClass(started));

		// no config yet: nothing to show
		assertTrue(Robolectric.buildActivity(DialogNewApp.class, started).setup().get().isFinishing());

		loadConfig();
		// After the load, the same intent shows the first app; child 0 is its name and child 1 its
		// icon, which opens its store page and closes the popup.
		DialogNewApp popup = Robolectric.buildActivity(DialogNewApp.class, started).setup().get();
		ViewGroup root = (ViewGroup) ((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Star Runner", ((TextView) root.getChildAt(0)).getText().toString());
		assertNotNull(((BitmapDrawable) ((ImageView) root.getChildAt(1)).getDrawable()).getBitmap());
		root.getChildAt(1).performClick();
		assertEquals("https://play.google.com/store/apps/details?id=" + STAR_RUNNER, shadowOf(popup).getNextStartedActivity().getDataString());
		assertTrue(popup.isFinishing());
	}

	@Test
	public void theDeviceIdIsALicenseFolderMadeOnce() {
		ApiManager apiManager = new ApiManager(context);
		// There is no key before the first write; a written key becomes a directory named after
		// the id plus .license in the public documents folder.
		assertNull(apiManager.readLicensekey());
		assertTrue(apiManager.writeLicensekey("first-id"));
		assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "first-id.license").isDirectory());
		assertEquals("first-id", apiManager.readLicensekey());

		// A second write fails and the first id stays, even for a new ApiManager, so the id is
		// read from storage rather than held by one instance.
		assertFalse(apiManager.writeLicensekey("second-id"));
		assertEquals("first-id", new ApiManager(context).readLicensekey());
	}
}
