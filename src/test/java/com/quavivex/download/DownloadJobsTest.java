/*
 * Runs PackageDownloadManager and StageDownloadManager against files served from a per-test copy
 * of stubs/downloads. The tests cover a full install and load of package 0, a missing file and its
 * retry, a cut-off download resumed by range, an older install raised through upgrade steps, a
 * corrupted zip, and a stage download. One headless application, with proxied GL and launcher, is
 * shared by the class. Each test gets its own served folder, data folder, server and managers. The
 * local waitFor polls a condition, then makes a round trip through the GL thread so that work
 * already posted there has finished before the asserts.
 */
package com.quavivex.download;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.quavivex.GalaxyAttackGame;
import com.quavivex.LauncherListener;
import com.quavivex.assets.AssetPackageData;
import com.quavivex.assets.Assets;
import com.quavivex.desktop.DownloadServerStandIn;
import com.quavivex.desktop.LocalServers;
import com.quavivex.download.stages.StageDownloadManager;
import com.quavivex.unityUtils.StageSplitBean;
import com.quavivex.unityUtils.StageSplitBeanLoader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The asset package and a test stage come from the download stand-in
 * (stubs/downloads) through PackageDownloadManager / StageDownloadManager, under a headless
 * application whose GL does nothing.
 */
public class DownloadJobsTest {
	/**
	 * The full package zip's path under the served folder; the server logs it with a leading
	 * slash, as the resume test checks.
	 */
	private static final String FULL_ZIP = "storage.example/galaxy1/ex_assets_4.zip";
	private static HeadlessApplication app;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File served;
	private File dataDir;
	private DownloadServerStandIn server;

