/*
 * Particle trail actor that loads the "4lv" effect through the shared base.
 */
package com.quavivex.objects.bulletTail;

public class BulletTailGreen extends BulletTailBase {
    public BulletTailGreen()
    {
        super("4lv");
    }
}
