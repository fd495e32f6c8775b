/*
 * Runs one reusable beam bullet per gun. While shooting, each frame checkShoot registers the beam
 * with the game panel once, aims it from the muzzle point (toward the nearest enemy on screen when
 * followEnemy is set), and casts a ray with lengthCallBack so the beam ends at the first thing it
 * hits. shoot() casts again from the same aim with damageCallBack, and that cast deals the damage.
 * aim() must run before launch(), because launch() reads the bullet's position and rotation as the
 * ray's origin and direction.
 */
package com.quavivex.objects.playerObject;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntSet;
import com.badlogic.gdx.utils.ObjectMap;
import com.quavivex.assets.CollideAssets;
import com.quavivex.handle.CollideHandle;
import com.quavivex.managers.SoundManager;
import com.quavivex.objects.baseObject.BaseCollision;
import com.quavivex.objects.baseObject.BaseEnemyPlane;
import com.quavivex.objects.baseObject.BaseObject;
import com.quavivex.objects.baseObject.LaserCallBack;
import com.quavivex.objects.playerBullet.LaserBullet;
import com.quavivex.objects.playerBullet.LaserLightingBullet;
import com.quavivex.screen.GameScreen;

/**
 * A continuous beam from the muzzle. Every frame a ray cast sets its length to the first thing it
 * hits; every frequncy seconds that first thing takes the beam's damage, or everything on the ray
 * for the see-through skins 6, 7, 206 and 207. A bean with an extra value fires a lightning laser
 * whose stand-still debuff lasts that many seconds.
 */
public class PlayerLaserGun extends PlayerGun {
    /**
     * Skins whose animations go "1" to "14" by plane level rather than "1" to "7" and "max".
     */
    public static final IntSet FULL_LEVEL_LASER_SKIN_IDS = new IntSet();
    /**
     * Read once, into through, in the constructor.
     */
    private static final IntSet THROUGH_LASER_SKIN_IDS = new IntSet();

    static {
        FULL_LEVEL_LASER_SKIN_IDS.addAll(10, 210);
        THROUGH_LASER_SKIN_IDS.addAll(6, 7, 206, 207);
    }

    /**
     * Built in the constructor, registered with the panel on the first shooting frame, and removed
     * in dispose().
     */
    protected LaserBullet laserBullet;
    /**
     * Overwritten by every getStartPos() call, so a caller that keeps the point must copy it.
     */
    protected final Vector2 tmpStartPosition = new Vector2();
    private final boolean followEnemy;
    private final boolean isTargetLayer;
    private final boolean through;
    /**
     * Becomes true after the first addPlayerBullet, so the beam is registered only once however
     * often shooting starts and stops.
     */
    private boolean added;

    /**
     * Keeps the beam as long as the ray, ending where it first hits something.
     */
    private final LaserCallBack lengthCallBack = (contact, hits, x, y, length) -> laserBullet.setWidth(length);

    /**
     * Applies one shot: the map only lives during the callback.
     */
    private final LaserCallBack damageCallBack = new LaserCallBack() {
        @Override
        public void callBack(BaseCollision contact, ObjectMap<BaseCollision, CollideHandle.PointWithOffset> hits, float x, float y, float length) {
            // The damage cast also resizes the beam, so what is drawn matches the ray that dealt
            // the damage.
            laserBullet.setWidth(length);
            // The ray hit nothing, so the beam stays at full length and nobody takes damage.
            if (contact == null) return;
            if (through) {
                // The map can hold collisions beyond the first contact, and each of them takes one
                // hit.
                for (ObjectMap.Entry<BaseCollision, CollideHandle.PointWithOffset> entry : hits) {
                    hit(entry.key, entry.value);
                }
            } else {
                // If contact has no entry, the point is null and hit() deals damage without the
                // hit effect.
                hit(contact, hits.get(contact));
            }
        }
    };

    public PlayerLaserGun(BaseObject baseObject, int bulletId, float angle, float offsetX, float offsetY, float speedMultiple,
                          float damageMultiple, int level, boolean followEnemy, boolean isTargetLayer) {
        super(baseObject, bulletId, angle, offsetX, offsetY, speedMultiple, damageMultiple);
        this.followEnemy = followEnemy;
        this.isTargetLayer = isTargetLayer;
        // The bean's shape is the skin id used by both skin sets and the animations.
        int shape = playerBulletBean.getShape();
        this.through = THROUGH_LASER_SKIN_IDS.contains(shape);
        String extra = playerBulletBean.getExtra();
        String animationName = levelToAnimationName(shape, level);
        // A non-empty extra must parse as a float, or the constructor throws
        // NumberFormatException.
        if (extra != null && !extra.isEmpty()) {
            laserBullet = new LaserLightingBullet(shape, animationName, Float.parseFloat(extra));
        } else {
            laserBullet = new LaserBullet(shape, animationName);
        }
        // The beam's damage is scaled once here, e.g. a bean damage of 20 with a damageMultiple of
        // 1.5 gives 30 per hit.
        laserBullet.initBullet(playerBulletBean.getDamage() * damageMultiple, 0, angle);
        // The beam stays hidden until the first shooting frame.
        laserBullet.setVisible(false);
    }

