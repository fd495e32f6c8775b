/*
 * Particle trail actor that loads the "bullet62" effect through the shared base.
 */
package com.quavivex.objects.bulletTail;

public class BulletTail62 extends BulletTailBase {
    public BulletTail62()
    {
        super("bullet62");
    }
}
