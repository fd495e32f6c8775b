/*
 * Runs one battle on screen. The constructor starts GameInfo from the static battleInfo and then
 * clears it. init builds the GamePanel and fits it to the screen height, and gives every overlay
 * group the panel's position and scale. show puts those actors in the stage and builds the prop
 * buttons, shield pulse and max layer; it needs the objects init created. render caps the frame
 * time and drives the HUD managers, health bars, shake, shield and max layer. The static gamePanel
 * is shared through getGamePanel and set to null in out(), so the per-frame helpers fall back when
 * it is missing.
 */
package com.quavivex.screen;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.GalaxyAttackGame;
import com.quavivex.GameInfo;
import com.quavivex.animations.PlaneUpAnimation;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.constants.Constant;
import com.quavivex.dialogs.BaseDialog;
import com.quavivex.gameGroup.AbstractGameBg;
import com.quavivex.gameGroup.DailyLevelStartAnimation;
import com.quavivex.gameGroup.GameBg;
import com.quavivex.gameGroup.GameFinishAnimations;
import com.quavivex.gameGroup.GamePanel;
import com.quavivex.gameGroup.HpBar;
import com.quavivex.gameGroup.MiniHpBar;
import com.quavivex.gameGroup.NewGameBg;
import com.quavivex.gameGroup.PropButtonGroup;
import com.quavivex.managers.GuideManager;
import com.quavivex.managers.SoundManager;
import com.quavivex.missionhints.MissionHintManager;
import com.quavivex.objects.playerObject.PlayerPlane;
import com.quavivex.ui.BossRewardObtainAnimationGroup;
import com.quavivex.ui.GameScreenMaxLayerManager;
import com.quavivex.ui.PropHeartGroup;
import com.quavivex.uiManager.GamePropCollectionHUDManager;
import com.quavivex.uiManager.GameSlowTimerUIManager;
import com.quavivex.unityUtils.BackgroundBean;
import com.quavivex.utils.LayerUtils;
import com.quavivex.utils.Log;
import com.quavivex.utils.listeners.SoundButtonListener;
import com.quavivex.utils.zlibgdx.BaseAnimation;
import com.quavivex.utils.zlibgdx.ZGame;

import java.io.IOException;
import java.util.HashSet;

import org.freyja.libgdx.cocostudio.ui.parser.group.CCScene;

public class GameScreen extends BaseScreen {
	/**
	 * Read once by the constructor and then set to null, so each value set here starts exactly one
	 * GameScreen.
	 */
	public static GameInfo.BattlePrepareInfo battleInfo;
	/**
	 * Static so getGamePanel can reach it without a screen reference; null after out().
	 */
	private static GamePanel gamePanel;
	private Group hpBarGroup;
	private Table hpBarTable;
	private Group gamePanelOverlay;
	private PropButtonGroup propGroup;
	private GameFinishAnimations finishAnimation;
	private Group panelGroup;
	/**
	 * Together with actionDelayFloat this sets the warning timing: with both at 1, getActionFloat
	 * gives 1*2+1 = 3 s, and warningAction also lasts 0.2 + (2+1-0.4) + 0.2 = 3 s.
	 */
	private float actionMoveFloat = 1f;
	private float actionDelayFloat = 1f;
	/**
	 * Every bar here is updated each frame; miniHpBars are updated only while isAlive() is true.
	 */
	private Array<HpBar> hpBarArray = new Array<HpBar>();
	private Array<MiniHpBar> miniHpBars = new Array<MiniHpBar>();
	private MissionHintManager missionHintManager;
	private BossRewardObtainAnimationGroup bossRewardLayer;
	private GamePropCollectionHUDManager gamePropCollectionHUDManager;
	/**
	 * The shake amplitude falls linearly from 30 px to 0 over this many seconds.
	 */
	public static final float SHAKE_DURATION = 0.5f;
	private Group shieldGroup;
	private PropHeartGroup propHeartGroup;
	private GameScreenMaxLayerManager maxLayerManager;
	/**
	 * The panel's rest position, saved after fitting in init; the shake offsets from it and
	 * restores it exactly.
	 */
	private Vector2 gamePanelPosition;
	private boolean shaking = false;
	private float shakeDuration;
	private GameSlowTimerUIManager gameSlowTimerUIManager;
	private AbstractGameBg gameBg;

