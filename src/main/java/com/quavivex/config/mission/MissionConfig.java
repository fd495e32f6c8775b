/*
 * Holds the mission point entries, returned as the stored array.
 */
package com.quavivex.config.mission;

public class MissionConfig {
    private MissionPointItem[] missionPointItems;

    public MissionPointItem[] getMissionPointItems() {
        return missionPointItems;
    }
}
