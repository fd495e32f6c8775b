package com.quavivex.objects.mobObject;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pools;
import com.quavivex.animations.MobShootPrepareAnimation;
import com.quavivex.assets.Configuration;
import com.quavivex.screen.GameScreen;
import com.quavivex.unityUtils.mob.MobBean;

/**
 * The mob of devices that are not low-end: it banks into its sideways moves and shows a charge
 * glow at its muzzle before each shot.
 */
public class AniMobPlane extends MobPlane {
    private static final float MAX_BANK = 15f;
    private static final float BANK_PER_SPEED = 0.05f;
    private static final float SHOOT_PREPARE_TIME = 0.5f;

    private float lastX = Float.NaN;
    private float bank;
    private float sinceShootAnimation = SHOOT_PREPARE_TIME;

    public AniMobPlane(MobBean mobBean) {
        super(mobBean);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        sinceShootAnimation += delta;
        if (isDelaying()) {
            // Parked above the screen until it appears.
            lastX = Float.NaN;
            return;
        }
        float x = getX(Align.center);
        if (delta > 0 && !Float.isNaN(lastX)) {
            // Leans towards where it is going, easing in and out.
            float target = MathUtils.clamp((lastX - x) / delta * BANK_PER_SPEED, -MAX_BANK, MAX_BANK);
            float step = (target - bank) * Math.min(1, delta * 8);
            bank += step;
            addRotationOffset(step);
        }
        lastX = x;
    }

    /**
     * ShootAction calls this every frame of the half second before a shot; one glow covers it.
     */
    @Override
    public void showShootAnimation() {
        if (Configuration.poor || sinceShootAnimation < SHOOT_PREPARE_TIME || !alive) return;
        sinceShootAnimation = 0;
        MobShootPrepareAnimation animation = Pools.obtain(MobShootPrepareAnimation.class);
        // The mob faces down, so its muzzle is below its centre.
        animation.setBaseObject(this, 0, -getHeight() / 2f);
        GameScreen.getGamePanel().addMobShootPrepareAnimation(animation);
    }
}
