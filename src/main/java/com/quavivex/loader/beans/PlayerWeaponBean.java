/*
 * Holds one weapon row: id, skin id, attack level, sound ids, and per-shot arrays for damage and
 * speed multipliers, location, attack id group and angle. Every getter returns its field directly,
 * so arrays are shared with callers.
 */
package com.quavivex.loader.beans;

public class PlayerWeaponBean {
    int id;
    int skin_id;
    int attack_level;
    int[] sound_ids;
    float[] dmg_multiple;
    float[] speed_multiple;
    int[] location;
    int[] attack_id_group;
    float[] angle;

    public int getId() {
        return id;
    }

    public int getSkin_id() {
        return skin_id;
    }

    public int getAttack_level() {
        return attack_level;
    }

    public float[] getDmg_multiple() {
        return dmg_multiple;
    }

    public float[] getSpeed_multiple() {
        return speed_multiple;
    }

    public int[] getLocation() {
        return location;
    }

    public int[] getAttack_id_group() {
        return attack_id_group;
    }

    public float[] getAngle() {
        return angle;
    }

    /**
     * Camel-case getter for sound_ids, unlike the snake_case getters above it.
     */
    public int[] getSoundIds() {
        return sound_ids;
    }
}
