package com.quavivex.collisionUtils;

/**
 * Collision masks of an object. type is the bit the object is seen as, fear the bits it collides
 * with. Two objects meet only when each one's fear covers the other's type (see
 * CollideHandle.canCollidePre).
 */
public class CollideType {
    private final int type;
    private final int fear;

    public CollideType(int type, int fear) {
        this.type = type;
        this.fear = fear;
    }

    public int getType() {
        return type;
    }

    public int getFear() {
        return fear;
    }
}
