/*
 * Keeps up to five pooled defense bullets around the player plane. act either counts down a six
 * second wait and then spawns a fresh set, or, when not waiting, checks whether all bullets are
 * dead and starts the wait. tryAbsorbBullet lets one live bullet take a hit, and dispose removes
 * whatever bullets exist.
 */
package com.quavivex.objects.playerObject;

import com.badlogic.gdx.utils.Pools;
import com.quavivex.objects.playerBullet.DefenseBullet;
import com.quavivex.screen.GameScreen;

public class DefenseWeapen {
    private static final float RELOAD_WAIT_TIME = 6f;

    DefenseBullet[] defenseBullets;
    private float reloadWaitTime;
    private boolean reloadWaiting;

    PlayerPlane playerPlane;

    public DefenseWeapen(PlayerPlane playerPlane) {
        defenseBullets = new DefenseBullet[5];
        reloadWaiting = false;
        reloadWaitTime = 0f;
        this.playerPlane = playerPlane;
        // All slots are still null here, so the first set appears only after the six second wait.
        checkReload();
    }

    public void act(float delta) {
        if (reloadWaiting) {
            reloadWaitTime -= delta;
            if (reloadWaitTime <= 0) {
                reloadWaiting = false;
                reloadBullet();
            }
        } else {
            checkReload();
        }
    }

    private void checkReload() {
        boolean needReload = true;
        for (DefenseBullet bullet : defenseBullets) {
            if (bullet != null && bullet.alive) {
                // A single live bullet is enough to postpone the reload.
                needReload = false;
            }
        }
        if (needReload) {
            reloadWaiting = true;
            reloadWaitTime = RELOAD_WAIT_TIME;
        }
    }

    private void reloadBullet() {
        for (int offset = 0; offset < defenseBullets.length; offset++) {
            defenseBullets[offset] = Pools.obtain(DefenseBullet.class);
            // The last argument steps by 72 across the five slots: 0, 72, 144, 216, 288.
            defenseBullets[offset].initBullet(4f, playerPlane, offset * 72);
            defenseBullets[offset].setLevel(playerPlane.level);
            GameScreen.getGamePanel().addPlayerBullet(defenseBullets[offset], 1);
        }
    }

    public void dispose() {
        for (int offset = 0; offset < defenseBullets.length; offset++) {
            if (defenseBullets[offset] != null)
                defenseBullets[offset].removeBullet();
        }
    }

    public boolean tryAbsorbBullet() {
        // Marks the first live bullet not yet absorbed and reports true; false means no bullet can
        // take the hit.
        for (DefenseBullet bullet : defenseBullets) {
            if (bullet != null && bullet.alive && !bullet.isAbsorbed()) {
                bullet.absorb();
                return true;
            }
        }
        return false;
    }
}
