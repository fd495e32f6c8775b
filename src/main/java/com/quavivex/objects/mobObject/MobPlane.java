/*
 * A configurable enemy plane built from a MobBean: the constructor copies the bean's skin, hit
 * points, drop, bullet and self-attack settings, then registers non-blocking actions that act()
 * advances every frame. Each frame also runs the hit recoil, syncs the frozen, burning and
 * stand-still effect animations with the current debuffs, keeps the entry shield and its collider
 * in step, and ticks an optional boss skill timeline. On death it plays sound and animation, fires
 * a death bullet volley or area blast, rolls a chain of prop drops and updates kill statistics.
 * parseId splits a compact mob code string into its fields.
 */
package com.quavivex.objects.mobObject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.DelayedRemovalArray;
import com.badlogic.gdx.utils.Pools;
import com.quavivex.GameInfo;
import com.quavivex.action.AppearAction;
import com.quavivex.action.AttackAction;
import com.quavivex.action.BaseAction;
import com.quavivex.action.ChangeMoveAction;
import com.quavivex.action.ShakeAction;
import com.quavivex.action.ShootAction;
import com.quavivex.animations.MobBoomAnimation;
import com.quavivex.animations.MobFireAnimation;
import com.quavivex.animations.MobFrozenAnimation;
import com.quavivex.animations.MobFrozenAnimationLxs;
import com.quavivex.animations.MobLightningAnimation;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.constants.Constant;
import com.quavivex.gameGroup.GamePanel;
import com.quavivex.managers.ABTestManager;
import com.quavivex.managers.SoundManager;
import com.quavivex.objects.baseObject.BaseCollision;
import com.quavivex.objects.baseObject.BaseEnemyPlane;
import com.quavivex.objects.baseObject.ExtraDropProp;
import com.quavivex.objects.baseObject.StrengthProp;
import com.quavivex.objects.boss.BossSkillManager;
import com.quavivex.objects.playerBullet.AreaBigBoomBullet;
import com.quavivex.objects.playerBullet.PlayerBullet;
import com.quavivex.screen.GameScreen;
import com.quavivex.unityUtils.ExtraDropBean;
import com.quavivex.unityUtils.mob.MobBean;
import com.quavivex.unityUtils.mob.MobBulletBean;
import com.quavivex.unityUtils.mob.MobDropBean;
import com.quavivex.unityUtils.mob.MobSelfBean;
import com.quavivex.utils.VibrateManager;
import com.quavivex.utils.zlibgdx.ZGame;

public class MobPlane extends BaseEnemyPlane {
    /**
     * Lifecycle stage read by actions and by act(); Begin covers the time before the appear action
     * starts moving the plane.
     */
    public enum EnemyState {
        Begin,
        Appear,
        StandBy,
        Attack,
        BackUp
    }

    /**
     * Selects which segment parseId returns, in the order the segments appear in the code string.
     */
    public enum InformationFrom {
        skin,
        hp,
        dead,
        bullet,
        attack,
        drop
    }

