/*
 * Penetrating bullet that holds its position for 0.6 s after its first move and then travels
 * normally. updateMove moves it through NONE, then CHARGING, then NORMAL. reset() returns it to
 * NONE so a reused bullet charges again.
 */
package com.quavivex.objects.playerBullet;

import com.badlogic.gdx.utils.Align;

public class PlayerStandChargeBullet extends PlayerPenetrateBullet {
    private static final float TOTAL_CHARGING_TIME = 0.6f;
    private static final float CHARGE_OFFSET = -150f;

    private static final int STATE_NONE = 0;
    private static final int STATE_CHARGING = 1;
    private static final int STATE_NORMAL = 2;

    private float chargingTime;
    private int state;

    private float startX;
    private float startY;

    @Override
    public void reset() {
        super.reset();
        state = STATE_NONE;
    }

    @Override
    protected void updateMove(float delta) {
        switch (state) {
            case STATE_NORMAL:
                super.updateMove(delta);
                break;
            case STATE_CHARGING:
                updateCharging(delta);
                break;
            case STATE_NONE:
                // The first frame both starts the charge and counts its own delta toward the 0.6
                // s.
                startCharging();
                updateCharging(delta);
                break;
        }
    }

    private void updateCharging(float delta) {
        // A negative delta is clamped to zero, so the charge never runs backward.
        delta = Math.max(0f, delta);
        chargingTime += delta;
        if (chargingTime >= TOTAL_CHARGING_TIME) {
            state = STATE_NORMAL;
        }
    }

    private void startCharging() {
        state = STATE_CHARGING;
        chargingTime = 0f;
        startX = getX(Align.center);
        startY = getY(Align.center);
    }
}
