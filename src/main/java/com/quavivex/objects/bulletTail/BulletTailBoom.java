/*
 * Particle trail actor that loads the "ts3" effect through the shared base.
 */
package com.quavivex.objects.bulletTail;

public class BulletTailBoom extends BulletTailBase {
    public BulletTailBoom()
    {
        super("ts3");
    }
}
