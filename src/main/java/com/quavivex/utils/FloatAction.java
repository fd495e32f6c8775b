/*
 * Scene2d action that linearly maps the action's progress from start to end over its duration and
 * reports each value to an optional listener.
 */
package com.quavivex.utils;

import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

/**
 * @des 动画插值器
 */
public class FloatAction extends TemporalAction {
    private float start, end, value;
    private AnimatorUpdateListener mAnimatorUpdateListener;

    /**
     * 自定义 插值器
     *
     * @param start                     起始值
     * @param end                       结束值
     * @param duration                  动画时长 秒
     * @param mAnimatorUpdateListener   更新值监听
     */
    public FloatAction(float start, float end, float duration,
                       AnimatorUpdateListener mAnimatorUpdateListener) {
        super(duration);
        this.start = start;
        this.end = end;
        this.mAnimatorUpdateListener = mAnimatorUpdateListener;
    }

    @Override
    protected void update(float percent) {
        // Endpoints are assigned exactly so the first and last reported values equal start and end
        // without float rounding; between them, start 10, end 20 and percent 0.25 give 12.5.
        if (percent == 0) {
            value = start;
        } else if (percent == 1) {
            value = end;
        } else {
            float delta = end - start;
            value = start + delta * percent;
        }

        if (mAnimatorUpdateListener != null) {
            mAnimatorUpdateListener.onAnimationUpdate(value);
        }
    }

    public interface AnimatorUpdateListener {
        void onAnimationUpdate(float value);
    }
}
