/*
 * Keeps one light bullet at the muzzle point every frame. The bullet is registered with the game
 * panel on the first shooting frame and opened or closed only when shooting changes state. Damage
 * comes from shoot(), which applies a collision to whatever target the bullet currently reports
 * and plays the plane's shot sound.
 */
package com.quavivex.objects.playerObject;

import com.badlogic.gdx.utils.Align;
import com.quavivex.managers.SoundManager;
import com.quavivex.objects.baseObject.BaseCollision;
import com.quavivex.objects.baseObject.BaseObject;
import com.quavivex.objects.playerBullet.PlayerInGunLightBullet;
import com.quavivex.screen.GameScreen;

/**
 * An electric arc from the muzzle to the nearest enemy; each shot damages the enemy it holds.
 * Like PlayerTrackingLaserGun, with the arc shown while shooting.
 */
public class PlayerLightGun extends PlayerGun {
    /**
     * One bullet for the gun's whole life; dispose() removes it from the panel.
     */
    private final PlayerInGunLightBullet lightBullet = new PlayerInGunLightBullet();
    private boolean added;
    /**
     * Tracks the bullet's state, so open() and close() run once per change and not every frame.
     */
    private boolean open;

    public PlayerLightGun(BaseObject baseObject, int bulletId, float angle, float offsetX, float offsetY, float speedMultiple, float damageMultiple) {
        super(baseObject, bulletId, angle, offsetX, offsetY, speedMultiple, damageMultiple);
        lightBullet.initBullet(playerBulletBean.getDamage() * damageMultiple, 0, angle);
    }

    @Override
    public void checkShoot(float dt, boolean shooting) {
        // The position is updated even while not shooting, centred on the muzzle point given as
        // percentages of the owner's size.
        lightBullet.setPosition(baseObject.getX() + baseObject.getWidth() * offsetX / 100,
                baseObject.getY() + baseObject.getHeight() * offsetY / 100, Align.center);
        if (shooting) {
            if (!added) {
                added = true;
                GameScreen.getGamePanel().addPlayerBullet(lightBullet);
            }
            if (!open) {
                open = true;
                lightBullet.open();
            }
        } else if (open) {
            open = false;
            lightBullet.close();
        }
        super.checkShoot(dt, shooting);
    }

    @Override
    protected void shoot() {
        BaseCollision target = lightBullet.getTarget();
        // With no target or a dead one, the shot deals no damage and plays no sound.
        if (target != null && target.alive) {
            if (soundInfo != null) {
                SoundManager.getInstance().onPlaneShoot(soundInfo.planeId, soundInfo.level, soundInfo.soundType);
            }
            target.doCollision(lightBullet);
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        lightBullet.removeBullet();
    }
}
