package com.quavivex.loader.beans;

/**
 * Holds one boss row: an int id and type plus float hp, multiple and duration, each returned
 * unchanged by its getter.
 */
public class BossBean {
    int id;
    int type;
    float hp;
    float multiple;
    float duration;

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

    public float getDuration() {
        return duration;
    }
}