    /**
     * Extra vertical shift applied to the shield sprite after it is centred on the plane.
     */
    private static final float SHIELD_TEXTURE_OFFSET = -64;
    //非阻塞动作列表
    private DelayedRemovalArray<BaseAction> baseActions = new DelayedRemovalArray<>();
    private boolean afterAppearDead, loopAppear;
    // MobStone reads it to show its shield while entering.
    protected boolean appearInvincible;
    // Set by a hit; painAct runs the recoil and clears it.
    private boolean pain;
    /**
     * Changed only through setEnemyState, which also resets stateTime.
     */
    private EnemyState enemyState = EnemyState.Begin;
    private float stateTime = 0;
    private float basePositionX, basePositionY;
    /**
     * Starts at minus the pain duration so that its absolute value falls to zero and climbs back
     * during one recoil, which gives painAct a rise-and-return curve.
     */
    private float painTime = -Constant.ENEMY_PAIN_TIME;//倒扣
    private EnemyGun gun;
    private AppearAction appearAction;
    private MobFireAnimation mobFireAnimation;
    private MobFrozenAnimation mobFrozenAnimation;
    private MobFrozenAnimationLxs mobFrozenAnimationLxs;
    private MobLightningAnimation mobLightningAnimation;
    /**
     * While true, positionChanged pins the plane's centre to paralysisX/paralysisY.
     */
    private boolean paralysis = false;
    private float paralysisX = 0f, paralysisY = 0f;
    private final TextureAtlas.AtlasRegion shieldTexture = Assets.instance.game.findRegion("mob_shield");
    private final TextureAtlas.AtlasRegion warningTexture = Assets.instance.game.findRegion("mob_dead_bullet_warning");
    /**
     * Offsets that centre each sprite on the plane's centre point; the shield also gets
     * SHIELD_TEXTURE_OFFSET added to y.
     */
    private final Vector2 shieldTextureOffset = new Vector2(-shieldTexture.getRegionWidth() / 2f, -shieldTexture.getRegionHeight() / 2f + SHIELD_TEXTURE_OFFSET);
    private final Vector2 warningTextureOffset = new Vector2(-warningTexture.getRegionWidth() / 2f, -warningTexture.getRegionHeight() / 2f);

    private int skinId;
    private final ExtraDropBean extraDropBean;
    /**
     * One value picked at random from the bean's dead bullet list; 0 when the list is empty, 6
     * selects a close-range volley in deadAction.
     */
    protected int deadType;
    private MobSelfBean mobSelfBean;
    private MobDropBean mobBoostBean;
    private MobBulletBean mobBulletBean;

    private boolean changePosition;

    private float deadBoomDamage;
    private boolean pauseBulletWhileAttacking;
    /**
     * Read once per plane, so a hit tint setting cannot change for a plane after it is built.
     */
    private final boolean paintRedWhenHit;
    private MobShield shieldCollide;
    private BossSkillManager bossSkillManager;
    private boolean silenceDead;

    public MobPlane(MobBean mobBean) {
        // The atlas region and collision polygon are both keyed by the skin id, so a skin needs a
        // matching "enemy" region and polygon entry.
        super(Assets.instance.game.findRegion("enemy" + mobBean.getSkin()),
                new Polygon(Constant.createMobPolygonByUnity(mobBean.getSkin())),
                mobBean.getHp(), 1);
        this.skinId = mobBean.getSkin();
        this.extraDropBean = mobBean.getExtraDropBean();
        this.deadType = getRandomDeadBullet(mobBean.getDeadBullet());

        this.mobSelfBean = mobBean.getMobSelfBean();
        this.mobBoostBean = mobBean.getMobDropBean();
        this.mobBulletBean = mobBean.getMobBulletBean();

        this.changePosition = mobBean.isInterchange();

        this.deadBoomDamage = mobBean.getDeadBoomDamage();
        this.pauseBulletWhileAttacking = mobBean.isPauseBulletWhileAttacking();
        this.paintRedWhenHit = ABTestManager.getInstance().shouldMobPaintRedWhenHit();

        // Only mobs whose bean carries a boss time axis get a skill manager; it is ticked in act
        // and disposed on death.
        if (mobBean.getBossTimeAxis() != null) {
            this.bossSkillManager = new BossSkillManager(this, mobBean.getBossTimeAxis());
        }

        //初始化创建飞机
        initPlane();
        initAction();
    }

    /**
     * Picks one entry uniformly; MathUtils.random(int) is inclusive, so random(length - 1) covers
     * every index, e.g. {2, 6} yields 2 or 6 with equal chance.
     */
    private int getRandomDeadBullet(int[] deadType) {
        if (deadType.length == 0) {
            return 0;
        }
        int result = deadType[MathUtils.random(deadType.length - 1)];
        return result;
    }

