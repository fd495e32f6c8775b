/*
 * Shows one event's progress toward its next reward in a layout group and keeps it in step with
 * SpecialEventManager. update resolves which event applies, hides the group when none does, and
 * otherwise fills the reward icon, count and bar from the manager's newest reward. Collect items
 * still in flight are subtracted from the count. reverseCountForUpdater raises pendingCount, and
 * each Updater handed to an ItemFlyGroupV2 adds what has landed until its end releases that
 * flight's share; every one of these steps calls update again. A tap opens the event through the
 * Adapter, using the id resolved by the last update.
 */
package com.quavivex.specialevents;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.quavivex.assets.Assets;
import com.quavivex.constants.Constant;
import com.quavivex.loader.beans.SpecialEventRewardBean;
import com.quavivex.managers.SpecialEventManager;
import com.quavivex.ui.ItemFlyGroupV2;
import com.quavivex.utils.ItemRegionUtils;
import com.quavivex.utils.listeners.SoundButtonListener;
import com.quavivex.utils.zlibgdx.ZGame;

/**
 * Progress of a special event's collect item toward its next reward, shown in a group of the
 * layout (bg, bar_bg, bar_bg_claimable, bar, progress, complete, reward_prop, count,
 * unlimited_mark). Without a running event the group is hidden. A tap goes to the event. Counts
 * of collect items still flying in are held back until they land.
 */
public class SpecialEventProgressGroup {

    public interface Adapter {
        void gotoEventScreen(int eventId);
    }

    private final Adapter adapter;
    private final Group group;
    /**
     * The event shown, or -1 for whichever event is running.
     */
    private final int fixedEventId;
    private final SpecialEventManager manager;

    private final Image bg;
    private final Actor barBg;
    private final Actor barBgClaimable;
    private final Actor bar;
    private final Label progress;
    private final Actor complete;
    private final Image rewardProp;
    private final Label count;
    private final Actor unlimitedMark;
    private final float barWidth;
    private final TextureRegionDrawable normalBg;
    private final TextureRegionDrawable claimableBg;

    /**
     * Updaters of flights still under way, added on start and removed on end; the array is
     * unordered because only their sum matters.
     */
    private final Array<Updater> updaters = new Array<>(false, 4);
    /**
     * Items reserved for flights that have not ended; displayedCount subtracts them from the real
     * count.
     */
    private int pendingCount;
    /**
     * Event resolved by the last update; -1 while none applies, which hides the group and makes
     * taps do nothing.
     */
    private int eventId = -1;

    public SpecialEventProgressGroup(Adapter adapter, Group group) {
        this(adapter, -1, group);
    }

