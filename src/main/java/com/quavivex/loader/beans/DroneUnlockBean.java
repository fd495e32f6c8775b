package com.quavivex.loader.beans;

/**
 * Holds one drone unlock row: drone id, name, int arrays item_id1 and spend1, and grade,
 * upgradeMax and cp. Getters return the stored arrays themselves, so callers share them.
 */
public class DroneUnlockBean {
    int drone_id;
    String name;
    int[] item_id1;
    int[] spend1;
    int grade;
    int upgradeMax;
    int cp;

    public int getDrone_id() {
        return drone_id;
    }

    public String getName() {
        return name;
    }

    public int[] getItem_id1() {
        return item_id1;
    }

    public int[] getSpend1() {
        return spend1;
    }

    public int getGrade() {
        return grade;
    }

    public int getUpgradeMax() {
        return upgradeMax;
    }

    public int getCp() {
        return cp;
    }
}
