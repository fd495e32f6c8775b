/*
 * Sets up the libGDX game and connects it to the platform launcher. create builds the shared
 * renderers and an input multiplexer whose first processor routes BACK and ESCAPE to the current
 * BaseScreen. It then fixes the virtual screen size, creates the managers around one DDNAManager
 * and opens LoadScreen. The static loaded flag stays false until onLoadFinished builds the main
 * layout editor; resume, render and onWebTime do their time work only after that. Launcher
 * callbacks are posted to the render thread with Gdx.app.postRunnable before they touch settings,
 * managers or the current screen.
 */
package com.quavivex;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.BitmapFontLoader;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.IntSet;
import com.badlogic.gdx.utils.Json;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.download.PackageDownloadManager;
import com.quavivex.download.stages.StageDownloadManager;
import com.quavivex.managers.ABTestManager;
import com.quavivex.managers.DDNAManager;
import com.quavivex.managers.FacebookLikeManager;
import com.quavivex.managers.LostItemManager;
import com.quavivex.managers.MissionTrackManager;
import com.quavivex.managers.NewVersionHintManager;
import com.quavivex.managers.NotificationManager;
import com.quavivex.managers.PurchaseHistoryManager;
import com.quavivex.managers.PurchaseManager;
import com.quavivex.managers.RFMManager;
import com.quavivex.managers.RewardVideoManager;
import com.quavivex.managers.SpinManager;
import com.quavivex.managers.SpecialEventManager;
import com.quavivex.network.FbID;
import com.quavivex.network.SyncQueue;
import com.quavivex.screen.BaseScreen;
import com.quavivex.screen.LoadScreen;
import com.quavivex.utils.GAManager;
import com.quavivex.utils.IntIntMapSerializer;
import com.quavivex.utils.IntLongMap;
import com.quavivex.utils.IntLongMapSerializer;
import com.quavivex.utils.IntSetSerializer;
import com.quavivex.utils.WebTime;
import com.quavivex.utils.zlibgdx.ZGame;

import org.freyja.libgdx.cocostudio.ui.CocoStudioUIEditor;

import java.util.HashMap;

/**
 * The game. The platform start creates it with its LauncherListener and reports ads, purchases
 * and server time back through the static on* methods, from any thread.
 */
public class GalaxyAttackGame extends ZGame {
	/**
	 * Static so that the static callbacks and helpers can reach the launcher; the constructor sets
	 * it, so it is in place before create runs.
	 */
	public static LauncherListener launcherListener;

	public static String[] fontName = {"loadFont", "general", "general_24", "general_36", "white_stroke_36"};
	public static String[] screenName = {"home", "game"};
	public static String[] baseAnimationName = {"anniudaiji", "anniudianji", "anniusg", "bag_fk", "beiji", "boss_1", "boss_13", "boss_31", "boss_bz", "boss_weapon", "chuan", "csxt_chibang", "csxt_shandian", "cyclone_hit", "daojuxuanze", "defeat_v2", "djxzjinbi", "djxzzuanshi", "enemy_split", "feichuanhudun", "feiji_hudun", "feijishengji", "finish_pig_hint", "glow", "glow_pig", "guaqia", "guide_window", "hdks", "huodongkuang", "item_bg_effect", "jinbidui", "kejilizi", "laser12", "laser5", "lightning_chain", "lock_1", "lock_yan", "mob_appear", "mob_frozen", "mob_lightning", "mob_shoot_prepare", "other_pack", "pig2", "plane1", "plane10_ult", "plane2", "plane3", "plane4_pack", "plane_eat_max", "plane_obtain_up_max", "qiangkou", "shield_hit", "shop_icons", "special2", "special_event_plane", "special_event_progress_bg", "special_event_shop", "stage1", "stage2", "stone_shield", "suipian_down", "ui_bag", "unlocked1", "unlocked2", "victory_v2", "warning", "warning2", "wurenji", "xiangzi", "xuanzhuanguangxiao", "xz4", "xzjb12", "zibao"};
	public static String[] baseNecessaryAnimationName = {"anniudaiji", "anniudianji", "anniusg", "bag_fk", "beiji", "boss_1", "boss_13", "boss_31", "boss_bz", "boss_weapon", "chuan", "csxt_chibang", "csxt_shandian", "cyclone_hit", "daojuxuanze", "defeat_v2", "djxzjinbi", "djxzzuanshi", "enemy_split", "feichuanhudun", "feiji_hudun", "feijishengji", "finish_pig_hint", "glow", "glow_pig", "guaqia", "guide_window", "hdks", "huodongkuang", "item_bg_effect", "jinbidui", "kejilizi", "laser12", "laser5", "lightning_chain", "lock_1", "lock_yan", "mob_appear", "mob_frozen", "mob_lightning", "mob_shoot_prepare", "other_pack", "pig2", "plane1", "plane10_ult", "plane2", "plane3", "plane4_pack", "plane_eat_max", "plane_obtain_up_max", "qiangkou", "shield_hit", "shop_icons", "special2", "special_event_plane", "special_event_progress_bg", "special_event_shop", "stage1", "stage2", "stone_shield", "suipian_down", "ui_bag", "unlocked1", "unlocked2", "victory_v2", "warning", "warning2", "wurenji", "xiangzi", "xuanzhuanguangxiao", "xz4", "xzjb12", "zibao"};
	public static String[] bulletAnimationName = {"bullet27"};
	public static String[] necessaryAnimationAtlas = {"anim"};
	public static String[] fullAnimationAtlas = {"anim"};

