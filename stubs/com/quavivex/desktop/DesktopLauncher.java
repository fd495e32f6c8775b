package com.quavivex.desktop;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3WindowAdapter;
import com.quavivex.GalaxyAttackGame;
import com.quavivex.LauncherListener;
import com.quavivex.PendingAction;
import com.quavivex.UserEventTracker;
import com.quavivex.managers.DDNAManager;
import com.quavivex.utils.FbloginCallback;
import com.quavivex.utils.WebTime;
import com.quavivex.utils.listeners.RedeemDialogCallback;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Stand-in for the phone: the desktop start of GalaxyAttackGame in a portrait LWJGL3 window, with
 * a LauncherListener of its own whose ads, billing, sign-in, analytics and notifications go to the
 * stand-ins beside it, and whose server time is this machine's clock.
 * Flags: --root turns on the debug tools (Configuration.root), --poor the low-end mode. The system
 * property galaxy.dataDir names the folder for saves and downloads (default ~/.galaxy-attack).
 */
public class DesktopLauncher implements LauncherListener {
	public static final int VERSION_CODE = 126;

	private final boolean root;
	private final boolean poor;
	private final File dataDir;
	private final AnalyticsStandIn analytics;
	private final SignInStandIn signIn;
	private final RewardedVideoStandIn video = new RewardedVideoStandIn();
	private final BillingStandIn billing = new BillingStandIn();
	private final NotificationStandIn notifications = new NotificationStandIn();

	public DesktopLauncher(boolean root, boolean poor, File dataDir) {
		this.root = root;
		this.poor = poor;
		this.dataDir = dataDir;
		String localId = localId(dataDir);
		this.analytics = new AnalyticsStandIn(localId);
		this.signIn = new SignInStandIn(localId);
	}

	public static void main(String[] args) throws IOException {
		run(args);
		// the game has ended: neither the stand-in servers' threads nor its workers keep the process
		System.exit(0);
	}

	/** Starts the stand-in servers and runs the game until its window closes. */
	public static void run(String[] args) throws IOException {
		List<String> flags = Arrays.asList(args);
		File dataDir = new File(System.getProperty("galaxy.dataDir",
				new File(System.getProperty("user.home"), ".galaxy-attack").getPath())).getAbsoluteFile();
		// the download servers of the asset package and test stages, on this machine (sets galaxy.server)
		new DownloadServerStandIn(new File(System.getProperty("galaxy.downloads", "stubs/downloads"))).start();
		// the game's server (save sync, gift codes), keeping its users in the data folder
		new GameServerStandIn(new File(System.getProperty("galaxy.redeemCodes", "stubs/server/redeem_codes.json")),
				new File(dataDir, "game-server.json")).start();
		DesktopLauncher launcher = new DesktopLauncher(flags.contains("--root"), flags.contains("--poor"), dataDir);
		launcher.start();
	}

	/** Opens the window and runs the game until it is closed. */
	public void start() {
		DDNAManager.getInstance().setAnalytics(analytics);
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Galaxy Attack");
		config.setWindowedMode(450, 800);
		config.setForegroundFPS(60);
		config.setPreferencesConfig(new File(dataDir, "prefs").getAbsolutePath(), Files.FileType.Absolute);
		config.setWindowListener(new Lwjgl3WindowAdapter() {
			@Override
			public void created(Lwjgl3Window window) {
				// both answers reach the game after its create()
				video.load();
				WebTime.setInitBonusTime(bonusPreferences().getLong("lastBonusSeconds", 0));
				GalaxyAttackGame.onWebTime(System.currentTimeMillis());
			}
		});
		new Lwjgl3Application(new GalaxyAttackGame(this), config);
	}