    /**
     * The gun is always created in setShootAction even when no ShootAction is added, because
     * deadAction fires through it.
     */
    private void initAction() {
        setShootAction();
        setAttackAction();
        if (changePosition) {
            setChangeAction();
        }
    }

    private void initPlane() {
        setRotation(-90);
    }

    @Override
    protected void dead() {
        // Guards against a second death, for example when afterAppearDead and damage both end the
        // plane; without it drops and kill counts would repeat.
        if (!alive) {
            Gdx.app.log("MobPlane", "dead called while alive is false");
            return;
        }

        // Silent deaths still show the explosion, drops and counters; only sound and vibration are
        // skipped.
        if (!silenceDead) {
            playDeadSound();
        }
        deadAnimation();

        // Order matters: the base death runs before the volley and drops, and the boss skill
        // manager is disposed so it stops firing after the plane is gone.
        super.dead();
        GameScreen.getGamePanel().killEnemy(false);

        deadAction();
        propDrop();

        if (bossSkillManager != null) {
            bossSkillManager.dispose();
        }

        addMobDeadCount();
    }

    /**
     * Horizontal test is strictly inside the visible bounds; vertically the centre must be above 0
     * and below the top edge plus a 50 unit margin.
     */
    protected boolean strictlyInScreen() {
        float centX = getX(1);
        float centY = getY(1);

        Rectangle visibleBounds = GameScreen.getGamePanel().getVisibleBounds();
        return (centX > visibleBounds.x && centX < visibleBounds.x + visibleBounds.width)
                && (centY > 0 && centY < visibleBounds.y + visibleBounds.height + 50);
    }


    protected void playDeadSound() {
        if (strictlyInScreen()) {
            SoundManager.getInstance().onMobDead(skinId);
            VibrateManager.getInstance().onMobDead();
        }
    }

    protected void addMobDeadCount() {
        Configuration.settingData.onNormalMobKilled();
        // Skin 4 is the exploding mob, which also spawns the area blast in deadAction, and is
        // counted twice: as a normal kill and as a bomb kill.
        if (skinId == 4) {
            Configuration.settingData.onBombMobKilled();
        }
    }

    public void goDie() {
        dead();
    }

    /**
     * Event collectibles and extra drops are rolled every time; the remaining checks run in order
     * and the first one that returns true ends the method, so at most one of them adds a strength
     * prop.
     */
    private void propDrop() {
        dropCollect();
        dropExtra();

        if (dropPlane()) {
            return;
        }
        if (begDrop()) {
            return;
        }
        if (dropDrone()) {
            return;
        }
        if (wave3CompleteDrop()) {
            return;
        }
        // Beyond this point only bean types 1 to 4 and 12 can drop; types 5 to 11 were already
        // handled by dropPlane.
        if (mobBoostBean == null) {
            return;
        }

        float levelRate = 0, levelMaxRate = 0, planeRate = 0;
        // MathUtils.random(100) returns an int from 0 to 100 inclusive, so a percent of 30 passes
        // on 31 of 101 values.
        float rand = mobBoostBean.getPercent();
        if (MathUtils.random(100) > rand) {
            return;
        }

        // Each type splits 100 weight points among level up, max level and plane props; type 4,
        // for instance, gives level up 39 and plane 61.
        switch (mobBoostBean.getType()) {
            case 1:
                levelRate = 100;
                break;
            case 2:
                levelMaxRate = 100;
                break;
            case 3:
                levelRate = 75;
                levelMaxRate = 25;
                break;
            case 4:
                levelRate = 39;
                planeRate = 61;
                break;
            case 12:
                planeRate = 100;
                break;
            default:
                return;
        }

        // Weighted pick: with type 3 the limits are 75 and 100, so a draw of 80 lands in the max
        // level band; each band still needs its own cooldown check to pass, otherwise nothing
        // drops.
        StrengthProp strengthProp = null;
        float levelUpLimit = levelRate;
        float levelMaxLimit = levelRate + levelMaxRate;
        float totalRate = levelRate + levelMaxRate + planeRate;
        float rate = MathUtils.random(0, totalRate);
        if (rate < levelUpLimit) {
            // MobStone level up drops use the 6 second cooldown variant of checkDropUpCd.
            if (this instanceof MobStone) {
                if (GameInfo.checkDropUpCd(6.0f))
                    strengthProp = StrengthProp.getInstance(StrengthProp.StrengthType.LevelUp);
            } else {
                if (GameInfo.checkDropUpCd())
                    strengthProp = StrengthProp.getInstance(StrengthProp.StrengthType.LevelUp);
            }
        } else if (rate < levelMaxLimit) {
            if (GameInfo.checkDropMaxCd())
                strengthProp = StrengthProp.getInstance(StrengthProp.StrengthType.LevelMax);
        } else if (rate < totalRate) {
            if (GameInfo.checkDropPlaneCd())
                strengthProp = StrengthProp.getInstance(StrengthProp.StrengthType.Plane);
        }

        if (strengthProp != null) {
            strengthProp.setPosition(getX(1), getY(1), 1);
            GameScreen.getGamePanel().addProp(strengthProp);
        }
    }