	public GameScreen(final GalaxyAttackGame game) {
		super(game);
		TAG = "game";
		// A failure here is only logged, and the screen goes on with whatever GameInfo already
		// holds.
		try {
			GameInfo.start(battleInfo);
		} catch (IOException e) {
			Log.log("gameinfo", e.getMessage());
		}
		missionHintManager = MissionHintManager.getInstance();
		battleInfo = null;
		gamePanelPosition = new Vector2();
	}

	@Override
	public void show() {
		super.show();
		addActorBeforeUI(gameBg);
		addActorBeforeUI(gamePanel);
		addActorBeforeUI(gamePanelOverlay);
		// Both groups sit inside the overlay, so they take on the panel's position and scale
		// without copying them.
		gamePanelOverlay.addActor(propGroup);
		gamePanelOverlay.addActor(panelGroup);
		gamePanel.show();
		((Label) findActor("gaming_time_font")).setText("00:00");
		// Only props in the panel's prop state get a button.
		initPropButton(gamePanel.getPropState());
		// The scene's propHeart actor is only a position reference; it is removed after
		// propHeartGroup copies its place.
		Actor propHeart = findActor("propHeart");
		propHeartGroup.updatePosition(propHeart, gamePanel);
		addActorBeforeUI(propHeartGroup);
		propHeart.remove();
		// In poor configuration no finish animation exists, which is why
		// show/hideGameFinishAnimation check for null.
		createFinishAnimation();
		initShieldGroup();
		initMaxLayer();
	}

	private void initMaxLayer() {
		maxLayerManager = new GameScreenMaxLayerManager((Group) scene.findActor("max_group"));
	}

	private void initShieldGroup() {
		shieldGroup = (Group) scene.findActor("shield_group");
		// Only the height is scaled, by the ratio of the adjusted screen height to the base
		// height.
		shieldGroup.setScale(1, Configuration.adjustScreenHeight / Constant.BASE_HEIGHT);
		shieldGroup.setVisible(false);
		// The alpha pulses between 0.3125 and 1, at 1.3333 s each way, forever; updateShieldGroup
		// decides the visibility each frame.
		shieldGroup.addAction(Actions
				.repeat(RepeatAction.FOREVER, Actions.sequence(Actions.alpha(0.3125f, 1.3333f), Actions.alpha(1, 1.3333f))));
	}

	private void createFinishAnimation() {
		if (!Configuration.poor) {
			addActorBeforeUI(finishAnimation = new GameFinishAnimations(gameBg));
		}
	}

	public void showHeartProp() {
		propHeartGroup.show();
	}

	/**
	 * Returns the move's total duration so the caller can time what follows.
	 */
	public float moveHeartPropTo(float targetX, float targetY) {
		propHeartGroup.moveToAndHide(targetX, targetY);
		return propHeartGroup.getTotalDuration();
	}

