package com.quavivex.objects.mobObject;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pools;
import com.quavivex.assets.Assets;
import com.quavivex.constants.Constant;
import com.quavivex.objects.EnemyBullet.EnemyBullet;
import com.quavivex.objects.EnemyBullet.EnemyRRHappyBullet;
import com.quavivex.objects.EnemyBullet.EnemyRestrainBullet;
import com.quavivex.objects.EnemyBullet.EnemySpiltBullet;
import com.quavivex.objects.EnemyBullet.EnemyTargetBullet;
import com.quavivex.objects.playerObject.PlayerPlane;
import com.quavivex.screen.GameScreen;
import com.quavivex.unityUtils.boss.BulletEffects;

/**
 * A mob's bullet patterns. shoot fires the pattern of the mob's MobBulletBean type, deadShoot the
 * burst of its dead-bullet type. Speeds are Constant.ENEMY_BASE_BULLET_SPEED times the bean's
 * multiple.
 *
 * Bullet types: 1 one shot down, 2 one shot at the player, 3 three at the player 15 degrees
 * apart, 4 a fan of five downwards, 5 a ring of twelve, 6 three quick shots at the player,
 * 7 a homing shot, 8 a shot to a random point, 9 a binding shot (info1: seconds the binding field
 * lasts), 10 a shot that bursts into a ring, 11 a spinning bar at the player, 12 three swinging
 * shots. 0 or less fires nothing.
 *
 * Dead-bullet types: 1 a ring of eight, 2 a ring of twelve, 3 three at the player, 4 a fan of five
 * at the player, 5 two rings of eight, 6 a close ring of sixteen.
 */
public class EnemyGun {
    private static final int SKIN_SMALL = 101;
    private static final int SKIN_AIMED = 102;
    private static final int SKIN_RING = 104;
    private static final int SKIN_SPECIAL = 105;

    private final MobPlane plane;

    public EnemyGun(MobPlane plane) {
        this.plane = plane;
    }

