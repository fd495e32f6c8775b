/*
 * Particle trail actor that loads the "1huang" effect through the shared base.
 */
package com.quavivex.objects.bulletTail;

public class BulletTailYellow extends BulletTailBase {
    public BulletTailYellow()
    {
        super("1huang");
    }
}
