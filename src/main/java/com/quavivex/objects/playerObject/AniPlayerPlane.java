/*
 * Renders and drives the player plane through Spine animations layered around a PlaneAnimation
 * body. act advances every layer, derives a smoothed horizontal speed and picks a lean pose from
 * it. draw stacks shadow, wings, body, lightning, shield and explosion beneath the superclass
 * drawing. State callbacks create or drop the optional layers, and prop pickups spawn pooled
 * effects on the game panel. A type 10 plane dying before it has reformed instead runs a chain of
 * delayed actions that explodes it, fires a big boom bullet and rebuilds the plane with a short
 * shield.
 */
package com.quavivex.objects.playerObject;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Pools;
import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.animations.PlaneAnimation;
import com.quavivex.animations.PlaneEatMaxAnimation;
import com.quavivex.animations.PlaneEatPropParticle;
import com.quavivex.animations.PlaneObtainUpMaxAnimation;
import com.quavivex.assets.Assets;
import com.quavivex.assets.CollideAssets;
import com.quavivex.collisionUtils.CollideType;
import com.quavivex.constants.Constant;
import com.quavivex.gameGroup.GamePanel;
import com.quavivex.managers.SoundManager;
import com.quavivex.objects.baseObject.BaseCollision;
import com.quavivex.objects.baseObject.StrengthProp;
import com.quavivex.objects.playerBullet.PlayerBigBoomBullet;
import com.quavivex.screen.GameScreen;
import com.quavivex.utils.zlibgdx.BaseAnimation;
import com.quavivex.utils.zlibgdx.BaseParticleAnimation;

public class AniPlayerPlane extends PlayerPlane {
    private static final float EAT_PROP_EFFECT_CD = 0.1F;
    /**
     * Maps a skin id to the skin name given to the type 10 boom bullet; unknown ids fall back to
     * "1" in dead.
     */
    private static final IntMap<String> PLANE10_PLAYER_BOOM_ANIMATION_SKIN = new IntMap<>();

    static {
        PLANE10_PLAYER_BOOM_ANIMATION_SKIN.put(1, "1");
        PLANE10_PLAYER_BOOM_ANIMATION_SKIN.put(2, "2");
    }

    /**
     * Smoothed horizontal speed above which the plane leans right, or below whose negative it
     * leans left.
     */
    private float TURN_SPEED = 40F;


    PlaneAnimation animation;
    // 飞行速度逻辑 和 动画的判断
    float lastX;
    float lastY;
    float velX;
    float velY;

    BaseAnimation wings;
    BaseAnimation lighting;
    BaseParticleAnimation shadow;
    BaseAnimation shieldAni;
    private BaseAnimation planeExplosion;

    private boolean exploding = false;  // 用于其他角色判断是否该检测，有无敌
    private boolean showExplodingAni = false;// 用于爆炸的动画播放
    private boolean shooting;
    private final BaseAnimation propsShieldAni;
    private float timeSinceLastEatPropEffect;

    public AniPlayerPlane(GamePanel gamePanel, int type, int skinId, boolean sloughing, boolean standBy) {
        super(gamePanel, type, skinId, sloughing, standBy);
        noDrawTexture = true;
        shooting = true;
        propsShieldAni = new BaseAnimation(Assets.instance.assetManager.get("animations/feichuanhudun.json"));
        // Starting at the cooldown lets the very first prop pickup show its particle at once.
        timeSinceLastEatPropEffect = EAT_PROP_EFFECT_CD;
        // animation is non-null here only if it was built during the superclass constructor.
        if (standBy && animation != null) {
            animation.setToStandBy();
        }
    }

    protected void updateState() {
        super.updateState();
        // Rebuilds the body animation only for types up to 10, and only when it is missing or
        // belongs to another type; a type 10 plane gets the reformed look once isTenPlaneSlough is
        // set.
        if (type <= 10 && (animation == null || animation.getType() != type)) {
            boolean sloughing = type == 10 && isTenPlaneSlough;
            animation = new PlaneAnimation(this, sloughing);
        }
    }

    @Override
    protected void showFlyAwaySpeedUpAnimation() {
        animation.showFlyawayAnimation();
    }

    @Override
    protected void actState(float delta) {
        super.actState(delta);
        if (playerPlaneState == PlayerPlaneState.max) {
            // In the last two seconds of the max state the wings switch once to "chibang2"; the
            // name check stops the animation restarting every frame.
            if (planeStateTime >= Constant.PROP_MAX_TIME - 2F) {
                if (wings != null && !wings.currentAni().getName().equals("chibang2")) {
                    wings.setAnimation(0, "chibang2", true);
                }
            }
        }
    }

