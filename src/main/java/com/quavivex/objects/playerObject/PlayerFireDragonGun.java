/*
 * Charges before each shot. shoot() starts an encircling fire effect around the owner and a timer
 * instead of firing. checkShoot advances that timer until it reaches the duration parsed from the
 * bullet bean's extra field. It then stops the effect and fires through PlayerGun's own shoot,
 * which uses pooled PlayerBulletShieldBullet. The effect is added to the panel once and removed on
 * dispose.
 */
package com.quavivex.objects.playerObject;

import com.quavivex.objects.baseObject.BaseObject;
import com.quavivex.objects.playerBullet.PlayerBulletShieldBullet;
import com.quavivex.objects.playerBullet.PlayerFireEncircleBullet;
import com.quavivex.screen.GameScreen;

/**
 * 火龙枪支，蓄力后发射子弹
 */

public class PlayerFireDragonGun extends PlayerGun {
    private final PlayerFireEncircleBullet fireEncircleBullet = PlayerFireEncircleBullet.create();
    private boolean bulletAdded = false;
    private final float prepareDuration;
    private boolean prepareShooting;
    private float shootPrepareTime;

    /**
     * @param baseObject
     * @param gunType      枪口类型
     * @param angle        枪口基础角度
     * @param offsetX      枪口x偏移
     * @param offsetY      枪口y偏移
     * @param speed        子弹飞行速度
     * @param damageMultiple 子弹伤害系数
     */
    public PlayerFireDragonGun(BaseObject baseObject, int gunType, float angle, float offsetX, float offsetY, float speed, float damageMultiple) {
        super(baseObject, gunType, angle, offsetX, offsetY, speed, damageMultiple);
        // extra must hold a number; Float.parseFloat throws on text that isn't one and on null.
        prepareDuration = Float.parseFloat(playerBulletBean.getExtra());
        prepareShooting = false;
    }

    @Override
    protected void shoot() {
        if(!bulletAdded) {
            GameScreen.getGamePanel().addPlayerObject(fireEncircleBullet);
            bulletAdded = true;
        }
        // Restarting the effect resets the charge timer, so each shot waits the full
        // prepareDuration.
        fireEncircleBullet.start(baseObject);
        shootPrepareTime = 0;
        prepareShooting = true;
    }

    @Override
    public void checkShoot(float dt, boolean endTouch) {
        if(prepareShooting) {
            // A negative dt is treated as zero, so the timer never runs backward.
            shootPrepareTime += Math.max(0, dt);
            if(shootPrepareTime >= prepareDuration) {
                shootBullet();
            }
        }
        super.checkShoot(dt, endTouch);
    }

    @Override
    protected void initPool() {
        bulletClazz = PlayerBulletShieldBullet.class;
    }

    private void shootBullet() {
        // The flag is cleared before firing so the next frame does not fire again.
        prepareShooting = false;
        fireEncircleBullet.stop();
        // Calls PlayerGun's shoot directly, skipping this class's override, which would otherwise
        // start another charge.
        super.shoot();
    }

    @Override
    public void dispose() {
        super.dispose();
        GameScreen.getGamePanel().removeObject(fireEncircleBullet);
    }
}
