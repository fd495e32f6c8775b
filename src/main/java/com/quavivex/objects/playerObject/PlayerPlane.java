/*
 * Player-controlled plane. The constructor picks a skin, sets the type and level, and starts an
 * entry shield that a scheduled action turns off again. Each frame, act advances the base actor
 * and fires the weapon when the panel allows shooting. It then ages the power and drone timers,
 * keeps the type-specific extras (a defense weapon for type 10, a shadow manager for type 9),
 * applies any pending restraint pull and counts down the prop shield. Changes to level, type or
 * power state go through updateState, which rebuilds the weapon and reports the capped level to
 * the screen. Lethal hits record a crash reason, and dead either turns type 10 into its slough
 * form once or tears everything down.
 */
package com.quavivex.objects.playerObject;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quavivex.GameInfo;
import com.quavivex.assets.Assets;
import com.quavivex.assets.CollideAssets;
import com.quavivex.assets.Configuration;
import com.quavivex.collisionUtils.CollideType;
import com.quavivex.constants.Constant;
import com.quavivex.gameGroup.DroneTimeActor;
import com.quavivex.gameGroup.GamePanel;
import com.quavivex.managers.ABTestManager;
import com.quavivex.managers.DDNAManager;
import com.quavivex.managers.SoundManager;
import com.quavivex.objects.Bullet;
import com.quavivex.objects.baseObject.BaseCollision;
import com.quavivex.objects.baseObject.BasePlane;
import com.quavivex.objects.baseObject.CollectProp;
import com.quavivex.objects.baseObject.StrengthProp;
import com.quavivex.objects.boss.BossPart;
import com.quavivex.objects.boss.BossPlane;
import com.quavivex.objects.mobObject.MobPlane;
import com.quavivex.objects.mobObject.MobStone;
import com.quavivex.screen.GameScreen;
import com.quavivex.utils.VibrateManager;
import com.quavivex.utils.zlibgdx.BaseParticleAnimation;

/**
 * 玩家操作飞机
 */
public class PlayerPlane extends BasePlane {


    /**
     * Prop ids used by onEatProp to choose a sound; PROP_TYPE_OTHER has no case of its own and
     * falls to the default sound.
     */
    public static final int PROP_TYPE_UP = 1;
    public static final int PROP_TYPE_MAX = 2;
    public static final int PROP_TYPE_COIN_BIG = 3;
    public static final int PROP_TYPE_COIN_SMALL = 4;
    public static final int PROP_TYPE_OTHER = 5;

    public enum PlayerDroneState {
        none,
        drone
    }

    ;
    /**
     * In max the weapon is built at level 99 until Constant.PROP_MAX_TIME passes in actState,
     * which then returns to level.
     */
    public enum PlayerPlaneState {
        level,
        max
    }

    protected int level = 1;
    protected int type = 1;
    /**
     * Seconds since the last setPlayerPlaneState call; droneStateTime counts the same way from the
     * last drone state change.
     */
    protected float planeStateTime = 0;
    private float droneStateTime = 0;

    protected PlayerPlaneState playerPlaneState;
    /**
     * Entry shield set by the constructor; propsShield is the timed prop shield. Either one blocks
     * every collision except a StrengthProp.
     */
    private boolean shield = false;
    protected boolean propsShield = false;
    private PlayerPlanePercentContainer.Item propsShieldPercent;
    private float propsShieldTime;
    /**
     * Lifetime of the prop shield in seconds.
     */
    private static final float PROPS_SHIELD_TIME = 10f;
    private PlayerDroneState playerDroneState;

    private Weapon weapon;
    private Array<PlayerDrone> playerDrones = new Array<PlayerDrone>();
    /**
     * Target point set by planeRestrain and used for one frame by restrainAct.
     */
    private Vector2 restrainP = new Vector2();

    private boolean isRestrain;
    private boolean forceDrone;
    private int crashReason = 0;
    protected boolean isTenPlaneSlough;

