/*
 * Runs one game session as a scene2d Group. It builds a fixed stack of draw layers, and registers
 * collidable actors both in a layer and in a shared DelayedRemovalArray that CollideHandle scans.
 * A state machine (start, gaming, showLogo, end, with pause, guide and deadPause holds) is stepped
 * from act(). Each frame scales delta by the slow-motion ratio, advances children, prunes objects
 * and checks collisions, then asks CreateEnemyHandle whether the wave is cleared so the next one
 * can be prepared and, after the banner lead time, begun. With no waves left it drops boss
 * rewards, enters end and later calls end(true); a player death instead goes through a delayed
 * revive, save-dialog or end(false) decision.
 */
package com.quavivex.gameGroup;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.DelayedRemovalArray;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.quavivex.GalaxyAttackGame;
import com.quavivex.GameInfo;
import com.quavivex.PendingAction;
import com.quavivex.UserEventTracker;
import com.quavivex.animations.GlobalMissileWarningLine;
import com.quavivex.animations.MobAppearAnimation;
import com.quavivex.animations.MobShootPrepareAnimation;
import com.quavivex.animations.PlaneEatMaxAnimation;
import com.quavivex.assets.Configuration;
import com.quavivex.collisionUtils.CollideType;
import com.quavivex.constants.Constant;
import com.quavivex.dialogs.FinishDialogV2;
import com.quavivex.dialogs.PauseDialog;
import com.quavivex.dialogs.SaveDialog;
import com.quavivex.game.EnemyEnterWarningManager;
import com.quavivex.game.SlowMotionManager;
import com.quavivex.handle.CollideHandle;
import com.quavivex.handle.CreateEnemyHandle;
import com.quavivex.handle.GlobalMissilesHandle;
import com.quavivex.managers.ABTestManager;
import com.quavivex.managers.DDNAManager;
import com.quavivex.managers.GuideManager;
import com.quavivex.managers.SoundManager;
import com.quavivex.missionhints.MissionHintManager;
import com.quavivex.objects.AllyPlane;
import com.quavivex.objects.Bullet;
import com.quavivex.objects.baseObject.BaseCollision;
import com.quavivex.objects.baseObject.BasePlane;
import com.quavivex.objects.baseObject.CollectProp;
import com.quavivex.objects.baseObject.ExtraDropProp;
import com.quavivex.objects.baseObject.LaserCallBack;
import com.quavivex.objects.baseObject.PolygonCallBack;
import com.quavivex.objects.baseObject.StrengthProp;
import com.quavivex.objects.boss.AniBossPlane;
import com.quavivex.objects.boss.BossPart;
import com.quavivex.objects.boss.BossPlane;
import com.quavivex.objects.mobObject.MobPlane;
import com.quavivex.objects.mobObject.MobShield;
import com.quavivex.objects.playerObject.AniPlayerPlane;
import com.quavivex.objects.playerObject.PlayerDrone;
import com.quavivex.objects.playerObject.PlayerPlane;
import com.quavivex.objects.playerObject.PlayerSkillBoomManager;
import com.quavivex.screen.GameScreen;
import com.quavivex.screen.HomeScreen;
import com.quavivex.utils.Log;
import com.quavivex.utils.WebTime;
import com.quavivex.utils.zlibgdx.BaseAnimation;
import com.quavivex.utils.zlibgdx.BaseParticleAnimation;
import com.quavivex.utils.zlibgdx.ZGroupAdd;
import com.quavivex.utils.zlibgdx.ZShaderMessage;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

public class GamePanel extends Group {
  /**
   * Waits in seconds of stateTime after entering end, used for daily levels: the plane flies away
   * at the first mark and end(true) runs at the total mark. The failure wait delays the decision
   * in onPlayerDead.
   */
  private static final float DAILY_SUCCESS_FLYAWAY_WAIT_DURATION = 3.5F;
  private static final float DAILY_SUCCESS_TOTAL_WAIT_DURATION = 5.9F;
  private static final float FAILURE_TOTAL_WAIT_DURATION = 1.2F;
  /**
   * Item ids passed to DDNAManager.onGameItemUsed by logUserUseItem.
   */
  private static final int IN_GAME_ITEM_BOMB = 1;
  private static final int IN_GAME_ITEM_SHIELD = 2;
  /**
   * Same pair of end waits for non-daily levels; setGamePanelState also passes the flyaway value
   * as the finish animation delay, so both line up.
   */
  private static final float SUCCESS_FLYAWAY_WAIT_DURATION = 2.0F;
  private static final float SUCCESS_TOTAL_WAIT_DURATION = 4.4F;
  /**
   * Lead time in showLogo before the wave banner and before the wave begins; wave 0 uses zero
   * instead.
   */
  private static final float WAVE_ANIMATION_START_TIME = 1.0F;
  private Group animationAddGroup;
  private Group animationGroup;
  private GlobalMissilesHandle mGlobalMissilesHandle;
  private Group mobAppearAnimationGroup;
  private Group bossGroup;
  private Array<BossPlane> bossPlanes;
  private Group bulletFireGroup;
  private Group bulletHitGroup;
  private Group bulletParticleHitGroup;
  private CollideHandle collideHandle;
  private CreateEnemyHandle createEnemyHandle;
  private int currentWaveStartReviveTime;
  private float currentWaveStartTime;
  private Group enemyBulletGroup;
  private boolean fliedAway;
  private GamePanelState gamePanelState;
  /**
   * Boosts copied from GameInfo flags by initPropState; the levelUp, levelMax and heart entries
   * are removed once consumed, so each is used at most once per level.
   */
  private HashSet<GamePanel.PropState> propState;
  private Group globalMissileWarningLine;
  /**
   * Set the first frame CreateEnemyHandle reports shaking, so the guide manager is told only once;
   * nothing resets it.
   */
  private boolean haveShaken;
  private int mDiamondObtainedCount;
  private Group mobGroup;
  private Group mobShootPrepareGroup;
  private Array<MobPlane> mobPlanes;
  private ZGroupAdd mobShieldGroup;
  /**
   * Every collidable added through addObject. CollideHandle is built with this same array, so
   * additions and removals here are what it checks.
   */
  private DelayedRemovalArray<BaseCollision> objects;
  /**
   * State saved by pause, deadPause and enterGuideState and restored by the matching exit call.
   * Only one level is kept, which is why each entry method refuses to run from another hold state.
   */
  private GamePanelState oldGamePanelState;
  private Group planeGroup;
  private Group planeObjectGroup;
  private Group playerBulletAddGroup;
  private Group playerBulletGroup;
  private Group playerBulletUnderGroup;
  private AniPlayerPlane playerPlane;
  private Group propGroup;
  /**
   * Seconds of scaled time since the last call to setGamePanelState that changed state; the holds
   * set the state directly, so it is neither reset nor advanced while paused.
   */
  private float stateTime;
  private TouchPanel touchPanel;
  private Group uiGroup;
  private Group underPlaneGroup;
  /**
   * Mob count of the current wave, taken when the wave is prepared.
   */
  private int waveMobs;
  private boolean waveStartAnimationStarted;
  private int deadNum = 0;
  private int propsReviveNum = 0;
  private int killMob = 0;
  private int killBoss = 0;
  private int waveKillMob = 0;
  /**
   * Standalone actor, never added to the tree, that carries the death-delay actions. act()
   * advances it in guide and deadPause too, so the revive or save decision still fires while the
   * panel is held, but not during pause.
   */
  private Actor deadDelayActor = new Actor();
  /**
   * Centre of the last killed boss, used as the spawn point in dropBossRewards.
   */
  private final Vector2 mLastBossPosition = new Vector2();
  /**
   * -1 means no skin piece dropped; set by dropBossRewards and read through
   * getSkinPiecesIdObtained.
   */
  private int mSkinPiecesIdObtained = -1;
  /**
   * -1 means no pending bonus; initPlaneBonusProp reads and clears it when the plane is revived.
   */
  private int propBonusId = -1;
  /**
   * Guards the one-time start() call on the first act().
   */
  private boolean start = false;

