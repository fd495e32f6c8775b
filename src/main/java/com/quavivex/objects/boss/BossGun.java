package com.quavivex.objects.boss;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.quavivex.assets.Assets;
import com.quavivex.objects.EnemyBullet.EnemyBullet;
import com.quavivex.objects.baseObject.BaseCollision;
import com.quavivex.objects.baseObject.BaseEnemyPlane;
import com.quavivex.objects.playerObject.PlayerPlane;
import com.quavivex.screen.GameScreen;
import com.quavivex.unityUtils.boss.BossSkill;
import com.quavivex.unityUtils.boss.BulletEffects;

/**
 * Fires what a boss skill asks for from the owner's launchers: bullets, sweeping lasers, bullets
 * closing in on the player from a ring, and mobs. It keeps its own timer queue, so shots still
 * pending when the owner dies are dropped with distory().
 */
public class BossGun {
    /**
     * Distance from the player of the ring an area skill closes in from.
     */
    static final float AREA_RADIUS = 300f;
    private static final float AREA_DEFAULT_SPEED = 150f;

    private final BaseEnemyPlane owner;
    private final Array<Task> tasks = new Array<>();
    private final Array<Task> due = new Array<>();
    private float time;

    public BossGun(BaseEnemyPlane owner) {
        this.owner = owner;
    }

    public void act(float delta) {
        time += delta;
        // Due tasks are taken out first, since running one may queue more.
        for (int i = tasks.size - 1; i >= 0; i--) {
            if (tasks.get(i).time <= time) {
                due.add(tasks.removeIndex(i));
            }
        }
        // Run in the order they fall due.
        due.sort((a, b) -> Float.compare(a.time, b.time));
        for (Task task : due) {
            task.runnable.run();
        }
        due.clear();
    }

    public void delayAct(Runnable runnable, float delay) {
        Task task = new Task();
        task.time = time + Math.max(0, delay);
        task.runnable = runnable;
        tasks.add(task);
    }

    /**
     * Drops every pending shot.
     */
    public void distory() {
        tasks.clear();
    }

    /**
     * Spawns bulletNum (at least one) of the mob template named by the skill's skin id at the
     * launcher, spread sideways by lineBulletDis.
     */
    public void spawnMob(BossSkill skill, int launcherId) {
        float[] launcher = owner.getLauncherById(launcherId);
        float x = owner.getX(Align.center) + launcher[0];
        float y = owner.getY(Align.center) + launcher[1];
        int count = Math.max(1, skill.getBulletNum());
        float total = (count - 1) * skill.getLineBulletDis();
        for (int i = 0; i < count; i++) {
            GameScreen.getGamePanel().SpawnBossMob(skill.getSkinId(), x + i * skill.getLineBulletDis() - total / 2, y);
        }
    }

    /**
     * Puts bulletNum bullets on a ring around the player, spread over the skill's begin to end
     * angle (the whole circle when they are equal), each flying toward the ring's centre.
     */
    public void shootArea(BossSkill skill) {
        PlayerPlane player = GameScreen.getGamePanel().getPlayerPlane();
        if (player == null) {
            return;
        }
        float cx = player.getX(Align.center);
        float cy = player.getY(Align.center);
        int count = Math.max(1, skill.getBulletNum());
        float begin = skill.getBeginAngle();
        float end = skill.getEndAngle() == skill.getBeginAngle() ? begin + 360 : skill.getEndAngle();
        float speed = skill.getLineVel() > 0 ? skill.getLineVel() : AREA_DEFAULT_SPEED;
        float lifeTime = skill.getLifeTime() > 0 ? skill.getLifeTime() : AREA_RADIUS * 2 / speed;
        for (int i = 0; i < count; i++) {
            float angle = begin + (end - begin) * (i + 0.5f) / count;
            EnemyBullet bullet = Pools.obtain(EnemyBullet.class);
            bullet.initBullet(1, speed, angle + 180);
            bullet.initEnemyBullet(skill.getLineAccel(), 0, 0, lifeTime, EnemyBullet.State.none, 0, 0);
            bullet.initRegion(Assets.instance.game.findRegion("bullet" + skill.getSkinId()), skill.getSkinId());
            bullet.setShooterType(owner.getShooterType());
            bullet.initBulletEffects(skill.getBulletEffects());
            bullet.setPosition(cx + MathUtils.cosDeg(angle) * AREA_RADIUS, cy + MathUtils.sinDeg(angle) * AREA_RADIUS, Align.center);
            GameScreen.getGamePanel().addEnemyBullet(bullet);
        }
    }