    private GamePanel gamePanel;
    private int skinId;//皮肤编号
    private final PlayerPlanePercentContainer percentContainer;

    public PlayerPlane(GamePanel gamePanel, int type, int level, boolean isTenPlaneSlough, boolean enterQuick) {
        super(Assets.instance.game.findRegion("player" + type), new Polygon(Constant.createPlayerPolygonByUnity()), CollideAssets.playerPlane, 1, 1);
        this.isTenPlaneSlough = isTenPlaneSlough;
        this.gamePanel = gamePanel;
        // A test level, or the try plane with a try skin set, uses the try skin instead of the
        // saved one.
        if (GameInfo.levelType == GameInfo.LevelType.test || (GameInfo.tryPlaneId == type && GameInfo.trySkinId != -1)) {
            //试飞
            this.skinId = GameInfo.trySkinId;
        } else {
            this.skinId = Configuration.settingData.getCurPlaneSkin(type);
        }
        // No update here because the weapon is still null; the first updateState runs in
        // setPlayerPlaneState below, once type, level and skin are all set. A type of 1 equals the
        // field default, so it skips the type-change branch.
        setTypeInternal(type, false);
        setLevel(level, false);
        // Restarts the static weapon clock that guns such as PlayerRakeGun read for their timing.
        Weapon.resetTime();
        // Configured invincibility replaces the collide type from the base constructor.
        if (Configuration.invincible) setCollideType(new CollideType(1, 16));

        /**
         * 玩家飞机护盾Action初始化
         * */
        setPlayerPlaneState(PlayerPlaneState.level, true);
        // The entry shield lasts 2 seconds either way: 0.5s of glide plus 1.5s of delay, or a
        // plain 2s delay.
        setShield(true);
        RunnableAction shieldEndAction = Actions.run(()->{
           setShield(false);
        });
        // On a normal entry the plane glides to centre (360, 200) first; a quick entry stays where
        // it is.
        if (!enterQuick) {
            addAction(Actions.sequence(
                    Actions.moveToAligned(360, 200, Align.center, 0.5f, Interpolation.pow2Out),
                    Actions.delay(1.5f),
                    shieldEndAction
            ));
        } else {
            addAction(Actions.sequence(
                    Actions.delay(2f),
                    shieldEndAction
            ));
        }

        // The container has only two label slots, shared by the prop shield and any other caller
        // of obtainPercentItem.
        percentContainer = new PlayerPlanePercentContainer(this);
    }

    public int getSkinId() {
        return skinId;
    }

    public PlayerPlanePercentContainer getPercentContainer() {
        return percentContainer;
    }

    @Override
    public void doCollision(BaseCollision t) {
        // Shields are checked first, so while shielded even a CollectProp is ignored. With only
        // endInvincible set, both prop kinds still pass and everything else is dropped.
        if (isShieldProtected() && !(t instanceof StrengthProp)) return;
        if (endInvincible) {
            if (!(t instanceof StrengthProp) && !(t instanceof CollectProp)) return;
        }
        super.doCollision(t);
    }

    private boolean isShieldProtected() {
        return shield || propsShield;
    }

    public void setShield(boolean shield) {
        this.shield = shield;
        // The sound plays only when the shield is switched on, not when it ends.
        if (shield) SoundManager.getInstance().onPlayerPlaneEnableInitShield();
    }

    /**
     * Picking up another prop resets the timer to a full 10s and keeps the existing label, so a
     * repeat pickup does not use a second slot.
     */
    public void startPropsShield() {
        propsShieldTime = 0f;
        propsShield = true;
        SoundManager.getInstance().onPlayerPlaneEnableShield();
        if (propsShieldPercent == null) propsShieldPercent = obtainPercentItem(Color.RED);
    }

    public PlayerPlanePercentContainer.Item obtainPercentItem(Color color) {
        return percentContainer.create(color);
    }

