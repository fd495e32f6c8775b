package com.quavivex.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.GalaxyAttackGame;
import com.quavivex.PendingAction;
import com.quavivex.assets.AutoDetectInternalFileResolver;
import com.quavivex.assets.Configuration;
import com.quavivex.constants.Constant;
import com.quavivex.dialogs.BaseDialog;
import com.quavivex.gameGroup.DebugGroup;
import com.quavivex.loader.commonLoader.StandAloneSkeletonDataLoader;
import com.quavivex.ui.ItemFlyGroupV2;
import com.quavivex.utils.CocosUtil;
import com.quavivex.utils.FixWidthViewport;
import com.quavivex.utils.ItemRegionUtils;
import com.quavivex.utils.LayerUtils;
import com.quavivex.utils.ScreenUtils;
import com.quavivex.utils.TopResourceDisplayManager;

import org.freyja.libgdx.cocostudio.ui.parser.group.CCScene;

import java.lang.reflect.InvocationTargetException;
import java.util.Stack;

/**
 * A screen built from the layout cocos/TAG.json on its own stage (720 units wide, portrait). It
 * fades in, runs, and on end() fades out into the next screen. Dialogs are stacked above the
 * layout; video and purchase results are handed to every open dialog.
 */
public abstract class BaseScreen extends CocosUtil implements Screen {
	public enum ScreenState {
		init, fadeIn, start, out
	}

	public static final float DEFAULT_FADE_DURATION = 0.3f;

	protected String TAG = "";
	protected final GalaxyAttackGame game;
	protected final Stage stage;
	/** Loads the screen's own skeletons (.skel with an .atlas beside it). */
	protected final AssetManager assetManager;
	protected final Stack<BaseDialog> dialogs = new Stack<BaseDialog>();
	/** Seconds from show to start(). */
	protected float inTime = DEFAULT_FADE_DURATION;

	private final Array<BaseDialog> closingDialogs = new Array<BaseDialog>();
	/** Holds the dialogs; its 1280 high design area sits in the middle of the screen. */
	private final Group dialogContainer = new Group();
	private final ObjectMap<BaseDialog, Group> dialogGroups = new ObjectMap<BaseDialog, Group>();
	private ScreenState state = ScreenState.init;
	private float stateTime;
	private TopResourceDisplayManager topResourceDisplayManager;
	private boolean rechargePendingActionHandled;
	/** Set when the fade-out of end() is over; the next frame switches to it. */
	private Class<? extends BaseScreen> nextScreen;

	public BaseScreen(GalaxyAttackGame game) {
		this.game = game;
		this.stage = new Stage(new FixWidthViewport(Configuration.adjustScreenWidth, GalaxyAttackGame.MAX_SCREEN_HEIGHT), GalaxyAttackGame.getBatch());
		AutoDetectInternalFileResolver resolver = new AutoDetectInternalFileResolver();
		this.assetManager = new AssetManager(resolver);
		this.assetManager.setLoader(SkeletonData.class, new StandAloneSkeletonDataLoader(resolver));
	}

	@Override
	public void show() {
		GalaxyAttackGame.resumeInputProcessor();
		GalaxyAttackGame.addInputProcessor(stage);
		init();
		dialogContainer.setY((Configuration.adjustScreenHeight - Constant.BASE_HEIGHT) / 2f);
		dialogContainer.setTouchable(Touchable.childrenOnly);
		stage.addActor(dialogContainer);
		initButtons();
		if (Configuration.root && !(this instanceof LoadScreen)) {
			stage.addActor(new DebugGroup(this));
		}
		update();
		state = ScreenState.fadeIn;
		stateTime = 0;
		fadeIn();
	}

	/**
	 * Builds the layout cocos/TAG.json and fits its "top", "bottom" and "center" groups to the
	 * screen height.
	 */
	protected void init() {
		scene = parseScene("cocos/" + TAG + ".json");
		scene.setSize(Configuration.adjustScreenWidth, Configuration.adjustScreenHeight);
		stage.addActor(scene);
		for (int i = 0; i < GROUP_NAME.length; i++) {
			groups[i] = scene.findActor(GROUP_NAME[i]);
		}
		float extraHeight = Configuration.adjustScreenHeight - Constant.BASE_HEIGHT;
		if (groups[TOP] != null) {
			groups[TOP].moveBy(0, extraHeight);
		}
		if (groups[CENTER] != null) {
			groups[CENTER].moveBy(0, extraHeight / 2f);
			ScreenUtils.scaleCenterGroup(groups[CENTER], true);
		}
	}

	protected void initButtons() {
	}

	/**
	 * Sets inTime; start() follows when it has passed. The default lifts a black layer.
	 */
	protected void fadeIn() {
		inTime = DEFAULT_FADE_DURATION;
		Actor layer = LayerUtils.createLayer(1f);
		stage.addActor(layer);
		layer.addAction(Actions.sequence(Actions.fadeOut(inTime), Actions.removeActor()));
	}

