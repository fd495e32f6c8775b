/*
 * Shows a row of reward slots cloned from a template. The constructor takes the child named
 * reward_item out of the container so the template itself is never drawn. setItems then grows a
 * reused list of clones to the number of ids and fills each clone from the parallel id, count and
 * claimed arrays. It places the clones left to right at equal steps, centred in the container.
 */
package com.quavivex.widgets.prepare;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.quavivex.utils.Scene2DCloner;

/**
 * The rewards of a prepare dialog: clones of the container's "reward_item" template (icon, count
 * and a claimed mark), centred in the container.
 */
public class RewardItems {
    private final Group container;
    private final Group template;
    private final Scene2DCloner cloner = new Scene2DCloner(false);
    private final Array<RewardItem> items = new Array<>();

    public RewardItems(Group container) {
        this.container = container;
        template = container.findActor("reward_item");
        template.remove();
    }

    public void setItems(int[] ids, int[] counts, boolean[] claimed) {
        container.clearChildren();
        // Clones are kept between calls and only ever added; with fewer ids than before, the spare
        // clones stay out of view because clearChildren ran first.
        while (items.size < ids.length) {
            items.add(new RewardItem(cloner.cloneActor(template)));
        }
        // The template's own x serves as the gap between neighbours.
        float step = template.getWidth() + template.getX();
        // Centres the row so both margins match: with container width 500, template x 10 and width
        // 100, the step is 110 and three items start at 90, 200 and 310; the last ends at 410,
        // leaving 90 on the right.
        float x = (container.getWidth() - step * ids.length + template.getX()) / 2f;
        // counts and claimed are read at every index of ids, so they must be at least as long.
        for (int i = 0; i < ids.length; i++) {
            RewardItem item = items.get(i);
            item.setItem(ids[i], counts[i], claimed[i]);
            item.group.setX(x);
            x += step;
            container.addActor(item.group);
        }
    }

    private static class RewardItem extends CountItem {
        private final Group group;
        private final Image icon;
        private final Label count;
        private final Actor claimed;

        RewardItem(Group group) {
            this.group = group;
            icon = group.findActor("item_icon");
            count = group.findActor("item_count");
            claimed = group.findActor("item_claimed");
        }

        @Override
        protected Image getItemIcon() {
            return icon;
        }

        @Override
        protected Label getCountLabel() {
            return count;
        }

        void setItem(int itemId, int itemCount, boolean isClaimed) {
            setItem(itemId, itemCount);
            claimed.setVisible(isClaimed);
            // Both tints are set on each call, so a reused clone loses the grey of an earlier
            // claimed reward.
            icon.setColor(isClaimed ? Color.GRAY : Color.WHITE);
        }
    }
}