    /**
     * Fires only for the mob whose kill makes the wave kill count equal the wave's mob total,
     * while GameInfo.wave is 2 and the player is level 1.
     */
    private boolean wave3CompleteDrop() {
        GamePanel gamePanel = GameScreen.getGamePanel();
        if (GameInfo.wave != 2) return false;
        if (gamePanel.getPlayerPlane().getLevel() != 1) return false;
        if (gamePanel.getWaveKillMob() != gamePanel.getCurrentWaveMobs()) return false;

        StrengthProp strengthProp = StrengthProp.getInstance(StrengthProp.StrengthType.LevelUp);
        if (strengthProp != null) {
            strengthProp.setPosition(getX(1), getY(1), 1);
            GameScreen.getGamePanel().addProp(strengthProp);
        }

        return true;
    }

    /**
     * Bean types 5 to 11 map to a fixed plane prop, type minus one (5 gives plane 4, 11 gives
     * plane 10); those drops ignore the percent roll.
     */
    private boolean dropPlane() {
        if (mobBoostBean == null) {
            return false;
        }

        StrengthProp prop = null;
        switch (mobBoostBean.getType()) {
            case 5:
                prop = StrengthProp.getInstancePlane(4);
                break;
            case 6:
                prop = StrengthProp.getInstancePlane(5);
                break;
            case 7:
                prop = StrengthProp.getInstancePlane(6);
                break;
            case 8:
                prop = StrengthProp.getInstancePlane(7);
                break;
            case 9:
                prop = StrengthProp.getInstancePlane(8);
                break;
            case 10:
                prop = StrengthProp.getInstancePlane(9);
                break;
            case 11:
                prop = StrengthProp.getInstancePlane(10);
                break;
            default:
                break;
        }


        if (prop != null) {
            prop.setPosition(getX(1), getY(1), 1);
            GameScreen.getGamePanel().addProp(prop);
            return true;
        }

        return false;
    }

    /**
     * Fires when the wave kill count equals GameInfo.begDrop; it returns true even if no prop was
     * obtained, which still blocks the later drop checks.
     */
    private boolean begDrop() {
        if (GameScreen.getGamePanel().getWaveKillMob() != GameInfo.begDrop) return false;

        StrengthProp prop;
        if (MathUtils.random() < 0.5f) {
            prop = StrengthProp.getInstance(StrengthProp.StrengthType.LevelUp);
        } else {
            prop = StrengthProp.getInstance(StrengthProp.StrengthType.LevelMax);
        }
        if (prop != null) {
            prop.setPosition(getX(1), getY(1), 1);
            GameScreen.getGamePanel().addProp(prop);
        }
        return true;
    }

