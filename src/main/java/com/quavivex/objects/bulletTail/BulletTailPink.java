/*
 * Particle trail actor that loads the "4fen" effect through the shared base.
 */
package com.quavivex.objects.bulletTail;

public class BulletTailPink extends BulletTailBase {
    public BulletTailPink()
    {
        super("4fen");
    }
}