    /**
     * Levels 0 and below give "1" and levels above 14 give "7" on skins that are not full-level;
     * e.g. level 9 gives "5", or "9" on skin 10.
     */
    private static String levelToAnimationName(int shape, int level) {
        // Level 99 gives "max" on every skin, the full-level ones included.
        if (level == 99) return "max";
        if (FULL_LEVEL_LASER_SKIN_IDS.contains(shape)) return String.valueOf(level);
        // Two levels per animation: 1-2 give "1", 13-14 give "7".
        return String.valueOf(MathUtils.clamp((level + 1) / 2, 1, 7));
    }

    protected Vector2 getStartPos() {
        // The offsets are percentages of the owner's size, e.g. an offsetX of 50 on a plane 100
        // wide puts the muzzle 50 right of its x.
        tmpStartPosition.set(baseObject.getX() + baseObject.getWidth() * offsetX / 100,
                baseObject.getY() + baseObject.getHeight() * offsetY / 100);
        return tmpStartPosition;
    }

    @Override
    public void checkShoot(float dt, boolean shooting) {
        if (shooting) {
            if (!added) {
                added = true;
                // The layer comes from CheckTargetLayer(): 8 for a target-layer gun, otherwise 1.
                GameScreen.getGamePanel().addPlayerBullet(laserBullet, CheckTargetLayer());
            }
            laserBullet.setVisible(true);
            aim();
            launch(lengthCallBack);
        } else {
            // When not shooting, the beam is only hidden and stays registered, so the next frame
            // with shooting shows it again without adding it twice.
            laserBullet.setVisible(false);
        }
        // The base class runs in both branches.
        super.checkShoot(dt, shooting);
    }

    private void aim() {
        Vector2 start = getStartPos();
        laserBullet.setPosition(start.x, start.y);
        float rotation = getAngle();
        if (followEnemy) {
            BaseCollision target = findNearestEnemy(start);
            if (target != null) {
                // atan2 gives radians and radDeg turns them into degrees; a target straight above
                // the muzzle gives 90.
                rotation = MathUtils.atan2(target.getY(Align.center) - start.y, target.getX(Align.center) - start.x) * MathUtils.radDeg;
            }
        }
        laserBullet.setRotation(rotation);
    }

    private BaseCollision findNearestEnemy(Vector2 from) {
        BaseCollision nearest = null;
        // Squared distances are compared, so no square root is needed; the strict < keeps the
        // first of two equally near enemies.
        float best = Float.MAX_VALUE;
        for (BaseCollision object : GameScreen.getGamePanel().getObjects()) {
            // Only live, touchable enemy planes inside the screen count; with none, the gun's own
            // angle is used.
            if (!(object instanceof BaseEnemyPlane) || !object.alive || !object.canTouch || !object.inScreen()) continue;
            float dx = object.getX(Align.center) - from.x, dy = object.getY(Align.center) - from.y;
            if (dx * dx + dy * dy < best) {
                best = dx * dx + dy * dy;
                nearest = object;
            }
        }
        return nearest;
    }

    private void launch(LaserCallBack callBack) {
        Rectangle bounds = GameScreen.getGamePanel().getVisibleBounds();
        // Long enough to leave the screen at any angle.
        float length = bounds.width + bounds.height;
        // The origin is the point that aim() set.
        float x = laserBullet.getX(), y = laserBullet.getY();
        float rotation = laserBullet.getRotation();
        // The end point lies length away along the rotation, e.g. a rotation of 90 with a length
        // of 2000 gives (x, y + 2000).
        GameScreen.getGamePanel().launchLaser(callBack, x, y, x + length * MathUtils.cosDeg(rotation),
                y + length * MathUtils.sinDeg(rotation), CollideAssets.playerBullet);
    }

    private void hit(BaseCollision target, CollideHandle.PointWithOffset point) {
        // Skips a target already dead, e.g. one killed earlier in the same through loop.
        if (!target.alive) return;
        // Both sides get the collision: the target takes the damage and the beam runs its own
        // reaction.
        target.doCollision(laserBullet);
        laserBullet.doCollision(target);
        if (point != null) {
            laserBullet.showLaserHit(target, point);
        }
    }

    @Override
    protected void shoot() {
        // The damage cast reuses the aim from the latest shooting frame; the sound plays only when
        // setSoundGun has given soundInfo.
        launch(damageCallBack);
        if (soundInfo != null) {
            SoundManager.getInstance().onPlaneShoot(soundInfo.planeId, soundInfo.level, soundInfo.soundType);
        }
    }

    @Override
    protected int CheckTargetLayer() {
        return isTargetLayer ? 8 : 1;
    }

    @Override
    public void dispose() {
        super.dispose();
        // After the base cleanup, the beam leaves the panel.
        laserBullet.removeBullet();
    }
}