    @Override
    protected void removeThis() {
        super.removeThis();
        // Also removes the label group, which otherwise would keep following this plane.
        percentContainer.remove();
    }

    private boolean endInvincible;

    public void setEndInvincible(boolean endInvincible) {
        this.endInvincible = endInvincible;
    }

    public DefenseWeapen getDefenseWeapen() {
        return defenseWeapen;
    }

    /**
     * 玩家被击中
     */
    @Override
    protected boolean enemyHit(BaseCollision collision) {
        // The base class decides whether the hit counts; a crash reason is worked out only when
        // that hit left the plane dead.
        boolean res = super.enemyHit(collision);
        if (res && !alive) {
            // gunType stays -1 unless the killer was a bullet; the local crashReason shadows the
            // field until it is stored below.
            int gunType = -1;
            int crashReason = 0;
            //碰到stone
            if (collision instanceof MobStone) {
                crashReason = 3;
            } else if (collision instanceof MobPlane) {
                crashReason = 1;
            } else if (collision instanceof BossPlane) {
                BossPlane boss = (BossPlane) collision;
                // Boss planes that are not real bosses report 8, real bosses report 2; parts are
                // judged by their owning boss.
                if (!boss.getBossBean().isBoss()) crashReason = 8;
                else crashReason = 2;
            } else if (collision instanceof BossPart) {
                BossPart part = (BossPart) collision;
                if (!part.getBoss().getBossBean().isBoss()) crashReason = 8; // 8表示精英怪
                else crashReason = 2;
            } else if (collision instanceof Bullet) {
                Bullet bullet = (Bullet) collision;
                gunType = bullet.getSkin();
                int shooterType = bullet.getShooterType();
                // Shooter types 1 to 5 map to reasons 5, 4, 6, 7 and 9; any other shooter gives 0.
                switch (shooterType) {
                    case 1:
                        crashReason = 5;
                        break;
                    case 2:
                        crashReason = 4;
                        break;
                    case 3:
                        crashReason = 6;
                        break;
                    case 4:
                        crashReason = 7;
                        break;
                    case 5:
                        crashReason = 9;
                        break;
                    default:
                        crashReason = 0;
                        break;
                }
            }
            // Kept for getCrashReason after the analytics event is sent.
            this.crashReason = crashReason;
            float waveTime = GameScreen.getGamePanel().getCurrentWaveTime();
            int gameTime = ((int) GameScreen.getGamePanel().getGameTime());
            DDNAManager.getInstance().onPlayerCrashed(GameInfo.startId, GameInfo.isFirstPlay, GameInfo.wave, gameTime, this.type, this.level, getCurrentMaxLevel(), crashReason, gunType, (int) waveTime);
        }
        return res;
    }

    private DefenseWeapen defenseWeapen;

    /**
     * 10号飞机首次死亡时进入蜕壳状态而不死亡
     */
    @Override
    protected void dead() {
        // The first death of a type 10 plane only flags the slough and rebuilds the weapon with
        // subtype 2. A plane built with isTenPlaneSlough already true dies at once.
        if (this.type == 10 && !isTenPlaneSlough) {
            isTenPlaneSlough = true;
            updateState();
            return;
        }
        super.dead();
        SoundManager.getInstance().onPlayerDead();
        // Weapons and drones are released before the effects start so the dead plane stops firing.
        weapon.dispose();
        if (defenseWeapen != null) defenseWeapen.dispose();
        removePlayerDrone();
        GameScreen.getGamePanel().addDeadNum();
        BaseParticleAnimation effect = new BaseParticleAnimation("animations/particle/siwang", Assets.instance.game);
        BaseParticleAnimation explosion = getPlaneExplosionAnimation();
        gamePanel.addActor(effect);
        gamePanel.addActor(explosion);
        effect.setPosition(getX(Align.center), getY(Align.center));
        explosion.setPosition(getX(Align.center), getY(Align.center));
        // onPlayerDeadBeforeAnimation runs at once, while onPlayerDead waits until the death
        // particle finishes.
        GameScreen.getGamePanel().onPlayerDeadBeforeAnimation();
        effect.addParticleListener(new BaseParticleAnimation.ParticleListener() {
            @Override
            public void finish() {
                GameScreen.getGamePanel().onPlayerDead();

            }
        });
        VibrateManager.getInstance().onPlayerDead();
    }