    /**
     * About a 2% chance per death, and then only if drone drops are enabled and the drone cooldown
     * allows it.
     */
    private boolean dropDrone() {
        if (MathUtils.random() > 0.02f) return false;
        if (GameInfo.noDroneDrop) return false;

        if (!GameInfo.checkDropDroneCd()) return false;

        StrengthProp prop;
        prop = StrengthProp.getInstance(StrengthProp.StrengthType.Drone);
        if (prop != null) {
            prop.setPosition(getX(1), getY(1), 1);
            GameScreen.getGamePanel().addProp(prop);
        }
        return true;
    }

    private void dropExtra() {
        ExtraDropProp.dropProp(extraDropBean, getX(1), getY(1));
    }

    /**
     * A negative event prop id disables collectible drops; otherwise each death has a 15% chance
     * to add one.
     */
    private void dropCollect() {
        if (GameInfo.eventCollectPropId < 0) return;
        if (MathUtils.random() >= 0.15f) return;
        ExtraDropProp prop = Pools.obtain(ExtraDropProp.class);
        prop.init(GameInfo.eventCollectPropId, 1, 1);
        prop.setPosition(getX(1), getY(1), 1);
        GameScreen.getGamePanel().addExtraDropProp(prop);
    }

    /**
     * 40000 is 200 squared, so the squared distance compare means the player is at least 200 units
     * from the mob's centre without taking a square root.
     */
    private void deadAction() {
        float playerX = GameScreen.getGamePanel().getPlayerPlane().getX(1);
        float playerY = GameScreen.getGamePanel().getPlayerPlane().getY(1);

        // Type 6 always fires with length 1.2; every other type fires with length 2.0 and only
        // when the player is that far away.
        if (deadType == 6 || (playerY - getY(1)) * (playerY - getY(1)) + (playerX - getX(1)) * (playerX - getX(1)) >= 40000) {
            float length = (deadType == 6 ? 1.2f : 2.0f);
            gun.deadShoot(deadType, length, -1f);
        }
        if (skinId == 4) {
            mobBoomDead();
        }
    }

    /**
     * The blast is added as an enemy bullet at the mob's centre, using the bean's deadBoomDamage.
     */
    private void mobBoomDead() {
        AreaBigBoomBullet bullet = Pools.obtain(AreaBigBoomBullet.class);
        bullet.setShooterType(getShooterType());
        bullet.initBullet(deadBoomDamage, 0, 0);
        bullet.setPosition(getX(1), getY(1), 1);
        GameScreen.getGamePanel().addEnemyBullet(bullet);
    }

    /**
     * 播放死亡动画
     */
    protected void deadAnimation() {
        // In poor quality mode the explosion animation is skipped entirely.
        if (Configuration.poor) return;
        MobBoomAnimation animation = Pools.obtain(MobBoomAnimation.class);
        ZGame.instance.addToParticle(this, animation, 1);
    }

    /**
     * Area blasts never trigger the counter attack; a self bean of type 2 makes every other hit
     * start an attack using the bean's speed multiplier.
     */
    private void hitAction(BaseCollision collision) {

        if (collision instanceof AreaBigBoomBullet) {
            return;
        }

        if (mobSelfBean == null) return;
        if (mobSelfBean.getType() == 2) {
            // getAttackAction finds an action here because a non-null mobSelfBean always gets an
            // AttackAction in setAttackAction.
            getAttackAction().attack(1, mobSelfBean.getSpeedMult(), -1f, -1f);
        }
    }

    @Override
    public void doCollision(BaseCollision other) {
        super.doCollision(other);
    }

    @Override
    public void bloodLoss(float hurt) {
        super.bloodLoss(hurt);
        // Only positive damage starts the recoil, so zero or healing values leave the plane
        // steady.
        if (hurt > 0) {
            toPain();
        }
    }

