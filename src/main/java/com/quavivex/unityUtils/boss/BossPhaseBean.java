/*
 * Holds one boss phase: the idleAnimation and transformAnimation strings, the
 * prerequisiteBrokenParts and path int arrays, and moveType. BossPhaseBeanLoader fills these
 * package-private fields directly.
 */
package com.quavivex.unityUtils.boss;

public class BossPhaseBean {

    String idleAnimation;
    String transformAnimation;
    int[] prerequisiteBrokenParts;

    int[] path;
    int moveType;

    public String getIdleAnimation() {
        return idleAnimation;
    }

    public String getTransformAnimation() {
        return transformAnimation;
    }

    public int[] getPrerequisiteBrokenParts() {
        return prerequisiteBrokenParts;
    }

    public int[] getPath() {
        return path;
    }

    public int getMoveType() {
        return moveType;
    }
}
