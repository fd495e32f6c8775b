/*
 * Keeps one persistent CycloneBullet attached to the owner instead of pooled bullets. checkShoot
 * shows it while endTouch is true and moves it to the muzzle offset. It adds the bullet to the
 * panel on the first such frame and plays the shoot sound. Each shoot polls every collision area
 * of the bullet through launchPolygon, with this gun as the callback, then damages and animates
 * each collected target once.
 */
package com.quavivex.objects.playerObject;

import com.quavivex.managers.SoundManager;
import com.quavivex.objects.baseObject.BaseCollision;
import com.quavivex.objects.baseObject.BaseObject;
import com.quavivex.objects.baseObject.PolygonCallBack;
import com.quavivex.objects.playerBullet.CycloneBullet;
import com.quavivex.screen.GameScreen;

import java.util.HashSet;
import java.util.Set;

public class PlayerCycloneGun extends PlayerGun implements PolygonCallBack {
    /**
     * Created once with speed 0, so it stays at the muzzle instead of flying off.
     */
    private final CycloneBullet cycloneBullet;
    private boolean bulletAdded = false;

    /**
     * Filled by callBack and read right after the launchPolygon loop. Because it is a set, a
     * target reported by several of the bullet's areas is hit only once per shot.
     */
    private final Set<BaseCollision> collided = new HashSet<>();

    public PlayerCycloneGun(BaseObject baseObject, int gunType, float angle, float offsetX, float offsetY,
                            float speedMultiple, float damageMultiple, int level) {
        super(baseObject, gunType, angle, offsetX, offsetY, speedMultiple, damageMultiple);
        this.cycloneBullet = new CycloneBullet(level, playerBulletBean.getShape());
        this.cycloneBullet.initBullet(playerBulletBean.getDamage() * damageMultiple, 0, angle);
    }

    @Override
    public void checkShoot(float dt, boolean endTouch) {
        super.checkShoot(dt, endTouch);
        // The bullet is hidden whenever endTouch is false, but stays on the panel once added.
        cycloneBullet.setVisible(endTouch);
        cycloneBullet.setPosition(baseObject.getX() + baseObject.getWidth() * offsetX / 100,
                baseObject.getY() + baseObject.getHeight() * offsetY / 100);
        if (endTouch) {
            if (!bulletAdded) {
                bulletAdded = true;
                GameScreen.getGamePanel().addPlayerBullet(cycloneBullet);
            }
            if (soundInfo != null) {
                SoundManager.getInstance().onPlaneShoot(soundInfo.planeId, soundInfo.level, soundInfo.soundType);
            }
        }
    }

    @Override
    protected void shoot() {
        // Cleared first so targets from an earlier shot are never hit again.
        collided.clear();
        for (BaseCollision baseCollision : cycloneBullet.getCollisions()) {
            GameScreen.getGamePanel().launchPolygon(this, baseCollision);
        }
        for (BaseCollision collision : collided) {
            collision.doCollision(cycloneBullet);
            cycloneBullet.showHitAnimation(collision);
        }
        collided.clear();
    }

    @Override
    public void callBack(BaseCollision baseCollision) {
        collided.add(baseCollision);
    }

    @Override
    public void dispose() {
        super.dispose();
        // The bullet is not pooled, so it must be removed from the panel explicitly.
        cycloneBullet.removeBullet();
    }
}
