/*
 * Builds a horizontally scrolling row of plane cards, one PlaneItem per given plane id, and tracks
 * which plane id is chosen. Each card parses its own cocostudio layout and sends clicks on its
 * background to onItemClicked. That method either makes a usable plane the choice and refreshes
 * every card, or fills BuyItemsDialog's static fields and asks the Adapter to open that dialog.
 * Cards read ownership and ticket counts from Configuration.settingData in update(), while act()
 * ticks timed-trial countdowns every frame. Resizing the pane resizes its scroll pane and brings
 * the chosen card into view.
 */
package com.quavivex.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.TimeUtils;
import com.quavivex.GalaxyAttackGame;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.constants.Constant;
import com.quavivex.dialogs.BaseDialog;
import com.quavivex.dialogs.BuyItemsDialog;
import com.quavivex.utils.listeners.SoundButtonListener;
import com.quavivex.utils.zlibgdx.ZGame;

import org.freyja.libgdx.cocostudio.ui.parser.group.CCScene;

/**
 * A horizontal strip of planes to fly with. A plane can be chosen when it is owned, its start
 * ticket is held or a timed trial of it runs; the others are darkened and offer their ticket for
 * sale.
 */
public class PreparePlanePane extends Group {

    /**
     * The owner opens dialogs from a layout path and class; the pane itself only names which
     * dialog it wants.
     */
    public interface Adapter {
        void showDialog(String json, Class<? extends BaseDialog> dialogClass);
    }

    private static final Color DARKEN_COLOR = new Color(0.3f, 0.3f, 0.3f, 1);
    /** The item layout has 60 of empty room on each side (the hangar's strip overlaps it): 20 between the cards. */
    private static final float ITEM_PAD = -50f;

    private final Adapter adapter;
    private final ScrollPane scrollPane;
    private final PlaneItem[] items;
    /**
     * Holds a plane id, not an index into items; it is matched against each PlaneItem's planeId.
     */
    private int chooseNum;

    /**
     * timed and expireTime run parallel to availablePlanes. initChooseItem is a plane id, or -1
     * for none chosen yet.
     */
    public PreparePlanePane(Adapter adapter, int[] availablePlanes, int initChooseItem, boolean[] timed, long[] expireTime) {
        this.adapter = adapter;
        this.chooseNum = initChooseItem;
        Table table = new Table();
        items = new PlaneItem[availablePlanes.length];
        // All three arrays are read at the same index, so timed and expireTime must be at least as
        // long as availablePlanes.
        for (int i = 0; i < availablePlanes.length; i++) {
            items[i] = new PlaneItem(availablePlanes[i], timed[i], expireTime[i]);
            table.add(items[i].group).pad(0, ITEM_PAD, 0, ITEM_PAD)
                    .width(items[i].group.getWidth()).height(items[i].group.getHeight());
        }
        scrollPane = new ScrollPane(table);
        // False keeps horizontal scrolling; true turns vertical scrolling off.
        scrollPane.setScrollingDisabled(false, true);
        addActor(scrollPane);
        // Sets each card's highlight, tint and count before the first frame is drawn.
        update();
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        scrollPane.setSize(getWidth(), getHeight());
        // Laying out first gives the cards their positions at the new size, so scrollToChosen does
        // not aim at stale coordinates.
        scrollPane.layout();
        scrollToChosen();
    }

    private void scrollToChosen() {
        for (PlaneItem item : items) {
            // When no card carries chooseNum, as with -1, nothing scrolls.
            if (item.planeId == chooseNum) {
                Actor actor = item.group;
                // The true argument centres the card horizontally; false leaves vertical placement
                // alone.
                scrollPane.scrollTo(actor.getX(), actor.getY(), actor.getWidth(), actor.getHeight(), true, false);
                // Jumps the visible scroll straight to the target instead of easing toward it over
                // later frames.
                scrollPane.updateVisualScroll();
            }
        }
    }

