/*
 * Presents a reward popup for a batch of items whose ids, counts and listener the caller places in
 * static fields before construction; the constructor takes and clears all three. On show, each
 * item's count is reserved in a resource display, then the items are laid out in rows from a
 * template and pop in one after another. A tap or back first finishes any running pop-ins and only
 * closes once none are running. Closing makes every icon fly from its on-screen position through
 * the listener, the found fly dialog or the screen, in the same priority used for reserving.
 */
package com.quavivex.dialogs;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.GalaxyAttackGame;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.constants.Constant;
import com.quavivex.screen.BaseScreen;
import com.quavivex.utils.CocosUtil;
import com.quavivex.utils.ItemRegionUtils;
import com.quavivex.utils.LayeredGroup;
import com.quavivex.utils.NumberFormatUtils;
import com.quavivex.utils.Scene2DCloner;
import com.quavivex.utils.zlibgdx.BaseAnimation;

public class ItemObtainedDialog extends BaseDialog {
    private static final int DEFAULT_ONE_LINE_ITEMS = 3;
    public static final int ONE_LINE_ITEMS_FOR_4_ITEMS = 2;
    private final Scene2DCloner scene2DCloner = new Scene2DCloner(true);
    public static Listener listener;
    private Group container;
    private Group itemTemplate;
    private final Listener mListener;

    private BaseDialog itemFlyDialog;
    private Item[] items;
    private final int[] mItemIds;
    private final int[] mItemCounts;
    public static int[] itemIds;
    public static int[] itemCounts;
    private static final float ITEM_ANIMATION_DURATION = .2f;

    public ItemObtainedDialog(Group dialogRoot, BaseScreen screen) {
        super(dialogRoot, screen);
        mListener = listener;
        listener = null;
        mItemIds = itemIds;
        mItemCounts = itemCounts;
        itemIds = null;
        itemCounts = null;
        // Darkens the backdrop layer to 80% opaque black.
        layer.setColor(0, 0, 0, .8f);
    }

