package com.quavivex.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.quavivex.assets.Assets;
import com.quavivex.managers.ChestManager;
import com.quavivex.screen.BaseScreen;
import com.quavivex.utils.CocosUtil;
import com.quavivex.utils.ItemRegionUtils;
import com.quavivex.utils.Scene2DCloner;
import com.quavivex.utils.listeners.SoundButtonListener;
import com.quavivex.utils.zlibgdx.ZGame;

/**
 * Reveals what an opened chest or a bought package gave. The rewards are already granted; the
 * caller sets type (1 rare, 2 epic, 3 legend) and results (one to six) before showDialog. The
 * items appear one after another, then "btn_claim" shows; claiming (or back) flies them to the
 * resource displays and closes.
 */
public class ChestClaimedDialog extends BaseDialog {
    public static int type;
    public static ChestManager.Result[] results;

    private static final float FIRST_ITEM_DELAY = 0.3f;
    private static final float ITEM_INTERVAL = 0.25f;
    private static final float ITEMS_PER_ROW = 3;
    private static final float ITEM_X_DIST = 230;
    private static final float[] ROW_Y = {980, 775};

    protected final int chestType;
    protected final ChestManager.Result[] claimResults;
    protected Item[] items;

    private BaseDialog itemFlyDialog;

    public ChestClaimedDialog(Group group, BaseScreen screen) {
        super(group, screen);
        chestType = type;
        claimResults = results;
        results = null;
        layer.setColor(0, 0, 0, .8f);
    }

    @Override
    protected void initButtons() {
        super.initButtons();
        CocosUtil.findActor(group, "btn_claim", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                close();
            }
        });
    }

    /**
     * Builds the items and the chest here rather than in the constructor, so subclasses have their
     * own fields set when their hooks run.
     */
    @Override
    public void show(Group container) {
        Group template = group.findActor("item");
        template.remove();
        Scene2DCloner cloner = new Scene2DCloner(false);
        items = new Item[claimResults.length];
        for (int i = 0; i < claimResults.length; i++) {
            Group slot = cloner.cloneActor(template);
            slot.setVisible(false);
            slot.setTouchable(Touchable.disabled);
            group.addActor(slot);
            items[i] = createItem(slot, claimResults[i]);
            items[i].setPosition(getItemX(i), ROW_Y[(int) (i / ITEMS_PER_ROW)]);
        }
        createChestAnimation();

        // The counts stay held back on the display they will fly to until the claim.
        itemFlyDialog = findItemFlyDialog();
        for (ChestManager.Result result : claimResults) {
            if (itemFlyDialog != null) {
                itemFlyDialog.getTopResourceDisplayManager().reserveItemCountForUpdater(result.itemId, result.itemCount);
            } else {
                screen.getTopResourceDisplayManager().reserveItemCountForUpdater(result.itemId, result.itemCount);
            }
        }

        super.show(container);

        delayShowItems();
        Actor btnClaim = group.findActor("btn_claim");
        btnClaim.setVisible(false);
        btnClaim.addAction(Actions.sequence(Actions.delay(getClaimDelay()), Actions.alpha(0), Actions.show(),
                Actions.fadeIn(0.2f)));
    }

    /**
     * Items fill rows of three from the top, each row centred.
     */
    private float getItemX(int index) {
        int row = (int) (index / ITEMS_PER_ROW);
        int inRow = (int) Math.min(ITEMS_PER_ROW, claimResults.length - row * ITEMS_PER_ROW);
        int column = index - (int) (row * ITEMS_PER_ROW);
        return 360 + (column - (inRow - 1) / 2f) * ITEM_X_DIST;
    }

    /**
     * The still chest of the given colour on "chest_placeholder".
     */
    protected void createChestAnimation() {
        Image chest = group.findActor("chest_placeholder");
        String regionName;
        switch (chestType) {
            case 2:
                regionName = "chest_group_epic_chest";
                break;
            case 3:
                regionName = "chest_group_legend_chest";
                break;
            default:
                regionName = "chest_group_rare_chest";
                break;
        }
        ZGame.instance.changeDrawable(chest, Assets.instance.bigUI.findRegion(regionName));
        chest.setVisible(true);
    }

    protected Item createItem(Group slot, ChestManager.Result result) {
        Item item = new Item(slot);
        item.setItem(result);
        return item;
    }

    protected void delayShowItems() {
        for (int i = 0; i < items.length; i++) {
            final Item item = items[i];
            group.addAction(Actions.delay(FIRST_ITEM_DELAY + i * ITEM_INTERVAL, Actions.run(item::show)));
        }
    }

    /**
     * Seconds from opening until the claim button shows: after the last item.
     */
    protected float getClaimDelay() {
        return FIRST_ITEM_DELAY + claimResults.length * ITEM_INTERVAL;
    }

    @Override
    public void close() {
        if (!isClosed()) {
            for (int i = 0; i < items.length; i++) {
                Actor icon = items[i].icon;
                int id = claimResults[i].itemId;
                int count = claimResults[i].itemCount;
                float x = icon.getX(Align.center);
                float y = icon.getY(Align.center);
                if (itemFlyDialog != null) {
                    itemFlyDialog.itemFly(id, count, x, y, icon.getParent());
                } else {
                    screen.itemFly(id, count, x, y, icon.getParent());
                }
            }
        }
        super.close();
    }

    @Override
    public boolean isBigDialog() {
        return true;
    }

    /**
     * One reward: an icon, its count and a background tinted by rarity.
     */
    public static class Item {
        private static final Color RARE_COLOR = new Color(0.8f, 0.6f, 1f, 1f);

        private final Group group;
        private final Actor bg;
        private final Image icon;
        private final Label count;

        Item(Group group) {
            this.group = group;
            bg = group.findActor("bg");
            icon = group.findActor("icon");
            count = group.findActor("count");
            group.setOrigin(Align.center);
        }

        void setItem(ChestManager.Result result) {
            // The picture fills the icon's own bounds.
            TextureRegion region = ItemRegionUtils.getItemRegion(result.itemId, true);
            if (region != null) {
                icon.setDrawable(new TextureRegionDrawable(region));
            }
            count.setText("x" + ZGame.instance.formatString(result.itemCount));
            bg.setColor(result.rarity > 0 ? RARE_COLOR : Color.WHITE);
        }

        /**
         * Centres the item on (x, y) of the dialog.
         */
        public void setPosition(float x, float y) {
            group.setPosition(x, y, Align.center);
        }

        public void show() {
            if (group.isVisible()) {
                return;
            }
            group.setVisible(true);
            group.setScale(0.2f);
            group.addAction(Actions.scaleTo(1f, 1f, 0.2f));
        }

        public void hideBackground() {
            bg.setVisible(false);
        }
    }
}
