/*
 * Holds the pack entries together with one bulkCount value for the whole config.
 */
package com.quavivex.config.packs;

public class PacksConfig {
    private PackItem[] items;
    private int bulkCount;

    public PackItem[] getItems() {
        return items;
    }

    public int getBulkCount() {
        return bulkCount;
    }
}
