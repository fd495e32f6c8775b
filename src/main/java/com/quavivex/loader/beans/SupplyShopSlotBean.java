package com.quavivex.loader.beans;

/**
 * One supply shop slot: its 1-based id and the supply shop entry ids it draws from.
 */
public class SupplyShopSlotBean {
    private int id;
    private int[] entry_ids;

    public int getId() {
        return id;
    }

    public int[] getEntryIds() {
        return entry_ids;
    }
}