  /**
   * Field initializers run before this body, so init() sees screen, the bounds and the guide
   * manager set, while allyPlanes, slowMotionManager and enemyEnterWarningManager are still null
   * until init() returns.
   */
  public GamePanel(GameScreen screen) {
    this.screen = screen;
    this.endCalled = false;
    this.gameTime = 0.0F;
    this.visibleBounds = new Rectangle();
    // The movable area is the fixed design-size rectangle at the origin, independent of the
    // visible area.
    this.movableBounds = new Rectangle(0.0F, 0.0F, Constant.BASE_WIDTH, Constant.BASE_HEIGHT);
    this.mGuideManager = GuideManager.getInstance();
    init();
    this.mStartNoShoot = true;
    this.stageExistsBoss = false;
    this.allyPlanes = new Array<>();
    this.slowMotionManager = new SlowMotionManager(GameInfo.slowMotion);

    // The enter warning is shown only when the A/B flag allows it and the level is not daily.
    boolean showMobEnterWarning = ABTestManager.getInstance().shouldShowMobEnterWarning() && GameInfo.levelType != GameInfo.LevelType.daily;
    this.enemyEnterWarningManager = new EnemyEnterWarningManager(this, showMobEnterWarning);
  }

  /**
   * Order matters: the layers must exist before initPlayerPlane adds the plane and creates
   * touchPanel, and touchPanel must exist before setGamePanelState(start) turns its touch off.
   */
  private void init() {
    initGamePanel();
    initEnemy();
    initPlayerPlane(GameInfo.beginPlaneId, GameInfo.beginPlaneLevel, false);
    setGamePanelState(GamePanel.GamePanelState.start);
    initPropState();
  }

  /**
   * Computes the part of the design area that is on screen. In fill mode the width grows by
   * 1/scaleX and is centred, e.g. a base width of 100 with scaleX 0.8 gives width 125 and x -12.5;
   * otherwise the width stays at base and the height is the adjusted screen height, centred
   * vertically.
   */
  public void updateVisibleBounds(boolean isFill, float scaleX) {
    float x;
    float y;
    float w;
    float h;

    if (isFill) {
      w = Constant.BASE_WIDTH / scaleX;
      h = Constant.BASE_HEIGHT;
      x = -(w - Constant.BASE_WIDTH) / 2;
      y = 0;
    }
    else {
      w = Constant.BASE_WIDTH;
      h = Configuration.adjustScreenHeight;
      x = 0;
      y = (Constant.BASE_HEIGHT - Configuration.adjustScreenHeight) / 2;
    }

    visibleBounds.set(x, y, w, h);
  }

  public Rectangle getVisibleBounds() {
    // Returns the live rectangle, so callers see later updates from updateVisibleBounds.
    return visibleBounds;
  }

  public Rectangle getMovableBounds() {
    return movableBounds;
  }

  private Rectangle visibleBounds;
  private Rectangle movableBounds;
  private final GuideManager mGuideManager;

  private float gameTime;
  private boolean endCalled;
  private GameScreen screen;

  /**
   * Rebuilds the set from GameInfo flags; a false flag leaves its entry out.
   */
  private void initPropState() {
    propState = new HashSet<PropState>();

    if (GameInfo.levelUp) {
      propState.add(PropState.levelUp);
    }

    if (GameInfo.levelMax) {
      propState.add(PropState.levelMax);
    }

    if (GameInfo.heart) {
      propState.add(PropState.heart);
    }
    if (GameInfo.bomb) {
      propState.add(PropState.bomb);
    }
    if (GameInfo.shield) {
      propState.add(PropState.shield);
    }
  }

  public boolean stageHasBoss() {
    return this.createEnemyHandle.isStageHasBoss();
  }

  /**
   * Creates every layer and adds them in draw order, since later children draw over earlier ones:
   * mob appear animations lowest, player bullets under the planes, enemy bullets and props above
   * them, uiGroup on top. touchPanel, added afterwards by initPlayerPlane, ends up above all of
   * these.
   */
  private void initGamePanel() {
    objects = new DelayedRemovalArray<>();
    collideHandle = new CollideHandle(objects);
    // The flag passed in is true when the device is not low-end.
    createEnemyHandle = new CreateEnemyHandle(!GalaxyAttackGame.launcherListener.isLowEndDevices());
    mobAppearAnimationGroup = new ZGroupAdd();
    propGroup = new Group();
    enemyBulletGroup = new Group();
    planeGroup = new Group();
    underPlaneGroup = new Group();
    playerBulletGroup = new Group();
    playerBulletAddGroup = new ZGroupAdd();
    playerBulletUnderGroup = new Group();
    bossGroup = new Group();
    mobGroup = new Group();
    mobShootPrepareGroup = new Group();
    mobShieldGroup = new ZGroupAdd();
    animationGroup = new Group();
    animationAddGroup = new ZGroupAdd();
    globalMissileWarningLine = new Group();
    uiGroup = new Group();
    planeObjectGroup = new Group();

    // Each BulletLightGroup is given a bullet layer and is added right after that layer, so it
    // draws over it.
    BulletLightGroup bulletLightBlockGroup = new BulletLightGroup(enemyBulletGroup);
    BulletLightGroup bulletLightBlockGroup1 = new BulletLightGroup(playerBulletGroup);
    bulletHitGroup = new ZGroupAdd();
    bulletParticleHitGroup = new ZGroupAdd();
    bulletFireGroup = new ZGroupAdd();
    // Player bullet layers, named "1" to "8".
    for (int i = 0; i < 8; i++) {
      // Sub-layer named i + 1; addPlayerBullet(actor, layer) finds it by that name, so only layers
      // 1 to 8 resolve.
      Group child = new Group();
      child.setTouchable(Touchable.disabled);
      child.setName((i + 1) + "");
      playerBulletGroup.addActor(child);
    }
    addActor(this.mobAppearAnimationGroup);
    addActor(playerBulletUnderGroup);
    addActor(mobGroup);
    addActor(mobShootPrepareGroup);
    addActor(mobShieldGroup);
    addActor(bossGroup);
    addActor(playerBulletGroup);
    addActor(playerBulletAddGroup);
    addActor(bulletLightBlockGroup1);
    addActor(bulletHitGroup);
    addActor(bulletParticleHitGroup);
    addActor(planeObjectGroup);
    addActor(bulletFireGroup);
    addActor(underPlaneGroup);
    addActor(planeGroup);
    addActor(enemyBulletGroup);
    addActor(bulletLightBlockGroup);
    addActor(propGroup);
    addActor(animationGroup);
    addActor(animationAddGroup);
    addActor(globalMissileWarningLine);
    addActor(uiGroup);
  }

  /**
   * Forwards to CollideHandle with the same arguments, as does launchPolygon.
   */
  public void launchLaser(LaserCallBack actor, float x, float y, float angleDegree, float width, CollideType type) {
    collideHandle.launchLaser(actor, x, y, angleDegree, width, type);
  }

  public void launchPolygon(PolygonCallBack actor, BaseCollision object) {
    collideHandle.launchPolygon(actor, object);
  }

  public void addGlobalMissileWarningLine(GlobalMissileWarningLine globalMissileWarningLine) {
    this.globalMissileWarningLine.addActor(globalMissileWarningLine);
  }

  /**
   * Only stores the id; it takes effect on the next initPlaneBonusProp, which revive calls.
   */
  public void obtainBonus(int bonus) {
    this.propBonusId = bonus;
  }

