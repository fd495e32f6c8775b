/*
 * Particle trail actor that loads the "4zi" effect through the shared base.
 */
package com.quavivex.objects.bulletTail;

public class BulletTailPurple extends BulletTailBase {
    public BulletTailPurple()
    {
        super("4zi");
    }
}
