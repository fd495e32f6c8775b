/*
 * Holds the chest entries and returns the stored array itself, not a copy.
 */
package com.quavivex.config.chests;

public class ChestConfig {
    private ChestItem[] items;

    public ChestItem[] getItems() {
        return items;
    }
}
