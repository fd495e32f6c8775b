/*
 * Drives an enemy bullet's motion each frame on top of Bullet. act first runs the superclass, then
 * one of three steering modes chosen by state: homing on the player, swinging back and forth, or
 * plain turning. It then applies optional scaling and wall bouncing, and ends the bullet once time
 * passes duration. initBullet must run before initEnemyBullet, because it clears the state,
 * duration and trackAngle that initEnemyBullet then sets. Optional effects come from
 * initBulletEffects and are switched off in reset, and when life ends onLifeTimeEnded may spawn a
 * fan of pooled split bullets.
 */
package com.quavivex.objects.EnemyBullet;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pools;
import com.quavivex.assets.Assets;
import com.quavivex.assets.CollideAssets;
import com.quavivex.objects.Bullet;
import com.quavivex.screen.GameScreen;
import com.quavivex.unityUtils.boss.BulletEffects;

public class EnemyBullet extends Bullet {
    public EnemyBullet() {
        super(Assets.instance.game.findRegion("bullet1"), CollideAssets.enemyBullet);
    }

    /**
     * Steering mode. Null, or any value other than track and shake, takes the plain speed-and-turn
     * path in act.
     */
    protected State state;
    protected float time;
    protected float angleVel;
    protected float speedAccel;
    protected float angleAccel;
    protected float totalRotate = 0;
    /**
     * Seconds of life. Float.MAX_VALUE means the bullet is never ended by its own timer.
     */
    protected float duration = Float.MAX_VALUE;
    protected float stateSpeed;
    protected float stateAngle;
    protected float TRACK_TIME = 6;
    /**
     * Total degrees a tracking bullet may turn before it stops homing. initBullet resets it to
     * 140, and initEnemyBullet replaces it only when given a positive stateAngle.
     */
    protected float trackAngle = 140;

    protected SplitedBulletData splitedBulletData = new SplitedBulletData();
    protected ScaleData scaleData = new ScaleData();
    protected BounceBulletData bounceBulletData = new BounceBulletData();

    @Override
    public void initBullet(float scale, float speed, float angle) {
        super.initBullet(scale, speed, angle);
        // Bullets are reused from a pool, so these fields are cleared here to drop the previous
        // use's state.
        time = 0;
        totalRotate = 0;
        trackAngle = 140;
        duration = Float.MAX_VALUE;
        state = null;
        add = false;
        // -1 means no extra parameter was given, and subclasses check for it before using info1.
        info1 = -1;
    }

    protected float info1;

    @Override
    public void act(float delta) {
        super.act(delta);

        // Only the default branch turns the bullet by angleVel directly. Tracking ignores
        // angleVel, and shaking feeds it into the swing centre instead.
        if (state == State.track) {
            track(delta);
            actSpeed(delta);
        } else if (state == State.shake) {
            shake(delta);
            actSpeed(delta);
            actShakeAngle(delta);
        } else {
            actSpeed(delta);
            actAngle(delta);
        }

        if (scaleData.enabled) actScale(delta);

        if (bounceBulletData.enabled) actBounce(delta);

        // Time advances after the frame's movement. With duration 2, the bullet ends on the first
        // frame whose total time exceeds 2.
        time += delta;
        if (time > duration) {
            onLifeTimeEnded();
            removeBullet();
        }
    }

    private void actBounce(float delta) {
        // Once bounceTimes reaches totalBounceTimes, the bullet leaves the screen freely.
        if (bounceBulletData.bounceTimes >= bounceBulletData.totalBounceTimes) return;
        Rectangle bounds = GameScreen.getGamePanel().getVisibleBounds();

        float x = getX(Align.center);
        float y = getY(Align.center);

        boolean needBounce = false;

        // Each wall mirrors the overshoot back inside: with bounds.x 0 and x -4, the centre moves
        // to 4 and a rotation of 30 becomes 150. The top and bottom walls negate the rotation
        // instead, so 30 becomes -30.
        if (x <= bounds.x) {
            x = bounds.x + (bounds.x - x);
            setRotation(180 - getRotation());
            needBounce = true;
        }

        if (x >= bounds.x + bounds.width) {
            x = bounds.x + bounds.width - (x - (bounds.x + bounds.width));
            setRotation(180 - getRotation());
            needBounce = true;
        }

        if (y >= bounds.y + bounds.height) {
            y = bounds.y + bounds.height - (y - (bounds.y + bounds.height));
            setRotation(-getRotation());
            needBounce = true;
        }

        if (y <= bounds.y) {
            y = bounds.y + (bounds.y - y);
            setRotation(-getRotation());
            needBounce = true;
        }

        // A corner hit that crosses two walls in one frame still counts as one bounce.
        if (needBounce) bounceBulletData.bounceTimes++;

        setPosition(x, y, Align.center);


    }

