/*
 * Drives one persistent SpecialLaserBullet whose visual level comes from the gun level. checkShoot
 * shows, positions and rotates the laser while shooting, adding it to the panel on first use, and
 * hides it otherwise. shoot walks each bone chain of the laser and casts a ray between every pair
 * of neighbouring bones. Objects hit are gathered through the callback, and each live plane among
 * them collides both ways with the laser, bracketed by the bullet's line-damage start and stop for
 * that chain.
 */
package com.quavivex.objects.playerObject;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.ObjectSet;
import com.esotericsoftware.spine.Bone;
import com.quavivex.assets.CollideAssets;
import com.quavivex.managers.SoundManager;
import com.quavivex.objects.baseObject.BaseCollision;
import com.quavivex.objects.baseObject.BaseObject;
import com.quavivex.objects.baseObject.BasePlane;
import com.quavivex.objects.baseObject.LaserCallBack;
import com.quavivex.objects.playerBullet.SpecialLaserBullet;
import com.quavivex.screen.GameScreen;

public class SpecialLaserGun extends PlayerGun
{
    private SpecialLaserBullet laserBullet;
    private boolean initLaser = false;
    /**
     * A set, so an object crossed by several segments of one chain is collided with once for that
     * chain.
     */
    private ObjectSet<BaseCollision> targetObjects = new ObjectSet<>();
    /**
     * Only the hit objects are used; contact point, contact base and projection are ignored.
     */
    private LaserCallBack callBack = (contactBase, bases, x, y, normalProjection) -> {
        if (bases != null) {
            for (Object base : bases.keys()) {
                targetObjects.add((BaseCollision) base);
            }
        }
    };

    public SpecialLaserGun(BaseObject baseObject, int shape, float angle, float offsetX, float offsetY
            , float speedMultiple, float damageMultiple, int level, boolean hasConvert, boolean hasReLoad)
    {
        super(baseObject, shape, angle, offsetX, offsetY, speedMultiple, damageMultiple);
        laserBullet = new SpecialLaserBullet(playerBulletBean.getShape(), levelToLaserLevel(level));
        laserBullet.initBullet(playerBulletBean.getDamage() * damageMultiple, playerBulletBean.getSpeed() * speedMultiple, angle);

    }

    /**
     * Groups levels in threes: 1–3 give "1", 4–6 "2", 7–9 "3", 10–12 "4", 99 "max", and anything
     * else, such as 0 or 13, gives "5".
     */
    private String levelToLaserLevel(int level)
    {
        switch (level) {
            case 1:
            case 2:
            case 3:
                return "1";
            case 4:
            case 5:
            case 6:
                return "2";
            case 7:
            case 8:
            case 9:
                return "3";
            case 10:
            case 11:
            case 12:
                return "4";
            case 99:
                return "max";
            default:
                return "5";
        }
    }

    @Override
    public void checkShoot(float delta, boolean shooting)
    {
        super.checkShoot(delta, shooting);
        if (shooting) {
            if (!initLaser) {
                GameScreen.getGamePanel().addPlayerBullet(laserBullet);
                initLaser = true;
            }
            if (soundInfo != null) {
                SoundManager.getInstance().onPlaneShoot(soundInfo.planeId, soundInfo.level, soundInfo.soundType);
            }
            laserBullet.setVisible(true);
            // Unlike the tracking gun, no alignment is passed, so the offset point is the laser's
            // own x and y from the owner's lower-left corner.
            float x = baseObject.getX() + baseObject.getWidth() * (offsetX) / 100;
            float y = baseObject.getY() + baseObject.getHeight() * (offsetY) / 100;
            laserBullet.setPosition(x,
                    y);
            laserBullet.setRotation(angle);
            Rectangle visibleBounds = GameScreen.getGamePanel().getVisibleBounds();
            // Width plus height is at least the screen diagonal, so the laser reaches across the
            // visible area at any rotation.
            laserBullet.setWidth(visibleBounds.width + visibleBounds.height);
        } else {
            laserBullet.setVisible(false);
        }
    }

    @Override
    protected void shoot()
    {
        Bone[][] bones = laserBullet.getBones();
        for (int i = 0; i < bones.length; i++) {
            Bone[] bone = bones[i];
            // Cleared per chain, so each chain applies its own hits separately.
            targetObjects.clear();
            // A chain of n bones gives n − 1 segments; chains with fewer than two bones cast
            // nothing.
            for (int j = 0; j < bone.length - 1; j++) {
                float worldX = bone[j].getWorldX();
                float worldY = bone[j].getWorldY();
                float worldX1 = bone[j + 1].getWorldX();
                float worldY1 = bone[j + 1].getWorldY();

                GameScreen.getGamePanel().launchLaser(callBack, worldX, worldY, worldX1, worldY1, CollideAssets.playerBullet);
            }
            laserBullet.startApplyingLineDamage(i);
            for (BaseCollision base : targetObjects) {
                // Skips objects already dead, for example ones killed by an earlier chain in the
                // same shot.
                if (!base.alive) {
                    continue;
                }
                // Only planes take the two-way collision; other collidables found by the ray are
                // ignored.
                if (base instanceof BasePlane) {
                    laserBullet.doCollision(base);
                    base.doCollision(laserBullet);
                }
            }
            laserBullet.stopApplyingLineDamage();
        }
    }

    @Override
    public void dispose()
    {
        super.dispose();
        laserBullet.removeBullet();
    }
}
