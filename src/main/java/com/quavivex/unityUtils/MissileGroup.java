package com.quavivex.unityUtils;

/**
 * A set of missiles launched together, each at its own delay. Between two runs of the group comes
 * a pause drawn from intervalBegin..intervalEnd seconds.
 */
public class MissileGroup {
    String name;
    int hideFlags;
    Missile[] missiles;
    float intervalBegin;
    float intervalEnd;

    public Missile[] getMissiles() {
        return missiles;
    }

    public float getIntervalBegin() {
        return intervalBegin;
    }

    public float getIntervalEnd() {
        return intervalEnd;
    }
}
