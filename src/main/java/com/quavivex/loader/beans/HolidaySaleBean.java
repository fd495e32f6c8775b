/*
 * Holds one holiday sale offer: item ids and counts, a start and end time as longs, prices and
 * title as text, and a ddna_name value. Fields are private and only readable through getters.
 */
package com.quavivex.loader.beans;

public class HolidaySaleBean {
    private int id;
    private int[] itemIds;
    private int[] itemCounts;
    private long startTime;
    private long endTime;
    /**
     * Kept as a String, so the class does no arithmetic or formatting on the price.
     */
    private String price;
    private String original_price;  //折扣前的原价
    private String title;
    private String ddna_name;

    public int getId() {
        return id;
    }

    public int[] getItemIds() {
        return itemIds;
    }

    public int[] getItemCounts() {
        return itemCounts;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getPrice() {
        return price;
    }

    public String getOriginalPrice() {
        return original_price;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns ddna_name unchanged; the getter name only changes its casing.
     */
    public String getDDNAName() {
        return ddna_name;
    }

}