  /**
   * Builds a new player plane. The slough flag and, when the old plane was in max state, that
   * state and its state time carry over. Without an old plane the entry animation is forced off
   * and the plane starts at (360, -200); with animation it takes the old plane's centre.
   * touchPanel is created only on the first call.
   */
  public void initPlayerPlane(int type, int level, boolean animation) {
    AniPlayerPlane oldPlane = playerPlane;
    boolean shouldSlough = false;
    if (oldPlane != null) {
      shouldSlough = oldPlane.isTenPlaneSlough();
    }

    // When old plane does not exists.
    if (oldPlane == null) {
      animation = false;
    }
    playerPlane = new AniPlayerPlane(this, type, level, shouldSlough, animation);

    if (oldPlane != null && oldPlane.getPlayerPlaneState() == PlayerPlane.PlayerPlaneState.max) {
      playerPlane.setPlayerPlaneState(PlayerPlane.PlayerPlaneState.max, true);
      playerPlane.setPlaneStateTime(oldPlane.getPlaneStateTime());
    }

    if (animation) {
      playerPlane.setPosition(oldPlane.getX(Align.center), oldPlane.getY(Align.center), Align.center);
    }
    else {
      playerPlane.setPosition(360, -200, Align.center);
    }

    addPlayerPlane(playerPlane);
    // The plane's percent container goes to uiGroup so it draws above the game layers.
    addUiObject(playerPlane.getPercentContainer());
    if (touchPanel == null) {
      touchPanel = new TouchPanel(this);
      addActor(touchPanel);
    }
  }

  public void show() {
    // Shows the heart prop indicator only when a heart was carried into the level.
    if (propState.contains(PropState.heart)) {
      screen.showHeartProp();
    }
  }

  public void slowActAction() {
    slowMotionManager.startSlowMotion();
  }

  public void removeSlowActAction() {
    this.slowMotionManager.stopSlowMotion();
  }

  /**
   * Runs once from the first act(). Creates the missile handle that the gaming branch of act()
   * needs, then drops a carried LevelUp at once and a LevelMax 0.5 s later, at the top of the
   * visible area 100 units left and right of centre; the final 1 is Align.center. An entry stays
   * in propState when StrengthProp.getInstance returns null.
   */
  private void start() {
    mGlobalMissilesHandle = new GlobalMissilesHandle(this);
    if (propState.contains(PropState.levelUp)) {
      StrengthProp prop = StrengthProp.getInstance(StrengthProp.StrengthType.LevelUp);
      if (prop != null) {
        prop.setPosition(visibleBounds.x + visibleBounds.width / 2 - 100, visibleBounds.y + visibleBounds.height, 1);
        prop.needUAV();
        addProp(prop);
        propState.remove(PropState.levelUp);
      }
    }

    if (propState.contains(PropState.levelMax)) {
      runDelay(.5f, () -> {
        StrengthProp prop = StrengthProp.getInstance(StrengthProp.StrengthType.LevelMax);
        if (prop != null) {
          prop.setPosition(visibleBounds.x + visibleBounds.width / 2 + 100, visibleBounds.y + visibleBounds.height, 1);
          prop.needUAV();
          addProp(prop);
          propState.remove(PropState.levelMax);
        }
      });
    }
    notifyGuideManager();
  }

  private void notifyGuideManager() {
    if (GameInfo.startId == Constant.GUIDE_LEVEL_ID) {
      mGuideManager.onGuideLevelStarted(screen);
    }
  }

  public float getGameSlowMulti() {
    return slowMotionManager.getSlowRatio();
  }

  /**
   * Frame order: one-time start, slow-motion scaling, death-delay actor, early return for the
   * holds, children, game clock, warnings, pruning before collision checks, wave logic, then
   * stateTime-driven transitions. stateTime is increased last, after any transition zeroed it, so
   * a new state starts with one frame's delta.
   */
  @Override
  public void act(float delta) {
    if (!start) {
      start();
      start = true;
    }

    // The manager advances on real delta; everything after it uses the scaled delta, so slow
    // motion slows children, the clock, wave timers and the death delay alike.
    slowMotionManager.act(delta);
    delta = delta * slowMotionManager.getSlowRatio();

    if (gamePanelState != GamePanelState.pause) {
      deadDelayActor.act(delta);
    }

    if (gamePanelState == GamePanelState.pause || gamePanelState == GamePanelState.guide || gamePanelState == GamePanelState.deadPause) {
      return;
    }

    super.act(delta);
    actGameTime(delta);

    enemyEnterWarningManager.act(delta);

    // Pruning runs in every unheld state, but collisions are checked only in gaming, showLogo and
    // end, so nothing collides in start, success or failure.
    collideHandle.removeUnaliveObjects();
    if (gamePanelState == GamePanelState.gaming || gamePanelState == GamePanelState.showLogo || gamePanelState == GamePanelState.end) {
      collideHandle.checkCollision();
    }

    if (getGamePanelState() == GamePanelState.gaming) {
      mGlobalMissilesHandle.update(delta);

      // A wave advances only when the handle reports it passed and the player and every ally are
      // alive, so a wave cleared while dead waits for the revive.
      if (createEnemyHandle.checkWavePass() && isPlayerPlaneOrAllyPlaneAlive()) {
        onWavePassed();

        // nextWavePrepare returns false after the last wave, having already switched to end. Wave
        // 0 skips the lead time: with an action time of 2 s the first wave begins 2 s into
        // showLogo and later ones after 3 s.
        if (nextWavePrepare()) {
          float actionTime = GameInfo.wave == 0 ? 0f : WAVE_ANIMATION_START_TIME;

          enemyEnterWarningManager.onNewWavePrepare(mobPlanes, actionTime + screen.getActionFloat());

          setGamePanelState(GamePanelState.showLogo);
          waveStartAnimationStarted = false;
        }
      }

      createEnemyHandle.act(delta);

      // Checked after the handle's act so the settled signal is seen in the same frame.
      if (createEnemyHandle.isShaking() && !haveShaken) {
        haveShaken = true;

        mGuideManager.onGamePanelAllEnemySettled(screen);
      }
    }

    // start lasts one second of scaled time; then play and touch begin, and a drone trial from
    // GameInfo is forced on the plane.
    if (getGamePanelState() == GamePanelState.start && stateTime >= 1.0f) {
      setGamePanelState(GamePanelState.gaming);
      if (GameInfo.tryDrone >= 0) {
        this.playerPlane.setForceDrone(GameInfo.tryDrone);
      }
      notifyGuideManagerEnteringGame();
    }

    if (getGamePanelState() == GamePanelState.showLogo) {
      // Firing is unblocked once a showLogo phase has lasted 2 s; mStartNoShoot is never set back
      // to true.
      if (stateTime >= 2.0f) {
        mStartNoShoot = false;
      }

      float time = GameInfo.wave == 0 ? 0f : WAVE_ANIMATION_START_TIME;

      // The flag keeps the banner to one showing per showLogo phase; it is cleared when the phase
      // begins.
      if (stateTime >= time && !waveStartAnimationStarted) {
        waveStartAnimationStarted = true;

        showWaveStartAnimation();
      }

      // After lead time plus action time, play resumes and nextWaveBegin adds the actors prepared
      // in nextWavePrepare.
      if (stateTime >= time + screen.getActionFloat()) {
        setGamePanelState(GamePanelState.gaming);
        nextWaveBegin();
      }
    }

    // At the flyaway mark the plane leaves and touch is turned off; at the total mark end(true)
    // runs, which sets success so this branch does not run again.
    if (getGamePanelState() == GamePanelState.end) {
      float flyAwayDurationWait = GameInfo.levelType == GameInfo.LevelType.daily
          ? DAILY_SUCCESS_FLYAWAY_WAIT_DURATION
          : SUCCESS_FLYAWAY_WAIT_DURATION;

      float totalWaitDuration = GameInfo.levelType == GameInfo.LevelType.daily
          ? DAILY_SUCCESS_TOTAL_WAIT_DURATION
          : SUCCESS_TOTAL_WAIT_DURATION;

      if (stateTime >= flyAwayDurationWait && !fliedAway) {
        fliedAway = true;
        playerPlane.flyAway();
        touchPanel.setTouchable(Touchable.disabled);
      }
      if (stateTime >= totalWaitDuration) {
        end(true);
      }
    }
    stateTime += delta;
  }

