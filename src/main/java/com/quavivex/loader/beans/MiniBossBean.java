package com.quavivex.loader.beans;

/**
 * Holds one mini boss row: an int id and type, float hp and multiple, and a mobboost string, all
 * returned unchanged by getters.
 */
public class MiniBossBean {
    int id;
    int type;
    float hp;
    float multiple;
    String mobboost;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public float getHp() {
        return hp;
    }

    public float getMultiple() {
        return multiple;
    }

    public String getMobboost() {
        return mobboost;
    }
}