    /**
     * Re-reads what the player holds, e.g. after buying a ticket.
     */
    public void update() {
        for (PlaneItem item : items) {
            item.update();
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        for (PlaneItem item : items) {
            item.actTimed();
        }
    }

    /**
     * The chosen plane id, or a negative value when none was chosen.
     */
    public int getChooseNum() {
        return chooseNum;
    }

    private void onItemClicked(PlaneItem item) {
        if (item.isUsable()) {
            chooseNum = item.planeId;
            update();
        } else {
            // preparePlaneDialogPropArray is indexed by plane id, so it gives the ticket sold for
            // this plane.
            int propId = Constant.preparePlaneDialogPropArray[item.planeId];
            BuyItemsDialog.type = BuyItemsDialog.TYPE_BUY_BOOSTS;
            BuyItemsDialog.propsId = propId;
            BuyItemsDialog.boostPrice = Constant.getPreparePropsPrice(propId);
            // The dialog reads these static fields, so all must be set before showDialog; clearing
            // listener drops any left by an earlier opening.
            BuyItemsDialog.listener = null;
            adapter.showDialog("cocos/dialogs/buyItemsDialog.json", BuyItemsDialog.class);
        }
    }

    private class PlaneItem {
        private final int planeId;
        private final boolean timed;
        private final long expireTime;
        private final Group group;
        private final Image icon;
        private final Actor choose;
        private final Label propNum;
        private long displayMinute = -1;

        PlaneItem(int planeId, boolean timed, long expireTime) {
            this.planeId = planeId;
            this.timed = timed;
            this.expireTime = expireTime;
            group = CCScene.parse(GalaxyAttackGame.getCocoStudioUIEditor(), "cocos/group/preparePlaneItem.json");
            // Every direct child is made untouchable; bgGroup is switched back on below, which
            // makes it the click target.
            for (Actor actor : group.getChildren()) actor.setTouchable(Touchable.disabled);
            icon = group.findActor("plane_item_icon");
            choose = group.findActor("plane_item_choose");
            propNum = group.findActor("prop_num");
            group.findActor("in_use_indicator").setVisible(false);
            group.findActor("red_dot").setVisible(false);
            ZGame.instance.changeDrawable(icon, Assets.instance.ui.findRegion("player" + planeId));

            Actor bg = group.findActor("bgGroup");
            bg.setTouchable(Touchable.enabled);
            bg.addListener(new SoundButtonListener(group) {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    onItemClicked(PlaneItem.this);
                }
            });
        }

        boolean isTimedNow() {
            // A trial counts only while its expiry in milliseconds is still ahead; afterwards the
            // card falls back to ownership or tickets.
            return timed && expireTime > TimeUtils.millis();
        }

        boolean isUsable() {
            // Checked in order: running trial, owned plane, then at least one start ticket.
            return isTimedNow() || Configuration.settingData.checkPlaneOwned(planeId)
                    || Configuration.settingData.checkProp(Constant.preparePlaneDialogPropArray[planeId], 1);
        }

        /**
         * An owned plane shows no count; a timed one its minutes left; any other its tickets.
         */
        void update() {
            choose.setVisible(planeId == chooseNum);
            icon.setColor(isUsable() ? Color.WHITE : DARKEN_COLOR);
            if (isTimedNow()) {
                propNum.setVisible(true);
                // Resetting forces actTimed to rewrite the label, which the ticket branch may have
                // overwritten since the last minute shown.
                displayMinute = -1;
                actTimed();
            } else if (Configuration.settingData.checkPlaneOwned(planeId)) {
                propNum.setVisible(false);
            } else {
                propNum.setVisible(true);
                propNum.setText("×" + Configuration.settingData.getProp(Constant.preparePlaneDialogPropArray[planeId]));
            }
        }

        void actTimed() {
            if (!isTimedNow()) {
                return;
            }
            // Integer division floors, so 150000 ms left shows "2m" and the final minute shows
            // "0m".
            long minutes = Math.max(0, (expireTime - TimeUtils.millis()) / 60000);
            // Text is set only when the whole-minute value changes, not on every frame.
            if (minutes != displayMinute) {
                displayMinute = minutes;
                propNum.setText(minutes + "m");
            }
        }
    }
}