  /**
   * Returns false as soon as any ally is dead, otherwise whether the player plane exists and is
   * alive; with no allies only the player counts.
   */
  private boolean isPlayerPlaneOrAllyPlaneAlive() {
    for(AllyPlane allyPlane : allyPlanes) {
      if (!allyPlane.alive) {
        return false;
      }
    }

    return playerPlane != null && playerPlane.alive;
  }

  /**
   * Next-wave banner except on daily levels, new-stage banner only on wave 0 of a non-guide,
   * non-test level, and the boss warning with its sound cue when any boss in the wave is flagged
   * as a real boss.
   */
  protected void showWaveStartAnimation() {
    if (GameInfo.levelType != GameInfo.LevelType.daily) {
      screen.nextWaveAction();
    }

    if (GameInfo.wave == 0 && GameInfo.startId != Constant.GUIDE_LEVEL_ID && GameInfo.levelType != GameInfo.LevelType.test) {
      screen.newStageAction();
    }

    if (hasBoss()) {
      SoundManager.getInstance().onEnterBossWave();
      screen.warningAction();
    }
  }

  /**
   * Logs the pass, then calls addTodayGameObtain(31) unless GameInfo.wave is -1, the same case
   * DDNALogWavePassed skips.
   */
  private void onWavePassed() {
    DDNALogWavePassed();
    flurryLogWavePassed();

    if (GameInfo.wave != -1) {
      Configuration.settingData.addTodayGameObtain(31);
    }
  }

  /**
   * Measured from the game time saved when the wave was prepared.
   */
  public float getCurrentWaveTime() {
    return gameTime - currentWaveStartTime;
  }

  /**
   * Reports whole seconds by truncation: 83.9 s total with the wave starting at 60.5 s gives 83
   * and 23. Revives this wave are the global count minus the count saved at wave start.
   */
  private void DDNALogWavePassed() {
    if (GameInfo.wave == -1) {
      return;
    }

    int currentWaveTime = (int) (gameTime - currentWaveStartTime);
    int currentWaveReviveTimes = GameInfo.reviveTimes - currentWaveStartReviveTime;

    PlayerPlane plane = getPlayerPlane();
    int currentPlaneLevel = plane.getLevel();
    int currentPlaneType = plane.getType();
    int currentPlaneSkinId = plane.getSkinId();

    DDNAManager.getInstance()
        .onWavePassed(
            GameInfo.startId,
            GameInfo.isFirstPlay,
            GameInfo.wave,
            (int) gameTime,
            currentWaveTime,
            currentWaveReviveTimes,
            currentPlaneLevel,
            currentPlaneType,
            currentPlaneSkinId);
  }

  /**
   * Only normal levels are tracked; the event is StageInfo_ plus the stage id, with the wave
   * number under WavePassed.
   */
  private void flurryLogWavePassed() {
    if (GameInfo.levelType != GameInfo.LevelType.normal) {
      return;
    }

    String name = "StageInfo_" + GameInfo.startId;

    Map<String, String> map = Collections.singletonMap("WavePassed", Integer.toString(GameInfo.wave));
    GalaxyAttackGame.launcherListener.getUserEventTracker().logEvent(name, map);
  }

  /**
   * Same event name as a passed wave, with the wave number under WaveFailed instead.
   */
  private void logWaveFailed() {
    if (GameInfo.levelType != GameInfo.LevelType.normal) {
      return;
    }

    String name = "StageInfo_" + GameInfo.startId;

    Map<String, String> map = Collections.singletonMap("WaveFailed", Integer.toString(GameInfo.wave));
    GalaxyAttackGame.launcherListener.getUserEventTracker().logEvent(name, map);
  }


  private void notifyGuideManagerEnteringGame() {
    mGuideManager.onGamePanelEnterGamingState(screen, GameInfo.startId == Constant.GUIDE_LEVEL_ID);
  }

  /**
   * The clock stops in success or failure and while the plane is missing or dead, so time spent
   * dead is not counted. The label changes only when a whole second is crossed: 9.95 plus 0.1
   * floors to 9 and 10, so it shows 10.
   */
  private void actGameTime(float delta) {
    if (gamePanelState == GamePanelState.success || gamePanelState == GamePanelState.failure) {
      return;
    }
    if (playerPlane == null || !playerPlane.alive) {
      return;
    }
    int oldSecond = MathUtils.floor(gameTime);
    int newSecond = MathUtils.floor(gameTime + delta);
    if (newSecond - oldSecond > 0) {
      Label time = (Label) screen.findActor("gaming_time_font");
      time.setText(WebTime.secondToString(newSecond));
    }
    gameTime += delta;
  }

  /**
   * Refuses when the game is ending or over, already in a hold, a launcher action is pending, or a
   * dialog is open; this keeps oldGamePanelState from being overwritten with a hold. The state is
   * set directly, so stateTime and touch stay as they were.
   */
  public boolean pause() {
    if (gamePanelState == GamePanelState.end
        || gamePanelState == GamePanelState.success
        || gamePanelState == GamePanelState.failure
        || gamePanelState == GamePanelState.pause
        || gamePanelState == GamePanelState.guide
        || gamePanelState == GamePanelState.deadPause
        || GalaxyAttackGame.launcherListener.getPendingAction() != PendingAction.none
        || screen.getTopDialog() != null) {
      return false;
    }

    oldGamePanelState = gamePanelState;
    gamePanelState = GamePanelState.pause;
    screen.pauseBg();
    SoundManager.getInstance().onGamePaused();
    screen.showDialog("cocos/dialogs/pauseDialog.json", PauseDialog.class);
    return true;
  }

  /**
   * Same guards as pause, but no dialog opens and the background pauses only on daily levels.
   */
  public boolean deadPause() {
    if (gamePanelState == GamePanelState.end
        || gamePanelState == GamePanelState.success
        || gamePanelState == GamePanelState.failure
        || gamePanelState == GamePanelState.pause
        || gamePanelState == GamePanelState.guide
        || gamePanelState == GamePanelState.deadPause
        || GalaxyAttackGame.launcherListener.getPendingAction() != PendingAction.none
        || screen.getTopDialog() != null) {
      return false;
    }

    oldGamePanelState = gamePanelState;
    gamePanelState = GamePanelState.deadPause;

    if (GameInfo.levelType == GameInfo.LevelType.daily) {
      screen.pauseBg();
    }

    SoundManager.getInstance().onGamePaused();
    return true;
  }


  /**
   * Restores the saved state and resumes sound and background; has no effect outside deadPause.
   */
  public boolean deadResume() {
    if (this.gamePanelState == GamePanelState.deadPause) {
      this.gamePanelState = this.oldGamePanelState;
      SoundManager.getInstance().onGameResumed();
      screen.resumeBg();
      return true;
    }
    return false;
  }

  /**
   * Restores the state saved by pause; has no effect outside pause.
   */
  public boolean resume() {
    if (gamePanelState == GamePanelState.pause) {
      gamePanelState = oldGamePanelState;
      SoundManager.getInstance().onGameResumed();
      screen.resumeBg();
      return true;
    }
    return false;
  }

  /**
   * Asks CreateEnemyHandle to advance. On a new wave it caches the wave's mob and boss lists,
   * resets the per-wave counters and, for non-guide normal levels, records each boss appearance as
   * skin id plus one. With no next wave it drops boss rewards, makes the player invincible and
   * enters end. The HP bar is reset either way.
   */
  private boolean nextWavePrepare() {
    mGlobalMissilesHandle.nextWavePrepare();
    boolean hasNextWave = createEnemyHandle.nextWave();
    screen.resetHpBar();
    if (hasNextWave) {
        Log.log("GamePanel", "next Wave " + GameInfo.wave + "!!!");
      mobPlanes = createEnemyHandle.getMobPlanes();
      bossPlanes = createEnemyHandle.getBossPlanes();

      //new wave start reset counter
      this.currentWaveStartReviveTime = GameInfo.reviveTimes;
      this.currentWaveStartTime = gameTime;
      waveKillMob = 0;
      waveMobs = mobPlanes.size;

      if (GameInfo.startId != Constant.GUIDE_LEVEL_ID && GameInfo.levelType == GameInfo.LevelType.normal) {
        for (BossPlane bossPlane : bossPlanes) {
          int bossNum = bossPlane.getBossBean().getSkinId() + 1;
          Configuration.settingData.appearBoss(bossNum);
        }
      }
      return true;
    }
    else {
      dropBossRewards();
      playerPlane.setEndInvincible(true);
      setGamePanelState(GamePanelState.end);
      return false;
    }
  }