	@Override
	protected void init() {
		super.init();
		gamePanel = new GamePanel(this);
		SoundManager.getInstance().onGameScreenInit(GameInfo.levelType == GameInfo.LevelType.boss,
				gamePanel.stageHasBoss());
		// On a screen shorter than the base height, the panel is scaled down by s =
		// height/BASE_HEIGHT about its centre. x is set to half the width left over after the
		// scaled base width, and the visible bounds are told the scale. Otherwise the scale stays
		// 1 and the panel is shifted up by half the extra height.
		if (Configuration.adjustScreenHeight < Constant.BASE_HEIGHT) {
			gamePanel.setOrigin(Align.center);
			float scaleFloat = Configuration.adjustScreenHeight / Constant.BASE_HEIGHT;
			gamePanel.setScale(scaleFloat);
			gamePanel.setX((Configuration.adjustScreenWidth - Constant.BASE_WIDTH * scaleFloat) / 2);
			gamePanel.updateVisibleBounds(true, scaleFloat);
		} else {
			gamePanel.setY((Configuration.adjustScreenHeight - Constant.BASE_HEIGHT) / 2f);
			gamePanel.updateVisibleBounds(false, 1);
		}
		// Saved after fitting, because updateShake restores this exact point.
		gamePanelPosition.set(gamePanel.getX(), gamePanel.getY());
		propGroup = new PropButtonGroup(gamePanel);
		// The overlay copies the panel's position and scale, so children laid out in panel
		// coordinates line up with it; this must follow the fitting above.
		gamePanelOverlay = new Group();
		gamePanelOverlay.setPosition(gamePanel.getX(), gamePanel.getY());
		gamePanelOverlay.setScale(gamePanel.getScaleX(), gamePanel.getScaleY());
		panelGroup = new Group();
		ZGame.instance.changeToAddMode(scene.findActor("progress_font"));
		bossRewardLayer = new BossRewardObtainAnimationGroup();
		// Inserted right after the scene among the root's children, so it draws above the scene.
		stage.getRoot().addActorAfter(scene, bossRewardLayer);
		initGamePropCollectionHUD();
		gameSlowTimerUIManager = new GameSlowTimerUIManager((Group) scene.findActor("slow_timer"),
				gamePanel.getSlowMotionManager());

		// Given the same panel position and scale as the overlay.
		propHeartGroup = new PropHeartGroup();
		propHeartGroup.setPosition(gamePanel.getX(), gamePanel.getY());
		propHeartGroup.setScale(gamePanel.getScaleX(), gamePanel.getScaleY());
		gameBg = createGameBg();
	}

	private void initGamePropCollectionHUD() {
		gamePropCollectionHUDManager = new GamePropCollectionHUDManager(
				(Group) scene.findActor("game_prop_collection_hud"));
		// The HUD shows for daily stages of stage type 1 or when an event prop id is 0 or more.
		// The event id wins over the default prop id 1.
		boolean dailyProp = GameInfo.levelType == GameInfo.LevelType.daily
				&& GameInfo.levelDailyBean.getStageType() == 1;
		boolean eventProp = GameInfo.eventCollectPropId >= 0;
		gamePropCollectionHUDManager.setVisible(dailyProp || eventProp);
		gamePropCollectionHUDManager.setPropId(eventProp ? GameInfo.eventCollectPropId : 1);
	}

	private AbstractGameBg createGameBg() {
		int bgId = GameInfo.stageBean.getBackgroundId();
		BackgroundBean[] bgs = GameInfo.stageBean.getBackgroundBeans();
		// Falls back to the difficulty-based GameBg when the stage has no background beans or
		// background id 0.
		if (bgs == null || bgId == 0) {
			return new GameBg(GameInfo.difficult);
		} else {
			return new NewGameBg(bgs, bgId);
		}
	}

	public void startShake() {
		// Calling again while shaking restarts the full duration.
		shaking = true;
		shakeDuration = SHAKE_DURATION;
	}

	public void startBossRewardObtainAnimation(float startX, float startY, boolean clockwise, int rewardType) {
		// The flight ends at x 683 and y = screen height - 62, a fixed distance below the top
		// edge.
		bossRewardLayer.start(startX, startY, 683f, Configuration.adjustScreenHeight - 1280f + 1218f,
				clockwise, rewardType);
	}

	@Override
	protected void start() {
		super.start();
		SoundManager.getInstance().onGameScreenStart(GameInfo.levelType == GameInfo.LevelType.boss);
		gamePanel.screenStarted();
	}

	private void initPropButton(HashSet<GamePanel.PropState> state) {
		// Each prop parses its own copy of the same group file, because one actor can have only
		// one parent.
		if (state.contains(GamePanel.PropState.bomb)) {
			Group propGroup = parseScene("cocos/group/gamePropGroup.json");
			this.propGroup.addProp(GamePanel.PropState.bomb, propGroup);
		}
		if (state.contains(GamePanel.PropState.shield)) {
			Group propGroup = parseScene("cocos/group/gamePropGroup.json");
			this.propGroup.addProp(GamePanel.PropState.shield, propGroup);
		}
	}

