/*
 * Sends analytics events through the launcher listener during the first three days after a stored
 * first-run time. init() must run first: it opens the "ga" preferences and records or restores
 * that start time, which every log method depends on. Each log method catches and drops any
 * exception, so analytics failures never reach the caller.
 */
package com.quavivex.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.quavivex.GalaxyAttackGame;

import java.util.HashMap;

public class GAManager {
    private static final String KEY_STARTTIME = "stime";
    private static final String KEY_VIDEO_COUNT = "video_count";
    private static final String KEY_TRASACTION_AMOUNT = "transaction_amount";

    private static Preferences mPref;

    private static long starttime;


    public static void init(){
        mPref = Gdx.app.getPreferences("ga");
        if (!mPref.contains(KEY_STARTTIME)) {
            starttime = System.currentTimeMillis();
            mPref.putLong(KEY_STARTTIME, starttime).flush();
        }else{
            starttime = mPref.getLong(KEY_STARTTIME);
        }
    }

    private static boolean isIn3Days(){
        // 1000 * 3600 * 24 * 3 = 259,200,000 ms, three days, which still fits in an int.
        return System.currentTimeMillis() - starttime < 1000 * 3600 * 24 * 3;
    }

    /**
     * Spend levels; log_transaction sends one event for each level crossed.
     */
    private static float[] transaction_amount_level = {0.99f, 1.99f, 4.99f, 9.99f, 19.99f, 29.99f, 49.99f};

    public static void log_normal_first_pass(int levelid){
        try {
            if (isIn3Days()) {
                Log.log("gamanager", "log_normal_first_pass " + levelid);
                // Levels above 20 share one bucket, so level 7 gives level_complete_7 and level 25
                // gives level_complete_20+.
                String tag = "level_complete_" + (levelid > 20 ? "20+" : levelid);
                GalaxyAttackGame.launcherListener.gaLog(tag, new HashMap<>());
            }
        }catch (Exception e){

        }
    }

    public static void log_video_ads_show(){
        try {
            if (isIn3Days()) {
                int video_count = 0;
                if (mPref.contains(KEY_VIDEO_COUNT)) {
                    video_count = mPref.getInteger(KEY_VIDEO_COUNT);
                }
                // The count persists in preferences across sessions, so shows 1 to 20 each get
                // their own tag.
                video_count++;
                mPref.putInteger(KEY_VIDEO_COUNT, video_count).flush();

                Log.log("gamanager", "log_video_ads_show " + video_count);
                String tag = "video_show_" + (video_count > 20 ? "20+" : video_count);
                GalaxyAttackGame.launcherListener.gaLog(tag, new HashMap<>());
            }
        }catch (Exception e){

        }
    }

    public static void log_transaction(float amount){
        try {
            if (isIn3Days()) {
                float pre_transaction_amount = 0;
                if (mPref.contains(KEY_TRASACTION_AMOUNT)) {
                    pre_transaction_amount = mPref.getFloat(KEY_TRASACTION_AMOUNT);
                }
                // The stored value is replaced by amount, and an event fires for each level above
                // the previous value and at or below amount; e.g. going from 3.0 to 12.0 crosses
                // 4.99 and 9.99 and sends two events.
                mPref.putFloat(KEY_TRASACTION_AMOUNT, amount).flush();

                Log.log("gamanager", "log_transaction " + amount);
                for (float l :
                        transaction_amount_level) {
                    if (pre_transaction_amount < l && amount >= l) {
                        String tag = "transaction_total_amount_" + (int) (l * 100);
                        GalaxyAttackGame.launcherListener.gaLog(tag, new HashMap<>());
                    }
                }
            }
        }catch (Exception e){

        }
    }

}