  /**
   * Results are stored first because getDiamondObtained and getSkinPiecesIdObtained report them
   * later. Each diamond is a pooled ExtraDropProp spawned at the last boss position; at most one
   * skin piece follows. Outside boss levels the counts are 0 and -1, so nothing drops.
   */
  private void dropBossRewards() {
    mDiamondObtainedCount = getDiamondObtainedCount();
    mSkinPiecesIdObtained = obtainSkinPieces();

    for (int i = 0; i < mDiamondObtainedCount; i++) {
      ExtraDropProp diamondPiece = Pools.obtain(ExtraDropProp.class);
      diamondPiece.init(2, 0, 0);
      diamondPiece.setPosition(mLastBossPosition.x, mLastBossPosition.y, 1);
      addExtraDropProp(diamondPiece);
    }

    if (mSkinPiecesIdObtained != -1) {
      ExtraDropProp planePiece = Pools.obtain(ExtraDropProp.class);
      planePiece.init(mSkinPiecesIdObtained, 0, 0);
      planePiece.setPosition(mLastBossPosition.x, mLastBossPosition.y, 1);

      addExtraDropProp(planePiece);
    }
  }

  /**
   * Returns the skin item id or -1. Only boss levels with an item id above 0 and a recorded drop
   * count below the boss's limit roll; one roll against the chance, e.g. chance 0.25 drops when
   * random() gives 0.1 but not at 0.3.
   */
  private int obtainSkinPieces() {
    if (GameInfo.levelType != GameInfo.LevelType.boss) {
      return -1;
    }

    // Empty skin piece means nothing is needed to be dropped.
    if (GameInfo.bossBean.getSkinItemId() <= 0) {
      return -1;
    }

    // This boss had reached its limit of skin piece drop.
    int planePiecesObtained = Configuration.settingData.getBossSkinPiecesDrop(GameInfo.startId);
    int limitPieces = GameInfo.bossBean.getSkinLimit();
    if (planePiecesObtained >= limitPieces) {
      return -1;
    }

    // Test probability.
    float probability = GameInfo.bossBean.getSkinPro();
    if (MathUtils.random() < probability) {
      return GameInfo.bossBean.getSkinItemId();
    }

    return -1;
  }

  /**
   * One independent roll per entry in the boss's probability list, then capped by what the limit
   * still allows. Rolls winning 3 of 4 entries, limit 5 and 4 already dropped leave 1 remaining,
   * so 1 is returned; past drops above the limit clamp the remainder to 0.
   */
  private int getDiamondObtainedCount() {
    if (GameInfo.levelType != GameInfo.LevelType.boss) {
      return 0;
    }

    float[] probabilities = GameInfo.bossBean.getCrystal_pro();
    int totalDrop = 0;
    for (float probability : probabilities) {
      if (MathUtils.random() < probability) {
        totalDrop++;
      }
    }

    // Calculate the diamond count to be dropped.
    int diamondDroppedBefore = Configuration.settingData.getBossDiamondDrop(GameInfo.startId);
    int diamondLimitCount = GameInfo.bossBean.getCrystal_limit();
    int remainingDiamonds = Math.max(diamondLimitCount - diamondDroppedBefore, 0);

    return Math.min(remainingDiamonds, totalDrop);
  }

  /**
   * Adds the prepared wave to the scene: global missiles, allies (appended to allyPlanes with mini
   * HP bars), mobs, then bosses. Only bosses flagged as real bosses get the main HP bar and start
   * boss music.
   */
  private void nextWaveBegin() {
    // GameInfo.wave is used as an index into the stage's wave beans here.
    mGlobalMissilesHandle.nextWaveBegin(GameInfo.stageBean.getWaveBeans()[GameInfo.wave].getGlobalMissileBeans());
    Array<AllyPlane> froms = createEnemyHandle.getAllyPlanes();
    allyPlanes.addAll(froms);
    for (AllyPlane plane : froms) {
      addAllyPlane(plane);
      com.badlogic.gdx.scenes.scene2d.Group miniHpBar = screen.parseScene("cocos/group/miniHpBarGroup.json");
      screen.addMiniHpBar(new AllyHpBar(miniHpBar, plane));
    }
    for (MobPlane plane : mobPlanes) {
      addMobPlane(plane);
    }
    boolean addBossHpBar = false;
    for (BossPlane plane : bossPlanes) {
      addBoss(plane);
      com.badlogic.gdx.scenes.scene2d.Group container = screen.parseScene("cocos/group/hpBarGroup.json");
      if (plane.getBossBean().isBoss()) {
        HpBar hpBar = new HpBar(container, plane);
        screen.addHpBarTable(hpBar);
        screen.delayShowHpBarTable();
        addBossHpBar = true;
      }

      if (plane instanceof AniBossPlane) {
        AniBossPlane planePart = (AniBossPlane) plane;
        Array<BossPart> parts = planePart.getParts();
        // Parts are walked from last to first. Parts with HP get a mini bar; part 0 without HP
        // gets a main mini bar only when some mini bar already exists, including ones from allies
        // or the parts handled before it.
        for (int i = parts.size - 1; i >= 0; i--) {
          BossPart part = parts.get(i);

          if (part.isHasHp()) {
            com.badlogic.gdx.scenes.scene2d.Group group = screen.parseScene("cocos/group/miniHpBarGroup.json");
            screen.addMiniHpBar(new MiniHpBar(group, part));
          }
          else {
            if (i == 0 && screen.countMiniHpBar() > 0) {
              com.badlogic.gdx.scenes.scene2d.Group group = screen.parseScene("cocos/group/miniHpBarGroup.json");
              screen.addMiniHpBar(new MiniMainHpBar(group, part));
            }
          }
        }
        screen.delayShowHpBarGroup();
      }
    }

    if (addBossHpBar) {
      screen.delayNotifySoundManagerPlayBossMusic();
    }
  }

  private void addAllyPlane(AllyPlane plane) {
    addObject(this.planeGroup, plane);
  }

