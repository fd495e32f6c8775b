/*
 * Describes one special event: the item collected, start and end times, unlock level and loop
 * step. Times and loop step are longs, and this class fixes neither their unit nor any check
 * between them.
 */
package com.quavivex.loader.beans;

public class SpecialEventBean {
    private int id;
    private int collect_item_id;
    private long start_time;
    private long end_time;
    private int unlock_level;
    private long loop_step;

    public int getId() {
        return id;
    }

    public int getCollectItemId() {
        return collect_item_id;
    }

    public long getStartTime() {
        return start_time;
    }

    public long getEndTime() {
        return end_time;
    }

    public int getUnlockLevel() {
        return unlock_level;
    }

    public long getLoopStep() {
        return loop_step;
    }
}