    @Override
    public void show(Group parent) {
        super.show(parent);
        // Looked up before reserving, since reverseItems targets it when no listener is set.
        itemFlyDialog = findItemFlyDialog();
        reverseItems();
        Group itemContainer = group.findActor("item_container");
        itemTemplate = itemContainer.findActor("item");
        itemTemplate.remove();

        // The item container is swapped for a LayeredGroup with the same bounds, inserted right
        // after it so its draw position is kept.
        container = new LayeredGroup();
        container.setBounds(itemContainer.getX(), itemContainer.getY(), itemContainer.getWidth(), itemContainer.getHeight());
        itemContainer.getParent().addActorAfter(itemContainer, container);
        itemContainer.remove();

        setupItems();
        Actor actor = CocosUtil.findActor(group, "click_receiver", Touchable.enabled);
        ClickListener listener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onScreenClicked();
            }
        };
        actor.addListener(listener);
    }

    /**
     * For each id and count pair, reserves through the listener, else the fly dialog's top
     * resource display, else the screen's. Counts are indexed by the id array's positions, so
     * mItemCounts must be at least as long as mItemIds.
     */
    private void reverseItems() {
        for (int i = 0; i < mItemIds.length; i++) {
            if (mListener != null) {
                mListener.reserveItem(mItemIds[i], mItemCounts[i]);
            } else if (itemFlyDialog != null) {
                itemFlyDialog.getTopResourceDisplayManager().reserveItemCountForUpdater(mItemIds[i], mItemCounts[i]);
            } else {
                screen.getTopResourceDisplayManager().reserveItemCountForUpdater(mItemIds[i], mItemCounts[i]);
            }
        }
    }

    @Override
    public void onBack() {
        if (!trySkip()) {
            super.onBack();
        }
    }

    private void onScreenClicked() {
        if (!trySkip()) {
            close();
        }
    }

    /**
     * Finishes every item still in its pop-in sequence and reports whether any was, so one tap
     * ends the animations and a later tap closes.
     */
    private boolean trySkip() {
        boolean result = false;
        for (Item item : items) {
            if (item.isAnimating()) {
                item.skipAnimation();
                result = true;
            }
        }
        return result;
    }

    /**
     * Rows hold three items, or two when there are exactly four, giving a 2×2 block. lines rounds
     * up: 5 items give (5 + 2) / 3 = 2 rows, of 3 and 2. Rows run from the container's top down to
     * its bottom, and a single row sits at the top. Each row's items are centered in equal-width
     * sections. Item k starts after k × 0.2 s, one animation's length, so each appears as the
     * previous one settles.
     */
    private void setupItems() {
        int itemCount = mItemIds.length;
        items = new Item[itemCount];

        int maxSizePerLine;
        if (itemCount == 4) {
            maxSizePerLine = ONE_LINE_ITEMS_FOR_4_ITEMS;
        } else {
            maxSizePerLine = DEFAULT_ONE_LINE_ITEMS;
        }
        int lines = (itemCount + maxSizePerLine - 1) / maxSizePerLine;
        float yDist = lines == 1 ? 0 : container.getHeight() / (lines - 1);

        for (int line = 0; line < lines; line++) {
            int sizePerLine;
            if (line < lines - 1) {
                sizePerLine = maxSizePerLine;
            } else {
                sizePerLine = itemCount - maxSizePerLine * line;
            }
            float sectionWidth = container.getWidth() / sizePerLine;
            float xModify = (sectionWidth - itemTemplate.getWidth()) / 2;
            float yStart = container.getHeight() - line * yDist;

            for (int i = 0; i < sizePerLine; i++) {
                Group item = (Group) scene2DCloner.cloneActor(itemTemplate);
                item.setPosition(sectionWidth * i + xModify, yStart);
                container.addActor(item);

                // index runs across rows in the order of mItemIds.
                int index = line * maxSizePerLine + i;
                items[index] = new Item(item, mItemIds[index], mItemCounts[index]);
                items[index].startAnimation(index * ITEM_ANIMATION_DURATION);
            }
        }
    }

    @Override
    public void close() {
        // The isClosed guard makes fly animations and onClose happen only on the first close,
        // while super.close runs every time.
        if (!isClosed()) {
            showItemFlyAnimation();

            if (mListener != null) {
                mListener.onClose();
            }
        }
        super.close();
    }

    private void showItemFlyAnimation() {
        for (int i = 0; i < items.length; i++) {
            Actor icon = items[i].getIcon();
            if (mListener != null) {
                mListener.showItemFly(mItemIds[i], mItemCounts[i], icon.getX(Align.center), icon.getY(Align.center), icon.getParent());
            } else if (itemFlyDialog != null) {
                itemFlyDialog.itemFly(mItemIds[i], mItemCounts[i], icon.getX(Align.center), icon.getY(Align.center), icon.getParent());
            } else {
                screen.itemFly(mItemIds[i], mItemCounts[i], icon.getX(Align.center), icon.getY(Align.center), icon.getParent());
            }
        }
    }

    @Override
    public void showAnimation() {
        group.setOrigin(Constant.BASE_WIDTH / 2, Constant.BASE_HEIGHT / 2);
        group.setVisible(true);
        layer.setVisible(true);
        GalaxyAttackGame.resumeInputProcessor();
    }

    @Override
    public boolean isBigDialog() {
        return true;
    }

    @Override
    protected boolean shouldRescale() {
        return true;
    }

    /**
     * Wraps one cloned item view, which starts hidden. Unless Configuration.poor is set, a spine
     * effect is inserted just behind the bg actor, centered on it, and stays hidden until the
     * pop-in ends.
     */
    static class Item {
        private final Group group;
        private final Image icon;
        private final Label count;
        private final BaseAnimation baseAnimation;

        Item(Group group, int itemId, int itemCount) {
            this.group = group;
            icon = this.group.findActor("icon");
            count = this.group.findActor("count");
            ItemRegionUtils.setItemImage(icon, itemId, true);
            count.setText(NumberFormatUtils.formatKMBNumberAboutLessThan99999(itemCount));
            if (!Configuration.poor) {
                Actor bg = group.findActor("bg");
                SkeletonData skeletonData = Assets.instance.assetManager.get("animations/item_bg_effect.json", SkeletonData.class);
                baseAnimation = new BaseAnimation(skeletonData);
                baseAnimation.setUserObject(1);
                bg.getParent().addActorBefore(bg, baseAnimation);
                baseAnimation.setPosition(bg.getX(Align.center), bg.getY(Align.center));
                baseAnimation.setVisible(false);
            } else {
                baseAnimation = null;
            }
            this.group.setVisible(false);
        }

        /**
         * After the delay, shows the view and scales it from 1.5 down to 1 over
         * ITEM_ANIMATION_DURATION, then starts the background effect looping.
         */
        public void startAnimation(float delay) {
            group.setScale(1.5f);
            group.addAction(Actions.sequence(
                    Actions.delay(delay),
                    Actions.show(),
                    Actions.scaleTo(1, 1, ITEM_ANIMATION_DURATION, Interpolation.pow2Out),
                    Actions.run(() -> {
                        if (baseAnimation != null) {
                            baseAnimation.setVisible(true);
                            baseAnimation.setAnimation(0, "animation", true);
                        }
                    })
            ));
        }

        /**
         * True for the whole sequence, including the initial delay while the view is still hidden.
         */
        public boolean isAnimating() {
            return group.hasActions();
        }

        /**
         * Jumps to the state the sequence ends in: visible, at scale 1, with the effect looping.
         */
        public void skipAnimation() {
            group.setVisible(true);
            if (group.hasActions()) {
                group.clearActions();
                if (baseAnimation != null) {
                    baseAnimation.setAnimation(0, "animation", true);
                    baseAnimation.setVisible(true);
                }
                group.setScale(1);
            }
        }

        public Actor getIcon() {
            return icon;
        }
    }

    public interface Listener {
        void onClose();

        void reserveItem(int itemId, int itemCount);

        void showItemFly(int itemId, int itemCount, float x, float y, Actor parent);
    }
}
