package com.quavivex.unityUtils;

/**
 * A missile group that starts startTime seconds into its wave and runs loopCount times; 0 or less
 * repeats it until the wave ends.
 */
public class GlobalMissileBean {
    float startTime;
    int loopCount;
    MissileGroup globalMissile;

    public float getStartTime() {
        return startTime;
    }

    public int getLoopCount() {
        return loopCount;
    }

    public MissileGroup getGlobalMissile() {
        return globalMissile;
    }
}