	/** An id of this data folder, made on its first run. */
	private static String localId(File dataDir) {
		File file = new File(dataDir, "local-id");
		try {
			if (file.exists()) {
				return new String(java.nio.file.Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
			}
			String id = "local-" + UUID.randomUUID();
			dataDir.mkdirs();
			java.nio.file.Files.write(file.toPath(), id.getBytes(StandardCharsets.UTF_8));
			return id;
		} catch (IOException e) {
			throw new RuntimeException("cannot keep the local id in " + file, e);
		}
	}

	private Preferences bonusPreferences() {
		return Gdx.app.getPreferences("desktop_launcher");
	}

	public AnalyticsStandIn getAnalytics() {
		return analytics;
	}

	public NotificationStandIn getNotifications() {
		return notifications;
	}

	@Override
	public int getVersionCode() {
		return VERSION_CODE;
	}

	@Override
	public File getFilesDir() {
		dataDir.mkdirs();
		return dataDir;
	}

	@Override
	public boolean isDebugMode() {
		return root;
	}

	@Override
	public boolean isLowEndDevices() {
		return poor;
	}

	@Override
	public boolean isNetworkAvailable() {
		return true;
	}

	@Override
	public boolean useClearText() {
		return false;
	}

	@Override
	public long getElapsedRealTime() {
		return System.nanoTime() / 1000000L;
	}

	/**
	 * True on the first call of each local calendar day.
	 */
	@Override
	public boolean checkDailyBonus() {
		Preferences preferences = bonusPreferences();
		long today = LocalDate.now().toEpochDay();
		if (preferences.getLong("lastBonusDay", -1) == today) {
			return false;
		}
		preferences.putLong("lastBonusDay", today);
		preferences.putLong("lastBonusSeconds", System.currentTimeMillis() / 1000);
		preferences.flush();
		return true;
	}

	@Override
	public UserEventTracker getUserEventTracker() {
		return analytics;
	}

	@Override
	public NotificationManager getNotificationManager() {
		return notifications;
	}

	@Override
	public void showToastMessage(String message) {
		Gdx.app.log("Toast", message);
	}

	@Override
	public void startFAQ() {
		Gdx.app.log("Launcher", "FAQ requested");
	}

	@Override
	public void inAppReview() {
		Gdx.app.log("Launcher", "in-app review requested");
	}

	@Override
	public void rate() {
		Gdx.app.log("Launcher", "rating requested");
	}

	@Override
	public boolean isInAppReviewSupported() {
		return false;
	}

	@Override
	public void onFbLoginClicked(FbloginCallback callback) {
		signIn.login(callback);
	}

	@Override
	public void onFbLogoutClicked(FbloginCallback callback) {
		signIn.logout(callback);
	}

	/**
	 * A small Swing box for the code (the LWJGL3 backend's getTextInput only cancels), with OK,
	 * like-us and cancel; the answer reaches the game on its thread.
	 */
	@Override
	public void showRedeemDialog(final RedeemDialogCallback callback) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				JTextField code = new JTextField(16);
				final int choice = JOptionPane.showOptionDialog(null, code, "Redeem code", JOptionPane.DEFAULT_OPTION,
						JOptionPane.PLAIN_MESSAGE, null, new String[]{"OK", "Like us", "Cancel"}, "OK");
				final String text = code.getText().trim();
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						if (choice == 0) {
							callback.onOK(text);
						} else if (choice == 1) {
							callback.onLikeUs();
						}
					}
				});
			}
		});
	}

	@Override
	public boolean isVideoAdReady() {
		return video.isReady();
	}

	@Override
	public boolean showVideoAd(PendingAction action) {
		return video.show(action);
	}

	@Override
	public PendingAction getPendingAction() {
		return video.getPendingAction();
	}

	@Override
	public void buy(int productId) {
		billing.buy(productId);
	}

	@Override
	public void gaLog(String event, Map<String, String> params) {
		analytics.record("ga:" + event, params);
	}

	@Override
	public void setBIVersionName(String versionName) {
		analytics.record("biVersionName", versionName);
	}
}
