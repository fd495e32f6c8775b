/*
 * Keeps one long-lived tracking laser bullet instead of spawning bullets. Each checkShoot moves it
 * to the gun offset, and the first shot adds it to the game panel. Every shot applies the bullet
 * directly to its current target through doCollision and plays the shot sound only when a target
 * exists. dispose removes the bullet.
 */
package com.quavivex.objects.playerObject;

import com.badlogic.gdx.utils.Align;
import com.quavivex.managers.SoundManager;
import com.quavivex.objects.baseObject.BaseCollision;
import com.quavivex.objects.baseObject.BaseObject;
import com.quavivex.objects.playerBullet.PlayerTrackingLaserBullet;
import com.quavivex.screen.GameScreen;

public class PlayerTrackingLaserGun extends PlayerGun
{
    /**
     * One instance is used for the gun's whole life; its damage is fixed in the constructor as
     * bean damage times damageMultiple, with speed 0.
     */
    private final PlayerTrackingLaserBullet lightBullet = new PlayerTrackingLaserBullet();
    private boolean bulletInited;

    public PlayerTrackingLaserGun(BaseObject baseObject, int shape, float angle, float offsetX, float offsetY
            , float speedMultiple, float damageMultiple)
    {
        super(baseObject, shape, angle, offsetX, offsetY, speedMultiple, damageMultiple);
        lightBullet.initBullet(playerBulletBean.getDamage() * damageMultiple, 0, angle);
        lightBullet.open();
    }

    @Override
    public void checkShoot(float delta, boolean shooting)
    {
        // Offsets are percentages of the owner's size from its lower-left corner, e.g. width 80
        // and offsetX 50 put the laser's center 40 to the right.
        lightBullet.setPosition(
                baseObject.getX() + baseObject.getWidth() * offsetX / 100,
                baseObject.getY() + baseObject.getHeight() * offsetY / 100
                , Align.center
        );
        // Position is set before super.checkShoot so any shot fired there starts from this frame's
        // spot.
        super.checkShoot(delta, shooting);
    }

    @Override
    protected void shoot()
    {
        if (!bulletInited) {
            GameScreen.getGamePanel().addPlayerBullet(lightBullet);
            bulletInited = true;
        }
        // The target is read before onShoot, so the hit goes to the target held at that moment.
        BaseCollision target = lightBullet.getTarget();
        lightBullet.onShoot();
        if (target != null) {
            if (soundInfo != null) {
                SoundManager.getInstance().onPlaneShoot(soundInfo.planeId, soundInfo.level, soundInfo.soundType);
            }
            target.doCollision(lightBullet);
        }
    }

    @Override
    public void dispose()
    {
        super.dispose();
        lightBullet.removeBullet();
    }
}