    /**
     * A laser from the launcher that warms up as a thin line, then sweeps from angle + beginAngle
     * to angle + endAngle over shotTime while it burns, and fades out: shotTime + 1 s in all, as
     * the skill timing allows. Bound to the launcher it follows the boss; unbound it stays where
     * it was fired. The delay, motion state, type speed/angle and special effect of the skill do
     * not change a laser.
     */
    public void shootLaser(int skinId, int beginAngle, int endAngle, float shotTime, float angle, int launcherId,
                           boolean unbind, float offX, float offY, float delay, EnemyBullet.State state,
                           int typeSpeed, int typeAngle, int specialEffect, boolean followBoneAngle) {
        BossLaser laser = new BossLaser();
        laser.init(owner, skinId, angle + beginAngle, angle + endAngle, shotTime, launcherId, unbind, offX, offY,
                followBoneAngle);
        GameScreen.getGamePanel().addEnemyBullet(laser);
        if (owner instanceof AniBossPlane) {
            ((AniBossPlane) owner).getSkillManager().setLauncherAngle(launcherId, unbind, angle + beginAngle, 0);
            ((AniBossPlane) owner).shootAni(launcherId, unbind);
        }
    }

    /**
     * One bullet from the launcher (plus the offset, pushed launchDistance along the heading). A
     * fixed-direction bullet turns with the boss, and followBoneAngle adds how far the launcher
     * bone has turned from its setup pose. The boss is pushed back along the shot by recoilMult.
     */
    public void shootBullet(int skinId, float vel, float accel, float angleVel, float angleAccel, float lifeTime,
                            float angle, int launcherId, boolean unbind, float offX, float offY, float launchDistance,
                            boolean fixedDirection, EnemyBullet.State state, float stateSpeed, float stateAngle,
                            float recoilMult, BulletEffects effects, boolean followBoneAngle) {
        if (fixedDirection && owner instanceof BossPlane) {
            angle += owner.getRotation();
        }
        if (followBoneAngle && owner instanceof AniBossPlane) {
            angle += ((AniBossPlane) owner).getLauncherTurn(launcherId);
        }
        float[] launcher = owner.getLauncherById(launcherId);
        float x = owner.getX(Align.center) + launcher[0] + offX + MathUtils.cosDeg(angle) * launchDistance;
        float y = owner.getY(Align.center) + launcher[1] + offY + MathUtils.sinDeg(angle) * launchDistance;

        EnemyBullet bullet = Pools.obtain(EnemyBullet.class);
        bullet.initBullet(1, vel, angle);
        // A lifetime of 0 or less means the bullet lives until it leaves the screen.
        bullet.initEnemyBullet(accel, angleVel, angleAccel, lifeTime > 0 ? lifeTime : Float.MAX_VALUE, state,
                stateSpeed, stateAngle);
        bullet.initRegion(Assets.instance.game.findRegion("bullet" + skinId), skinId);
        bullet.setShooterType(owner.getShooterType());
        bullet.initBulletEffects(effects);
        bullet.setPosition(x, y, Align.center);
        GameScreen.getGamePanel().addEnemyBullet(bullet);

        if (owner instanceof BossPlane) {
            BossPlane boss = (BossPlane) owner;
            if (recoilMult > 0) {
                boss.setRecoilMult(recoilMult);
                boss.bossRecoil(-MathUtils.cosDeg(angle), -MathUtils.sinDeg(angle));
            }
            if (boss instanceof AniBossPlane) {
                boss.getSkillManager().setLauncherAngle(launcherId, unbind, angle, recoilMult);
                boss.shootAni(launcherId, unbind);
            }
        }
    }