	public Actor getPropActor(GamePanel.PropState state) {
		return propGroup.getPropActor(state);
	}

	public void resetHpBar() {
		// Both containers are made on first use and placed above the panel with the panel's
		// transform.
		if (hpBarTable == null) {
			hpBarTable = new Table();
			hpBarTable.setPosition(360, Configuration.adjustScreenHeight - 150);
			addActorBeforeUI(hpBarTable);
		}
		if (hpBarGroup == null) {
			hpBarGroup = new Group();
			hpBarGroup.setPosition(gamePanel.getX(), gamePanel.getY());
			hpBarGroup.setScale(gamePanel.getScaleX(), gamePanel.getScaleY());
			addActorBeforeUI(hpBarGroup);
		}
		// Both containers are created lazily once and then emptied on every reset, and miniHpBars
		// is cleared with them, so countMiniHpBar counts only bars added since the last reset.
		hpBarTable.reset();
		// Clearing actions drops a pending delayed show from delayShowHpBarTable/Group, so a bar
		// hidden before the reset is not shown again.
		hpBarTable.clearActions();
		hpBarGroup.clearActions();
		hpBarArray.clear();
		miniHpBars.clear();
		hpBarGroup.clear();
	}

	public void delayShowHpBarTable() {
		// Hidden now and shown 2 s later by an action; resetHpBar cancels that action.
		hpBarTable.setVisible(false);
		hpBarTable.addAction(Actions.delay(2, Actions.show()));
	}

	public void delayShowHpBarGroup() {
		hpBarGroup.setVisible(false);
		hpBarGroup.addAction(Actions.delay(2, Actions.show()));
	}

	public void addHpBarTable(HpBar hpBar) {
		// Each bar goes on its own table row with 10 px padding.
		hpBarTable.add(hpBar.getGroup()).pad(10);
		hpBarTable.row();
		hpBarArray.add(hpBar);
	}

	public void addMiniHpBar(MiniHpBar hpBar) {
		hpBarGroup.addActor(hpBar.getGroup());
		miniHpBars.add(hpBar);
	}
	
	public void addPanelGroup(Actor actor){
		panelGroup.addActor(actor);
	}

	public int countMiniHpBar() {
		return miniHpBars.size;
	}

