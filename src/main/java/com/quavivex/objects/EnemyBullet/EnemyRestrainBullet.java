/*
 * When this target bullet bursts, it plays a sound and leaves an AreaRestrainBullet at its centre.
 * Its destinations may lie up to 60 degrees from straight down.
 */
package com.quavivex.objects.EnemyBullet;

import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pools;
import com.quavivex.managers.SoundManager;
import com.quavivex.screen.GameScreen;

public class EnemyRestrainBullet extends EnemyTargetBullet {

    public EnemyRestrainBullet() {
        angleLimit = 60;
    }

    @Override
    protected void boom() {
        SoundManager.getInstance().onEnemyRestrainBoom();
        AreaRestrainBullet areaRestrainBullet = Pools.obtain(AreaRestrainBullet.class);
        areaRestrainBullet.initBullet(0, 0, 0);
        areaRestrainBullet.setShooterType(getShooterType());

        // A value set through setInfo overrides the area's life time, while the default -1 keeps
        // the area's own.
        if (info1 != -1) {
            areaRestrainBullet.setLIFE_TIME(info1);
        }

        areaRestrainBullet.setPosition(getX(Align.center), getY(Align.center), Align.center);

        GameScreen.getGamePanel().addEnemyBullet(areaRestrainBullet);
    }
}
