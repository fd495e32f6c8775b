package com.quavivex.loader.beans;

/**
 * Holds one drone upgrade row: ids, level, a show flag value, cost arrays, and per-shot arrays for
 * damage and speed multipliers, location, attack id group and angle. Those last five arrays have
 * the same names and types as the ones in PlayerWeaponBean. Every getter returns its field
 * directly, so a caller that edits a returned array changes the bean.
 */
public class DroneUpgradeBean {
    int id;
    int drone_id;
    int level;
    int show;
    int[] item_id1;
    int[] spend1;
    float[] dmg_multiple;
    float[] speed_multiple;
    int[] location;
    int[] attack_id_group;
    float[] angle;

    public int getId() {
        return id;
    }

    public int getDrone_id() {
        return drone_id;
    }

    public int getLevel() {
        return level;
    }

    public int getShow() {
        return show;
    }

    public int[] getItem_id1() {
        return item_id1;
    }

    public int[] getSpend1() {
        return spend1;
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
}