    /**
     * Example paths: type 3 with skin 2 gives pl3_skin2, and a sloughed type 10 gives pl10_1 with
     * skin 1 or pl10_skin2_2 with skin 2.
     */
    private BaseParticleAnimation getPlaneExplosionAnimation() {
        if (isTenPlaneSlough && type == 10) {
            BaseParticleAnimation explosion;
            if (skinId == 1) {
                explosion = new BaseParticleAnimation("animations/particle/pl" + 10 + "_" + 1, Assets.instance.game);
            } else {
                explosion = new BaseParticleAnimation("animations/particle/pl" + 10 + "_" + "skin" + skinId + "_" + 2, Assets.instance.game);
            }
            return explosion;
        }
        BaseParticleAnimation explosion;
        if (skinId == 1) {
            explosion = new BaseParticleAnimation("animations/particle/pl" + type, Assets.instance.game);
        } else {
            explosion = new BaseParticleAnimation("animations/particle/pl" + type + "_" + "skin" + skinId, Assets.instance.game);
        }
        return explosion;
    }

    /**
     * Goes through dead, so the type 10 slough rule applies here too.
     */
    public void goDie() {
        dead();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // The weapon is ticked every frame and only given fire=true when the panel allows
        // shooting, the subclass hook agrees and the start no-shoot period is over.
        boolean shouldFire = GameScreen.getGamePanel().shouldShooting() && isShooting() && !GameScreen.getGamePanel().isStartNoShoot();
        weapon.act(delta, shouldFire);
        actState(delta);
        actSpecial(delta);
        restrainAct(delta);
        actPropsShield(delta);
    }

    private void actPropsShield(float delta) {
        if (propsShield) {
            propsShieldTime += delta;
            // The shield ends only once the time is strictly above 10s. Until then the label shows
            // the seconds left; after 3.2s it shows 6.8.
            if (propsShieldTime > PROPS_SHIELD_TIME) {
                propsShield = false;
                propsShieldPercent.dispose();
                propsShieldPercent = null;
            } else propsShieldPercent.setTime(PROPS_SHIELD_TIME - propsShieldTime);
        }
    }

    public boolean isPropsShieldOperating() {
        return propsShield;
    }

    /*玩家每种飞机专属特性的Action更新**/
    private void actSpecial(float delta) {
        actDefenseWeapon(delta);
        actPlayerShadowManager(delta);
    }

    /**
     * The defense weapon is created or disposed lazily, so a type change through setType takes
     * effect on the next frame.
     */
    private void actDefenseWeapon(float delta) {
        if (type == 10 && defenseWeapen == null) defenseWeapen = new DefenseWeapen(this);
        else if (type != 10 && defenseWeapen != null) {
            defenseWeapen.dispose();
            defenseWeapen = null;
        }
        if (defenseWeapen != null) defenseWeapen.act(delta);
    }

    private PlayerShadowManager playerShadowManager;

    /*更新镜像的状态**/
    private void actPlayerShadowManager(float delta) {
        // Same lazy pattern as the defense weapon, keyed on type 9.
        if (type == 9 && playerShadowManager == null) playerShadowManager = new PlayerShadowManager(this);
        else if (type != 9 && playerShadowManager != null) {
            playerShadowManager.dispose();
            playerShadowManager = null;
        }
        if (playerShadowManager != null) playerShadowManager.act(delta);
    }

