/*
 * Drives a row of boost slots, each a scene2d Group whose named child actors are toggled to show
 * the item icon, its count, and whether it is chosen, grayed, unlimited or timed. BoostsManager
 * builds one BoostItem per group and wires a click listener that reports the slot index. It
 * forwards the per-slot arrays from setItems, setStates and setTimedState to the matching item, so
 * every array passed in needs at least as many entries as there were groups. act must be called
 * each frame so timed slots refresh their minute countdown.
 */
package com.quavivex.widgets.prepare;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.TimeUtils;
import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.assets.Assets;
import com.quavivex.utils.NumberFormatUtils;
import com.quavivex.utils.zlibgdx.BaseAnimation;
import com.quavivex.utils.zlibgdx.ZGame;

public class BoostsManager {
    /**
     * Receives the zero-based slot index, the same index used for the arrays given to the manager.
     */
    public interface BoostItemClickListener {
        void onBoostItemClicked(int position);
    }
    static class BoostItem {
        private final Group group;
        private final Actor bg;
        private final Actor grayBg;
        private final Actor chooseBg;
        private final BaseAnimation chooseBgAni;
        private final Image itemIcon;
        private final Label itemCount;
        private final Actor propUnlimited;
        private final Label timedCountdown;
        private boolean unlimited;
        private boolean timed;
        private long expireTime;
        /**
         * Last minute value written to the countdown label; starting at -1 means the first act on
         * a timed item always writes the label, because the computed minutes are never negative.
         */
        private long displayMinute;

        BoostItem(Group group, boolean animated) {
            this.group = group;
            this.displayMinute = -1L;
            bg = group.findActor("prop_bg");
            grayBg = group.findActor("prop_bg_gray");
            chooseBg = group.findActor("prop_bg_choose");
            propUnlimited = group.findActor("prop_unlimited");
            timedCountdown = group.findActor("timed_countdown");
            BaseAnimation ani = null;
            // When animated, an extra animation is handed to ZGame together with chooseBg, and its
            // visibility later follows the chosen flag in setState.
            if (animated) {
                ani = new BaseAnimation(Assets.instance.assetManager.get("animations/daojuxuanze.json", SkeletonData.class));
                ZGame.instance.addToAnimation(chooseBg, ani, "animation", 1);
            }
            chooseBgAni = ani;
            itemIcon = this.group.findActor("prop_item");
            itemCount = this.group.findActor("prop_font");
        }

        public void setItemId(int itemId) {
            String icon = Assets.instance.itemBeans.get(itemId).getIcon_address(true);
            TextureAtlas.AtlasRegion region = Assets.instance.ui.findRegion(icon);
            ZGame.instance.changeDrawable(itemIcon, region);
        }

        /**
         * Exactly one background shows and chosen wins over gray: chosen=true with gray=true shows
         * only chooseBg, while chosen=false with gray=false shows the normal bg.
         */
        public void setState(int count, boolean chosen, boolean gray, boolean unlimited) {
            this.unlimited = unlimited;
            itemCount.setText(NumberFormatUtils.formatKMBNumberAboutLessThan99999(count));
            bg.setVisible(!chosen && !gray);
            grayBg.setVisible(!chosen && gray);
            chooseBg.setVisible(chosen);
            updateUnlimitedState();
            if (chooseBgAni != null) chooseBgAni.setVisible(chosen);
        }

        public void setTimedInfo(boolean timed, long expireTime) {
            this.timed = timed;
            this.expireTime = expireTime;
            updateUnlimitedState();
        }

        /**
         * Combines the unlimited flag from setState with the timed flag from setTimedInfo, so
         * either call refreshes the same three actors; while either flag is set the count label
         * gives way to the unlimited marker, and the countdown shows only for timed items.
         */
        private void updateUnlimitedState() {
            itemCount.setVisible(!unlimited && !timed);
            propUnlimited.setVisible(unlimited || timed);
            timedCountdown.setVisible(timed);
        }

        public void act() {
            if (timed) {
                // Integer division truncates: 125000 ms left gives 125 s, then 2 minutes and the
                // label "2m"; an expired item clamps to 0 and shows "0m".
                long remainSeconds = (expireTime - TimeUtils.millis()) / 1000;
                long remainMinutes = Math.max(0, remainSeconds / 60);
                // Writing the label only when the minute changes keeps per-frame calls from
                // rebuilding the same text.
                if (displayMinute != remainMinutes) {
                    displayMinute = remainMinutes;
                    timedCountdown.setText(displayMinute + "m");
                }
            }
        }
    }
    private final BoostItem[] items;
    private boolean[] timedState;
    private long[] expireTime;

    public BoostsManager(Group[] groups, boolean animated, BoostItemClickListener listener) {
        items = new BoostItem[groups.length];
        for (int i = 0; i < items.length; i++) {
            items[i] = new BoostItem(groups[i], animated);
            // The group must be touchable to receive the clicks for the listener added below.
            items[i].group.setTouchable(Touchable.enabled);
            // The loop index is copied into a final local so each listener reports its own slot.
            final int boostId = i;
            items[i].group.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    listener.onBoostItemClicked(boostId);
                }
            });
        }
    }

    /**
     * Each slot gets its own flag and an expiry time in milliseconds, which act compares against
     * TimeUtils.millis.
     */
    public void setTimedState(boolean[] timed, long[] expireTime) {
        this.timedState = timed;
        this.expireTime = expireTime;
        for (int i = 0; i < items.length; i++) {
            items[i].setTimedInfo(timed[i], expireTime[i]);
        }
    }

    public void setItems(int[] itemIds) {
        for (int i = 0; i < items.length; i++) {
            items[i].setItemId(itemIds[i]);
        }
    }

    public void setStates(int[] counts, boolean[] chosen, boolean[] gray, boolean[] unlimited) {
        for (int i = 0; i < items.length; i++) {
            items[i].setState(counts[i], chosen[i], gray[i], unlimited[i]);
        }
    }

    public Actor getPropActor(int position) {
        return items[position].group;
    }

    public void act() {
        for (BoostItem item : items) item.act();
    }
}
