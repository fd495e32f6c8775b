/*
 * Holds global switches and the persisted SettingData, and counts weeks from the install time.
 * prepare must run first: it sets the switches, opens the preferences store, and loads and
 * migrates the settings that saveData and the week checks use.
 */
package com.quavivex.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.quavivex.utils.DataMigration;
import com.quavivex.utils.zlibgdx.ZGame;

public class Configuration {

    public static float adjustScreenWidth = 720;
    public static float adjustScreenHeight = 1280;
    public static boolean goldenFinger = true;
    public static boolean invincible;
    public static boolean revive;
    public static boolean noShoot;
    public static boolean objectDebug;
    public static SettingData settingData;
    public static boolean root = true;
    public static int VERSION_CODE;

    private static Preferences preferences;

    public static boolean poor = false;

    /**
     * goldenFinger always follows root here, overriding its default of true.
     */
    public static void prepare(boolean root, boolean poor) {
        Configuration.poor = poor;
        Configuration.root = root;
        goldenFinger = root;
        preferences = Gdx.app.getPreferences("ga_data");
        settingData = ZGame.instance.loadSettingData(preferences, SettingData.class);
        settingData = DataMigration.migrate(settingData);
    }



    /**
     * 检查并更新本地时间
     * @return true 有变动
     */
    public static boolean checkLocalNextWeek() {
        boolean result = false;
        long currentTimeMillis = System.currentTimeMillis();
        // One week is 604,800,000 ms, which still fits in int before it widens to long.
        long oneWeekLength = 7 * 24 * 3600 * 1000;
        long startTimeMillis = settingData.getInstallTime() + (settingData.getWeekNum() * oneWeekLength);
        // The comparison is strict. With weekNum 0 and 15 days elapsed, weekNum becomes 2 with 1
        // day left. Exactly 7 days elapsed does not advance it.
        while (currentTimeMillis - startTimeMillis > oneWeekLength) {
            startTimeMillis += oneWeekLength;
            settingData.addWeekNum();
            result = true;
        }
        return result;
    }

    /**
     * 获取本周剩余毫秒数
     * @return 本周剩余毫秒数
     */
    public static long checkLocalWeekRemainTime() {
        long currentTimeMillis = System.currentTimeMillis();
        long oneWeekLength = 7 * 24 * 3600 * 1000;
        // End of the current week; the result is negative while weekNum lags, until
        // checkLocalNextWeek catches it up.
        long startTimeMillis = settingData.getInstallTime() + ((settingData.getWeekNum() + 1) * oneWeekLength);
        return startTimeMillis - currentTimeMillis;
    }




    private static final int MAJOR_WEIGHT = 1000;
    private static final int MINOR_WEIGHT = 100;
    private static final int PATCH_WEIGHT = 1;


    public static void saveData() {
        ZGame.instance.saveData(preferences, settingData);
    }

    /**
     * Example: 1.2.3 gives 1203. Ids stay distinct only while minor is below 10 and patch is below
     * 100.
     */
    public static int changeToUpgradeId(int majorVersion, int minorVersion, int patchVersion) {
        return majorVersion * MAJOR_WEIGHT + minorVersion * MINOR_WEIGHT + patchVersion * PATCH_WEIGHT;
    }
}