    public void shoot(int type, float speedMult, float info1) {
        float speed = Constant.ENEMY_BASE_BULLET_SPEED * speedMult;
        float aim = aimAngle();
        switch (type) {
            case 1:
                single(SKIN_SMALL, speed, -90, Float.MAX_VALUE);
                break;
            case 2:
                single(SKIN_AIMED, speed, aim, Float.MAX_VALUE);
                break;
            case 3:
                fan(SKIN_AIMED, speed, aim, 3, 15, Float.MAX_VALUE);
                break;
            case 4:
                fan(SKIN_SMALL, speed, -90, 5, 20, Float.MAX_VALUE);
                break;
            case 5:
                ring(SKIN_RING, speed, 12, 0, Float.MAX_VALUE);
                break;
            case 6:
                for (int i = 0; i < 3; i++) {
                    // Each shot aims again, after the delay.
                    plane.addAction(Actions.delay(i * 0.15f, Actions.run(() -> {
                        if (plane.alive) single(SKIN_AIMED, speed, aimAngle(), Float.MAX_VALUE);
                    })));
                }
                break;
            case 7:
                special(EnemyBullet.class, SKIN_SPECIAL, speed, aim, info1).initEnemyBullet(0, 0, 0, Float.MAX_VALUE, EnemyBullet.State.track, 1, 0);
                break;
            case 8:
                special(EnemyTargetBullet.class, SKIN_SPECIAL, speed, aim, info1);
                break;
            case 9:
                special(EnemyRestrainBullet.class, SKIN_SPECIAL, speed, aim, info1);
                break;
            case 10:
                special(EnemySpiltBullet.class, SKIN_SPECIAL, speed, aim, info1);
                break;
            case 11:
                special(EnemyRRHappyBullet.class, SKIN_AIMED, speed, aim, info1);
                break;
            case 12:
                for (int i = -1; i <= 1; i++) {
                    EnemyBullet bullet = shootSingleByPosition(SKIN_SMALL, speed, 0, 0, 0, Float.MAX_VALUE, -90 + i * 10,
                            plane.getX(Align.center), plane.getY(Align.center), EnemyBullet.State.shake, 1, 20, plane.getShooterType(), null);
                    bullet.setInfo(info1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * duration is the life of the burst's bullets; info, when positive, multiplies their speed.
     */
    public void deadShoot(int deadType, float duration, float info) {
        float speed = Constant.ENEMY_BASE_BULLET_SPEED * (info > 0 ? info : 1);
        switch (deadType) {
            case 1:
                ring(SKIN_RING, speed, 8, 0, duration);
                break;
            case 2:
                ring(SKIN_RING, speed, 12, 0, duration);
                break;
            case 3:
                fan(SKIN_AIMED, speed, aimAngle(), 3, 15, duration);
                break;
            case 4:
                fan(SKIN_AIMED, speed, aimAngle(), 5, 15, duration);
                break;
            case 5:
                ring(SKIN_RING, speed, 8, 0, duration);
                ring(SKIN_RING, speed * 0.7f, 8, 22.5f, duration);
                break;
            case 6:
                ring(SKIN_SMALL, speed * 0.8f, 16, 0, duration);
                break;
            default:
                break;
        }
    }

    /**
     * One enemy bullet from (x, y), centred there, added to the panel.
     */
    public static EnemyBullet shootSingleByPosition(int skinId, float speed, float speedAccel, float angleVel, float angleAccel,
                                                    float duration, float angle, float x, float y, EnemyBullet.State state,
                                                    float stateSpeed, float stateAngle, int shooterType, BulletEffects effects) {
        EnemyBullet bullet = Pools.obtain(EnemyBullet.class);
        init(bullet, skinId, speed, angle, x, y, shooterType);
        bullet.initEnemyBullet(speedAccel, angleVel, angleAccel, duration, state, stateSpeed, stateAngle);
        bullet.initBulletEffects(effects);
        GameScreen.getGamePanel().addEnemyBullet(bullet);
        return bullet;
    }

    private static void init(EnemyBullet bullet, int skinId, float speed, float angle, float x, float y, int shooterType) {
        bullet.setShooterType(shooterType);
        bullet.initBullet(1, speed, angle);
        bullet.initRegion(Assets.instance.game.findRegion("bullet" + skinId), skinId);
        bullet.setPosition(x, y, Align.center);
    }

    private void single(int skinId, float speed, float angle, float duration) {
        shootSingleByPosition(skinId, speed, 0, 0, 0, duration, angle, plane.getX(Align.center), plane.getY(Align.center),
                EnemyBullet.State.none, 0, 0, plane.getShooterType(), null);
    }

    private void fan(int skinId, float speed, float centerAngle, int count, float gap, float duration) {
        float first = centerAngle - gap * (count - 1) / 2f;
        for (int i = 0; i < count; i++) {
            single(skinId, speed, first + i * gap, duration);
        }
    }

    private void ring(int skinId, float speed, int count, float startAngle, float duration) {
        for (int i = 0; i < count; i++) {
            single(skinId, speed, startAngle + i * 360f / count, duration);
        }
    }

    private EnemyBullet special(Class<? extends EnemyBullet> type, int skinId, float speed, float angle, float info1) {
        EnemyBullet bullet = Pools.obtain(type);
        init(bullet, skinId, speed, angle, plane.getX(Align.center), plane.getY(Align.center), plane.getShooterType());
        bullet.setInfo(info1);
        GameScreen.getGamePanel().addEnemyBullet(bullet);
        return bullet;
    }

    private float aimAngle() {
        PlayerPlane player = GameScreen.getGamePanel().getPlayerPlane();
        return MathUtils.atan2(player.getY(Align.center) - plane.getY(Align.center),
                player.getX(Align.center) - plane.getX(Align.center)) * MathUtils.radDeg;
    }
}
