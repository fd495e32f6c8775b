package com.quavivex.objects.bulletTail;

/**
 * Tail effect loaded from the particle file named bullet262, the second skin of bullet 62.
 */
public class BulletTail262 extends BulletTailBase {
    public BulletTail262()
    {
        super("bullet262");
    }
}
