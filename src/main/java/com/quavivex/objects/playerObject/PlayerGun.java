package com.quavivex.objects.playerObject;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pools;
import com.quavivex.animations.qianghoubeiji.ShootFireAnimation;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.loader.beans.PlayerBulletBean;
import com.quavivex.managers.SoundManager;
import com.quavivex.objects.Bullet;
import com.quavivex.objects.baseObject.BaseObject;
import com.quavivex.objects.playerBullet.PlayerAOEBullet;
import com.quavivex.objects.playerBullet.PlayerBullet;
import com.quavivex.objects.playerBullet.PlayerHoleBullet;
import com.quavivex.objects.playerBullet.PlayerLightningBullet;
import com.quavivex.objects.playerBullet.PlayerLikeLaserBullet;
import com.quavivex.objects.playerBullet.PlayerPapawBullet;
import com.quavivex.objects.playerBullet.PlayerPathBullet;
import com.quavivex.objects.playerBullet.PlayerPenetrateBullet;
import com.quavivex.objects.playerBullet.PlayerPenetrateTearDownBullet;
import com.quavivex.objects.playerBullet.PlayerShieldBullet;
import com.quavivex.objects.playerBullet.PlayerSplitBullet;
import com.quavivex.objects.playerBullet.PlayerStandChargeBullet;
import com.quavivex.objects.playerBullet.PlayerTrackBullet;
import com.quavivex.screen.GameScreen;

/**
 * One muzzle of a weapon. Every frequncy seconds while shooting it fires one pooled bullet of the
 * class its bullet_type names (see initPool), from offsetX/offsetY percent of the owner's size
 * measured from the owner's bottom-left corner.
 */
public class PlayerGun {
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_TRACK = 2;
    public static final int TYPE_PENETRATE = 3;
    public static final int TYPE_SPLIT = 4;
    public static final int TYPE_AOE = 5;
    public static final int TYPE_LASER = 6;
    public static final int TYPE_PATH = 7;
    public static final int TYPE_PAPAW = 8;
    public static final int TYPE_NO_ENEMY_NO_SHOOT = 9;
    public static final int TYPE_LIKE_LASER = 10;
    public static final int TYPE_LIGHTNING = 11;
    public static final int TYPE_STAND_CHARGE = 12;
    public static final int TYPE_TEAR_DOWN = 13;
    public static final int TYPE_HOLE = 15;
    public static final int TYPE_SHIELD = 30;

    protected BaseObject baseObject;
    protected float angle;
    protected float offsetX, offsetY;
    /**
     * Height of the muzzle flash in percent of the owner's height.
     */
    protected float aniOffsetY;
    protected float ramdomAngle;
    protected PlayerBulletBean playerBulletBean;
    protected Class<? extends Bullet> bulletClazz;
    protected SoundInfo soundInfo;

    private final float speedMultiple;
    private final float damageMultiple;
    private float time;

    public PlayerGun(BaseObject baseObject, int bulletId, float angle, float offsetX, float offsetY, float speedMultiple, float damageMultiple) {
        this.baseObject = baseObject;
        this.angle = angle;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.aniOffsetY = offsetY;
        this.speedMultiple = speedMultiple;
        this.damageMultiple = damageMultiple;
        this.playerBulletBean = Assets.instance.playerBulletBeans.get(bulletId);
        this.ramdomAngle = playerBulletBean.getRandomAngle();
        initPool();
        // Ready at once, so the first shot leaves as soon as shooting starts.
        this.time = getInterval();
    }

    /**
     * Picks the bullet class for the bean's bullet_type. Types that have a gun class of their own
     * are built by Weapon; anything unknown fires plain bullets.
     */
    protected void initPool() {
        switch (playerBulletBean.getBullet_type()) {
            case TYPE_TRACK:
            case TYPE_NO_ENEMY_NO_SHOOT:
                bulletClazz = PlayerTrackBullet.class;
                break;
            case TYPE_PENETRATE:
                bulletClazz = PlayerPenetrateBullet.class;
                break;
            case TYPE_SPLIT:
                bulletClazz = PlayerSplitBullet.class;
                break;
            case TYPE_AOE:
                bulletClazz = PlayerAOEBullet.class;
                break;
            case TYPE_PATH:
                bulletClazz = PlayerPathBullet.class;
                break;
            case TYPE_PAPAW:
                bulletClazz = PlayerPapawBullet.class;
                break;
            case TYPE_LIKE_LASER:
                bulletClazz = PlayerLikeLaserBullet.class;
                break;
            case TYPE_LIGHTNING:
                bulletClazz = PlayerLightningBullet.class;
                break;
            case TYPE_STAND_CHARGE:
                bulletClazz = PlayerStandChargeBullet.class;
                break;
            case TYPE_TEAR_DOWN:
                bulletClazz = PlayerPenetrateTearDownBullet.class;
                break;
            case TYPE_HOLE:
                bulletClazz = PlayerHoleBullet.class;
                break;
            case TYPE_SHIELD:
                bulletClazz = PlayerShieldBullet.class;
                break;
            default:
                bulletClazz = PlayerBullet.class;
                break;
        }
    }

