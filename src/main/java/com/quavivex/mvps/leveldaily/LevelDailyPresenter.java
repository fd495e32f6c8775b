/*
 * Fills the daily-level page with one entry per daily level type and keeps its buttons in step
 * with the player's entrance items. start always rebuilds every entry, while onPageShown rebuilds
 * only when the manager reports a refresh. Each rebuild sets every entry's state and then every
 * button. onScreenUpdate redraws only the buttons, and onItemClicked opens either the prepare
 * dialog or the item source dialog.
 */
package com.quavivex.mvps.leveldaily;

import com.badlogic.gdx.utils.Array;
import com.quavivex.assets.SettingData;
import com.quavivex.loader.beans.LevelDailyBean;
import com.quavivex.loader.beans.ShipBonusBean;
import com.quavivex.managers.DailyLevelManager;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

class LevelDailyPresenter implements LevelDailyContracts.Presenter {
    /**
     * Page index 0..2 maps to daily level types 1..3; the view gets the index and the manager gets
     * the type.
     */
    private static final int[] TYPES = new int[]{1, 2, 3};
    private final LevelDailyContracts.View view;
    private final DailyLevelManager dailyLevelManager;
    private final SettingData settingData;
    private final Calendar calendar;

    LevelDailyPresenter(LevelDailyContracts.View view,
                        DailyLevelManager dailyLevelManager,
                        SettingData settingData) {
        this.view = view;
        this.dailyLevelManager = dailyLevelManager;
        this.settingData = settingData;

        // 每日關的資料都是統一 UTC +0 時間
        this.calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US);
    }

    public void setupDependency() {
        view.setPresenter(this);
    }

    @Override
    public void start() {
        tryRefresh(true);
    }

    @Override
    public void onPageShown() {
        tryRefresh(false);
    }

    private void tryRefresh(boolean forceUpdate) {
        // The manager's tryRefresh runs first even when forceUpdate is true, because || evaluates
        // left to right.
        if (dailyLevelManager.tryRefresh() || forceUpdate) {
            updateItems();
        }
    }

    private void updateItems() {
        for (int i = 0; i < TYPES.length; i++) {
            int type = TYPES[i];

            boolean isLockedByBattleStage = dailyLevelManager.isLevelTypeLocked(type);
            int wantedUnlockLevel = dailyLevelManager.getMaxUnlockedLevel(type);

            LevelDailyBean levelDailyBean = dailyLevelManager.getLevelBean(type, wantedUnlockLevel);
            boolean isOpen = dailyLevelManager.isTypeOpened(type);
            String name = levelDailyBean.getName();

            // Locked takes precedence over open. A locked type shows the unlock level of its
            // highest unlocked bean, an open type shows its ship bonuses, and a closed type shows
            // its next opening time.
            if (isLockedByBattleStage) {
                view.setItemState(i, type, name, null, LevelDailyContracts.ITEM_STATE_LOCKED, levelDailyBean.getUnlockLevel(), 0);

            } else if (isOpen) {
                Array<ShipBonusBean> beans = dailyLevelManager.getShipBonus(levelDailyBean.getId());
                // Sorts a copy so the manager's own array keeps its order; ids sort ascending,
                // e.g. 5, 2, 9 become 2, 5, 9.
                Array<ShipBonusBean> sortedBeans = new Array<>(beans);
                sortedBeans.sort((o1, o2) -> o1.getPlaneId() - o2.getPlaneId());

                view.setItemState(i, type, name, sortedBeans, LevelDailyContracts.ITEM_STATE_OPEN, 0, 0);

            } else {
                view.setItemState(i, type, name, null, LevelDailyContracts.ITEM_STATE_CLOSED, 0, getNextTime(levelDailyBean.getOpenTime()));
            }
        }
        updateButtonState();
    }

    /**
     * Open times are weekdays from 1 (Monday) to 7 (Sunday). Each day is tried at 00:00 UTC in the
     * week of the last refresh and in the week after, and the earliest moment strictly after the
     * refresh wins. For example, with a refresh on Wednesday at 10:00 and days {1, 3}, this week's
     * Monday and Wednesday midnights have passed, so next Monday at 00:00 is returned. An empty
     * array returns Long.MAX_VALUE.
     */
    private long getNextTime(int[] openTimes) {
        long lastTimeMs = dailyLevelManager.getLastRefreshTime();

        // 掃描本週內的開啟時間，有就取最近的值
        calendar.setTimeInMillis(lastTimeMs);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        long targetOpenTime = Long.MAX_VALUE;
        for (int openTime : openTimes) {
            calendar.set(Calendar.DAY_OF_WEEK, openDayToCalendarWeekDay(openTime));
            long calOpenTime = calendar.getTimeInMillis();
            if (calOpenTime > lastTimeMs) {
                targetOpenTime = Math.min(calOpenTime, targetOpenTime);
            }
        }

        // 掃描下週內的開啟時間
        calendar.setTimeInMillis(lastTimeMs);
        // Moving seven days ahead gives every open day a candidate even when its slot in the
        // current week has passed.
        calendar.add(Calendar.DATE, 7);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        for (int openTime : openTimes) {
            calendar.set(Calendar.DAY_OF_WEEK, openDayToCalendarWeekDay(openTime));
            long calOpenTime = calendar.getTimeInMillis();
            if (calOpenTime > lastTimeMs) {
                targetOpenTime = Math.min(calOpenTime, targetOpenTime);
            }
        }

        calendar.setTimeInMillis(targetOpenTime);

        return targetOpenTime;
    }

    /**
     * Locked types get all zeros, and closed types get the disabled free button. A cost of 0 or
     * less gets the free button. Otherwise the owned count is compared with the cost, e.g. a cost
     * of 3 with 2 owned gives the unaffordable type.
     */
    private void updateButtonState() {
        for (int i = 0; i < TYPES.length; i++) {
            int type = TYPES[i];
            boolean isLockedByBattleStage = dailyLevelManager.isLevelTypeLocked(type);

            if (isLockedByBattleStage) {
                view.setButtonState(i, 0, 0, 0, 0);
            } else if(!dailyLevelManager.isTypeOpened(type)) {
                view.setButtonState(i, 0, LevelDailyContracts.BTN_TYPE_FREE_DISABLED, 0, 0);
            } else {
                int cost = dailyLevelManager.getLevelTypeCost(type);
                if (cost <= 0) {
                    view.setButtonState(i, 0, 0, 0, 0);
                } else {
                    int itemId = dailyLevelManager.getLevelTypeEntranceItemId(type);
                    int count = settingData.getProp(itemId);

                    boolean isCostAffordable = cost <= count;
                    int btnType = isCostAffordable ? LevelDailyContracts.BTN_TYPE_COST_AFFORDABLE : LevelDailyContracts.BTN_TYPE_COST_UNAFFORDABLE;
                    view.setButtonState(i, itemId, btnType, cost, count);
                }
            }
        }
    }

    @Override
    public void onScreenUpdate() {
        updateButtonState();
    }

    @Override
    public void onItemClicked(int index) {
        int type = TYPES[index];
        int entranceItemId = dailyLevelManager.getLevelTypeEntranceItemId(type);
        int entranceItemCost = dailyLevelManager.getLevelTypeCost(type);

        // Only the entrance item check picks the dialog; lock and open states are not read here.
        if (!settingData.checkProp(entranceItemId, entranceItemCost)) {
            view.showItemObtainSourceInfoDialog(entranceItemId);
        } else {
            view.showDailyPrepareDialog(type);
        }
    }

    /**
     * Maps 1 (Monday) through 6 (Saturday) onto Calendar's constants, e.g. 3 becomes
     * Calendar.WEDNESDAY, which is 4.
     */
    private int openDayToCalendarWeekDay(int day) {
        if (day == 7) {
            return 1; // 星期日
        } else {
            return day + 1; // 星期一為 2
        }
    }
}
