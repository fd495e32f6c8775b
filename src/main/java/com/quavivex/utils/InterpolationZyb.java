/*
 * Custom easing curves for scene2d actions: shared PowFOut and SwingOutSlow instances, plus Dive
 * curves that getDive caches per scale.
 */
package com.quavivex.utils;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.utils.Array;

/**
 * 自定义插值器
 */
public class InterpolationZyb {
    /**
     * 跃进快出
     */
    public static final PowFOut powZOut = new PowFOut(1.3f); // 值越大，冲击越猛烈
    /**
     * 快进慢出弹
     */
    public static final SwingOutSlow swingOutSlow = new SwingOutSlow();
    /**
     * 俯冲
     */
    public static Array<Dive> diveArray = new Array<Dive>();

    /**
     * 快进慢出弹
     */
    public static class SwingOutSlow extends Interpolation {
        @Override
        public float apply (float a) {
            // pow2Out eases the input before the overshooting swingOut, so the overshoot arrives
            // earlier in the action.
            return  Interpolation.swingOut.apply(Interpolation.pow2Out.apply(a));
        }
    }

    // 1 - (1 - a)^power
    public static class PowFOut extends Interpolation {
        private float power;
        public PowFOut (float power) {
            this.power = power;
        }

        @Override
        public float apply (float a) {
            // Returns 0 at a = 0 and 1 at a = 1; with power 1.3, a = 0.5 gives about 0.594.
            return 1 - Math.abs((float) Math.pow(1 - a, this.power));
        }
    }

    /**
     * 先俯冲到 -scale，再反弹恢复到 1
     */
    public static class Dive extends Interpolation {
        private final float scale;

        public Dive (float scale) {
            this.scale = scale;
        }

        @Override
        public float apply (float a) {
            // For scale 0.2 the value drops to -0.2 by a = 0.1 and then rises; swingZ rescales the
            // rebound so it starts at -scale when swing is 0 and ends at 1 when swing is 1.
            if (a < 0.1f) {//俯冲
                return (-this.scale / 0.1f) * (0.1f * Interpolation.pow2Out.apply(a / 0.1f));
            } else {//反弹恢复
                float swing;
                if (a < 0.55f) {
                    swing = Interpolation.smooth.apply((a - 0.1f) / 0.9f);
                } else {
                    swing = Interpolation.sine.apply((a - 0.1f) / 0.9f);
                }
                float swingZ = (1 + this.scale) / 0.9f;
                return  (0.1f + swing * 0.9f) * swingZ - (swingZ-1);
            }
        }

        public float getScale() {
            return scale;
        }
    }

    public static Dive getDive(float scale) {
        for (Dive d :
                diveArray) {
            // An exact float match reuses the cached instance; each new scale adds one Dive to the
            // static list.
            if (d.getScale() == scale) {
                return d;
            }
        }

        Dive dive = new Dive(scale);
        diveArray.add(dive);
        return dive;
    }
}
