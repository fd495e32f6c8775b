package com.quavivex.objects.playerObject;

import com.quavivex.objects.baseObject.BaseObject;

/**
 * A laser that burns for OPEN_TIME and rests for CLOSE_TIME, in step with the shared weapon
 * clock, as the flame of PlayerFireGun does.
 */
public class PlayerOpenLaserGun extends PlayerLaserGun {
    private static final float OPEN_TIME = 3f;
    private static final float CLOSE_TIME = 2f;

    public PlayerOpenLaserGun(BaseObject baseObject, int bulletId, float angle, float offsetX, float offsetY, float speedMultiple,
                              float damageMultiple, int level, boolean followEnemy, boolean isTargetLayer) {
        super(baseObject, bulletId, angle, offsetX, offsetY, speedMultiple, damageMultiple, level, followEnemy, isTargetLayer);
    }

    @Override
    public void checkShoot(float dt, boolean shooting) {
        boolean open = Weapon.getTime() % (OPEN_TIME + CLOSE_TIME) < OPEN_TIME;
        super.checkShoot(dt, shooting && open);
    }
}
