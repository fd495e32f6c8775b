package com.quavivex.action;

import com.quavivex.objects.mobObject.MobPlane;

/**
 * A non-blocking behaviour of a mob. MobPlane runs act each frame and drops the action once
 * checkEnd returns true.
 */
public abstract class BaseAction {
    protected MobPlane plane;

    public BaseAction(MobPlane plane) {
        this.plane = plane;
    }

    public abstract void act(float delta);

    public abstract boolean checkEnd();
}