  /**
   * Runs once; endCalled blocks later calls from the end timer, the death delay or onAllyDead. It
   * logs the result, sets success or failure, which also stops the clock, and credits wins. Guide
   * levels are marked passed and go home, normal, boss and daily levels show the finish dialog,
   * and test levels return to the previous screen.
   */
  public void end(boolean win) {
    if (endCalled) {
      return;
    }
    endCalled = true;

    UserEventTracker eventTracker = GalaxyAttackGame.launcherListener.getUserEventTracker();
    if (win) {
      eventTracker.logUserAction(
          "StageClear", Integer.toString(GameInfo.startId));
    }
    else {
      eventTracker.logUserAction(
          "StageFailed", Integer.toString(GameInfo.startId));
      logWaveFailed();
    }

    if (win) {
      setGamePanelState(GamePanel.GamePanelState.success);

      if (GameInfo.levelType == GameInfo.LevelType.normal) {
        // Stage ids 1000 to 1999 credit 1, other ids below 3000 credit 2 (ids under 1000
        // included), 3000 to 3999 credit 3, and 4000 and above credit nothing.
        if (GameInfo.startId >= 1000 && GameInfo.startId < 2000) {
          Configuration.settingData.addTodayGameObtain(1);
        }
        else if (GameInfo.startId < 3000) {
          Configuration.settingData.addTodayGameObtain(2);
        }
        else if (GameInfo.startId < 4000) {
          Configuration.settingData.addTodayGameObtain(3);
        }
      }
      else if (GameInfo.levelType == GameInfo.LevelType.boss) {
        Configuration.settingData.onBossLevelFinished(GameInfo.difficult);
      }
    }
    else {
      setGamePanelState(GamePanel.GamePanelState.failure);
    }

    if (GameInfo.startId == Constant.GUIDE_LEVEL_ID) {
      Configuration.settingData.passLevel(GameInfo.startId, false,false);
      screen.end(HomeScreen.class);
    }
    else if (GameInfo.levelType == GameInfo.LevelType.normal) {
      SoundManager.getInstance().onGameFinished(win);
      screen.showDialog("cocos/dialogs/finishDialogV2.json", FinishDialogV2.class);
      screen.hideGameFinishAnimation();
    }
    else if (GameInfo.levelType == GameInfo.LevelType.boss) {
      SoundManager.getInstance().onGameFinished(win);

      screen.showDialog("cocos/dialogs/finishDialogV2.json", FinishDialogV2.class);
      screen.hideGameFinishAnimation();
    }
    else if (GameInfo.levelType == GameInfo.LevelType.test) {
      // When the previous screen is HomeScreen, initParam is set through upgrade(0, plane type)
      // or, for a drone trial, upgrade(1, drone id).
      Class<HomeScreen> homeScreen = HomeScreen.class;
      Class lastScreen = ((GalaxyAttackGame) GalaxyAttackGame.instance).getLastScreen();

      if (homeScreen.isAssignableFrom(lastScreen)) {
        if (GameInfo.tryDrone < 0) {
          HomeScreen.initParam = HomeScreen.InitParam.upgrade(0, playerPlane.getType());
        }
        else {
          HomeScreen.initParam = HomeScreen.InitParam.upgrade(1, GameInfo.tryDrone);
        }
      }
      screen.end(lastScreen);
    }
    else if (GameInfo.levelType == GameInfo.LevelType.daily) {
      screen.showDialog("cocos/dialogs/finishDialogV2.json", FinishDialogV2.class);
      screen.hideGameFinishAnimation();
    }
  }

  /**
   * Reads the dead plane's data before initPlayerPlane replaces it, counts the revive globally,
   * builds a plane of the same type and level, applies any pending bonus, reports the revive and
   * leaves deadPause if set. type goes only to analytics; onPlayerDead passes 4 for the heart prop
   * and 5 for Configuration.revive or the guide level.
   */
  public void revive(int type, boolean keepPosition) {
    PlayerPlane plane = getPlayerPlane();
    int reason = plane.getCrashReason();
    int planeType = plane.getType();
    int planeLevel = plane.getLevel();
    int currentMaxLevel = plane.getCurrentMaxLevel();

    GameInfo.reviveTimes++;

    initPlayerPlane(planeType, planeLevel, keepPosition);
    initPlaneBonusProp();

    int seconds = (int) gameTime;
    DDNAManager.getInstance()
        .onPlayerRevived(
            GameInfo.startId,
            GameInfo.isFirstPlay,
            GameInfo.wave,
            seconds,
            planeType,
            planeLevel,
            currentMaxLevel,
            reason,
            type);

    if (gamePanelState == GamePanelState.deadPause) {
      deadResume();
    }
  }

  /**
   * When the A/B flag is off the id stays stored. Otherwise it is cleared before use, so a second
   * revive gets nothing. Ids 3 and 4 map to a bonus bomb and shield, 6 and 7 to LevelUp and
   * LevelMax applied directly to the plane; other ids do nothing. Each effect waits 0.5 s.
   */
  public void initPlaneBonusProp() {
    if (!ABTestManager.getInstance().useDeadBonus()) {
      return;
    }

    int id = this.propBonusId;
    propBonusId = -1;

    if (id == -1) {
      return;
    }

    StrengthProp.StrengthType strengthType = null;
    PropState state = null;

    switch (id) {
      case 3:
        state = PropState.bomb;
        break;
      case 4:
        state = PropState.shield;
        break;
      case 6:
        strengthType = StrengthProp.StrengthType.LevelUp;
        break;
      case 7:
        strengthType = StrengthProp.StrengthType.LevelMax;
        break;
    }

    if (strengthType == StrengthProp.StrengthType.LevelUp || strengthType == StrengthProp.StrengthType.LevelMax) {
      StrengthProp prop = StrengthProp.getInstance(strengthType);

      // Delay some time to start actions.
      runDelay(.5f, () -> prop.doCollisionNoRecord(playerPlane));
    }
    else if (state == PropState.bomb) {
      runDelay(.5f, () -> useBonusBomb());
    }
    else if (state == PropState.shield) {
      runDelay(.5f, () -> useBonusShield());
    }

  }

  /**
   * Counts as a missile prop click for the guide, triggers the skill bomb and cancels slow motion.
   */
  private void useBonusBomb() {
    onUserClickedMissileProp();
    Log.log("PropButtonGroup", "boom in 1s");
    PlayerSkillBoomManager.boom();
    removeSlowActAction();
  }

  private void useBonusShield() {
    Log.log("PropButtonGroup", "shield keep open in 10s");
    getPlayerPlane().startPropsShield();
    removeSlowActAction();
  }

  /**
   * Removes the actor at once from the collision array, the scene and, for mobs and bosses, the
   * wave lists, and frees poolable actors back to their pool; removeValue compares by identity.
   */
  public void removeObject(BaseCollision actor) {
    actor.alive = false;
    objects.removeValue(actor, true);
    actor.remove();
    if (actor instanceof Pool.Poolable) {
      Pools.free(actor);
    }
    if (actor instanceof MobPlane) {
      mobPlanes.removeValue((MobPlane) actor, true);
    }
    if (actor instanceof BossPlane) {
      bossPlanes.removeValue((BossPlane) actor, true);
    }
  }

  /**
   * Only clears alive; unlike removeObject the actor stays in every list and layer.
   */
  public void removeNextFrame(BaseCollision actor) {
    actor.alive = false;
  }

  public void addPlayerPlane(BasePlane plane) {
    addObject(planeGroup, plane);
  }

  public void addPlayerPlane(PlayerDrone actor) {
    addObject(planeGroup, actor);
  }

  /**
   * Records the game time of this drop kind in GameInfo before adding; on the guide level a
   * LevelUp drop also checks the props-dropped guide.
   */
  public void addProp(StrengthProp prop) {
    switch (prop.strengthType) {
      case Drone:
        GameInfo.setDroneTime(gameTime);
        break;
      case Plane:
        GameInfo.setPlaneTime(gameTime);
        break;
      case LevelUp:
        GameInfo.setUpTime(gameTime);
        checkShowPropsDroppedDialog();
        break;
      case LevelMax:
        GameInfo.setMaxTime(gameTime);
        break;
    }
    addObject(this.propGroup, prop);
  }

  private void checkShowPropsDroppedDialog() {
    if (GameInfo.startId == Constant.GUIDE_LEVEL_ID) {
      mGuideManager.checkShowPropsDroppedGuide(screen);
    }
  }

  public void addCollectProp(CollectProp prop) {
    addObject(this.propGroup, prop);
  }

  public void addExtraDropProp(ExtraDropProp prop) {
    addObject(this.propGroup, prop);
  }

  public void addEnemyBullet(Bullet actor) {
    addObject(this.enemyBulletGroup, actor);
  }

  public void addPlayerBullet(Bullet actor) {
    // Skins 28 to 31 and 1 go to the additive layer; all others go to the base bullet layer.
    if (actor.getSkin() == 28 || actor.getSkin() == 29 || actor.getSkin() == 30 || actor.getSkin() == 31 || actor.getSkin() == 1) {
      addObject(this.playerBulletAddGroup, actor);
    }
    else {
      addObject(this.playerBulletGroup, actor);
    }
  }

  /**
   * Same split, but non-additive bullets go to the named sub-layer, which must be 1 to 8.
   */
  public void addPlayerBullet(Bullet actor, int layer) {
    if (actor.getSkin() == 28 || actor.getSkin() == 29 || actor.getSkin() == 30 || actor.getSkin() == 31 || actor.getSkin() == 1) {
      addObject(this.playerBulletAddGroup, actor);
    }
    else {
      Group group = playerBulletGroup.findActor(layer + "");
      addObject(group, actor);
    }
  }