    /**
     * 进入受击状态
     */
    protected void toPain() {
        // Keeps the current alpha so a fading plane stays faded while tinted; painAct restores
        // white when the recoil ends.
        pain = true;
        if (paintRedWhenHit) {
            setColor(1.0f, 0.2f, 0.2f, getColor().a);
        }
    }

    @Override
    protected boolean enemyHit(BaseCollision other) {
        // Extra reactions run only when the base class accepted the hit; a frozen player bullet
        // restarts an existing frozen animation.
        if (super.enemyHit(other)) {
            hitAction(other);
            if (other instanceof PlayerBullet && ((PlayerBullet) other).isFrozen()) {
                if (mobFrozenAnimationLxs != null)
                    mobFrozenAnimationLxs.reStart();
            }
            return true;
        }
        return false;
    }

    public boolean isDelaying() {
        return enemyState == EnemyState.Begin;
    }

    @Override
    public void act(float delta) {
        // While the appear delay is pending nothing else updates, not even super.act, so the plane
        // stays frozen in place.
        if (appearAction != null) {
            if (appearAction.isDelaying(delta)) {
                return;
            }
        }

        super.act(delta);
        stateTime += delta;

        // frozenRate comes from the base class and slows every action except appear and shake, as
        // actAction shows.
        actAction(delta, frozenRate);
        if (pain) {
            painAct(delta);
        }
        actDebuffAni();

        actMobState();
        // With pauseBulletWhileAttacking set, boss skills only tick in the Appear and StandBy
        // states.
        if (bossSkillManager != null) {
            if (pauseBulletWhileAttacking) {
                if (getEnemyState() != EnemyState.Begin && getEnemyState() != EnemyState.Attack && getEnemyState() != EnemyState.BackUp) {
                    bossSkillManager.act(delta);
                }
            } else {
                bossSkillManager.act(delta);
            }
        }
        actShieldCollide();
    }

    /**
     * A pooled collider follows the shield: it is obtained when a living plane gains its shield
     * and released as soon as the shield drops or the plane dies.
     */
    private void actShieldCollide() {
        if (alive && isShield()) {
            if (shieldCollide == null) {
                shieldCollide = Pools.obtain(MobShield.class);
                shieldCollide.start(this);
            }
        } else {
            if (shieldCollide != null) {
                shieldCollide.end();
                shieldCollide = null;
            }
        }
    }

    /**
     * Holds the shield open while in Begin or Appear; on the first later state it closes the
     * shield and clears the flag, so this handling runs only once per appearance.
     */
    private void actMobState() {
        if (appearInvincible) {
            if (getEnemyState() == EnemyState.Begin || getEnemyState() == EnemyState.Appear) {
                if (!isShield()) {
                    openShield();
                }
            } else {
                if (isShield()) {
                    closeShield();
                }
                appearInvincible = false;
            }
        }
    }

    /**
     * Each debuff keeps at most one pooled animation: created when the debuff appears and ended
     * and cleared when it goes away.
     */
    private void actDebuffAni() {
        if (!alive) return;

        if (debuff.containsKey(Debuff.frozen)) {
            if (mobFrozenAnimationLxs == null) {
                mobFrozenAnimationLxs = Pools.obtain(MobFrozenAnimationLxs.class);
                mobFrozenAnimationLxs.setBaseObject(this);
            }
        } else {
            if (mobFrozenAnimationLxs != null) {
                mobFrozenAnimationLxs.end();
                mobFrozenAnimationLxs = null;
            }
        }

        if (debuff.containsKey(Debuff.burning)) {
            if (mobFireAnimation == null) {
                mobFireAnimation = Pools.obtain(MobFireAnimation.class);
                mobFireAnimation.setBaseObject(this);
            }
        } else {
            if (mobFireAnimation != null) {
                mobFireAnimation.end();
                mobFireAnimation = null;
            }
        }

        if (debuff.containsKey(Debuff.standStill)) {
            if (mobLightningAnimation == null) {
                mobLightningAnimation = Pools.obtain(MobLightningAnimation.class);
                mobLightningAnimation.setBaseObject(this);
            }
        } else {
            if (mobLightningAnimation != null) {
                mobLightningAnimation.end();
                mobLightningAnimation = null;
            }
        }
    }

