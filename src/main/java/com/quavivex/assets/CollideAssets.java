package com.quavivex.assets;

import com.quavivex.collisionUtils.CollideType;

/**
 * The shared collide types. Type bits: 1 player plane, 2 enemy plane, 4 player bullet, 8 enemy
 * bullet, 16 prop, 32 bullet shield, 64 ally, 128 drone, 256 laser, 512 fire, 1024 black hole.
 * CollideHandle keeps enemy planes (2) and enemy bullets (8) in their own trees and only tests
 * them against the objects that fear them. Instances are compared by reference, so callers share
 * these.
 */
public class CollideAssets {
    private static final int PLAYER_PLANE = 1;
    private static final int ENEMY_PLANE = 2;
    private static final int PLAYER_BULLET = 4;
    private static final int ENEMY_BULLET = 8;
    private static final int PROP = 16;
    private static final int BULLET_SHIELD = 32;
    private static final int ALLY_PLANE = 64;
    private static final int DRONE = 128;
    private static final int LASER = 256;
    private static final int FIRE = 512;
    private static final int BLACK_HOLE = 1024;

    public static final CollideType playerPlane = new CollideType(PLAYER_PLANE, ENEMY_PLANE | ENEMY_BULLET | PROP);
    // Plane 9 while its shadow forms: it still picks up props but nothing hurts it.
    public static final CollideType playerPlane9Invincible = new CollideType(PLAYER_PLANE, PROP);
    public static final CollideType enemyPlane = new CollideType(ENEMY_PLANE,
            PLAYER_PLANE | PLAYER_BULLET | BULLET_SHIELD | ALLY_PLANE | FIRE | BLACK_HOLE);
    public static final CollideType enemyBullet = new CollideType(ENEMY_BULLET,
            PLAYER_PLANE | BULLET_SHIELD | ALLY_PLANE | BLACK_HOLE);
    public static final CollideType playerBullet = new CollideType(PLAYER_BULLET, ENEMY_PLANE);
    // Shields wipe enemy bullets and hurt the planes they pass.
    public static final CollideType playerBulletShield = new CollideType(BULLET_SHIELD, ENEMY_PLANE | ENEMY_BULLET);
    public static final CollideType playerBlackHole = new CollideType(BLACK_HOLE, ENEMY_PLANE | ENEMY_BULLET);
    // The flame hurts through GamePanel.launchPolygon only; its own touchAnother is false.
    public static final CollideType playerFire = new CollideType(FIRE, ENEMY_PLANE);
    // Beams and the cyclone deal their damage through their guns, so they collide with nothing
    // themselves.
    public static final CollideType playerLaser = new CollideType(LASER, 0);
    public static final CollideType playerDrone = new CollideType(DRONE, 0);
    public static final CollideType allyPlane = new CollideType(ALLY_PLANE, ENEMY_PLANE | ENEMY_BULLET);
    public static final CollideType strengthProp = new CollideType(PROP, PLAYER_PLANE);
}