	/** The stage is 720 units wide; taller screens show more, up to this height. */
	public static final float MAX_SCREEN_HEIGHT = 1600;

	/**
	 * Built on first use by getJson and kept for every later call.
	 */
	private static Json json;
	private static PolygonSpriteBatch batch;
	private static ShapeRenderer shapeRenderer;
	private static SkeletonRenderer skeletonRenderer;
	private static InputMultiplexer inputMultiplexer;
	private static CocoStudioUIEditor cocoStudioUIEditor;
	private static CocoStudioUIEditor loadCocoStudioUIEditor;
	/**
	 * Set only by onLoadFinished; no code here clears it.
	 */
	private static boolean loaded;

	/**
	 * Class of the previous screen, kept by setScreen.
	 */
	private Class<? extends Screen> lastScreen;

	public GalaxyAttackGame(LauncherListener listener) {
		super();
		launcherListener = listener;
	}

	@Override
	public void create() {
		batch = new PolygonSpriteBatch();
		shapeRenderer = new ShapeRenderer();
		shapeRenderer.setAutoShapeType(true);
		skeletonRenderer = new SkeletonRenderer();
		inputMultiplexer = new InputMultiplexer();
		// Added first, so it sees key events before any processor added later through
		// addInputProcessor. Returning true stops the multiplexer there, so later processors never
		// get BACK or ESCAPE while a BaseScreen is shown.
		inputMultiplexer.addProcessor(new InputAdapter() {
			@Override
			public boolean keyDown(int keycode) {
				if ((keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) && getScreen() instanceof BaseScreen) {
					((BaseScreen) getScreen()).onBackPressed();
					return true;
				}
				return false;
			}
		});
		Gdx.input.setInputProcessor(inputMultiplexer);
		// Catching BACK keeps Android from handling the key itself, so it reaches keyDown above.
		Gdx.input.setCatchKey(Input.Keys.BACK, true);

		Configuration.adjustScreenWidth = 720;
		// Width is fixed at 720 and height follows the screen's aspect ratio. A 1080x1920 screen
		// gives 720*1920/1080 = 1280; a 1080x2520 screen gives 1680, which is cut to 1600.
		Configuration.adjustScreenHeight = Math.min(MAX_SCREEN_HEIGHT, 720f * Gdx.graphics.getHeight() / Gdx.graphics.getWidth());

		Configuration.VERSION_CODE = launcherListener.getVersionCode();
		Configuration.prepare(launcherListener.isDebugMode(), launcherListener.isLowEndDevices());

		FbID.create();
		GAManager.init();
		WebTime.init();

		// This one DDNAManager is handed to each manager below that takes one.
		DDNAManager ddnaManager = DDNAManager.getInstance();
		ABTestManager.create(ddnaManager, launcherListener);
		// Each manager is created before its getInstance is called, and the same order holds for
		// the managers below.
		ABTestManager.getInstance().onCreate();
		NotificationManager.create(launcherListener.getNotificationManager());
		NotificationManager.getInstance().onCreate();
		MissionTrackManager.create(launcherListener.getUserEventTracker(), ddnaManager);
		LostItemManager.create(ddnaManager);
		LostItemManager.getInstance().checkItemGain();
		NewVersionHintManager.create(ddnaManager);
		NewVersionHintManager.getInstance().onCreate();
		FacebookLikeManager.getInstance().onCreate();
		RFMManager.create(PurchaseHistoryManager.getInstance(), ddnaManager);
		RFMManager.getInstance().onGameStarted();
		StageDownloadManager.create(launcherListener.getFilesDir(), launcherListener.useClearText(), ddnaManager);
		PackageDownloadManager.create(launcherListener.getFilesDir(), launcherListener.useClearText());
		// The sync service starts only for a Facebook login, while dispose stops it in every case.
		if (FbID.getInstance().isFbLogin()) {
			SyncQueue.startService();
		}

		Assets.prepare(Configuration.poor, launcherListener.getFilesDir());
		// No screen is shown yet, so this first setScreen leaves lastScreen null.
		setScreen(new LoadScreen(this));
	}