    /**
     * The offset is LENGTH minus LENGTH/TIME times the absolute time; with TIME 0.2 and LENGTH 10,
     * painTime -0.1 gives 5, 0 gives 10 and 0.1 gives 5, and past 0.2 the state resets to -TIME
     * with zero offset.
     */
    protected void painAct(float dt) {
        painTime += dt;
        float absPainTime = Math.abs(painTime);
        if (absPainTime > Constant.ENEMY_PAIN_TIME) {
            painTime = -Constant.ENEMY_PAIN_TIME;
            if (paintRedWhenHit) {
                setColor(1.0f, 1.0f, 1.0f, getColor().a);
            }
            pain = false;
            setOffset(0, 0);
        } else {
            float add = Constant.ENEMY_PAIN_LENGTH - Constant.ENEMY_PAIN_LENGTH / Constant.ENEMY_PAIN_TIME * absPainTime;
            setOffset(0, add);
        }
    }

    /**
     * DelayedRemovalArray.begin/end defers the removals made during the loop until end(), so
     * removing finished actions does not break iteration.
     */
    protected void actAction(float dt, float rate) {

        baseActions.begin();
        for (BaseAction baseAction : baseActions) {
            if (baseAction.checkEnd()) {
                baseActions.removeValue(baseAction, true);
                // When the appear action finishes and afterAppearDead is set, the plane dies at
                // the end of its entry path.
                if (baseAction instanceof AppearAction) {
                    if (afterAppearDead) {
                        dead();
                    }
                }
            } else {
                // Appear and shake run in real time so entry timing is not stretched by debuffs;
                // every other action is scaled by the rate.
                if (baseAction instanceof AppearAction || baseAction instanceof ShakeAction) {
                    baseAction.act(dt);
                } else {
                    baseAction.act(dt * rate);
                }
            }
        }
        baseActions.end();

    }

    /**
     * 设置hp倍数
     */
    public void setHpMultiple(float mult) {
        // Multiplies the current hit points, so calling it twice compounds, e.g. 2 then 1.5 gives
        // 3 times the value.
        hitPoint *= mult;
    }

    public void setAfterAppearDead(boolean afterAppearDead) {
        this.afterAppearDead = afterAppearDead;
    }

    public void setAppearInvincible(boolean appearInvincible) {
        this.appearInvincible = appearInvincible;
    }

    /**
     * Only the last appear action is kept in appearAction, which act and the getters read.
     */
    public void setAppearAction(float delayTime, float[] points, float speed, int route) {
        appearAction = new AppearAction(this, delayTime, points, speed, route);
        baseActions.add(appearAction);
    }

    public void setShakeAction(float shakeMax, float[] interval, float shakeSpeed) {
        ShakeAction shakeAction = new ShakeAction(this, shakeMax, interval, shakeSpeed);
        baseActions.add(shakeAction);
    }

    /**
     * Replaces the gun on each call and adds another ShootAction when a bullet bean exists.
     */
    public void setShootAction() {
        gun = new EnemyGun(this);
        if (mobBulletBean != null) {
            baseActions.add(new ShootAction(this, mobBulletBean, pauseBulletWhileAttacking));
        }
    }

    public void setAttackAction() {
        if (mobSelfBean != null) {
            baseActions.add(new AttackAction(this, mobSelfBean));
        }
    }

    public void setChangeAction() {
        baseActions.add(new ChangeMoveAction(this));
    }

    /**
     * Returns the first AttackAction in the list, or null when none was added.
     */
    public AttackAction getAttackAction() {
        for (BaseAction action : baseActions) {
            if (action instanceof AttackAction) {
                return (AttackAction) action;
            }
        }
        return null;
    }

