/*
 * Builds the seven day slots in show for the week that holds mDay. refresh then keeps the today
 * and claimed marks, the claim button, the come-back text and the close button in step. A claim
 * grants the day's items through ItemObtainer, flies them from the day's icon, asks
 * ShowSaleManager for a follow-up sale, and closes after one second. On close the listener is
 * called and any sale chosen at claim time is opened.
 */
package com.quavivex.dialogs;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.loader.beans.DailyRewardBean;
import com.quavivex.managers.ShowSaleManager;
import com.quavivex.screen.BaseScreen;
import com.quavivex.utils.ItemObtainer;
import com.quavivex.utils.ItemRegionUtils;
import com.quavivex.utils.NumberFormatUtils;
import com.quavivex.utils.listeners.SoundButtonListener;

/**
 * Login calendar. It shows the week of the current reward day (SettingData.getCurrentDailyRewardDay,
 * 0..59) as slots day_1..day_7; while SettingData.isDailyReward() the current day can be claimed once.
 * Callers set showClose and listener before showDialog; both are read once at construction.
 */
public class DailyRewardDialog extends BaseDialog {
    private static final int DAYS_PER_WEEK = 7;

    public static boolean showClose;
    public static Listener listener;

    /**
     * These are copied at field initialisation, before the constructor clears listener; showClose
     * is never cleared and keeps its value for later dialogs.
     */
    private final Listener mListener = listener;
    private final boolean mShowClose = showClose;
    /** -1 before the first day has begun. */
    private final int mDay = Configuration.settingData.getCurrentDailyRewardDay();
    private Slot[] slots;
    private Actor btnClaim;
    /**
     * Set on claim, so the dialog stops offering the day without waiting on the saved flag.
     */
    private boolean claimed;
    /**
     * Holds what onDailyRewardClaimed returned, and stays NO_TYPE unless a claim happened.
     */
    private int saleType = ShowSaleManager.NO_TYPE;

    public DailyRewardDialog(Group group, BaseScreen screen) {
        super(group, screen);
        listener = null;
    }

