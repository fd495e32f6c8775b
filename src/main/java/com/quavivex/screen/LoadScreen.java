package com.quavivex.screen;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.quavivex.GalaxyAttackGame;
import com.quavivex.GameInfo;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.constants.Constant;
import com.quavivex.utils.ScreenUtils;
import com.quavivex.utils.WebTime;

import org.freyja.libgdx.cocostudio.ui.parser.group.CCScene;

/**
 * The first screen: loads all assets and tables behind cocos/load.json, whose "bar" grows to
 * baseHeight while "percent" counts to 100%. Then it goes home, or on a first run straight into
 * the guide level.
 */
public class LoadScreen extends BaseScreen {
	/** Height of "bar" at 100%, as laid out by fitScreen. */
	public static float baseHeight;

	private Label percent;
	private Actor bar;
	private boolean finished;

	public LoadScreen(GalaxyAttackGame game) {
		super(game);
		TAG = "load";
	}

	/**
	 * Fits the load layout to the screen: "top" moves up and "center" to the middle by the extra
	 * height over 1280, and "center" shrinks on shorter screens.
	 */
	public static void fitScreen(Group loadLayout) {
		loadLayout.setSize(Configuration.adjustScreenWidth, Configuration.adjustScreenHeight);
		float extraHeight = Configuration.adjustScreenHeight - Constant.BASE_HEIGHT;
		Actor top = loadLayout.findActor("top");
		if (top != null) {
			top.moveBy(0, extraHeight);
		}
		Actor center = loadLayout.findActor("center");
		if (center != null) {
			center.moveBy(0, extraHeight / 2f);
			ScreenUtils.scaleCenterGroup(center, true);
		}
		baseHeight = loadLayout.findActor("bar").getHeight();
	}

	@Override
	protected void init() {
		scene = CCScene.parse(GalaxyAttackGame.getLoadCocoStudioUIEditor(), "cocos/load.json");
		fitScreen(scene);
		stage.addActor(scene);
		percent = (Label) scene.findActor("percent");
		bar = scene.findActor("bar");
		showProgress(0);

		Assets.instance.load();
		Assets.instance.loadCsv();
	}

	@Override
	protected void fadeIn() {
		inTime = 0;
	}

	@Override
	public void update() {
	}

	@Override
	public void render(float delta) {
		super.render(delta);
		if (finished) {
			return;
		}
		boolean done = Assets.instance.assetManager.update();
		showProgress(Assets.instance.assetManager.getProgress());
		if (done) {
			finished = true;
			Assets.instance.loadFinishCsv();
			Assets.instance.loadfinished();
			WebTime.checkTimeEvent();
			goOn();
		}
	}

	private void showProgress(float progress) {
		percent.setText((int) (progress * 100) + "%");
		bar.setHeight(progress * baseHeight);
	}

	/**
	 * The next screen rebuilds this layout at 100% and opens it, so the switch has no fade.
	 */
	private void goOn() {
		if (!Configuration.settingData.isGuideFinished()) {
			GameScreen.battleInfo = new GameInfo.BattlePrepareInfo(Constant.GUIDE_LEVEL_ID);
			game.setScreen(new GameScreen(game));
		} else {
			game.setScreen(new HomeScreen(game));
		}
	}
}