    @Override
    public void onStateChanged(PlayerPlaneState playerPlaneState) {
        super.onStateChanged(playerPlaneState);
        // Wings and lightning are built lazily on entering max and dropped in any other state,
        // which makes act and draw skip them.
        if (playerPlaneState == PlayerPlaneState.max) {
            if (wings == null) {
                wings = new BaseAnimation(Assets.instance.assetManager.get("animations/csxt_chibang.json", SkeletonData.class));
                wings.setAnimation(0, "chibang", true);
            }
            if (lighting == null) {
                lighting = new BaseAnimation(Assets.instance.assetManager.get("animations/csxt_shandian.json", SkeletonData.class));
                lighting.setAnimation(0, "shandian", true);
            }
        } else {
            wings = null;
            lighting = null;
        }
        // Type 7 rebuilds its body animation on every state change.
        if (type == 7) animation = new PlaneAnimation(this, false);
    }

    @Override
    public void onEatProp(int prop) {
        super.onEatProp(prop);
        // Prop 2 always starts the eat-max animation; other props show a particle only if at least
        // 0.1 s has passed since the last one, so rapid pickups share one effect.
        if (prop == 2) {
            PlaneEatMaxAnimation planeEatMaxAnimation = Pools.obtain(PlaneEatMaxAnimation.class);
            GameScreen.getGamePanel().startEatMaxAnimation(planeEatMaxAnimation);
        } else if (timeSinceLastEatPropEffect >= EAT_PROP_EFFECT_CD) {
            PlaneEatPropParticle planeEatPropParticle = Pools.obtain(PlaneEatPropParticle.class);
            GameScreen.getGamePanel().addAnimation(planeEatPropParticle);
            timeSinceLastEatPropEffect = 0F;
        }
        // 加强的动画
        if (prop == 2 || prop == 1) {
            PlaneObtainUpMaxAnimation upMax = Pools.obtain(PlaneObtainUpMaxAnimation.class);
            // start gets true for prop 2 and false for prop 1; the effect sits 130 units above the
            // plane's center.
            upMax.start(prop == 2);
            upMax.setPosition(getX(Align.center), getY(Align.center) + 130f);
            GameScreen.getGamePanel().addAnimation(upMax);
        }
    }

    @Override
    public void setShield(boolean i) {
        super.setShield(i);
        if (i) { // 发个盾~
            // The shield animation is created on first use and dropped when the shield is turned
            // off.
            if (shieldAni == null) {
                shieldAni = new BaseAnimation(Assets.instance.assetManager.get("animations/feiji_hudun.json"));
                shieldAni.setAnimation(0, "animation", true);
            }
        } else {
            shieldAni = null;
        }
    }


    private void actSpeed(float delta) {
        // The target speed is the per-frame displacement times 60, and the smoothed speed moves
        // halfway toward it on each call. Example: velX 0 and a 1 unit move give a target of 60
        // and velX 30; another 1 unit move gives 60 - 30 = 30, so velX becomes 45.
        float newVelX = ((getX() - lastX) * 60) - velX;
        velX += newVelX / 2;
        float newVelY = ((getY() - lastY) * 60) - velY;
        velY += newVelY / 2;
        lastX = getX();
        lastY = getY();
    }

    private void updateAni() {
        // Only the looping poses lean, so "boom", "transform" and "flyaway" play out.
        String current = animation.currentAni().getName();
        if (!current.equals("idle") && !current.equals("left") && !current.equals("right")) return;
        // A speed of exactly +40 or -40 matches none of the branches, so the current pose is kept.
        if (velX > TURN_SPEED) {
            animation.right();
        } else if (velX < TURN_SPEED && velX > -TURN_SPEED) {
            animation.back();
        } else if (velX < -TURN_SPEED) {
            animation.left();
        }
    }


    @Override
    protected boolean isShooting() {
        return shooting;
    }

