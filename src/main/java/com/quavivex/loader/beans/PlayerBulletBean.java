package com.quavivex.loader.beans;

/**
 * Holds one bullet row: attack id, bullet type, shape, damage, speed, frequncy, angle and an extra
 * string.
 */
public class PlayerBulletBean {
    int attack_id;
    int bullet_type;

    int shape;
    float damage;
    float speed;
    float frequncy;
    float angle;
    String extra;

    public int getAttack_id() {
        return attack_id;
    }

    public int getBullet_type() {
        return bullet_type;
    }

    public int getShape() {
        return shape;
    }

    public float getDamage() {
        return damage;
    }

    public float getSpeed() {
        return speed;
    }

    public float getFrequncy() {
        return frequncy;
    }

    /**
     * Returns the stored angle unchanged; no random value is drawn in this class.
     */
    public float getRandomAngle() {
        return angle;
    }

    /**
     * The extra string is returned as stored and not parsed here.
     */
    public String getExtra() {
        return extra;
    }
}