    /**
     * 轮询自身现有的状态
     */
    protected void actState(float delta) {
        // Both timers run every frame even with no state active; they are reset whenever a state
        // is set.
        planeStateTime += delta;
        droneStateTime += delta;
        if (playerPlaneState == PlayerPlaneState.max) {
            // Leaving max rebuilds the weapon at the normal level.
            if (planeStateTime >= Constant.PROP_MAX_TIME) {
                setPlayerPlaneState(PlayerPlaneState.level, true);
            }
        }

        if (playerDroneState == PlayerDroneState.drone) {
            //无人机在强制有人机后改为不会到时
            if (droneStateTime >= Constant.PROP_DRONE_TIME && !forceDrone) {
                // removePlayerDrone sets the state back to none, so this check stops once the
                // drones are gone.
                removePlayerDrone();
            }
        }
    }

    /**
     * Hook for subclasses; the base plane always wants to shoot.
     */
    protected boolean isShooting() {
        return true;
    }

    public void addPlayerDrone(int type) {
        // The drone state is only set after this method fills the list, so get(0) exists. The same
        // drone type restarts the current pair and its timer instead of building new ones.
        if (playerDroneState == PlayerDroneState.drone && (playerDrones.get(0).getType() == type)) {
            for (PlayerDrone drone : playerDrones) {
                drone.reStart();
            }
            setPlayerDroneState(PlayerDroneState.drone, type);
            return;
        }
        // A different type, or no drones at all, ends any old pair first.
        removePlayerDrone();
        // Always two drones, one built with true and one with false.
        AniPlayerDrone drone1 = new AniPlayerDrone(this, type, true);
        AniPlayerDrone drone2 = new AniPlayerDrone(this, type, false);
        playerDrones.add(drone1);
        playerDrones.add(drone2);

        //droneTime
        DroneTimeActor droneTime1 = new DroneTimeActor(drone1);
        DroneTimeActor droneTime2 = new DroneTimeActor(drone2);
        drone1.setDroneTimeActor(droneTime1);
        drone2.setDroneTimeActor(droneTime2);
        gamePanel.getScreen().addPanelGroup(droneTime1);
        gamePanel.getScreen().addPanelGroup(droneTime2);

        for (PlayerDrone drone : playerDrones) {
            gamePanel.addPlayerPlane(drone);
        }
        setPlayerDroneState(PlayerDroneState.drone, type);
    }

    /**
     * Used on expiry, on death and before a new drone type; it ends each drone, empties the list
     * and resets the drone timer.
     */
    private void removePlayerDrone() {
        for (PlayerDrone playerDrone : playerDrones) {
            playerDrone.end();
        }
        playerDrones.clear();
        setPlayerDroneState(PlayerDroneState.none, 0);
    }


    public void movePlaneBy(float xAmount, float yAmount) {
        Rectangle movableBounds = gamePanel.getMovableBounds();
        // getX(1) is the centre, so the move is clamped to keep the centre inside the movable
        // bounds. With bounds x 0, width 720 and centre x 700, a request of +50 becomes +20.
        float moveX = MathUtils.clamp(xAmount, movableBounds.x - getX(1), movableBounds.x + movableBounds.width - getX(1));
        float moveY = MathUtils.clamp(yAmount, movableBounds.y - getY(1), movableBounds.y + movableBounds.height - getY(1));
        moveBy(moveX, moveY);
    }

    //向约束点回拉
    private void restrainAct(float delta) {
        if (isRestrain) {
            // Each frame moves 5×delta of the remaining distance. At 100px away and delta 1/60
            // that is about 8.3px. The flag is cleared right away, so planeRestrain must be called
            // every frame to keep pulling.
            moveBy((restrainP.x - getX(1)) * delta * 5, (restrainP.y - getY(1)) * delta * 5);
            isRestrain = false;
        }
    }

    public void planeRestrain(float x, float y) {
        isRestrain = true;
        restrainP.set(x, y);
    }