    @Override
    protected void dead() {
        if (type == 10 && !isTenPlaneSlough) {  // 十号机首次死亡时先爆炸再重组
            animation.setAnimation(0, "boom", false);
            SoundManager.getInstance().onPlane10FirstBoom();
            // The plane leaves its usual collision type and stops shooting while exploding; the
            // bullet is obtained now so the delayed runnable can set it up.
            setCollideType(new CollideType(1, 16));
            PlayerBigBoomBullet bullet = Pools.obtain(PlayerBigBoomBullet.class);
            bullet.setSkin(PLANE10_PLAYER_BOOM_ANIMATION_SKIN.get(getSkinId(), "1"));

            shooting = false;
            exploding = true;

            // 0.2 s before the boom ends, the bullet is placed on the plane's center and added to
            // the panel, and the explosion layer starts with the plane's skin.
            addAction(Actions.delay(animation.getAnimationDuration("boom") - 0.2f, Actions.run(new Runnable() {
                @Override
                public void run() {
                    bullet.initBullet(1, 0, 0);
                    bullet.setPosition(getX(Align.center), getY(Align.center), Align.center);
                    if (planeExplosion == null) {
                        planeExplosion = new BaseAnimation(Assets.instance.assetManager.get("animations/boom_10.json"));
                    }
                    planeExplosion.setAnimation(0, "animation", false);
                    planeExplosion.setSkin(Integer.toString(getSkinId()));
                    showExplodingAni = true;

                    SoundManager.getInstance().onPlane10StartReform();
                    GameScreen.getGamePanel().addEnemyBullet(bullet);
                }
            })));
            // The explosion is created here as well because the runnable above has not run yet,
            // and its duration is needed for totalDelay.
            if (planeExplosion == null) {
                planeExplosion = new BaseAnimation(Assets.instance.assetManager.get("animations/boom_10.json"));
            }
            // Example: a 1.5 s boom and a 2 s explosion give totalDelay 3.5, so the finish-reform
            // sound plays at 1.5 s, the plane reforms at 2.5 s and the explosion layer hides at
            // 3.5 s.
            float totalDelay = animation.getAnimationDuration("boom") + planeExplosion.getAnimationDuration("animation");
            addAction(Actions.delay(Math.max(totalDelay - 2F, 0), Actions.run(() -> SoundManager.getInstance().onPlane10FinishReform())));
            addAction(Actions.delay(totalDelay - 1F, Actions.run(new Runnable() {
                @Override
                public void run() {
                    shooting = true;
                    exploding = false;
                    // Shooting, normal collision and a reformed body return together, followed by
                    // a shield that lasts 2 s.
                    animation = new PlaneAnimation(AniPlayerPlane.this, true);
                    setCollideType(CollideAssets.playerPlane);
                    setShield(true);
                    addAction(Actions.delay(2, Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            setShield(false);
                        }
                    })));
                }
            })));
            addAction(Actions.delay(totalDelay, Actions.run(() -> showExplodingAni = false)));
        }
        // super.dead runs for every plane, including a type 10 first death after its sequence has
        // been scheduled.
        super.dead();
    }

    @Override
    public boolean touchAnother(BaseCollision baseCollision) {
        if (baseCollision instanceof StrengthProp && exploding && ((StrengthProp) baseCollision).strengthType == StrengthProp.StrengthType.Plane) {
            return false;
        } else {
            return super.touchAnother(baseCollision);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        timeSinceLastEatPropEffect += delta;
        animation.act(delta);
        actSpeed(delta);
        // updateAni runs after actSpeed so the pose follows this frame's smoothed speed.
        updateAni();
        if (planeExplosion != null) {
            planeExplosion.act(delta);
        }
        if (wings != null) {
            wings.act(delta);
        }
        if (lighting != null) {
            lighting.act(delta);
        }
        if (shieldAni != null) {
            shieldAni.act(delta);
        }
        actShadow(delta);
        // The props shield animation advances every frame even while it is not drawn.
        actPropsShieldAni(delta);
    }

    @Override
    public void startPropsShield() {
        super.startPropsShield();
        propsShieldAni.setAnimation(0, "animation", true);
    }

    private void actPropsShieldAni(float delta) {
        propsShieldAni.act(delta);
    }

    private void actShadow(float delta) {
        // 控制粒子效果帧播放
        if (type == 9 && shadow == null) {
            // The particle is created on the first type 9 frame and starts advancing on the next;
            // it is dropped once the type changes.
            shadow = createShadowParticle();
        } else if (type != 9 && shadow != null) {
            shadow = null;
        } else if (shadow != null) {
            shadow.act(delta);
        }
    }

    private BaseParticleAnimation createShadowParticle() {
        if (getSkinId() == 2) {
            return new BaseParticleAnimation("animations/particle/canying_1", Assets.instance.game, true);
        } else {
            return new BaseParticleAnimation("animations/particle/canying", Assets.instance.game, true);
        }
    }

    @Override
    public void draw(Batch spriteBatch, float v) {
        // Layers are drawn back to front: shadow 13 units below center, wings, body, lightning,
        // shield, explosion, then the superclass drawing on top.
        if (shadow != null) {
            shadow.setPosition(getX(Align.center), getY(Align.center) - 13);
            shadow.draw(spriteBatch, v);
        }
        if (wings != null) {
            wings.setPosition(getX(Align.center), getY(Align.center));
            wings.draw(spriteBatch, v);
        }
        // The body is hidden while the collision type is playerPlane9Invincible.
        if (collideType != CollideAssets.playerPlane9Invincible) {
            animation.draw(spriteBatch, v);
        }
        if (lighting != null) {
            lighting.setPosition(getX(Align.center), getY(Align.center));
            lighting.draw(spriteBatch, v);
        }

        // A props shield takes precedence, so the regular shield is not drawn while it is active.
        if (propsShield) {
            propsShieldAni.setPosition(getX(Align.center), getY(Align.center));
            propsShieldAni.draw(spriteBatch, v);
        } else if (shieldAni != null) {
            shieldAni.setPosition(getX(Align.center), getY(Align.center));
            shieldAni.draw(spriteBatch, v);
        }

        if (showExplodingAni) {
            planeExplosion.setPosition(getX(Align.center), getY(Align.center));
            planeExplosion.draw(spriteBatch, v);
        }
        super.draw(spriteBatch, v);
    }

    public boolean isExploding() {
        return exploding;
    }
}
