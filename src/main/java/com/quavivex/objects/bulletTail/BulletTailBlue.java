/*
 * Particle trail actor that loads the "4lan" effect through the shared base.
 */
package com.quavivex.objects.bulletTail;

public class BulletTailBlue extends BulletTailBase {
    public BulletTailBlue()
    {
        super("4lan");
    }
}