    /**
     * 给自己升级
     */
    public void levelUp() {
        int newLevel = level + 1;
        // This clamps to the global maximum; updateState then caps again at getCurrentMaxLevel,
        // and the event reports that final level.
        level = MathUtils.clamp(newLevel, 1, Constant.PLANE_MAX_LEVEL);
        updateState();
        //DDNA事件
        DDNAManager.getInstance().onPlayerLevelUp(GameInfo.startId, GameInfo.isFirstPlay, GameInfo.wave,
                ((int) GameScreen.getGamePanel().getGameTime()), level, getCurrentMaxLevel());
    }

    public void levelUPNoDna() {
        // Same as levelUp but without the analytics event.
        int newLevel = level + 1;
        level = MathUtils.clamp(newLevel, 1, Constant.PLANE_MAX_LEVEL);
        updateState();
    }

    /**
     * 给自己降级
     */
    public void levelDown() {
        int newLevel = level - 1;
        // Never drops below level 1.
        level = MathUtils.clamp(newLevel, 1, Constant.PLANE_MAX_LEVEL);
        updateState();
    }

    public void setLevel(int level, boolean needUpdate) {
        // needUpdate is false only where the weapon is built later, as in the constructor.
        this.level = MathUtils.clamp(level, 1, Constant.PLANE_MAX_LEVEL);
        if (needUpdate) {
            updateState();
        }
    }

    public void flyAway() {
        // Moves to screen centre, starts the speed-up hook and sound, dips 200px down, then shoots
        // 2200px up and out.
        addAction(Actions.sequence(
                Actions.moveToAligned(Constant.BASE_WIDTH / 2f, Constant.BASE_HEIGHT / 2f - 100, Align.center, 0.8f, Interpolation.fade),
                Actions.run(this::showFlyAwaySpeedUpAnimation),
                Actions.run(() -> SoundManager.getInstance().onPlayerPlaneOut()),
                Actions.delay(0.4f),
                Actions.moveBy(0, -200, 0.4f, Interpolation.pow3Out),
                Actions.delay(0.1f),
                Actions.moveBy(0, 2200, 0.4f, Interpolation.pow3In)
        ));
    }

    /**
     * Empty hook for subclasses, run mid-way through flyAway.
     */
    protected void showFlyAwaySpeedUpAnimation() {

    }

    /**
     * 更新自己显示武器图
     */
    protected void updateState() {
        // The weapon is null only on the first call from the constructor path.
        if (weapon != null) weapon.dispose();
        int planeLevelMax = getCurrentMaxLevel();
        // Caps the stored level too: a level of 5 with a current max of 3 becomes 3.
        int lv = Math.min(level, planeLevelMax);
        level = lv;
        if (getPlayerPlaneState() == PlayerPlaneState.max) {
            weapon = new Weapon(this, type, 99, getWeaponSubType(), skinId);
        } else {
            weapon = new Weapon(this, type, lv, getWeaponSubType(), skinId);
        }
        textureRegion = Assets.instance.game.findRegion("player" + type);

        // In max state the screen shows 99, matching the weapon level.
        if (getPlayerPlaneState() == PlayerPlaneState.max)
            gamePanel.getScreen().updatePlaneLevel(99, planeLevelMax);
        else gamePanel.getScreen().updatePlaneLevel(lv, planeLevelMax);
    }

    /**
     * 10号飞机特殊枪
     */
    private int getWeaponSubType() {
        // Only the sloughed type 10 uses weapon subtype 2.
        if (type == 10 && isTenPlaneSlough) {
            return 2;
        }
        return 1;
    }

