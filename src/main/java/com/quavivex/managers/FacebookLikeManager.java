/*
 * Decides whether to show a Facebook like dialog. onCreate records the install time once.
 * shouldShowFacebookDialog counts calendar days since install and allows the dialog only on listed
 * day counts, at most once per calendar day, and never after go was pressed. onFacebookDialogShow
 * and onGoClicked write the state those checks read, all through Storage, which SettingDataStorage
 * backs with the shared setting data.
 */
package com.quavivex.managers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.TimeUtils;
import com.quavivex.assets.Configuration;

import java.util.Calendar;

public class FacebookLikeManager {

    /**
     * Day counts since install on which the dialog may appear; the install day itself is day 0.
     */
    private static final int[] SHOW_DIALOG_DAYS = {2, 4, 8, 15, 30, 60};

    private static FacebookLikeManager instance;
    private final Storage storage;
    /**
     * Both helpers below reuse this calendar, but each sets its time before reading, so no state
     * carries over between calls.
     */
    private final Calendar calendar;

    public static FacebookLikeManager getInstance() {
        if (instance == null) {
            instance = new FacebookLikeManager(new SettingDataStorage());
        }
        return instance;
    }

    FacebookLikeManager(Storage storage) {
        this.storage = storage;
        this.calendar = Calendar.getInstance();
    }

    /**
     * Compares year and day-of-year in the default time zone; a never-set last show time of 0 is
     * the epoch, which does not fall on a present day.
     */
    private boolean isSameDay(long time1, long time2) {
        calendar.setTimeInMillis(time1);
        int year1 = calendar.get(Calendar.YEAR);
        int day1 = calendar.get(Calendar.DAY_OF_YEAR);
        calendar.setTimeInMillis(time2);
        int year2 = calendar.get(Calendar.YEAR);
        int day2 = calendar.get(Calendar.DAY_OF_YEAR);
        return year1 == year2 && day1 == day2;
    }

    public void onCreate() {
        // Zero means not yet recorded, so later launches keep the first value.
        if (storage.getInstallTime() == 0) {
            storage.setInstallTime(TimeUtils.millis());
        }
    }

    public static int julianDay(int year, int month, int day) {
        // a is 1 for January and February and 0 otherwise, so the count runs from March: month 1
        // gives m=10 with y one lower, month 3 gives m=0; subtracting two results, as diff does,
        // yields their day distance.
        int a = (14 - month) / 12;
        int y = year + 4800 - a;
        int m = month + 12 * a - 3;
        return day + (153 * m + 2) / 5 + 365 * y + y / 4 - y / 100 + y / 400 - 32045;
    }

    public static int diff(int year1, int month1, int day1, int year2, int month2, int day2) {
        return julianDay(year1, month1, day1) - julianDay(year2, month2, day2);
    }

    private int getDayBetween(long from, long to) {
        calendar.setTimeInMillis(from);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long oneDay = calendar.getTimeInMillis();

        calendar.setTimeInMillis(to);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long anotherDay = calendar.getTimeInMillis();
        // Both ends are cut to local midnight; the extra hour keeps a 23-hour span across a
        // daylight saving change from rounding down. Example: install at 22:00, check at 01:00 two
        // midnights later gives 48 hours, so 2.
        return (int) ((anotherDay - oneDay + 3600 * 1000) / (86400 * 1000));
    }

    private boolean isShowDialogDay(int day) {
        for (int showDay : SHOW_DIALOG_DAYS) {
            if (day == showDay) {
                return true;
            }
        }
        return false;
    }

    public boolean shouldShowFacebookDialog() {
        if (storage.isGoClicked()) {
            Gdx.app.log("FacebookLikeManager", "go clicked");
            return false;
        }
        long currentMillis = TimeUtils.millis();
        // If onCreate never ran, the install time is 0, so the count is huge and matches no show
        // day.
        int dayBetween = getDayBetween(storage.getInstallTime(), currentMillis);
        if (!isShowDialogDay(dayBetween)) {
            Gdx.app.log("FacebookLikeManager", "not showing day " + dayBetween);
            return false;
        }
        if (isSameDay(storage.getLastShowTime(), currentMillis)) {
            Gdx.app.log("FacebookLikeManager", "today shown");
            return false;
        }
        return true;
    }

    public void onFacebookDialogShow() {
        storage.setLastShowTime(TimeUtils.millis());
    }

    public void onGoClicked() {
        storage.setGoClicked(true);
    }

    private interface Storage {

        long getInstallTime();

        void setInstallTime(long installTime);

        long getLastShowTime();

        void setLastShowTime(long lastShowTime);

        boolean isGoClicked();

        void setGoClicked(boolean goClicked);
    }

    public static class SettingDataStorage implements Storage {

        private Data data() {
            return Configuration.settingData.facebookLikeData();
        }

        @Override
        public long getInstallTime() {
            return data().installTime;
        }

        @Override
        public void setInstallTime(long installTime) {
            data().installTime = installTime;
        }

        @Override
        public long getLastShowTime() {
            return data().lastShowTime;
        }

        @Override
        public void setLastShowTime(long lastShowTime) {
            data().lastShowTime = lastShowTime;
        }

        @Override
        public boolean isGoClicked() {
            return data().goClicked;
        }

        @Override
        public void setGoClicked(boolean goClicked) {
            data().goClicked = goClicked;
        }

        public static class Data {
            public long installTime = 0;
            public long lastShowTime = 0;
            public boolean goClicked = false;
        }
    }


}