    @Override
    protected void positionChanged() {
        // Repositions so the plane's centre sits on the paralysis point, whatever movement the
        // actions applied.
        if (paralysis) {
            setX(paralysisX - getWidth() / 2f);
            setY(paralysisY - getHeight() / 2f);
        }
        super.positionChanged();
    }

    public void setParalysis(boolean paralysis, float x, float y) {
        this.paralysis = paralysis;
        paralysisX = x;
        paralysisY = y;
        // Called so the pin takes effect at once instead of waiting for the next move.
        positionChanged();
    }

    public float getParalysisX() {
        return paralysisX;
    }

    public float getParalysisY() {
        return paralysisY;
    }

    public EnemyGun getGun() {
        return gun;
    }

    public float getBasePositionX() {
        return basePositionX;
    }

    public void setBasePositionX(float basePositionX) {
        this.basePositionX = basePositionX;
    }

    public float getBasePositionY() {
        return basePositionY;
    }

    public void setBasePositionY(float basePositionY) {
        this.basePositionY = basePositionY;
    }

    public EnemyState getEnemyState() {
        return enemyState;
    }

    public float getStateTime() {
        return stateTime;
    }

    public void setLoopAppear(boolean loopAppear) {
        this.loopAppear = loopAppear;
    }

    public boolean isLoopAppear() {
        return loopAppear;
    }

    public boolean isChangePosition() {
        return changePosition;
    }

    public void setEnemyState(EnemyState enemyState) {
        // A repeated state keeps its elapsed time; only a real change resets stateTime.
        if (this.enemyState == enemyState) {
            return;
        }
        this.enemyState = enemyState;
        stateTime = 0;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (!noDrawTexture) {
            float drawX = getX(1);
            float drawY = getY(1);
            // Both sprites are tinted with the plane's colour and alpha times the parent alpha, so
            // hit tint and fades apply to them too.
            if (isShield() || isPreShield()) {
                Color color = getColor();
                batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
                batch.draw(shieldTexture, shieldTextureOffset.x + drawX, shieldTextureOffset.y + drawY);
            }
            if (shouldWarningDeadBullet()) {
                Color color = getColor();
                batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
                batch.draw(warningTexture, drawX + warningTextureOffset.x, drawY + warningTextureOffset.y);
            }
        }
    }

    /**
     * Only dead types 1 to 5 and above 6 show the warning; type 6 fires only at close range and 0
     * means no dead bullet.
     */
    protected boolean shouldWarningDeadBullet() {
        if (deadType > 0) {
            if (deadType != 6) {
                return true;
            }
        }
        return false;
    }

    /**
     * A new segment starts at character index 2, at index 4 and at every uppercase ASCII letter;
     * e.g. "0102A5" gives skin "01", hp "02", dead "A5", and segments not present come back as
     * null.
     */
    public static String parseId(String value, InformationFrom from) {
        String[] strings = new String[6];
        char[] chars = value.toCharArray();
        int index = 0;
        String num = "";
        for (int i = 0; i < chars.length; i++) {
            if (i == 2 || i == 4 || (chars[i] >= 65 && chars[i] <= 90)) {
                strings[index] = num;
                index++;
                num = "";
            }
            num += chars[i];
        }
        strings[index] = num;

        switch (from) {
            case skin:
                return strings[0];
            case hp:
                return strings[1];
            case dead:
                return strings[2];
            case bullet:
                return strings[3];
            case attack:
                return strings[4];
            case drop:
                return strings[5];
            default:
                return "";
        }
    }

    public void setSilenceDead(boolean silenceDead) {
        this.silenceDead = silenceDead;
    }

    /**
     * 获取出现延迟
     */
    public float getDelay() {
        return appearAction.getDelay();
    }

    public float getSpeed() {
        return appearAction.getSpeed();
    }

    public float[] getPath() {
        return appearAction.getPath();
    }

    @Override
    public int getShooterType() {
        return 1;
    }

    public void showShootAnimation() {

    }
}