    /**
     * 得到当前飞机等级上限
     */
    public int getCurrentMaxLevel() {

        // The test-flight cap replaces the saved one, and the try-plane cap is applied after it,
        // so it wins when both match. The result is the rounded stronger value of the upgrade bean
        // found through changeToUpgradeId(type, 1, levelMax).
        int levelMax = Configuration.settingData.getPlaneLevelMax(type);
        if (GameInfo.levelType == GameInfo.LevelType.test) {//试飞最高等级
            levelMax = Assets.instance.spaceshipUnlockBeans.get(type).getType1max();
        }
        if (GameInfo.tryPlaneId == type && GameInfo.tryLevelMax != -1) {
            levelMax = GameInfo.tryLevelMax;
        }
        int id = Configuration.changeToUpgradeId(type, 1, levelMax);
        int maxLv = MathUtils.round(Assets.instance.spaceshipUpgradeBeans.get(id).getStronger());
        return maxLv;
    }

    public PlayerPlaneState getPlayerPlaneState() {
        return playerPlaneState;
    }

    public void setPlayerPlaneState(PlayerPlaneState state, boolean needUpdate) {

        // Compared before assigning. The timer resets even for the same state, so taking max again
        // while in max extends it. updateState runs before onStateChanged.
        boolean flag = playerPlaneState != state;
        playerPlaneState = state;
        planeStateTime = 0;
        if (needUpdate) updateState();
        if (flag) onStateChanged(state);
    }

    /**
     * 状态改变时的回调，供子类重写
     */
    public void onStateChanged(PlayerPlaneState state) {

    }

    public float getPlaneStateTime() {
        return planeStateTime;
    }

    public void setPlaneStateTime(float planeStateTime) {
        this.planeStateTime = planeStateTime;
    }

    public void onEatProp(int id) {
        // Only plays a sound; the prop's effect is applied elsewhere.
        SoundManager instance = SoundManager.getInstance();
        switch (id) {
            case PROP_TYPE_UP:
                instance.onPlayerPlaneObtainPowerUp();
                break;
            case PROP_TYPE_MAX:
                instance.onPlayerPlaneObtainLevelMax();
                break;
            case PROP_TYPE_COIN_BIG:
                instance.onCoinGetInGame(true);
                break;
            case PROP_TYPE_COIN_SMALL:
                instance.onCoinGetInGame(false);
                break;
            default:
                instance.onPlayerPlaneObtainProp();
        }
    }

    private void setPlayerDroneState(PlayerDroneState state, int droneType) {
        playerDroneState = state;
        // The drone timer restarts on every state change, including a restart of the same drone
        // type.
        droneStateTime = 0;
    }

    public int getType() {
        return type;
    }

    private void setTypeInternal(int type, boolean update) {
        // The weapon clock resets and the drop count clears only when the type really changes; the
        // update is optional either way.
        if (this.type != type) {
            Weapon.resetTime();
            this.type = type;
            GameInfo.clearPlaneDropNum(type);//清除此飞机统计数
        }
        if (update) updateState();
    }

    public void onObtainPlaneProp(int type) {
        setType(type, true);
        // An A/B test decides whether a plane prop also grants a level.
        if (ABTestManager.getInstance().shouldPlayerLevelUpWhenObtainingPlaneProp()) {
            levelUp();
        }
    }

    public void setType(int type, boolean update) {
        // The try skin is used whenever the type matches the try plane, with no check for a try
        // skin being set.
        if (GameInfo.tryPlaneId == type) {
            this.skinId = GameInfo.trySkinId;
        } else {
            this.skinId = Configuration.settingData.getCurPlaneSkin(type);
        }
        setTypeInternal(type, update);
    }

    public int getLevel() {
        return level;
    }

    /**
     * 强制有人机
     */
    public void setForceDrone(int droneType) {
        // Nothing in this class clears forceDrone, so later drones also never expire through
        // actState.
        forceDrone = true;
        addPlayerDrone(droneType);
        for (PlayerDrone playerDrone : playerDrones) {
            // Runs after addPlayerDrone, so it applies to the pair that is active now.
            playerDrone.noTimeLimit();
        }
    }

    public boolean isTenPlaneSlough() {
        return isTenPlaneSlough;
    }

    public int getCrashReason() {
        // Stays 0 until a lethal hit sets it.
        return crashReason;
    }

}