	@Override
	protected void initButtons() {
		super.initButtons();
		findActor("btn_pause", Touchable.enabled).addListener(new SoundButtonListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				gamePanel.pause();
			}
		});
	}

	@Override
	public void removeDialog(BaseDialog dialog) {
		super.removeDialog(dialog);
		// The panel resumes only when the last dialog closes; stacked dialogs keep it paused.
		if (dialogs.empty()) {
			gamePanel.resume();
		}
	}

	@Override
	public void pause() {
		super.pause();
		gamePanel.pause();
	}

	@Override
	protected boolean back() {
		// Pauses only when the base class handled back, and always returns false.
		if (super.back()) {
			gamePanel.pause();
		}
		return false;
	}

	@Override
	public void render(float delta) {
		super.render(delta);
		// Caps the step at about 1/30 s for the HUD, shake and max layer; super.render has already
		// used the raw delta. A 0.1 s frame therefore advances these by only 0.0333 s.
		delta = Math.min(delta, 0.033333335f);
		gamePropCollectionHUDManager.act(delta);
		gameSlowTimerUIManager.act(delta);
		for (HpBar bar : hpBarArray) {
			bar.updateBar();
		}
		for (MiniHpBar bar : miniHpBars) {
			if (bar.isAlive()) {
				bar.updateBar();
			}
		}
		updateShake(delta);
		updateShieldGroup();
		updateMaxLayer(delta);
	}

	private void updateMaxLayer(float delta) {
		// gamePanel is null after out(), and the player plane may be absent, so each case falls
		// back to "not max".
		if (gamePanel == null) {
			maxLayerManager.act(delta, false);
			return;
		}
		PlayerPlane playerPlane = gamePanel.getPlayerPlane();
		if (playerPlane == null) {
			maxLayerManager.act(delta, false);
			return;
		}
		// The max layer is active only while the plane is in the max state.
		maxLayerManager.act(delta, playerPlane.getPlayerPlaneState() == PlayerPlane.PlayerPlaneState.max);
	}

	private void updateShieldGroup() {
		if (gamePanel == null) {
			shieldGroup.setVisible(false);
			return;
		}
		PlayerPlane playerPlane = gamePanel.getPlayerPlane();
		if (playerPlane == null) {
			shieldGroup.setVisible(false);
			return;
		}
		// The shield overlay follows the plane's prop shield each frame and hides when there is no
		// panel or plane.
		shieldGroup.setVisible(playerPlane.isPropsShieldOperating());
	}

	protected void updateShake(float delta) {
		if (shaking && gamePanel != null) {
			if (shakeDuration > 0) {
				// The amplitude is shakeDuration/0.5*30: 30 px at the start and 15 px with 0.25 s
				// left. Each offset is uniform in [-amp, amp). The background moves from 0,0 and
				// the panel from its saved position.
				float shakeValue = shakeDuration / SHAKE_DURATION * 30f;
				float shakeX = (float) (Math.random() * shakeValue * 2) - shakeValue;
				float shakeY = (float) (Math.random() * shakeValue * 2) - shakeValue;
				gameBg.setPosition(shakeX, shakeY);
				gamePanel.setPosition(gamePanelPosition.x + shakeX, gamePanelPosition.y + shakeY);
				shakeDuration -= delta;
			} else {
				gameBg.setPosition(0, 0);
				gamePanel.setPosition(gamePanelPosition.x, gamePanelPosition.y);
				shaking = false;
			}
		}
	}

	/**
	 * Created on the first updatePlaneLevel and reused after that.
	 */
	PlaneUpAnimation planeUpAnimation;

	/**
	 * Level 99 stands for max power; levels from 1 to PLANE_MAX_LEVEL are shown as numbers.
	 */
	public void updatePlaneLevel(int level, int activationLevel) {// 更新进度条
		Group progressGroup = (Group) findActor("progress");
		progressGroup.setOrigin(Align.center);
		progressGroup.setX(360, Align.center);
		// Drops the 7-character "POWER: " prefix to get the previous level or "MAX". This must
		// happen before setText below, and the label must hold at least 7 characters.
		String text = ((Label) findActor("progress_font")).getText().substring(7);
		System.out.println(text);
		// A level above the maximum other than 99 leaves the label text unchanged.
		if (level <= Constant.PLANE_MAX_LEVEL) {
			((Label) findActor("progress_font")).setText("POWER: " + level);
		} else if (level == 99) {
			((Label) findActor("progress_font")).setText("POWER: MAX");
		}

		if (planeUpAnimation == null) {
			planeUpAnimation = new PlaneUpAnimation(progressGroup);
		}
		// At max, every segment is filled and unlocked.
		if (level == 99) {
			for (int i = 1; i <= Constant.PLANE_MAX_LEVEL; i++) {
				progressGroup.findActor("game_pro" + i).setVisible(true);
				progressGroup.findActor("game_empty_" + i).setVisible(true);
				Actor findActor = progressGroup.findActor("game_locked_" + i);
				if (findActor != null) {
					findActor.setVisible(false);
				}
			}
			planeUpAnimation.max(Constant.PLANE_MAX_LEVEL);
		} else {
			// Segment i is filled when i <= level, framed when i <= activationLevel and locked
			// above that. For example, level 2 with activation 4 fills 1-2, frames 1-4 and locks 5
			// and up.
			for (int i = 1; i <= Constant.PLANE_MAX_LEVEL; i++) {
				progressGroup.findActor("game_pro" + i).setVisible(i <= level);
				progressGroup.findActor("game_empty_" + i).setVisible(i <= activationLevel);
				Actor findActor = progressGroup.findActor("game_locked_" + i);
				if (findActor != null) {
					findActor.setVisible(i > activationLevel);
				}
			}
			// Passes the previous level (99 for MAX) and the new level.
			planeUpAnimation.update(text.equals("MAX") ? 99 : Integer.parseInt(text), level);

		}
	}

	private void newDailyStageAction() {// 每日关卡
		// Daily stages get their own banner showing the daily level's name instead of the stage
		// group.
		DailyLevelStartAnimation anim = new DailyLevelStartAnimation(GameInfo.levelDailyBean.getName());
		((Group) findActor("center")).addActor(anim);
		anim.setPosition(360, 900, Align.center);
		
	}

	public void newStageAction() {
		if (GameInfo.levelType == GameInfo.LevelType.daily) {
			newDailyStageAction();
			return;
		}

		Group actor = parseScene("cocos/group/gameStageGroup.json");// 添加新的Group

		Label labStage = (Label) actor.findActor("font");// 获取关卡名字
		Image stageLevelICon = (Image) actor.findActor("icon");
		String stageLevelIconTextureName;
		// Difficulty 2 is hard, 3 is crazy and any other value is normal.
		switch (GameInfo.difficult) {
		case 2:
			stageLevelIconTextureName = "game_difficulty_hard_icon";
			break;
		case 3:
			stageLevelIconTextureName = "game_difficulty_crazy_icon";
			break;
		default:
			stageLevelIconTextureName = "game_difficulty_normal_icon";
		}
		stageLevelICon.setDrawable(new TextureRegionDrawable(Assets.instance.ui.findRegion(stageLevelIconTextureName)));

		// Other level types keep the label text from the group file.
		if (GameInfo.levelType == GameInfo.LevelType.normal) {// 如果是普通关卡
			labStage.setText("STAGE-" + Assets.instance.levelBeans.get(GameInfo.startId).getName());// 输出
		} else if (GameInfo.levelType == GameInfo.LevelType.boss) {// 如果是BOSS关卡
			labStage.setText(GameInfo.bossBean.getName());// 输出BOSS名字
		}
		// Centres the icon and label pair while keeping the gap between them. With a group width
		// of 600, an offset of 50 and a label width of 200, the icon goes to (600-250)/2-18 = 157
		// and the label to 207.
		float labelOffset = labStage.getX() - stageLevelICon.getX();
		float width2 = labelOffset + labStage.getPrefWidth();
		float labAndIconWidth = (actor.getWidth() - width2) / 2 + -18;
		stageLevelICon.setX(labAndIconWidth);
		labStage.setX(labAndIconWidth + labelOffset);
		((Group) findActor("center")).addActor(actor);// 窗口居中部位
		actor.setPosition(360, 900, Align.center);
		final BaseAnimation stage = new BaseAnimation(
				Assets.instance.assetManager.get("animations/stage1.json", SkeletonData.class));
		// The background becomes a Spine animation: "animation", then "animation2" queued after
		// it, then "animation3" queued with a delay of animation2's length plus 0.5 s.
		ZGame.instance.changeToAnimation(actor.findActor("bg"), stage, "animation", Align.center);// 执行更换基础动画
		stage.setAnimation(0, "animation", false);// 更换动画
		stage.addAnimation(0, "animation2", false, 0);
		stage.addAnimation(0, "animation3", false, stage.getAnimationDuration("animation2") + 0.5f);

		// The animation actor removes itself once "animation3" completes.
		stage.addStateListener(new AnimationState.AnimationStateAdapter() {
			@Override
			public void complete(AnimationState.TrackEntry entry) {
				super.complete(entry);
				if (entry.getAnimation().getName().equals("animation3"))
					stage.remove();
			}
		});

		// The title pops from 0.142 to 1.068 in 0.3 s and settles to 1 in 0.2 s. It holds 0.9 s,
		// pops again, shrinks to 0.022 and removes the whole banner, about 1.8 s in all.
		actor.findActor("fontGroup").setScale(0.142f);
		actor.findActor("fontGroup").addAction(
				Actions.sequence(Actions.scaleTo(1.068f, 1.068f, 0.3f), Actions.scaleTo(1, 1, 0.2f),
						Actions.delay(0.2f), Actions.delay(0.5f),
						Actions.delay(0.2f), Actions.scaleTo(1.068f, 1.068f, 0.1667f), Actions.scaleTo(0.022f, 0.022f, 0.2333f), Actions.removeActor(actor)));
	}

	public void nextWaveAction() {
		// Boss levels show no wave banner.
		if (GameInfo.levelType == GameInfo.LevelType.boss) {
			return;
		}
		// The wave is shown 1-based, so wave 0 of 5 reads "1 /5".
		Group actor = parseScene("cocos/group/gameWaveGroup.json");
		((Label) actor.findActor("font")).setText((GameInfo.wave + 1) + " /" + GameInfo.totalWave);
		((Group) findActor("center")).addActor(actor);
		actor.setPosition(360, 780, Align.center);
		final BaseAnimation stage = new BaseAnimation(
				Assets.instance.assetManager.get("animations/stage2.json", SkeletonData.class));
		ZGame.instance.changeToAnimation(actor.findActor("bg"), stage, "animation", 1);// 执行更换基础动画
		stage.setAnimation(0, "animation", false);// 更换动画
		stage.addAnimation(0, "animation2", false, 0);
		stage.addAnimation(0, "animation3", false, stage.getAnimationDuration("animation2") + 0.5f);
		stage.addStateListener(new AnimationState.AnimationStateAdapter() {
			@Override
			public void complete(AnimationState.TrackEntry entry) {
				if (entry.getAnimation().getName().equals("animation3"))
					stage.remove();
			}
		});

		// The text fades in after 0.1667 s and holds about 0.83 s. It fades out in 0.1 s and then
		// removes the banner, about 1.27 s in all.
		actor.findActor("fontGroup").addAction(Actions.sequence(Actions.alpha(0), Actions.delay(0.1667f), Actions.alpha(1, 0.1667f), Actions.delay(0.1667f), Actions.delay(0.5f), Actions.delay(0.1667f), Actions.alpha(0, 0.1f), Actions.removeActor(actor)));
	}

	public void warningAction() {
		Group warningGroup = parseScene("cocos/group/gameWarningGroup.json");
		((Group) findActor("center")).addActor(warningGroup);
		warningGroup.setPosition(360, 646, Align.center);
		BaseAnimation animation = new BaseAnimation(
				Assets.instance.assetManager.get("animations/warning.json", SkeletonData.class));
		// The first warning animation replaces the group, and the second is placed before it.
		GalaxyAttackGame.instance.changeToAnimation(warningGroup, animation, "animation", Align.center);
		BaseAnimation animation2 = new BaseAnimation(
				Assets.instance.assetManager.get("animations/warning2.json", SkeletonData.class));
		GalaxyAttackGame.instance.actAnimationBefore(animation, animation2, "animation", Align.center);
		animation2.setScale(2f);
		SoundManager.getInstance().onBossWarning();
		animation.setScale(3f);
		// Starts at scale 3 and shrinks to 1 in 0.2 s, holds 2*delay+move-0.4 s, fades out in 0.2
		// s and then removes itself.
		animation.addAction(Actions.sequence(Actions.alpha(1), Actions.scaleTo(1, 1, 0.2f),
				Actions.delay(actionDelayFloat * 2 + actionMoveFloat - 0.4f), Actions.fadeOut(0.2f), Actions.removeActor()));
	}

	public float getActionFloat() {
		return actionMoveFloat * 2 + actionDelayFloat;
	}

	public static GamePanel getGamePanel() {
		return gamePanel;
	}

	@Override
	protected void out() {
		// Notifies the panel before clearing the static reference, then the guide and sound
		// managers before the base class.
		gamePanel.onScreenOut();
		gamePanel = null;
		GuideManager.getInstance().onGameScreenOut();
		SoundManager.getInstance().onGameScreenOut();
		super.out();
	}

	@Override
	protected void fadeIn() {
		// The gate-opening intro plays only when arriving from LoadScreen; otherwise the default
		// fade runs.
		if (game.getLastScreen() != LoadScreen.class) {
			super.fadeIn();
			return;
		}
		// 2.1 s covers the intro: the gates move from 1.15 to 1.65 s and the group scales from 1.4
		// to 1.9 s.
		inTime = 2.1f;
		// start action
		SoundManager.getInstance().playLoadingCompletedSE();
		// Rebuilds the loading layout showing a full 100% bar, so the intro opens from that look.
		Group group = CCScene.parse(GalaxyAttackGame.getLoadCocoStudioUIEditor(), "cocos/load.json");
		LoadScreen.fitScreen(group);
		((Label) group.findActor("percent")).setText("100%");
		group.findActor("bar").setHeight(LoadScreen.baseHeight);
		// A dim layer at 0.4 alpha sits behind the gates and fades out and removes itself after
		// 1.4 s.
		Actor backgroundLayer = LayerUtils.createLayer(0.4f);
		stage.addActor(backgroundLayer);
		stage.addActor(group);
		group.setOrigin(Align.center);
		group.findActor("load_key1").remove();
		group.findActor("load_key2").remove();
		group.findActor("load_key3").remove();
		final BaseAnimation lock1 = new BaseAnimation(
				Assets.instance.assetManager.get("animations/lock_1.json", SkeletonData.class));
		BaseAnimation lock2 = new BaseAnimation(
				Assets.instance.assetManager.get("animations/lock_yan.json", SkeletonData.class));
		// lock2 is added at z-index 0, behind lock1, which replaces the gate_lock actor.
		ZGame.instance
				.addToAnimation(((Group) group.findActor("gate_lock")).findActor("gate_lock"), lock2, "animation2", 1, 0, 20)
				.setZIndex(0);
		ZGame.instance.changeToAnimation(((Group) group.findActor("gate_lock")).findActor("gate_lock"), lock1,
				"animation2", Align.center, 0, 16);
		
		// After 1.15 s, the top gate and lock rise 900, gate_lockadd drops 1800, the bottom gate
		// drops 900 and the logo fades, all over 0.5 s.
		group.findActor("gate_up").addAction(Actions.sequence(Actions.delay(1.15f), Actions.moveBy(0, 900, 0.5f)));
		group.findActor("gate_lock").addAction(Actions.sequence(Actions.delay(1.15f), Actions.moveBy(0, 900, 0.5f)));
		group.findActor("gate_lockadd").addAction(Actions.sequence(Actions.delay(1.15f), Actions.moveBy(0, -1800, 0.5f)));
		group.findActor("logo").addAction(Actions.sequence(Actions.delay(1.15f), Actions.alpha(0, 0.5f)));
		group.findActor("gate_down").addAction(Actions.sequence(Actions.delay(1.15f), Actions.moveBy(0, -900, 0.5f)));
		// The whole group then zooms to 1.5x1.3 with sineIn and is hidden; it stays in the stage.
		group.addAction(Actions.sequence(Actions.delay(1.4f),
				Actions.scaleTo(1.5f, 1.3f, 0.5f, Interpolation.sineIn), Actions.visible(false)));
		backgroundLayer.addAction(
				Actions.sequence(Actions.delay(1.4f), Actions.alpha(0, 0.5f), Actions.removeActor()));
	}

	public void setLauncherVisible(boolean visible) {
		gameBg.setLauncherVisible(visible);
	}

	public void showGameFinishAnimation(int overNumType, float delay) {
		// finishAnimation is null in poor configuration, so this becomes a no-op.
		if (finishAnimation == null) {
			return;
		}
		finishAnimation.start(overNumType, delay);
	}

	public void hideGameFinishAnimation() {
		if (finishAnimation == null) {
			return;
		}
		finishAnimation.stop();
	}

	public void darkenGameBg() {
		gameBg.startDarken();
	}

	@Override
	public void dispose() {
		// Only the background is disposed here.
		gameBg.dispose();
	}

	public void pauseBg() {
		gameBg.pause();
	}

	public void resumeBg() {
		gameBg.resume();
	}
	
	public void delayNotifySoundManagerPlayBossMusic(){
		// The boss music notice is delayed 2 s by an action run on the scene.
		ZGame.instance.runDelayByAction(()->{
			SoundManager.getInstance().onBossWaveStarted();
		}, 2f, scene);
	}

}