    /**
     * frequncy is the number of seconds between two shots.
     */
    private float getInterval() {
        return Math.max(playerBulletBean.getFrequncy(), 0.01f);
    }

    /**
     * Time keeps running while not shooting, but a shot never waits longer than one interval
     * once shooting resumes.
     */
    public void checkShoot(float dt, boolean shooting) {
        float interval = getInterval();
        time += dt;
        if (time < interval) return;
        if (!shooting) {
            time = interval;
            return;
        }
        time = Math.min(time - interval, interval);
        shoot();
    }

    protected void shoot() {
        Bullet bullet = Pools.obtain(bulletClazz);
        int shape = playerBulletBean.getShape();
        bullet.initRegion(Assets.instance.game.findRegion("bullet" + shape), shape);
        // Placed before initBullet: a tracking bullet looks for its target from there.
        bullet.setPosition(baseObject.getX() + baseObject.getWidth() * offsetX / 100,
                baseObject.getY() + baseObject.getHeight() * offsetY / 100, Align.center);
        // A spread gun also varies its bullets' speed between 80% and 100%.
        bullet.initBullet(playerBulletBean.getDamage() * damageMultiple,
                playerBulletBean.getSpeed() * speedMultiple * (ramdomAngle != 0 ? MathUtils.random(0.8f, 1f) : 1f),
                getAngle() + MathUtils.random(-ramdomAngle, ramdomAngle));
        initExtra(bullet, playerBulletBean.getExtra());
        GameScreen.getGamePanel().addPlayerBullet(bullet, CheckTargetLayer());
        shootAni(baseObject, bullet.getRotation() - 90, baseObject.getWidth() * offsetX / 100,
                baseObject.getHeight() * aniOffsetY / 100);
        if (soundInfo != null) {
            SoundManager.getInstance().onPlaneShoot(soundInfo.planeId, soundInfo.level, soundInfo.soundType);
        }
    }

    /**
     * The bean's extra column, after initBullet has reset the bullet: the track count of a
     * tracking bullet, the life time of split and area bullets, the x;y offsets of a path bullet.
     */
    private void initExtra(Bullet bullet, String extra) {
        bullet.initExtra(extra);
        if (extra == null || extra.isEmpty()) return;
        if (bullet instanceof PlayerSplitBullet) {
            ((PlayerSplitBullet) bullet).setMaxTime(Float.parseFloat(extra));
        } else if (bullet instanceof PlayerAOEBullet) {
            ((PlayerAOEBullet) bullet).setMaxTime(Float.parseFloat(extra));
        } else if (bullet instanceof PlayerPathBullet) {
            String[] values = extra.split(";");
            float[] path = new float[values.length];
            for (int i = 0; i < values.length; i++) {
                path[i] = Float.parseFloat(values[i]);
            }
            ((PlayerPathBullet) bullet).initPath(path);
        }
    }

    protected float getAngle() {
        return angle;
    }

    /**
     * Player bullets sit in the panel's layers "1" to "8"; higher layers draw on top.
     */
    protected int CheckTargetLayer() {
        return 1;
    }

    /**
     * Muzzle flash at (x, y) from the owner's bottom-left corner, following the owner.
     */
    protected void shootAni(BaseObject owner, float rotation, float x, float y) {
        if (Configuration.poor) return;
        ShootFireAnimation animation = Pools.obtain(ShootFireAnimation.class);
        animation.setBaseObject(owner, x, y);
        animation.setRotation(rotation);
        animation.setAnimation(0, "animation", false);
        GameScreen.getGamePanel().addFireAnimation(animation);
    }

    public void setSoundGun(int planeId, int level, int soundType) {
        soundInfo = new SoundInfo(planeId, level, soundType);
    }

    /**
     * Guns that keep an object of their own on the panel remove it here.
     */
    public void dispose() {
    }

    public static class SoundInfo {
        public final int planeId;
        public final int level;
        public final int soundType;

        public SoundInfo(int planeId, int level, int soundType) {
            this.planeId = planeId;
            this.level = level;
            this.soundType = soundType;
        }
    }
}
