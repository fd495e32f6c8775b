/*
 * A flamethrower that cycles between open for OPEN_TIME (5 s) and closed for CLOSE_TIME (15 s).
 * Its starting phase is taken from Weapon.getTime(). Each checkShoot advances the cycle and keeps
 * the flame at the muzzle. Only while the flamethrower is open does it go on to shoot. Shoot adds
 * the flame under player bullets once, then runs a polygon check whose callback applies the
 * flame's collision to each target hit.
 */
package com.quavivex.objects.playerObject;

import com.badlogic.gdx.utils.Align;
import com.quavivex.managers.SoundManager;
import com.quavivex.objects.baseObject.BaseCollision;
import com.quavivex.objects.baseObject.BaseObject;
import com.quavivex.objects.baseObject.PolygonCallBack;
import com.quavivex.objects.playerBullet.FlamethrowerBullet;
import com.quavivex.screen.GameScreen;

public class PlayerFireGun extends PlayerGun {

    private float CLOSE_TIME = 15;
    private float OPEN_TIME = 5;
    private float stateTime = 0;

    private boolean open;
    private boolean initBullet;
    /**
     * Damage is applied directly to each target hit, with no set or dedupe as in the cyclone gun.
     */
    PolygonCallBack callBack = new PolygonCallBack() {
        @Override
        public void callBack(BaseCollision baseCollision) {
            baseCollision.doCollision(flamethrowerBullet);
        }
    };
    FlamethrowerBullet flamethrowerBullet;

    public PlayerFireGun(BaseObject baseObject, int gunType, float angle, float offsetX, float offsetY,
                         float speedMultiple, float damageMultiple) {
        super(baseObject, gunType, angle, offsetX, offsetY, speedMultiple, damageMultiple);
        flamethrowerBullet = new FlamethrowerBullet();
        flamethrowerBullet.initBullet(playerBulletBean.getDamage() * damageMultiple, 0, angle);
        // Phase example: a time of 27 gives 27 % 20 = 7, which is above 5, so the gun starts
        // closed with stateTime 2 and opens after 13 more seconds. A time of 3 starts it open and
        // closes it 2 seconds later.
        stateTime = Weapon.getTime() % (CLOSE_TIME + OPEN_TIME);
        if(stateTime > OPEN_TIME) {
            this.stateTime = stateTime - OPEN_TIME;
            this.open = false;
        } else {
            this.open = true;
            flamethrowerBullet.open();
        }
    }


    public void checkShoot(float dt, boolean endTouch) {
        // The cycle advances and the flame follows the owner even while closed, so timing
        // continues through the off phase.
        actState(dt);
        flamethrowerBullet.setPosition(baseObject.getX() + baseObject.getWidth() * offsetX / 100,
                baseObject.getY() + baseObject.getHeight() * offsetY / 100, Align.center);
        // While closed, super.checkShoot is skipped, so shoot is never reached.
        if (!open) return;
        super.checkShoot(dt, endTouch);
    }

    protected void shoot() {
        if (!initBullet) {
            GameScreen.getGamePanel().addPlayerUnderBullet(flamethrowerBullet);
            initBullet = true;
        }
        GameScreen.getGamePanel().launchPolygon(callBack, flamethrowerBullet);
    }

    private void actState(float delta) {
        stateTime += delta;
        if(open && soundInfo != null) {
            // The firing sound hook is called every frame the flame is open.
            SoundManager.getInstance().onPlane8Firing(soundInfo.level);
        }
        if (open && stateTime >= OPEN_TIME) {
            open = false;
            // stateTime restarts at 0 rather than keeping the overshoot, so each phase lasts at
            // least its full length.
            stateTime = 0;
            flamethrowerBullet.close();
        } else if (!open && stateTime >= CLOSE_TIME) {
            if(soundInfo != null) {
                SoundManager.getInstance().onPlane8Ignite(soundInfo.level);
            }
            open = true;
            stateTime = 0;
            flamethrowerBullet.open();
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        // The flame bullet is not pooled and is removed from the panel by hand.
        flamethrowerBullet.removeBullet();
    }
}