	/** Runs once the fade-in is over. */
	protected void start() {
	}

	/** Runs when the screen leaves: after the fade-out, right before the next screen shows. */
	protected void out() {
	}

	public ScreenState getState() {
		return state;
	}

	@Override
	public void render(float delta) {
		if (nextScreen != null) {
			out();
			game.setScreen(createScreen(nextScreen));
			return;
		}
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		stateTime += delta;
		if (state == ScreenState.fadeIn && stateTime >= inTime) {
			state = ScreenState.start;
			start();
		}
		assetManager.update();
		stage.act(delta);
		if (topResourceDisplayManager != null) topResourceDisplayManager.act(delta);
		for (BaseDialog dialog : dialogs.toArray(new BaseDialog[0])) {
			dialog.act(delta);
		}
		for (BaseDialog dialog : closingDialogs.toArray(BaseDialog.class)) {
			dialog.act(delta);
		}
		stage.getViewport().apply();
		stage.draw();
	}

	/**
	 * Refreshes what shows the player's resources, on the screen and in every open dialog.
	 */
	public void update() {
		if (Configuration.settingData != null && scene != null) {
			getTopResourceDisplayManager().update(Configuration.settingData.getProp(1), Configuration.settingData.getProp(2));
		}
		for (BaseDialog dialog : dialogs.toArray(new BaseDialog[0])) {
			dialog.update();
		}
	}

	public Group parseScene(String path) {
		return CCScene.parse(GalaxyAttackGame.getCocoStudioUIEditor(), path);
	}

	public Stage getStage() {
		return stage;
	}

	/** Puts actor right below the layout, above what was added this way before. */
	protected void addActorBeforeUI(Actor actor) {
		stage.getRoot().addActorBefore(scene, actor);
	}

	public TopResourceDisplayManager getTopResourceDisplayManager() {
		if (topResourceDisplayManager == null) {
			topResourceDisplayManager = TopResourceDisplayManager.create(scene);
		}
		return topResourceDisplayManager;
	}

	/**
	 * Builds the dialog from its layout and shows it on top. Where an animated subclass
	 * (dialogs.AniX for dialogs.X) exists, it is built instead unless Configuration.poor.
	 */
	public BaseDialog showDialog(String cocosJsonPath, Class<? extends BaseDialog> dialogClass) {
		Group group = parseScene(cocosJsonPath);
		BaseDialog dialog;
		try {
			dialog = animatedDialogClass(dialogClass).getConstructor(Group.class, BaseScreen.class).newInstance(group, this);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof RuntimeException) {
				throw (RuntimeException) e.getCause();
			}
			throw new GdxRuntimeException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new GdxRuntimeException("cannot build dialog " + dialogClass.getName(), e);
		}
		dialogs.push(dialog);
		dialogGroups.put(dialog, group);
		dialog.show(dialogContainer);
		dialog.update();
		return dialog;
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends BaseDialog> animatedDialogClass(Class<? extends BaseDialog> dialogClass) {
		if (Configuration.poor) {
			return dialogClass;
		}
		try {
			Class<?> animated = Class.forName(dialogClass.getPackage().getName() + ".Ani" + dialogClass.getSimpleName());
			if (dialogClass.isAssignableFrom(animated)) {
				return (Class<? extends BaseDialog>) animated;
			}
		} catch (ClassNotFoundException e) {
			// no animated variant
		}
		return dialogClass;
	}

	public BaseDialog getTopDialog() {
		return dialogs.empty() ? null : dialogs.peek();
	}

	public Stack<BaseDialog> getDialogs() {
		return dialogs;
	}

	public void removeDialog(BaseDialog dialog) {
		dialogs.remove(dialog);
		dialogGroups.remove(dialog);
	}

	/** A closing dialog keeps acting until its hide animation has removed it. */
	public void addClosingDialog(BaseDialog dialog) {
		closingDialogs.add(dialog);
	}

	public void removeClosingDialog(BaseDialog dialog) {
		closingDialogs.removeValue(dialog, true);
	}

	/**
	 * Leaves for a new screen of the given class: a fade to black, then on the next frame out()
	 * and the switch. Input stays off until the new screen shows.
	 */
	public void end(final Class<? extends BaseScreen> screenClass) {
		if (state == ScreenState.out) {
			return;
		}
		state = ScreenState.out;
		GalaxyAttackGame.pauseInputProcessor();
		Actor layer = LayerUtils.createLayer(1f);
		layer.getColor().a = 0;
		stage.addActor(layer);
		layer.addAction(Actions.sequence(Actions.fadeIn(DEFAULT_FADE_DURATION), Actions.run(new Runnable() {
			@Override
			public void run() {
				nextScreen = screenClass;
			}
		})));
	}