    private void actScale(float delta) {
        scaleData.scale += scaleData.scaleSpeed * delta;
        // Clamping between the smaller and larger end lets scaleSpeed be negative for shrinking.
        // With fromScale 1, toScale 2 and scaleSpeed 0.5, the scale reaches 2 after 2 seconds and
        // stays there.
        scaleData.scale = MathUtils.clamp(scaleData.scale, Math.min(scaleData.fromScale, scaleData.toScale), Math.max(scaleData.fromScale, scaleData.toScale));
        setScale(scaleData.scale);
    }

    protected void onLifeTimeEnded() {
        if (splitedBulletData.enabled) {
            int bulletCount = splitedBulletData.count;
            float totalAngle = splitedBulletData.toAngle - splitedBulletData.fromAngle;
            float gap = 0;
            // gap spreads count bullets evenly from fromAngle to toAngle: 5 bullets over -30..30
            // step by 15 degrees. A single bullet gets gap 0 and flies at fromAngle, and a count
            // of 0 spawns nothing.
            if (bulletCount > 1) {
                gap = totalAngle / (bulletCount - 1);
            }
            // The fan is centred on the parent's rotation plus its rotationOffset, then shifted by
            // fromAngle.
            float baseAngle = rotationOffset + getRotation() + splitedBulletData.fromAngle;

            int skinId = splitedBulletData.skinId;

            for (int i = 0; i < bulletCount; i++) {
                EnemyBullet splitedBullet = Pools.obtain(EnemyBullet.class);
                splitedBullet.setShooterType(getShooterType());
                // initBullet must come before initEnemyBullet, since it clears the state and
                // duration that initEnemyBullet then sets. The children get no acceleration or
                // turning and a 99999 second life.
                splitedBullet.initBullet(1, splitedBulletData.speed, (i * gap) + baseAngle);
                splitedBullet.initEnemyBullet(0, 0, 0, 99999, State.none, 0, 0);
                splitedBullet.initRegion(Assets.instance.game.findRegion("bullet" + skinId), skinId);
                splitedBullet.setPosition(getX(Align.center), getY(Align.center), Align.center);

                GameScreen.getGamePanel().addEnemyBullet(splitedBullet);
            }

        }


    }

    private void actSpeed(float delta) {
        speed += speedAccel * delta;
    }


    private void actAngle(float delta) {
        angleVel += angleAccel * delta;
        float rotate = angleVel * delta;
        rotateBy(rotate);
    }


    /**
     * Turning during a shake rotates the centre of the swing, so the whole back-and-forth pattern
     * can curve.
     */
    private void actShakeAngle(float delta) {
        angleVel += angleAccel * delta;
        float rotate = angleVel * delta;
        shakeBaseRotation += rotate;
    }

    /**
     * Centre angle the shake swings around, taken from the current rotation in initEnemyBullet.
     */
    float shakeBaseRotation;

    /**
     * Swing direction for shake: true raises the rotation, false lowers it, and initBullet starts
     * it at false.
     */
    boolean add;

    private void shake(float delta) {
        // Crossing either edge of shakeBaseRotation ± stateAngle snaps the rotation back onto that
        // edge and reverses direction. The rotation then moves 80 * stateSpeed degrees per second.
        if (getRotation() > (shakeBaseRotation + stateAngle)) {
            add = false;
            setRotation(shakeBaseRotation + stateAngle);
        }
        if (getRotation() < (shakeBaseRotation - stateAngle)) {
            add = true;
            setRotation(shakeBaseRotation - stateAngle);
        }

        if (add) {
            setRotation(getRotation() + ((delta * 80) * stateSpeed));
        } else {
            setRotation(getRotation() - ((delta * 80) * stateSpeed));
        }
    }

