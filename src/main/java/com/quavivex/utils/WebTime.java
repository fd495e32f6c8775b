/*
 * Keeps a clock derived from the device's elapsed real time plus a stored offset. init seeds the
 * offset from the system clock, and online replaces it with one computed from a supplied time.
 * getNowTime returns that corrected time in milliseconds. checkTimeEvent uses it to start a new
 * day once the online and guide-finished checks pass. Small helpers convert between seconds and
 * "mm:ss" text.
 */
package com.quavivex.utils;

import com.quavivex.GalaxyAttackGame;
import com.quavivex.assets.Configuration;
import com.quavivex.exception.ZybRuntimeException;
import com.quavivex.managers.SpecialEventManager;

public class WebTime {
    private static long offsetTime;
    private static boolean online = false;
    /**
     * Stored in seconds, while getNowTime works in milliseconds.
     */
    private static long lastDailyBonusTime;

    public static void offLine() {
        online = false;
        Log.log("webTime", "offline");
    }

    public static void online(long dateTime) {
        // Any later getNowTime then tracks the supplied time: elapsed plus offset equals dateTime
        // at this moment.
        offsetTime = dateTime - GalaxyAttackGame.launcherListener.getElapsedRealTime();
        online = true;
        Log.log("webTime", "connect success offset = " + offsetTime);
    }

    public static void setInitBonusTime(long dailyBonus) {
        lastDailyBonusTime = dailyBonus;
    }

    public static long getTimeUntilNextDailyReward() {
        long time = lastDailyBonusTime;
        // Rounds down to a whole multiple of 86400 s, adds one day and converts to ms. Example:
        // 90000 s becomes 172800 s, then 172800000 ms. Never negative.
        time /= 86400;
        time++;
        time *= 86400;
        time *= 1000;
        return Math.max(0, time - getNowTime());
    }

    public static void checkTimeEvent() {
        Log.log("webTime", "checkTimeEvent()");
        // Special events are refreshed on every call, even when offline or the guide is
        // unfinished.
        SpecialEventManager.getInstance().tryRefreshEvent();

        if (!online || !Configuration.settingData.isGuideFinished()) {
            return;
        }
        if (GalaxyAttackGame.launcherListener.checkDailyBonus()) {
            Configuration.settingData.beginNewDay();
            lastDailyBonusTime = getNowTime() / 1000;
            Log.log("configuration", "beginNewDay()");
        }
    }

    public static long getNowTime() {
        return GalaxyAttackGame.launcherListener.getElapsedRealTime() + offsetTime;
    }

    public static void init() {
        offsetTime = System.currentTimeMillis() - GalaxyAttackGame.launcherListener.getElapsedRealTime();
    }

    public static String secondToString(float second) {
        // The fraction is dropped and each part is zero-padded to two digits. Example: 125.7 gives
        // "02:05"; 100 minutes or more give three digits.
        int sec = (int) second;
        int min = sec / 60;
        sec = sec % 60;

        String minString = "" + min;
        String secString = "" + sec;
        if (sec < 10) {
            secString = "0" + secString;
        }
        if (min < 10) {
            minString = "0" + minString;
        }
        return minString + ":" + secString;
    }

    public static int stringToSecond(String str) {
        // Needs exactly two digits on each side; seconds are not limited to 59, so "01:75" yields
        // 135.
        if (str.matches("^[0-9][0-9]:[0-9][0-9]$")) {
            String[] minAndSecond = str.split(":");
            return 60 * Integer.parseInt(minAndSecond[0]) + Integer.parseInt(minAndSecond[1]);
        } else {
            throw new ZybRuntimeException("string cant match **:**");
        }
    }

    public static long getOffsetTime() {
        return offsetTime;
    }

    public static boolean isOnline() {
        return online;
    }
}
