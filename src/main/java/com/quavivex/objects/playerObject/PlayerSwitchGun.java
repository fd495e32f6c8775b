/*
 * Fires the parent gun's shots only in bursts. A timer cycling every ROLL_TIME seconds lets shots
 * through only during its first SHOOT_TIME seconds. Each allowed shot runs after a random delay of
 * up to 0.3 s on the owner's action queue.
 */
package com.quavivex.objects.playerObject;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quavivex.objects.baseObject.BaseObject;

public class PlayerSwitchGun extends PlayerGun
{
    private static float ROLL_TIME = 3f;
    private static float SHOOT_TIME = 0.6f;
    /**
     * Starting at -1 puts the first burst one second after the gun starts acting, since firing
     * needs time above 0.
     */
    float time = -1;

    public PlayerSwitchGun(BaseObject baseObject, int shape, float angle, float offsetX, float offsetY
            , float speedMultiple, float damageMultiple)
    {
        super(baseObject, shape, angle, offsetX, offsetY, speedMultiple, damageMultiple);
    }

    @Override
    public void checkShoot(float delta, boolean shooting)
    {
        super.checkShoot(delta, shooting);
        time += delta;
        if (time >= ROLL_TIME) {
            time = 0;
        }

    }

    @Override
    protected void shoot()
    {
        // For example, across a 3-second cycle only shoot calls with time in (0, 0.6] fire; the
        // rest are dropped, not queued.
        if (time <= SHOOT_TIME && time > 0) {
            baseObject.addAction(Actions.delay(MathUtils.random(0.3f), Actions.run(new Runnable()
            {
                @Override
                public void run()
                {
                    PlayerSwitchGun.super.shoot();
                }
            })));
        }
    }
}