  public void addPlayerUnderBullet(Bullet actor) {
    addObject(this.playerBulletUnderGroup, actor);
  }

  public void addAnimation(BaseAnimation actor) {
    animationGroup.addActor(actor);
  }

  public void startEatMaxAnimation(PlaneEatMaxAnimation actor) {
    animationGroup.addActor(actor);
  }

  public void addUiObject(Actor actor) {
    uiGroup.addActor(actor);
  }

  public void addAnimationAdd(BaseAnimation actor) {
    animationAddGroup.addActor(actor);
  }

  public void addHitAnimation(BaseAnimation actor) {
    bulletHitGroup.addActor(actor);
  }

  public void addHitParticleAnimation(BaseParticleAnimation actor) {
    bulletParticleHitGroup.addActor(actor);
  }

  public void addUnderActor(Actor actor) {
    underPlaneGroup.addActor(actor);
  }

  public void addFireAnimation(BaseAnimation actor) {
    bulletFireGroup.addActor(actor);
  }

  public void addAnimation(BaseParticleAnimation actor) {
    animationGroup.addActor(actor);
  }

  public void addMobPlane(BasePlane actor) {
    addObject(this.mobGroup, actor);
  }

  public void addMobShieldCollide(MobShield actor) {
    addObject(this.mobGroup, actor);
  }

  /**
   * Parts of an animated boss are registered as separate collidables in the same layer, after the
   * body.
   */
  public void addBoss(BossPlane actor) {
    addObject(this.bossGroup, actor);

    if (actor instanceof AniBossPlane) {
      for (BossPart part : ((AniBossPlane) actor).getParts()) {
        addObject(this.bossGroup, part);
      }
    }
  }

  /**
   * Single entry point for collidables: joins the shared collision array and a draw layer, with
   * touch disabled so hit tests skip it.
   */
  private void addObject(Group group, BaseCollision actor) {
    objects.add(actor);
    group.addActor(actor);
    actor.setTouchable(Touchable.disabled);
  }

  public PlayerPlane getPlayerPlane() {
    return playerPlane;
  }

  public DelayedRemovalArray<BaseCollision> getObjects() {
    return objects;
  }

  public HashSet<PropState> getPropState() {
    return propState;
  }

  public void sendMessage(ZShaderMessage shaderMessage) {
  }

  public GameScreen getScreen() {
    return screen;
  }

  /**
   * A repeated state is ignored, so stateTime is not reset. Otherwise stateTime restarts at 0,
   * touch is off in start and on in gaming and showLogo, and entering end stops slow motion and
   * starts the finish animation with the flyaway delay.
   */
  public void setGamePanelState(GamePanelState gamePanelState) {
    if (this.gamePanelState == gamePanelState) {
      return;
    }
    this.gamePanelState = gamePanelState;
    this.stateTime = 0;

    if (gamePanelState == GamePanel.GamePanelState.start) {
      touchPanel.setTouchable(Touchable.disabled);
    }
    if (gamePanelState == GamePanel.GamePanelState.gaming) {
      touchPanel.setTouchable(Touchable.enabled);
    }
    if (gamePanelState == GamePanel.GamePanelState.showLogo) {
      touchPanel.setTouchable(Touchable.enabled);
    }
    if (gamePanelState == GamePanel.GamePanelState.end) {
      removeSlowActAction();


      float finishAnimationDelay = GameInfo.levelType == GameInfo.LevelType.daily
          ? DAILY_SUCCESS_FLYAWAY_WAIT_DURATION
          : SUCCESS_FLYAWAY_WAIT_DURATION;


      screen.showGameFinishAnimation(GameInfo.difficult, finishAnimationDelay);
    }
  }

