/*
 * Fires like the base gun, but each shot first scans the panel's objects and is skipped entirely
 * when none is a live, touchable enemy plane on screen.
 */
package com.quavivex.objects.playerObject;

import com.quavivex.objects.baseObject.BaseCollision;
import com.quavivex.objects.baseObject.BaseEnemyPlane;
import com.quavivex.objects.baseObject.BaseObject;
import com.quavivex.screen.GameScreen;

/**
 * A gun of homing bullets that holds its fire while no live enemy is on screen.
 */
public class PlayerNoEnemyNoShootGun extends PlayerGun {

    public PlayerNoEnemyNoShootGun(BaseObject baseObject, int bulletId, float angle, float offsetX, float offsetY, float speedMultiple, float damageMultiple) {
        super(baseObject, bulletId, angle, offsetX, offsetY, speedMultiple, damageMultiple);
    }

    @Override
    protected void shoot() {
        // The check runs on every shot, as a linear scan of all objects.
        if (hasEnemyInScreen()) {
            super.shoot();
        }
    }

    private boolean hasEnemyInScreen() {
        for (BaseCollision object : GameScreen.getGamePanel().getObjects()) {
            // All four conditions must hold; the first match ends the scan.
            if (object instanceof BaseEnemyPlane && object.alive && object.canTouch && object.inScreen()) {
                return true;
            }
        }
        return false;
    }
}