	/**
	 * Remembers the class of the screen being left, for getLastScreen.
	 */
	@Override
	public void setScreen(Screen screen) {
		// Read before super.setScreen replaces the current screen; after the switch, getScreen
		// would return the new one.
		if (getScreen() != null) {
			lastScreen = getScreen().getClass();
		}
		super.setScreen(screen);
	}

	/**
	 * The class of the screen shown before the current one, or null for the first screen.
	 */
	public Class<? extends Screen> getLastScreen() {
		return lastScreen;
	}

	@Override
	public void pause() {
		super.pause();
		// Guards a pause that arrives before create has made the manager; resume has the same
		// guard.
		if (NotificationManager.getInstance() != null) {
			NotificationManager.getInstance().onPause();
		}
		// Settings are saved only when they are present.
		if (Configuration.settingData != null) {
			Configuration.saveData();
		}
	}

	@Override
	public void resume() {
		super.resume();
		if (NotificationManager.getInstance() != null) {
			NotificationManager.getInstance().onResume();
		}
		// Time events wait for onLoadFinished; onWebTime keeps the same rule.
		if (loaded) {
			WebTime.checkTimeEvent();
		}
	}

	@Override
	public void render() {
		super.render();
		if (loaded) {
			// The spin timer advances by the frame's delta, and only after loading.
			SpinManager.getInstance().actTime(Gdx.graphics.getDeltaTime());
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		SyncQueue.stopService();
		batch.dispose();
		shapeRenderer.dispose();
	}

	public static Json getJson() {
		// Unknown fields are ignored, so data holding fields the target class lacks still reads.
		// The three serializers cover the int-keyed collections.
		if (json == null) {
			json = new Json();
			json.setIgnoreUnknownFields(true);
			json.setSerializer(IntSet.class, new IntSetSerializer());
			json.setSerializer(IntIntMap.class, new IntIntMapSerializer());
			json.setSerializer(IntLongMap.class, new IntLongMapSerializer());
		}
		return json;
	}

	public static Batch getBatch() {
		return batch;
	}

	public static ShapeRenderer getShaperRender() {
		return shapeRenderer;
	}

	public static SkeletonRenderer getSkeletonRenderer() {
		return skeletonRenderer;
	}

	public static void addInputProcessor(InputProcessor processor) {
		inputMultiplexer.addProcessor(processor);
	}

	public static void removeInputProcessor(InputProcessor processor) {
		inputMultiplexer.removeProcessor(processor);
	}

	/**
	 * Stops all input, e.g. while a dialog animates. One resume turns it back on, however many
	 * pauses came before.
	 */
	public static void pauseInputProcessor() {
		// Processors added or removed while input is paused change the multiplexer itself and take
		// effect once input resumes.
		Gdx.input.setInputProcessor(null);
	}

	public static void resumeInputProcessor() {
		Gdx.input.setInputProcessor(inputMultiplexer);
	}

	/**
	 * The editor for all layouts, built once the fonts and atlases are loaded.
	 */
	public static CocoStudioUIEditor getCocoStudioUIEditor() {
		return cocoStudioUIEditor;
	}

	/**
	 * The editor for the load screen layout: it needs only image/load.atlas and the loadFont,
	 * which it loads at once when the main loading has not got them yet.
	 */
	public static CocoStudioUIEditor getLoadCocoStudioUIEditor() {
		// Built once; later calls return this editor even after the main loading is done.
		if (loadCocoStudioUIEditor == null) {
			AssetManager assetManager = Assets.instance.assetManager;
			String fontPath = "cocos/font/loadFont.fnt";
			// If the main loading already has the font, it is reused; otherwise it is queued, and
			// finishLoadingAsset blocks until that one asset is ready.
			if (!assetManager.isLoaded(fontPath, BitmapFont.class)) {
				BitmapFontLoader.BitmapFontParameter parameter = new BitmapFontLoader.BitmapFontParameter();
				// The font's glyph page is looked up in the load atlas.
				parameter.atlasName = "image/load.atlas";
				assetManager.load(fontPath, BitmapFont.class, parameter);
				assetManager.finishLoadingAsset(fontPath);
			}
			HashMap<String, BitmapFont> fonts = new HashMap<String, BitmapFont>();
			fonts.put("loadFont", assetManager.get(fontPath, BitmapFont.class));
			// assetManager.get throws when image/load.atlas is not loaded yet, so that atlas must
			// be loaded before the first call.
			loadCocoStudioUIEditor = new CocoStudioUIEditor(fonts, assetManager.get("image/load.atlas", TextureAtlas.class));
			loadCocoStudioUIEditor.setAssetManager(assetManager);
		}
		return loadCocoStudioUIEditor;
	}

	/**
	 * Called by Assets.loadfinished once fonts and the base atlases are there.
	 */
	public static void onLoadFinished() {
		// Built from the full font map and the editor atlases; after that, loaded is set so the
		// gated time work starts.
		cocoStudioUIEditor = new CocoStudioUIEditor(Assets.instance.fontMap, Assets.instance.getCocosEditorAtlases());
		cocoStudioUIEditor.setAssetManager(Assets.instance.assetManager);
		loaded = true;
	}

	/**
	 * Adds the download package's atlases; either may be null while the package is missing.
	 */
	public static void addCocosEditorAtlas(TextureAtlas exBigUI, TextureAtlas exHugeUI) {
		// Before onLoadFinished there is no editor, and these atlases are not kept.
		if (cocoStudioUIEditor != null) {
			cocoStudioUIEditor.addTextureAtlas(exBigUI, exHugeUI);
		}
	}

	/**
	 * Returns true only when the video has started; its result reaches the current screen through
	 * handleVideoPendingAction or handleVideoSkippedAction.
	 */
	public static boolean showVideoAds(PendingAction action) {
		// isVideoAdReady is checked first and the || stops there, so showVideoAd is never asked
		// when no ad is ready. The play count and the analytics event run only for a started
		// video.
		if (!launcherListener.isVideoAdReady() || !launcherListener.showVideoAd(action)) {
			return false;
		}
		RewardVideoManager.getInstance().onVideoAdPlayed();
		GAManager.log_video_ads_show();
		return true;
	}

	public static void showVideoAdNotReadyToast() {
		launcherListener.showToastMessage("The video is not ready yet. Please try again later.");
	}

	/**
	 * Starts a store purchase; the launcher answers with onPurchaseSucceeded or onPurchaseFailed.
	 */
	public static void buy(int productId) {
		launcherListener.buy(productId);
	}

	/** The launcher has a rewarded video ready to show. */
	public static void onVideoAdReady() {
		// Launcher callbacks may come from any thread; posting runs the work on the render thread
		// before the next frame.
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				RewardVideoManager.getInstance().onVideoAdReady();
			}
		});
	}

	/**
	 * The video shown for action has closed; watched tells whether it ran to the reward.
	 */
	public static void onVideoAdFinished(final PendingAction action, final boolean watched) {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				BaseScreen screen = getCurrentScreen();
				// Only a watched video counts and is saved; a skipped one only notifies the
				// screen, and nothing is saved.
				if (watched) {
					Configuration.settingData.increaseVideoWatchTimes();
					SpecialEventManager.getInstance().onVideoWatched();
					if (screen != null) {
						screen.handleVideoPendingAction(action);
						// the video's reward is in the save now: the displays count from the new totals
						screen.update();
					}
					// Saved even when no BaseScreen is shown, so the watch count and the event
					// progress persist.
					Configuration.saveData();
				} else if (screen != null) {
					screen.handleVideoSkippedAction(action);
				}
			}
		});
	}

	public static void onPurchaseSucceeded(final int productId) {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				// The reward is granted and the save written before the screen hears of it. A null
				// reward becomes an empty map, so the handler always gets a map.
				IntIntMap items = PurchaseManager.getInstance().obtainPurchaseReward(productId);
				PurchaseHistoryManager.getInstance().onPurchaseMade(productId);
				RFMManager.getInstance().onPurchaseMade();
				SpecialEventManager.getInstance().onItemPurchased(PurchaseManager.getInstance().getPrice(productId));
				GAManager.log_transaction(PurchaseHistoryManager.getInstance().getTotalPurchaseAmount());
				Configuration.saveData();
				BaseScreen screen = getCurrentScreen();
				if (screen != null) {
					screen.handleRechargePendingAction(productId, items == null ? new IntIntMap() : items);
					screen.onPurchaseSuccess();
				}
			}
		});
	}

	public static void onPurchaseFailed(final int productId, final String message) {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				BaseScreen screen = getCurrentScreen();
				if (screen != null) {
					screen.onPurchaseFailed(message);
				}
			}
		});
	}

	/**
	 * The server time in milliseconds, once the launcher has it.
	 */
	public static void onWebTime(final long serverTimeMillis) {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				// The server time is recorded at once, but time events run only after loading;
				// resume runs them again later.
				WebTime.online(serverTimeMillis);
				if (loaded) {
					WebTime.checkTimeEvent();
				}
			}
		});
	}

	private static BaseScreen getCurrentScreen() {
		// Screens that are not a BaseScreen give null, and the callbacks then skip their screen
		// step.
		Screen screen = instance.getScreen();
		return screen instanceof BaseScreen ? (BaseScreen) screen : null;
	}
}