  /**
   * True when any boss in the current wave is flagged as a real boss; bossPlanes is set by
   * nextWavePrepare.
   */
  public boolean hasBoss() {
    for (BossPlane bossPlane : bossPlanes) {
      if (bossPlane.getBossBean().isBoss()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Bosses add only to the total; mobs add to both the total and the per-wave count.
   */
  public void killEnemy(boolean isBoss) {
    if (isBoss) {
      killBoss++;
    }
    else {
      killMob++;
      waveKillMob++;
    }
  }

  public float getGameTime() {
    return this.gameTime;
  }

  //死亡次数
  public int getDeadNum() {
    return deadNum;
  }

  //已保存的死亡次数
  public int getSaveDeadNum() {
    // Deaths not covered by the heart prop, e.g. 3 deaths with one heart revive give 2.
    return getDeadNum() - propsReviveNum;
  }

  public void addDeadNum() {
    deadNum++;
  }

  public void addPropsReviveNum() {
    propsReviveNum++;
  }

  //总共杀的怪
  public int getKillMob() {
    return killMob;
  }

  //总共杀的Boss
  public int getKillBoss() {
    return killBoss;
  }

  //本波击杀的怪
  public int getWaveKillMob() {
    return waveKillMob;
  }

  //本波怪总数
  public int getCurrentWaveMobs() {
    return waveMobs;
  }

  public GamePanelState getGamePanelState() {
    return gamePanelState;
  }

  public CollideHandle getCollideHandle() {
    return this.collideHandle;
  }

  /**
   * MathUtils.random(n) is inclusive, so size - 1 is the last index and each mob is equally
   * likely.
   */
  public MobPlane getRandomMobPlane() {
    return this.mobPlanes.get(MathUtils.random(this.mobPlanes.size - 1));
  }

  public TouchPanel getTouchPanel() {
    return touchPanel;
  }

  /**
   * Waits 1.2 s, or 0 on the guide level and on daily levels, which also enter deadPause. Then
   * test levels end; a carried heart is spent and flies to the plane before a revive at the start
   * position; Configuration.revive or the guide level revives in place; otherwise a save dialog if
   * allowed, else end(false). It does nothing once end has run.
   */
  public void onPlayerDead() {
    float delay = GameInfo.startId == Constant.GUIDE_LEVEL_ID ? 0 : FAILURE_TOTAL_WAIT_DURATION;

    if (GameInfo.levelType == GameInfo.LevelType.daily) {
      // Game panel should be paused if player is dead in daily game.
      this.deadPause();
      delay = 0;
    }
    deadDelayActor.addAction(Actions.delay(delay,
        Actions.run(() -> {
          if (endCalled) {
            return;
          }

          if (GameInfo.levelType == GameInfo.LevelType.test) {
            end(false);
          }
          else if (getPropState().contains(PropState.heart)) {
            getPropState().remove(PropState.heart);
            addPropsReviveNum();
            float duration = screen.moveHeartPropTo(playerPlane.getX(Align.center), playerPlane.getY(Align.center));
            deadDelayActor.addAction(Actions.delay(duration,
                Actions.run(() -> revive(4, false))));
          }
          else if (Configuration.revive || GameInfo.startId == Constant.GUIDE_LEVEL_ID) {
            revive(5, true);
          }
          else {
            if (canShowSaveDialog()) {
              // Blue dialog early in the level with at most one saved death: wave index 3 of 10
              // gives (3 + 1) / 10 = 0.4, below 0.7; wave 7 gives 0.8 and shows red.
              if ((GameInfo.wave + 1.0f) / GameInfo.totalWave < 0.7f && GameScreen.getGamePanel().getSaveDeadNum() <= 1) {
                getScreen().showDialog("cocos/dialogs/saveDialogBlue.json", SaveDialog.class);
              }
              else {
                getScreen().showDialog("cocos/dialogs/saveDialogRed.json", SaveDialog.class);
              }
            }
            else {
              end(false);
            }
          }
        })));
  }

  /**
   * Daily levels allow a save while saved deaths are at most 1; others allow up to 3, and a fourth
   * on the last wave of a normal level when that wave has a real boss.
   */
  protected boolean canShowSaveDialog() {
    if (GameInfo.levelType == GameInfo.LevelType.daily) {
      return GameScreen.getGamePanel().getSaveDeadNum() <= 1;
    }
    else {
      return GameScreen.getGamePanel().getSaveDeadNum() <= 3
          || (GameScreen.getGamePanel().getSaveDeadNum() == 4
          && this.hasBoss()
          && GameInfo.wave == GameInfo.totalWave - 1
          && GameInfo.levelType == GameInfo.LevelType.normal);
    }
  }

  /**
   * Ignored unless the boss was killed; stores the position for reward drops and shakes the screen
   * only when the wave's boss list is already empty.
   */
  public void onBossDead(boolean isBossKilled, float lastBossPositionX, float lastBossPositionY) {
    if (!isBossKilled) {
      return;
    }

    mLastBossPosition.set(lastBossPositionX, lastBossPositionY);
    if (bossPlanes.size == 0) {
      screen.startShake();
    }
  }

  public int getDiamondObtained() {
    return mDiamondObtainedCount;
  }

  public int getSkinPiecesIdObtained() {
    return mSkinPiecesIdObtained;
  }

  /**
   * Leaves guide only from guide, restoring the saved state without touching stateTime.
   */
  public boolean exitGuideState() {
    if (gamePanelState == GamePanelState.guide) {
      gamePanelState = oldGamePanelState;
      return true;
    }
    return false;
  }

  /**
   * Same refusal rules as pause; it also cancels the touch focus held by touchPanel's actor so a
   * drag in progress stops.
   */
  public boolean enterGuideState() {
    if (gamePanelState == GamePanelState.end
        || gamePanelState == GamePanelState.success
        || gamePanelState == GamePanelState.failure
        || gamePanelState == GamePanelState.pause
        || gamePanelState == GamePanelState.guide
        || gamePanelState == GamePanelState.deadPause
        || GalaxyAttackGame.launcherListener.getPendingAction() != PendingAction.none
        || screen.getTopDialog() != null) {
      return false;
    }

    getStage().cancelTouchFocus(touchPanel.actor);
    oldGamePanelState = gamePanelState;
    gamePanelState = GamePanelState.guide;
    return true;
  }

  public void setLauncherVisible(boolean visible) {
    screen.setLauncherVisible(visible);
  }

  public void onUserClickedMissileProp() {
    mGuideManager.onUserClickedMissileProp();
  }

  /**
   * Leaving the guide level through the menu still marks it passed, as end() does.
   */
  public void onNavigateToMenu() {
    if (GameInfo.startId == Constant.GUIDE_LEVEL_ID) {
      Configuration.settingData.passLevel(GameInfo.startId, false,false);
    }
    MissionHintManager.getInstance().onGameFinished(false);
    mGuideManager.onExitGameScreen(screen);
  }

  public void onPlayerDeadBeforeAnimation() {
    this.removeSlowActAction();
  }

  public void addMobShield(Actor shield) {
    this.mobShieldGroup.addActor(shield);
  }

  /**
   * The action runs on the panel, so it advances only in super.act and freezes during pause, guide
   * and deadPause.
   */
  public Action runDelay(float duration, Runnable runnable) {
    DelayAction action = Actions.delay(duration, Actions.run(runnable));
    addAction(action);
    return action;
  }

  public void addMobAppearAnimation(MobAppearAnimation animation) {
    mobAppearAnimationGroup.addActor(animation);
  }

  public void screenStarted() {
    mGuideManager.onGameScreenStarted();
  }

  public boolean shouldShowPropsButton() {
    return mGuideManager.shouldShowPropsButton();
  }

  public boolean isStartNoShoot() {
    return mStartNoShoot;
  }

  /**
   * Same test used for wave advancement, so the lock holds while the player or any ally is dead.
   */
  public boolean isBossHpLocked() {
    // 在玩家死亡和队友死亡时锁血
    return !isPlayerPlaneOrAllyPlaneAlive();
  }

  public boolean shouldShowSlowAction() {
    return this.gamePanelState != GamePanelState.end;
  }

  /**
   * In end, shooting continues until the flyaway; otherwise only in gaming and showLogo.
   */
  public boolean shouldShooting() {
    if (this.gamePanelState == GamePanelState.end) {
      return !this.fliedAway;
    }

    return this.gamePanelState == GamePanelState.gaming || this.gamePanelState == GamePanelState.showLogo;
  }

  public void onUserUseBomb() {
    logUserUseItem(IN_GAME_ITEM_BOMB);
  }

  public void onUserUseShield() {
    logUserUseItem(IN_GAME_ITEM_SHIELD);
  }

  private void logUserUseItem(int itemId) {
    DDNAManager.getInstance().onGameItemUsed(GameInfo.startId, GameInfo.isFirstPlay, GameInfo.wave, itemId);
  }

  public boolean containsBombProps() {
    return this.propState.contains(PropState.bomb);
  }

  /**
   * Detaches the wave's mobs and bosses, empties both wave lists, and clears the prop, bullet,
   * plane and animation layers. The null checks cover leaving before the first wave was prepared.
   */
  public void onScreenOut() {
    if (mobPlanes != null) {
      for (MobPlane mobPlane : mobPlanes) {
        mobPlane.remove();
      }
      mobPlanes.clear();
    }

    if (bossPlanes != null) {
      for (BossPlane bossPlane : bossPlanes) {
        bossPlane.remove();
      }
      bossPlanes.clear();
    }

    propGroup.clearChildren();
    enemyBulletGroup.clearChildren();
    bulletHitGroup.clearChildren();
    bulletFireGroup.clearChildren();

    planeGroup.clearChildren();
    playerBulletGroup.clearChildren();
    playerBulletAddGroup.clearChildren();
    playerBulletUnderGroup.clearChildren();

    animationGroup.clearChildren();
    animationAddGroup.clearChildren();
    globalMissileWarningLine.clearChildren();
  }

  /**
   * An ally death loses the level one second later, after releasing the touch focus; endCalled
   * keeps end to a single run.
   */
  public void onAllyDead() {
    addAction(
        Actions.delay(
            1f,
            Actions.run(
                () -> {
                  getStage().cancelTouchFocus(touchPanel.actor);
                  end(false);
                })));
  }

  public AllyPlane getFirstAlly() {
    if (allyPlanes.size > 0) {
      return allyPlanes.get(0);
    }
    return null;
  }

  public SlowMotionManager getSlowMotionManager() {
    return slowMotionManager;
  }

  public void addBossObject(BaseCollision object) {
    addObject(this.bossGroup, object);
  }

  public void SpawnBossMob(int id, float x, float y) {
    addMobPlane(createEnemyHandle.createTemplateMob(id, x, y));
  }

  /**
   * Returns the info of the first animated real boss, or null when no wave is prepared or none
   * matches.
   */
  public StringBuilder getBossOverlapInfo() {
    if (bossPlanes == null) {
      return null;
    }

    for (BossPlane plane : bossPlanes) {
      if (plane instanceof AniBossPlane) {
        if (plane.getBossBean().isBoss()) {
          return ((AniBossPlane) plane).getSkillOverlapInfo();
        }
      }
    }

    return null;
  }

  public void addMobShootPrepareAnimation(MobShootPrepareAnimation actor) {
    mobShootPrepareGroup.addActor(actor);
  }

  public void addPlayerObject(BaseCollision object) {
    addObject(planeObjectGroup, object);
  }

  /**
   * Boosts carried into a level, set from GameInfo flags.
   */
  public enum PropState {
    levelUp,
    levelMax,
    heart,
    bomb,
    shield
  }

  /**
   * pause, guide and deadPause are holds entered directly, saving the previous state; the others
   * are entered through setGamePanelState.
   */
  public enum GamePanelState {
    start,
    gaming,
    showLogo,
    pause,
    end,
    success,
    failure,
    guide,
    deadPause
  }

  private void initEnemy() {
  }

  private boolean stageExistsBoss;
  private Array<AllyPlane> allyPlanes;
  private SlowMotionManager slowMotionManager;

  /**
   * True from construction until a showLogo phase first lasts 2 s.
   */
  private boolean mStartNoShoot;
  private EnemyEnterWarningManager enemyEnterWarningManager;
}
