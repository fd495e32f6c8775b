/*
 * Gun whose firing angle sweeps back and forth between two angles read from the bullet's extra
 * field, "begin;end;duration", each offset by the base angle. The sweep follows the shared Weapon
 * clock, so it restarts whenever Weapon.resetTime is called.
 */
package com.quavivex.objects.playerObject;

import com.quavivex.objects.baseObject.BaseObject;

public class PlayerRakeGun extends PlayerGun{

    private final float beginAngle;
    private final float endAngle;
    private final float duration;

    public PlayerRakeGun(BaseObject parent, int bulletId, float angle, float offsetX, float offsetY, float interval, float speed) {
        super(parent, bulletId, angle, offsetX, offsetY, interval, speed);
        String[] params = playerBulletBean.getExtra().split("\\;");
        float beginAngle = Float.parseFloat(params[0]);
        float endAngle = Float.parseFloat(params[1]);
        this.beginAngle = beginAngle + angle;
        this.endAngle = endAngle + angle;
        duration = Float.parseFloat(params[2]);
    }

    @Override
    protected float getAngle() {
        float time = Weapon.getTime();
        // Triangle wave over duration: with duration 2, begin 0 and end 60, t 0.5 gives 30, t 1
        // gives 60 and t 1.5 gives 30 again.
        float cycle = time % duration;
        float progress;
        if (cycle > duration / 2) {
            progress = 1 - (cycle * 2 - duration) / duration;
        } else {
            progress = cycle * 2 / duration;
        }

        return beginAngle + progress * (endAngle - beginAngle);
    }
}