    @Override
    public void show(Group container) {
        super.show(container);
        // Rounds down to the first day of the week. Day 17 gives 17 / 7 * 7 = 14, so the slots
        // show days 14 to 20; a day of -1 is treated as 0.
        int weekStart = Math.max(0, mDay) / DAYS_PER_WEEK * DAYS_PER_WEEK;
        slots = new Slot[DAYS_PER_WEEK];
        for (int i = 0; i < DAYS_PER_WEEK; i++) {
            slots[i] = new Slot((Group) group.findActor("day_" + (i + 1)), weekStart + i);
        }
        btnClaim = group.findActor("btn_claim");
        btnClaim.addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onClaimClicked();
            }
        });
        refresh();
    }

    private boolean isClaimable() {
        // Both the local flag and the saved flag must allow the claim.
        return !claimed && Configuration.settingData.isDailyReward();
    }

    private void refresh() {
        boolean claimable = isClaimable();
        for (Slot slot : slots) {
            slot.refresh(claimable);
        }
        btnClaim.setVisible(claimable);
        // The come-back text shows exactly when the claim button is hidden.
        group.findActor("come_back_text").setVisible(!claimable);
        // Without showClose the pop-up can only be left by claiming.
        Actor btnClose = group.findActor("btn_close");
        if (btnClose != null) {
            // With showClose off, the close button appears only once nothing is left to claim.
            btnClose.setVisible(mShowClose || !claimable);
        }
    }

    private void onClaimClicked() {
        // This stops a second tap during the one-second wait before close.
        if (!isClaimable()) {
            return;
        }
        DailyRewardBean bean = Assets.instance.dailyRewardBeans.get(mDay);
        claimed = true;
        // The day is spent before the grant. A null bean still ends the claim, but nothing is
        // given.
        Configuration.settingData.setDailyReward(false);
        if (bean != null) {
            int[][] items = rewardItems(bean);
            ItemObtainer.Result[] results = ItemObtainer.obtainItems(items[0], items[1], Configuration.settingData);
            // mDay % 7 is the day's slot in the shown week; for example, day 17 maps to slot 3.
            Image icon = slots[mDay % DAYS_PER_WEEK].icon;
            for (ItemObtainer.Result result : results) {
                // Each count is reserved on the resource display before its item flies there.
                screen.getTopResourceDisplayManager().reserveItemCountForUpdater(result.id, result.count);
                screen.itemFly(result.id, result.count, icon.getX(Align.center), icon.getY(Align.center), icon.getParent());
            }
        }
        saleType = ShowSaleManager.getInstance().onDailyRewardClaimed();
        screen.update();
        refresh();
        // The items fly for a moment before the dialog goes.
        group.addAction(Actions.delay(1.0f, Actions.run(this::close)));
    }

    /**
     * {ids, counts} of the day: the first item (or its fallback once the first can't be had again,
     * e.g. an owned plane) and the second item when item_id2 is set.
     */
    private static int[][] rewardItems(DailyRewardBean bean) {
        // There are two entries only when item_id2 is above zero.
        int n = bean.getItemId2() > 0 ? 2 : 1;
        int[] ids = new int[n];
        int[] counts = new int[n];
        // The first item or its fallback is filled in from settingData. The second item is copied
        // as it is, with no fallback.
        ItemObtainer.combineItemIdsWithFallbacks(
                new int[]{bean.getItemId1()}, new int[]{bean.getNum1()},
                new int[]{bean.getFallbackItemId()}, new int[]{bean.getFallbackItemNum()},
                ids, counts, Configuration.settingData);
        if (n == 2) {
            ids[1] = bean.getItemId2();
            counts[1] = bean.getNum2();
        }
        return new int[][]{ids, counts};
    }

    @Override
    public void onBack() {
        // Back works only where the close button shows.
        if (mShowClose || !isClaimable()) {
            super.onBack();
        }
    }

    @Override
    public void close() {
        if (!isClosed()) {
            if (mListener != null) {
                mListener.onClose();
            }
            // The sale chosen at claim time opens from here, whether close came from the delayed
            // run, the close button or back.
            if (saleType != ShowSaleManager.NO_TYPE) {
                SaleDialog.SALE_TYPE = saleType;
                screen.showDialog("cocos/dialogs/saleDialog.json", SaleDialog.class);
            }
        }
        super.close();
    }

    @Override
    protected boolean shouldRescale() {
        return true;
    }

    public interface Listener {
        void onClose();
    }

    private class Slot {
        private final Group group;
        private final int day;
        private final DailyRewardBean bean;
        private final Image icon;

        Slot(Group group, int day) {
            this.group = group;
            this.day = day;
            this.bean = Assets.instance.dailyRewardBeans.get(day);
            this.icon = group.findActor("icon");
            // The last week (days 56..59) has fewer than seven days.
            group.setVisible(bean != null);
            if (bean == null) {
                return;
            }
            ((Label) group.findActor("day")).setText("DAY " + (day % DAYS_PER_WEEK + 1));
            // Uses the same rewardItems as the claim, so a slot shows the fallback a claim would
            // give at the time the slot is built.
            int[][] items = rewardItems(bean);
            setItem(icon, (Label) group.findActor("count"), items[0][0], items[1][0]);
            Image icon2 = group.findActor("icon2");
            Label count2 = group.findActor("count2");
            // The second icon and count hide on single-item days.
            icon2.setVisible(items[0].length > 1);
            count2.setVisible(items[0].length > 1);
            if (items[0].length > 1) {
                setItem(icon2, count2, items[0][1], items[1][1]);
            }
        }

        private void setItem(Image image, Label count, int itemId, int itemCount) {
            float w = image.getWidth(), h = image.getHeight();
            float x = image.getX(Align.center), y = image.getY(Align.center);
            ItemRegionUtils.setItemImage(image, itemId, false);
            // The icon keeps the layout's box whatever the region's size is.
            image.setSize(w, h);
            image.setPosition(x, y, Align.center);
            image.setOrigin(Align.center);
            count.setText("\u00d7" + NumberFormatUtils.formatKMBNumberAboutLessThan99999(itemCount));
        }

        void refresh(boolean claimable) {
            if (bean == null) {
                return;
            }
            // Days before mDay always show as claimed. Today shows claimed only once it can no
            // longer be claimed, and shows the today mark only while it can.
            boolean today = day == mDay;
            group.findActor("today").setVisible(today && claimable);
            // && binds tighter than ||, so this reads as day < mDay, or today and not claimable.
            group.findActor("claimed").setVisible(day < mDay || today && !claimable);
        }
    }
}
