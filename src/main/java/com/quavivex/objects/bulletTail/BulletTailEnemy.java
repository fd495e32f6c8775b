/*
 * Particle trail actor that loads the "zidantuowei" effect through the shared base.
 */
package com.quavivex.objects.bulletTail;

public class BulletTailEnemy extends BulletTailBase {
    public BulletTailEnemy()
    {
        super("zidantuowei");
    }
}