	@BeforeClass
	public static void startApplication() throws IOException {
		HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
		// Preferences written through Gdx.app go under this relative folder and stay there after
		// the JVM ends.
		config.preferencesDirectory = ".prefs-galaxy-test/";
		app = new HeadlessApplication(new ApplicationAdapter() {
		}, config);
		// The headless application sets up no GL, so Gdx.gl and Gdx.gl20 are replaced by a proxy.
		// This lets package loading call GL without failing.
		Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[]{GL20.class}, new Defaults());
		GalaxyAttackGame.launcherListener = (LauncherListener) Proxy.newProxyInstance(LauncherListener.class.getClassLoader(),
				new Class[]{LauncherListener.class}, new Defaults());
		// Started once for the class and stopped in stopApplication;
		// brokenDownloadResumesWithRange adds a context to it.
		LocalServers.start(0);
	}

	@AfterClass
	public static void stopApplication() {
		app.exit();
		LocalServers.stop();
	}

	@Before
	public void setUp() throws IOException {
		served = tmp.newFolder("served");
		// Tests move, truncate or corrupt served files, so they work on this copy and
		// stubs/downloads stays untouched.
		copyTree(new File("stubs/downloads"), served);
		// A new server per test; its getRequests lists each request as the path, a space, then the
		// range asked for, or "-" when there was none.
		server = new DownloadServerStandIn(served).start();
		dataDir = tmp.newFolder("data");
		// Both managers are reached through static instances, so they are pointed at the fresh
		// data folder before each test.
		Assets.prepare(false, dataDir);
		PackageDownloadManager.create(dataDir, false);
	}

	@Test
	public void packageDownloadsInstallsAndLoads() throws Exception {
		assertFalse(Assets.instance.tryLoadPackage(0));

		PackageDownloadManager.getInstance().download(0);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Assets.instance.isPackageLoaded(0);
			}
		});

		FileHandle installed = Gdx.files.absolute(dataDir.getPath()).child("ex_assets");
		assertEquals("4", installed.child("version.txt").readString());
		assertTrue(installed.child("animations/xinbaodian.skel").exists());
		assertTrue(installed.child("animations_atlas/ui_opt_normal.atlas").exists());
		// The downloaded zip is deleted once it is unpacked.
		assertFalse(new File(dataDir, "ex_assets.zip").exists());
		assertEquals(100, PackageDownloadManager.getInstance().getProgress(0));
		assertTrue(Assets.instance.exBigUI.findRegion("prepare_plane4") != null);
		assertTrue(Assets.instance.avatars.findRegion("avatar_10") != null);

		// the next start finds it installed and fetches nothing
		int requests = server.getRequests().size();
		// Preparing Assets and creating the manager again on the same folder acts as a new start,
		// so no new request may reach the server.
		Assets.prepare(false, dataDir);
		assertTrue(Assets.instance.tryLoadPackage(0));
		PackageDownloadManager.create(dataDir, false);
		PackageDownloadManager.getInstance().download(0);
		waitForTask();
		assertEquals(requests, server.getRequests().size());
	}

	@Test
	public void missingFileFailsAndRetrySucceeds() throws Exception {
		File zip = new File(served, FULL_ZIP);
		File aside = new File(tmp.getRoot(), "aside.zip");
		// With the zip gone, the request finds no file; the zip is moved back before the retry on
		// the same manager instance.
		Files.move(zip.toPath(), aside.toPath());

		PackageDownloadManager.getInstance().download(0);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return PackageDownloadManager.getInstance().isTaskFailed(0);
			}
		});
		assertFalse(new File(dataDir, "ex_assets/version.txt").exists());

		Files.move(aside.toPath(), zip.toPath());
		PackageDownloadManager.getInstance().download(0);
		waitForTask();
		assertEquals("4", Gdx.files.absolute(dataDir.getPath()).child("ex_assets/version.txt").readString());
	}

	@Test
	public void brokenDownloadResumesWithRange() throws Exception {
		LocalServers.addContext("storage.example", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// the connection drops after the first half of the zip
				String path = exchange.getRequestURI().getPath();
				// The header announces the full length, but only half of each zip is written
				// before the exchange closes. A 1000-byte zip thus sends 500 bytes and leaves a
				// short partial file.
				byte[] data = Files.readAllBytes(new File(served, path).toPath());
				exchange.sendResponseHeaders(200, data.length);
				OutputStream out = exchange.getResponseBody();
				out.write(data, 0, path.endsWith(".zip") ? data.length / 2 : data.length);
				out.flush();
				exchange.close();
			}
		});
		PackageDownloadManager.getInstance().download(0);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return PackageDownloadManager.getInstance().isTaskFailed(0);
			}
		});
		// kept is the partial file's length, so the resumed request must ask for bytes from kept
		// to the end.
		long kept = new File(dataDir, "ex_assets.zip").length();
		assertTrue(kept > 0);

		// A new DownloadServerStandIn over the same files serves the retry; its own request list
		// is checked below.
		server = new DownloadServerStandIn(served).start();
		PackageDownloadManager.getInstance().download(0);
		waitForTask();
		assertEquals("4", Gdx.files.absolute(dataDir.getPath()).child("ex_assets/version.txt").readString());
		List<String> requests = server.getRequests();
		assertTrue(requests.toString(), requests.contains("/" + FULL_ZIP + " bytes=" + kept + "-"));
	}

	@Test
	public void olderPackageTakesTheUpgradeSteps() throws Exception {
		PackageDownloadManager.getInstance().download(0);
		waitForTask();
		FileHandle version = Gdx.files.absolute(dataDir.getPath()).child("ex_assets/version.txt");
		// Setting the version to "2" and deleting one file makes the install look older. Creating
		// the manager again makes it read that state.
		version.writeString("2", false);
		Files.delete(new File(dataDir, "ex_assets/animations/xinbaodian.skel").toPath());

		PackageDownloadManager.create(dataDir, false);
		int before = server.getRequests().size();
		PackageDownloadManager.getInstance().download(0);
		waitForTask();

		// Only the requests made after before are kept. The 2→3 step, then the 3→4 step, each
		// fetch a json and a zip with no range; together they bring back the deleted file.
		List<String> requests = server.getRequests().subList(before, server.getRequests().size());
		assertEquals("[/storage.example/galaxy1/ex_assets_upgrade_2_3.json -, /storage.example/galaxy1/ex_assets_upgrade_2_3.zip -, "
				+ "/storage.example/galaxy1/ex_assets_upgrade_3_4.json -, /storage.example/galaxy1/ex_assets_upgrade_3_4.zip -]", requests.toString());
		assertEquals(String.valueOf(AssetPackageData.PACKAGES_DATA[0].version), version.readString());
		assertTrue(new File(dataDir, "ex_assets/animations/xinbaodian.skel").exists());
	}

	@Test
	public void corruptZipFailsTheChecksum() throws Exception {
		File zip = new File(served, FULL_ZIP);
		byte[] data = Files.readAllBytes(zip.toPath());
		// Flips bits in one byte in the middle of the file. The size stays the same, so only a
		// content check can reject it. Afterwards, neither the install folder nor the zip may
		// remain.
		data[data.length / 2] ^= 0x5a;
		Files.write(zip.toPath(), data);

		PackageDownloadManager.getInstance().download(0);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return PackageDownloadManager.getInstance().isTaskFailed(0);
			}
		});
		assertFalse(new File(dataDir, "ex_assets").exists());
		assertFalse(new File(dataDir, "ex_assets.zip").exists());
	}

	@Test
	public void testStageDownloads() throws Exception {
		// Stored preferences survive between runs in the configured folder, so "stages_test" is
		// emptied and flushed before the manager is created.
		Gdx.app.getPreferences("stages_test").clear();
		Gdx.app.getPreferences("stages_test").flush();
		StageDownloadManager.create(dataDir, false, null);
		final StageDownloadManager stages = StageDownloadManager.getInstance();
		// Requests minor version 1 of stage 1001; the wait ends once that minor is recorded.
		stages.download(1001, 1);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return stages.getStageMinor(1001) == 1;
			}
		});
		assertTrue(stages.isTaskCompleted(1001));
		// Folder name is "stages_", the major version, "_", then the minor; with minor 1 it ends
		// in "_1".
		File dir = new File(dataDir, "stages_" + StageDownloadManager.CURRENT_MAJOR_VERSION + "_1");
		StageSplitBean split;
		try (DataInputStream in = new DataInputStream(Files.newInputStream(new File(dir, "stage1001.bin").toPath()))) {
			split = StageSplitBeanLoader.decode(in);
		}
		assertEquals(StageDownloadManager.CURRENT_MAJOR_VERSION, split.getMajorVersion());
		assertEquals(1001, split.getId());
		// Every wave id listed in the decoded stage file must have its own .bin file beside it.
		for (String wave : split.getWaveBeanIDs()) {
			assertTrue(wave, new File(dir, wave + ".bin").exists());
		}
		assertFalse(new File(dataDir, "stage1001_1.zip").exists());
	}

	private void waitForTask() throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return PackageDownloadManager.getInstance().isTaskCompleted(0);
			}
		});
	}

	/** Waits for the condition, then for what the GL thread is doing now (e.g. loading the package). */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls every 20 ms; an assertion fails with "timed out" after 30 seconds.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
		// Posted runnables run in order on the GL thread, so when this one counts down, anything
		// posted before it has run.
		final CountDownLatch glDone = new CountDownLatch(1);
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				glDone.countDown();
			}
		});
		assertTrue(glDone.await(30, TimeUnit.SECONDS));
	}

	private static void copyTree(File from, File to) throws IOException {
		for (File f : from.listFiles()) {
			File target = new File(to, f.getName());
			if (f.isDirectory()) {
				target.mkdirs();
				copyTree(f, target);
			} else {
				Files.copy(f.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	/** Answers every call with the return type's default (GL that draws nothing, a launcher that says no). */
	private static class Defaults implements InvocationHandler {
		@Override
		public Object invoke(Object proxy, Method method, Object[] args) {
			// Primitive return types get their zero or false value, boxed by the proxy. Other
			// object types get null, and so do void methods.
			Class<?> type = method.getReturnType();
			if (type == boolean.class) return false;
			if (type == int.class) return 0;
			if (type == long.class) return 0L;
			if (type == float.class) return 0f;
			if (type == double.class) return 0d;
			if (type == String.class) return "";
			return null;
		}
	}
}