    private static class Task {
        float time;
        Runnable runnable;
    }

    /**
     * The beam of a boss laser: an enemy bullet LENGTH long from its start point, turned about
     * that point. It harms only while it burns, is not used up by hits and lives as long as its
     * owner.
     */
    public static class BossLaser extends EnemyBullet {
        static final float LENGTH = 2000f;
        static final float WIDTH = 40f;
        static final float WARM_UP = 0.5f;
        static final float FADE = 0.5f;
        private static final float WARM_UP_SCALE = 0.15f;

        private BaseEnemyPlane owner;
        private int launcherId;
        private boolean unbind;
        private float offX, offY;
        private float fromAngle, toAngle, shotTime;
        private boolean followBoneAngle;
        private float startX, startY;
        private float life;

        public BossLaser() {
            entity = false;
        }

        void init(BaseEnemyPlane owner, int skinId, float fromAngle, float toAngle, float shotTime, int launcherId,
                  boolean unbind, float offX, float offY, boolean followBoneAngle) {
            this.owner = owner;
            this.fromAngle = fromAngle;
            this.toAngle = toAngle;
            this.shotTime = Math.max(0, shotTime);
            this.launcherId = launcherId;
            this.unbind = unbind;
            this.offX = offX;
            this.offY = offY;
            this.followBoneAngle = followBoneAngle;
            this.life = 0;
            initBullet(1, 0, fromAngle);
            setShooterType(owner.getShooterType());
            textureRegion = Assets.instance.game.findRegion("bullet" + skinId);
            skin = skinId;
            setSize(LENGTH, WIDTH);
            polygon.setVertices(new float[]{0, 0, LENGTH, 0, LENGTH, WIDTH, 0, WIDTH});
            setOrigin(Align.left);
            updateStart();
            placeAt(fromAngle);
            canTouch = false;
            setScaleY(WARM_UP_SCALE);
        }

        private void updateStart() {
            float[] launcher = owner.getLauncherById(launcherId);
            startX = owner.getX(Align.center) + launcher[0] + offX;
            startY = owner.getY(Align.center) + launcher[1] + offY;
        }

        private void placeAt(float angle) {
            if (followBoneAngle && owner instanceof AniBossPlane) {
                angle += ((AniBossPlane) owner).getLauncherTurn(launcherId);
            }
            setRotation(angle);
            setPosition(startX, startY, Align.left);
        }

        @Override
        public void act(float delta) {
            super.act(delta);
            if (!owner.alive) {
                removeBullet();
                return;
            }
            life += delta;
            if (!unbind) {
                updateStart();
            }
            float burn = life - WARM_UP;
            float progress = shotTime > 0 ? MathUtils.clamp(burn / shotTime, 0, 1) : 1;
            placeAt(fromAngle + (toAngle - fromAngle) * (burn > 0 ? progress : 0));
            boolean burning = burn >= 0 && burn < shotTime + FADE;
            if (burning != canTouch) {
                canTouch = burning;
                setScaleY(burning ? 1 : WARM_UP_SCALE);
            }
            if (burn >= shotTime + FADE) {
                removeBullet();
            }
        }

        /**
         * Judged by its start point, since the beam runs far past its bounds' centre.
         */
        @Override
        public boolean inBigScreen() {
            return alive;
        }

        @Override
        public void doCollision(BaseCollision another) {
            // A laser is not used up by what it hits.
        }

        @Override
        protected void updateMove(float delta) {
        }
    }
}
