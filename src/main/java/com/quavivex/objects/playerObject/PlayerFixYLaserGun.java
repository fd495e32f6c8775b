/*
 * A laser gun whose beam starts at the owner's muzzle x but at a fixed y, Y_OFFSET from the
 * visible bounds' y, instead of following the owner vertically.
 */
package com.quavivex.objects.playerObject;

import com.badlogic.gdx.math.Vector2;
import com.quavivex.objects.baseObject.BaseObject;
import com.quavivex.screen.GameScreen;

public class PlayerFixYLaserGun extends PlayerLaserGun {
    /**
     * Also read by PlayerFixYDecorationGun, so the decoration and the beam share one height.
     */
    public static final float Y_OFFSET = -50f;

    public PlayerFixYLaserGun(BaseObject baseObject, int gunType, float angle, float offsetX, float offsetY, float speedMultiple, float damageMultiple, int level, boolean followEnemy, boolean isTargetLayer) {
        super(baseObject, gunType, angle, offsetX, offsetY, speedMultiple, damageMultiple, level, followEnemy, isTargetLayer);
        laserBullet.skipRandomAniDuration();
    }

    @Override
    protected Vector2 getStartPos() {
        // Fills and returns the shared tmpStartPosition, which each call overwrites.
        tmpStartPosition.x = baseObject.getX() + baseObject.getWidth() * offsetX / 100;
        tmpStartPosition.y = GameScreen.getGamePanel().getVisibleBounds().y + Y_OFFSET;
        return tmpStartPosition;
    }
}
