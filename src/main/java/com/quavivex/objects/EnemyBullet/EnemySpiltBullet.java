/*
 * Bursts at its destination into a ring of 10 bullets and plays a split animation. Its
 * destinations may lie up to 90 degrees from straight down.
 */
package com.quavivex.objects.EnemyBullet;

import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pools;
import com.quavivex.animations.EnemySplitAnimation;
import com.quavivex.managers.SoundManager;
import com.quavivex.objects.mobObject.EnemyGun;
import com.quavivex.utils.zlibgdx.ZGame;

public class EnemySpiltBullet extends EnemyTargetBullet {
    public EnemySpiltBullet() {
        angleLimit = 90;
    }


    @Override
    protected void boom() {
        super.boom();

        SoundManager.getInstance().onEnemySplitBoom();

        int bulletCount = 10;

        for (int i = 0; i < bulletCount; i++) {
            // The ring's bullets are 360 / 10 = 36 degrees apart. They use copySpeed, because
            // start zeroed speed after saving it there.
            EnemyGun.shootSingleByPosition(104, copySpeed, 0, 0, 0, Float.MAX_VALUE, i * (360 / bulletCount), getX(Align.center), getY(Align.center), EnemyBullet.State.none, 5, 0, getShooterType(), null);
        }

        ZGame.instance.actAnimation(this, Pools.obtain(EnemySplitAnimation.class), "animation", Align.center);

    }

}
