package com.quavivex.unityUtils;

/**
 * One global missile. delay seconds into its group's run a warning line along its path shows for
 * warningTime seconds; then the missile leaves (x, y) in panel coordinates, flying at angle
 * degrees and speed px/s.
 */
public class Missile {
    float delay;
    int skinId;
    float x;
    float y;
    float angle;
    float speed;
    float warningTime;

    public float getDelay() {
        return delay;
    }

    public int getSkinId() {
        return skinId;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getAngle() {
        return angle;
    }

    public float getSpeed() {
        return speed;
    }

    public float getWarningTime() {
        return warningTime;
    }
}