    private void track(float delta) {
        //自动寻敌
        if (totalRotate >= trackAngle) return;

        // Homing is skipped while there is no player plane, without using up trackAngle.
        if (GameScreen.getGamePanel().getPlayerPlane() != null) {

            float bulletX = getX(Align.center);
            float bulletY = getY(Align.center);
            float playerX = GameScreen.getGamePanel().getPlayerPlane().getX(Align.center);
            float playerY = GameScreen.getGamePanel().getPlayerPlane().getY(Align.center);


            float dest = MathUtils.atan2((playerY - bulletY), (playerX - bulletX)) * MathUtils.radiansToDegrees;

            // The bearing to the player minus the current rotation is wrapped into -180..180, so
            // the bullet turns the short way. The result is then scaled by speed, delta and
            // stateSpeed: bearing 90, rotation 0, speed 300, stateSpeed 5 and delta 1/60 give 90 *
            // (1/60) = 1.5 degrees.
            float diff = (((((((dest - getRotation() + 360 + 180) % 360) + 360) % 360) - 180)) * (((((speed * delta) / 300) * stateSpeed) / 5)));

            // The turn is capped at 150 degrees per second at speed 300, scaling with speed. In
            // the example the cap is 2.5, so 1.5 passes unchanged.
            diff = MathUtils.clamp(diff,-150 * delta  *(speed / 300) ,150 * delta * (speed / 300));

            rotateBy(diff);

            // The absolute turn is counted, so turns in both directions use up trackAngle.
            totalRotate += Math.abs(MathUtils.clamp(diff,-150 * delta  * (speed / 300) , 150 * delta * (speed / 300)));

        }
    }


    /**
     * stateSpeed and stateAngle mean different things per state. For shake they are the swing rate
     * and half-width; for track they are the homing strength and total turn budget.
     */
    public void initEnemyBullet(float speedAccel, float angleVel, float angleAccel, float duration, State state, float stateSpeed, float stateAngle) {
        this.speedAccel = speedAccel;
        this.angleVel = angleVel;
        this.angleAccel = angleAccel;
        this.duration = duration;
        this.state = state;
        this.stateSpeed = stateSpeed;
        this.stateAngle = stateAngle;

        if (state == State.shake) {
            // The swing starts from the rotation initBullet set, then jumps to one edge by the
            // signed stateAngle. The stored stateAngle is made positive because shake treats it as
            // a half-width.
            shakeBaseRotation = getRotation();
            rotateBy(stateAngle);
            System.out.println(stateAngle);
            this.stateAngle = Math.abs(stateAngle);

        }
        if (state == State.track) {
            if (stateAngle > 0) {
                this.trackAngle = stateAngle;
            }

        }
    }


    // 用于存储敌方子弹的一些额外参数
    public void setInfo(float info1) {
        this.info1 = info1;
    }


    /**
     * Only track and shake get special handling in act; every other value moves like none.
     */
    public enum State{
        none,track,shake,laser,area,spawnMob
    }

    @Override
    public void reset() {
        // Effects are switched off only here, when the bullet goes back to the pool; initBullet
        // leaves them alone.
        super.reset();
        setScale(1);
        splitedBulletData.enabled = false;
        scaleData.enabled = false;

        bounceBulletData.enabled = false;
        bounceBulletData.bounceTimes = 0;
    }


    public void initBulletEffects(BulletEffects bulletEffects) {
        // A null effects object leaves every effect as it is.
        if (bulletEffects == null) return;

        if (bulletEffects.isSplitEnabled()) {
            splitedBulletData.enabled = true;
            splitedBulletData.fromAngle = bulletEffects.getFromAngle();
            splitedBulletData.toAngle = bulletEffects.getToAngle();
            splitedBulletData.speed = bulletEffects.getSplitedBulletSpeed();
            splitedBulletData.count = bulletEffects.getSplitedBulletCount();
            splitedBulletData.skinId = bulletEffects.getSplitedBulletSkinId();
        }

        if (bulletEffects.isRotationEnabled()) {
            // rotationSpeed is a Bullet field with no enabled flag of its own in this class.
            this.rotationSpeed = bulletEffects.getRotationSpeed();

        }

        if (bulletEffects.isScaleEnabled()) {
            scaleData.enabled = true;
            scaleData.fromScale = bulletEffects.getFromScale();
            scaleData.toScale = bulletEffects.getToScale();
            scaleData.scaleSpeed = bulletEffects.getScaleSpeed();
            // Scaling always starts at fromScale, whatever scale initBullet set.
            scaleData.scale = scaleData.fromScale;
        }

        if (bulletEffects.isBounceEnabled()) {
            bounceBulletData.enabled = true;
            bounceBulletData.totalBounceTimes = bulletEffects.getBounceTimes();
            bounceBulletData.bounceTimes = 0;
        }
    }


    /**
     * Settings copied from BulletEffects for the fan of bullets spawned in onLifeTimeEnded.
     */
    static class SplitedBulletData {
        public boolean enabled;
        public float fromAngle;
        public float toAngle;
        public float speed;
        public int count;
        public int skinId;
    }

    static class ScaleData {
        public boolean enabled;
        public float fromScale;
        public float toScale;
        public float scaleSpeed;
        public float scale;
    }

    static class BounceBulletData {
        public boolean enabled;
        public int totalBounceTimes;
        public int bounceTimes;
    }

}
