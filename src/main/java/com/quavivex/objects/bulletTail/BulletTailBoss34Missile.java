/*
 * Particle trail actor that loads the "boss_34_missile_tail" effect through the base.
 */
package com.quavivex.objects.bulletTail;

public class BulletTailBoss34Missile extends BulletTailBase {
    public BulletTailBoss34Missile()
    {
        super("boss_34_missile_tail");
    }
}
