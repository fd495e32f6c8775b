package com.quavivex.loader.beans;

/**
 * Holds one daily reward row: a day id, two item and count pairs, and a fallback item and count.
 * Fields are private and only readable through getters.
 */
public class DailyRewardBean {

    private int day_id;
    private int item_id;
    private int num1;
    private int fallback_item_id;
    private int fallback_item_num;
    private int item_id2;
    private int num2;

    public int getDay_id() {
        return day_id;
    }

    /**
     * The field is item_id without a suffix, but it pairs with num1, hence the getter name.
     */
    public int getItemId1() {
        return item_id;
    }

    public int getNum1() {
        return num1;
    }

    public int getFallbackItemId() {
        return fallback_item_id;
    }

    public int getFallbackItemNum() {
        return fallback_item_num;
    }

    public int getItemId2() {
        return item_id2;
    }

    public int getNum2() {
        return num2;
    }
}