    public SpecialEventProgressGroup(Adapter adapter, int eventId, Group group) {
        this.adapter = adapter;
        this.group = group;
        this.fixedEventId = eventId;
        this.manager = SpecialEventManager.getInstance();

        bg = group.findActor("bg");
        barBg = group.findActor("bar_bg");
        barBgClaimable = group.findActor("bar_bg_claimable");
        bar = group.findActor("bar");
        progress = group.findActor("progress");
        complete = group.findActor("complete");
        rewardProp = group.findActor("reward_prop");
        count = group.findActor("count");
        unlimitedMark = group.findActor("unlimited_mark");
        // The full bar width comes from the layout, and setBar scales it by the fraction.
        barWidth = bar.getWidth();
        normalBg = new TextureRegionDrawable(Assets.instance.ui.findRegion("special_event_progress_group_bg"));
        claimableBg = new TextureRegionDrawable(Assets.instance.ui.findRegion("special_event_progress_group_bg_claimable"));

        // Children take no touches, so every tap inside the group reaches the group's own
        // listener.
        for (Actor child : group.getChildren()) {
            child.setTouchable(Touchable.disabled);
        }
        group.setTouchable(Touchable.enabled);
        group.addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Reads the id at tap time, so the tap follows the latest update.
                if (SpecialEventProgressGroup.this.eventId >= 0) {
                    SpecialEventProgressGroup.this.adapter.gotoEventScreen(SpecialEventProgressGroup.this.eventId);
                }
            }
        });
        // Runs once here so the group starts with the right visibility and values.
        update();
    }

    /**
     * True while the event is running (and open to the player); only then is the group shown.
     */
    public boolean isEventTimeReached() {
        return eventId >= 0;
    }

    public void update() {
        if (fixedEventId >= 0) {
            // A fixed event is shown only while unlocked. Otherwise the group shows whichever
            // event the manager reports as active, where a negative id means none.
            eventId = manager.isEventUnlocked(fixedEventId) ? fixedEventId : -1;
        } else {
            eventId = manager.getCurrentActiveEventId();
        }
        group.setVisible(eventId >= 0);
        if (eventId < 0) {
            return;
        }

        SpecialEventManager.RewardWithLoopCount reward = manager.getNewestReward(eventId);
        SpecialEventRewardBean bean = reward.rewardBean;
        // For a fallback reward, the bean's fallback item and count replace its normal reward in
        // this loop.
        boolean fallback = manager.isFallbackReward(bean, reward.loopCount);
        setReward(fallback ? bean.getFallbackRewardId() : bean.getRewardItemId(),
                fallback ? bean.getFallbackRewardCnt() : bean.getRewardCnt());

        int collected = displayedCount(manager.getCollectedItemsCount(eventId));
        int needed = manager.getRewardNeededItems(bean, reward.loopCount);
        // The amount needed for the previous reward, so the bar spans only the gap between two
        // rewards.
        int previous = manager.getPreviousRewardCollectItemNeeded(bean.getType(), reward.loopCount, bean.getId());
        // There are three cases. All claimed shows the bare count with a full bar. Enough
        // collected shows the claimable look. Otherwise the text reads count/needed and the bar is
        // partly filled.
        if (manager.isEventAllClaimed(eventId)) {
            progress.setText(ZGame.instance.formatString(collected));
            setBar(1f, false);
        } else if (collected >= needed) {
            setBar(1f, true);
        } else {
            progress.setText(ZGame.instance.formatString(collected) + "/" + ZGame.instance.formatString(needed));
            // For example, previous 100, needed 300 and collected 160 give (160 - 100) / 200 = 0.3
            // of the bar. Math.max(1, ...) avoids dividing by zero when needed equals previous,
            // and the clamp keeps counts below previous at an empty bar.
            setBar(MathUtils.clamp((collected - previous) / (float) Math.max(1, needed - previous), 0f, 1f), false);
        }
    }

    private void setReward(int itemId, int itemCount) {
        ItemRegionUtils.setItemImage(rewardProp, itemId, true);
        boolean timed = Constant.isTimedItem(itemId);
        unlimitedMark.setVisible(timed);
        // Timed items get an m after the count, next to the unlimited mark.
        count.setText("×" + ZGame.instance.formatString(itemCount) + (timed ? "m" : ""));
    }

    private void setBar(float percent, boolean claimable) {
        bar.setWidth(barWidth * percent);
        // Claimable swaps the progress text for the complete mark, and swaps both the bar
        // background and the group background for their claimable forms.
        progress.setVisible(!claimable);
        complete.setVisible(claimable);
        barBg.setVisible(!claimable);
        barBgClaimable.setVisible(claimable);
        bg.setDrawable(claimable ? claimableBg : normalBg);
    }

    /**
     * The real count less what is still flying in, plus what the flying items have brought so
     * far (never more than is held back).
     */
    private int displayedCount(int realCount) {
        int arrived = 0;
        for (Updater updater : updaters) {
            arrived += updater.currentCount;
        }
        // For example, a real count of 120 with 20 held back and 8 landed shows 120 - 20 + 8 =
        // 108. Once 20 or more have landed it shows the full 120.
        return realCount - pendingCount + Math.min(arrived, pendingCount);
    }

    /**
     * Holds count items back from the display until updaters bring them in.
     */
    public void reverseCountForUpdater(int count) {
        // Refreshes at once, so the held-back items leave the display before their flight starts.
        pendingCount += count;
        update();
    }

    public Actor getItemFlyDestinationActor() {
        // Flights aim at the bar background.
        return barBg;
    }

    public ItemFlyGroupV2.Updater newUpdater() {
        return new Updater();
    }

    /**
     * Reports one flight's arrived count into this group's display.
     */
    private class Updater implements ItemFlyGroupV2.Updater {
        private int currentCount;
        private int totalCount;

        @Override
        public void start(int currentCount, int totalCount) {
            this.totalCount = totalCount;
            // Registering here makes this flight's landed count part of displayedCount.
            updaters.add(this);
            SpecialEventProgressGroup.this.update();
        }

        @Override
        public void update(int currentCount) {
            this.currentCount = currentCount;
            SpecialEventProgressGroup.this.update();
        }

        @Override
        public void end() {
            // Releases this flight's total from the hold. The floor of 0 keeps pendingCount from
            // going negative when a flight had no matching reservation.
            pendingCount = Math.max(pendingCount - totalCount, 0);
            updaters.removeValue(this, true);
            SpecialEventProgressGroup.this.update();
        }
    }
}