	private BaseScreen createScreen(Class<? extends BaseScreen> screenClass) {
		try {
			return screenClass.getConstructor(GalaxyAttackGame.class).newInstance(game);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof RuntimeException) {
				throw (RuntimeException) e.getCause();
			}
			throw new GdxRuntimeException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new GdxRuntimeException("cannot build screen " + screenClass.getName(), e);
		}
	}

	/**
	 * Handles the back key: the top dialog gets it if there is one. Returns true only when no
	 * dialog took it, so the screen itself should act.
	 */
	protected boolean back() {
		if (state != ScreenState.start) {
			return false;
		}
		BaseDialog top = getTopDialog();
		if (top != null) {
			top.onBack();
			return false;
		}
		return true;
	}

	/** The platform's back key (Escape on the desktop). */
	public void onBackPressed() {
		back();
	}

	/**
	 * Items fly from (x, y), given in source's coordinates (the stage's when source is null), to
	 * the screen's display of that item.
	 */
	public void itemFly(int id, int amount, float x, float y, Actor source) {
		itemFly(id, amount, x, y, source, getTopResourceDisplayManager().newUpdater(id));
	}

	public void itemFly(int id, int amount, float x, float y, Actor source, ItemFlyGroupV2.Updater updater) {
		itemFly(id, amount, x, y, source, updater, ItemFlyGroupV2.DEFAULT_DURATION);
	}

	public void itemFly(int id, int amount, float x, float y, Actor source, ItemFlyGroupV2.Updater updater, float duration) {
		Vector2 from = new Vector2(x, y);
		if (source != null) {
			source.localToStageCoordinates(from);
		}
		Vector2 to = itemFlyDestination(id);
		ItemFlyGroupV2 fly = new ItemFlyGroupV2(ItemRegionUtils.getItemRegion(id, false), amount, from.x, from.y, to.x, to.y, updater, duration);
		stage.addActor(fly);
	}

	/**
	 * The centre of the top-most display of the item: "coin", "diamond" or "energy" (its icon when
	 * it has one) in the open dialogs, else in the layout, else the top middle of the screen.
	 */
	private Vector2 itemFlyDestination(int id) {
		String name = id == TopResourceDisplayManager.PROP_COIN_ID ? "coin"
				: id == TopResourceDisplayManager.PROP_DIAMOND_ID ? "diamond"
				: id == TopResourceDisplayManager.PROP_ENERGY_ID ? "energy" : null;
		Actor target = null;
		if (name != null) {
			for (int i = dialogs.size() - 1; i >= 0 && target == null; i--) {
				Group group = dialogGroups.get(dialogs.get(i));
				if (group != null) {
					target = findDisplay(group, name);
				}
			}
			if (target == null && scene != null) {
				target = findDisplay(scene, name);
			}
		}
		if (target == null) {
			return new Vector2(Configuration.adjustScreenWidth / 2f, Configuration.adjustScreenHeight - 60);
		}
		return target.localToStageCoordinates(new Vector2(target.getWidth() / 2f, target.getHeight() / 2f));
	}

	private static Actor findDisplay(Group root, String name) {
		Actor display = root.findActor(name);
		if (display == null || !display.isVisible()) {
			return null;
		}
		if (display instanceof Group) {
			Actor icon = ((Group) display).findActor(name + "_icon");
			if (icon != null) {
				return icon;
			}
		}
		return display;
	}

	public boolean isRechargePendingActionHandled() {
		return rechargePendingActionHandled;
	}

	public void setRechargePendingActionHandled() {
		rechargePendingActionHandled = true;
	}

	public void handleVideoPendingAction(PendingAction pendingAction) {
		for (BaseDialog dialog : topFirstDialogs()) {
			dialog.handleVideoPendingAction(pendingAction);
		}
	}

	public void handleVideoSkippedAction(PendingAction pendingAction) {
		for (BaseDialog dialog : topFirstDialogs()) {
			dialog.handleVideoSkippedAction(pendingAction);
		}
	}

	public void handleRechargePendingAction(int productId, IntIntMap items) {
		rechargePendingActionHandled = false;
		// the purchase's items are in the save now: the displays count from the new totals
		update();
		for (BaseDialog dialog : topFirstDialogs()) {
			dialog.handleRechargePendingAction(productId, items);
		}
	}

	public void onPurchaseSuccess() {
		for (BaseDialog dialog : topFirstDialogs()) {
			dialog.onPurchaseSuccess();
		}
	}

	public void onPurchaseFailed(String message) {
		for (BaseDialog dialog : topFirstDialogs()) {
			dialog.onPurchaseFailed(message);
		}
	}

	private Array<BaseDialog> topFirstDialogs() {
		Array<BaseDialog> result = new Array<BaseDialog>(dialogs.size());
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			result.add(dialogs.get(i));
		}
		return result;
	}

	@Override
	public void resize(int width, int height) {
		stage.getViewport().update(width, height, true);
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	/**
	 * Leaving the screen: input goes, then dispose() and the screen's own loader.
	 */
	@Override
	public void hide() {
		GalaxyAttackGame.removeInputProcessor(stage);
		dispose();
		assetManager.dispose();
	}

	@Override
	public void dispose() {
		for (BaseDialog dialog : dialogs) {
			dialog.dispose();
		}
	}
}
