/*
 * Builds a scrollable page of three daily-level entries from a scene file, forwards page events to
 * a presenter and draws whatever state the presenter pushes back. The constructor measures the
 * authored layout once: the distance of the first entry and of the banner from the top, and the
 * spacing between entries. updateItems reuses those measurements to resize the scroll content and
 * restack the visible entries whenever an entry is shown or hidden. Each Item owns its background,
 * bonus row, reset countdown, locked message and start button. setPresenter must come before
 * setVisible(true), start, onScreenUpdated or any click, since these call the presenter.
 */
package com.quavivex.mvps.leveldaily;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.loader.beans.ShipBonusBean;
import com.quavivex.utils.RedDotHelper;
import com.quavivex.utils.TimeStringUtils;
import com.quavivex.utils.WebTime;
import com.quavivex.utils.listeners.SoundButtonListener;
import com.quavivex.utils.zlibgdx.ZGame;

public class LevelDailyView implements LevelDailyContracts.View {
    private final Group group;
    private final Adapter adapter;
    private final Group scrollContent;
    private final ScrollPane scrollPane;
    private final Item[] levelItems;
    private static final float TOP_PADDING = 80f;
    private static final float BOTTOM_PADDING = 100f;
    /**
     * Distance from the top of the scroll content to the first entry's y, so entries can be
     * re-anchored to the top after the content height changes.
     */
    private final float firstItemYTopDist;
    /**
     * Vertical step between consecutive entries, measured from the first two and reused for the
     * third.
     */
    private final float itemYDist;
    private final Actor banner;
    private final float bannerYTopDist;
    private LevelDailyContracts.Presenter presenter;

    LevelDailyView(Group group, Adapter adapter) {
        this.group = group;
        this.adapter = adapter;

        // The parsed group must contain actors named level_1 to level_3 and banner, because the
        // following steps dereference them.
        scrollContent = adapter.parseScene("cocos/group/levelDailyPlaneGroup.json");
        scrollPane = new ScrollPane(scrollContent);
        this.group.addActor(scrollPane);
        scrollPane.setSize(Configuration.adjustScreenWidth, Configuration.adjustScreenHeight);

        // Fixed at three entries; the ids passed to setItemState and setButtonState index this
        // array, so they must be 0 to 2.
        levelItems = new Item[3];
        for (int i = 0; i < levelItems.length; i++) {
            int itemNumber = i + 1;
            levelItems[i] = new Item((Group) scrollContent.findActor("level_" + itemNumber), i, this.adapter.getAtlas());
        }
        // Measured before updateItems moves anything, so these values come from the authored scene
        // layout.
        firstItemYTopDist = scrollContent.getHeight() - levelItems[0].group.getY();
        itemYDist = levelItems[0].group.getY() - levelItems[1].group.getY();
        banner = scrollContent.findActor("banner");
        bannerYTopDist = scrollContent.getHeight() - banner.getY();
    }

    /**
     * Showing the page first asks the presenter to refresh; hiding it does not notify the
     * presenter.
     */
    public void setVisible(boolean visible) {
        if(visible) {
            presenter.onPageShown();
        }
        scrollPane.setVisible(visible);
    }

    @Override
    public void setPresenter(LevelDailyContracts.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setItemState(int id, int btnType, String title, Array<ShipBonusBean> shipBonusBeans, int dailyLevelItemState, int unLockLevel, long nexOpenTime) {
        Item item = levelItems[id];
        // A btnType of -1 hides the entry; the layout is recalculated either way, so the remaining
        // entries close the gap.
        boolean isValid = btnType != -1;
        item.group.setVisible(isValid);
        if(!isValid) {
            updateItems();
            return;
        }

        item.setType(btnType);
        item.setTitle(title);
        item.setBonus(shipBonusBeans);
        item.setState(dailyLevelItemState, unLockLevel, nexOpenTime);

        updateItems();
    }

    private void updateItems() {
        int validNum = 0;
        for (Item levelItem : levelItems) {
            if(levelItem.group.isVisible()) {
                validNum++;
            }
        }
        // The content is never shorter than the viewport. For example, with firstItemYTopDist 300,
        // itemYDist 250 and three visible entries, the sum is 300+80+500+100=980, so a 1280-high
        // pane yields 1280.
        float totalHeight = Math.max(firstItemYTopDist + TOP_PADDING + (validNum - 1) * itemYDist + BOTTOM_PADDING, scrollPane.getHeight());
        Gdx.app.log("LevelDailyView", "totalHeight " + totalHeight + " " + validNum + " " + scrollPane.localToStageCoordinates(new Vector2(0, 0)));
        scrollContent.setHeight(totalHeight);
        // Keeps the banner at its authored distance from the top, shifted down by the same padding
        // as the entries.
        banner.setY(totalHeight - bannerYTopDist - TOP_PADDING);
        // Continuing the example, the first visible entry lands at 1280-300-80=900 and the next
        // two at 650 and 400; hidden entries take no slot.
        float firstNodeYBl = totalHeight - firstItemYTopDist - TOP_PADDING;

        float curItemY = firstNodeYBl;
        for (Item levelItem : levelItems) {
            if(!levelItem.group.isVisible()) {
                continue;
            }
            levelItem.group.setY(curItemY);
            curItemY -= itemYDist;
        }
    }

    @Override
    public void setButtonState(int id, int ticketNum, int buttonState, int maxSweep, int curSweep) {
        // Changes only the button look, so no relayout is needed.
        levelItems[id].setBtnState(buttonState, ticketNum, maxSweep, curSweep);
    }

    @Override
    public void showDailyPrepareDialog(int dailyLevelId) {
        adapter.showDailyPrepareDialog(dailyLevelId);
    }

    @Override
    public void showItemObtainSourceInfoDialog(int beanId) {
        adapter.showItemObtainSourceInfoDialog(beanId);
    }

    /**
     * One daily-level entry. State 0 shows the bonus row, 1 shows the reset countdown, and 2 shows
     * the locked message and hides the start button.
     */
    class Item {
        /**
         * The -1 sentinel forces the first countdown write, since the computed seconds are never
         * negative.
         */
        private long currentDisplayTime = -1;
        private final TextureAtlas atlas;
        private int state;
        private long nextOpenTime;
        private final int id;
        private final Group group;
        private final Image bg;
        private final Group resetGroup;
        private final Group lockedGroup;
        private final Label resetCountDown;
        private final Label lockedLabel;
        private final Label title;
        private final Group bonusGroup;
        private final BonusItem[] bonusItems;
        private final float bonusItemDist;
        private final StartBtn btnStart;
        private int btnType;
        private final Group redDot;

        Item(Group group, int id, TextureAtlas atlas) {
            this.atlas = atlas;
            // The entry's own background ignores touches; only children such as the start button
            // receive them.
            group.setTouchable(Touchable.childrenOnly);
            this.id = id;
            this.group = group;

            bg = (Image) group.findActor("bg");
            resetGroup = (Group) group.findActor("reset_group");
            lockedGroup = (Group) group.findActor("locked_group");
            resetCountDown = (Label) resetGroup.findActor("reset_countdown");
            lockedLabel = (Label) lockedGroup.findActor("locked_label");

            title = (Label) group.findActor("title_font_add");

            bonusGroup = (Group) group.findActor("bonus_group");
            bonusItems = new BonusItem[3];
            for (int i = 0; i < bonusItems.length; i++) {
                int itemNumber = i + 1;
                bonusItems[i] = new BonusItem((Group) bonusGroup.findActor("item_" + itemNumber));
            }
            // Horizontal spacing between the first two authored bonus slots, used when recentering
            // fewer slots.
            bonusItemDist = bonusItems[1].group.getX() - bonusItems[0].group.getX();

            btnStart = new StartBtn((Group) this.group.findActor("btn_start"));

            redDot = (Group) this.group.findActor("daily_item_red_dot");
            RedDotHelper.setupSmallRedDotAnimation(redDot);
        }
        public void setType(int type) {
            // The background region name is built from the type, and a new drawable replaces the
            // old one on each call.
            TextureAtlas.AtlasRegion region = atlas.findRegion("level_daily_plane_item_bg_type_" + type);
            bg.setDrawable(new TextureRegionDrawable(region));
        }

        public void setBonus(Array<ShipBonusBean> shipBonusBeans) {
            // A null list hides every slot but leaves bonusGroup as is; setState, called after
            // this in setItemState, then sets bonusGroup from the state.
            if(shipBonusBeans == null) {
                for (BonusItem bonusItem : bonusItems) {
                    bonusItem.group.setVisible(false);
                }
                return;
            }

            bonusGroup.setVisible(true);
            int validNum = 0;
            for (int i = 0; i < bonusItems.length; i++) {
                if(i < shipBonusBeans.size) {
                    bonusItems[i].setBonus(shipBonusBeans.get(i));
                    validNum++;
                }
                bonusItems[i].group.setVisible(i < shipBonusBeans.size);
            }
            // center the visible bonus items inside the bonus group
            float totalDist = (validNum - 1) * bonusItemDist;
            // Beans beyond the third are ignored. For example, with a group width of 300, spacing
            // 100 and two beans, totalDist is 100 and the slot x values become 100 and 200; with
            // no beans the loop does not run.
            float bl = (bonusGroup.getWidth() - totalDist) / 2;
            for (int i = 0; i < validNum; i++) {
                bonusItems[i].group.setX(bl);
                bl = bl + bonusItemDist;
            }
        }

        public void setTitle(String title) {
            this.title.setText(title);
        }

        public void setBtnState(int buttonState, int ticketNum, int maxSweep, int curSweep) {
            // btnType holds the button state here, not the background type passed to setType.
            this.btnType = buttonState;
            updateRedDot();
            btnStart.setBtnState(buttonState, ticketNum, maxSweep, curSweep);
        }

        public void setState(int dailyLevelItemState, int unLockLevel, long nextOpenTime) {
            this.state = dailyLevelItemState;
            // Exactly one of bonusGroup, resetGroup and lockedGroup is visible for states 0, 1 and
            // 2; any other state hides all three.
            btnStart.group.setVisible(dailyLevelItemState != 2);
            bonusGroup.setVisible(state == 0);
            resetGroup.setVisible(state == 1);
            lockedGroup.setVisible(state == 2);
            this.nextOpenTime = nextOpenTime;
            if(dailyLevelItemState == 2) {
                lockedLabel.setText("UNLOCK AT LEVEL " + unLockLevel);
            }
            // The red dot depends on both the item state and the button state, so it is refreshed
            // from both setters.
            updateRedDot();
        }

        public void act() {
            if(state == 1) {
                // Gives whole seconds remaining, clamped at 0; integer division truncates, so
                // 61999 ms shows as 61.
                long nexTime = Math.max(0, (nextOpenTime - WebTime.getNowTime()) / 1000);
                // The label is rewritten only when the displayed second changes, not on every
                // frame.
                if(currentDisplayTime == nexTime) {
                    return;
                }
                currentDisplayTime = nexTime;
                resetCountDown.setText(TimeStringUtils.getTimeString(nexTime, true));
            }
        }

        protected void updateRedDot() {
            redDot.setVisible(btnType == 0 && state == 0);
        }

        class BonusItem {
            private final Group group;
            private final Label bonusLabel;
            private final Image planeIcon;

            BonusItem(Group group) {
                this.group = group;
                this.bonusLabel = (Label) group.findActor("bonus_label");
                planeIcon = (Image) group.findActor("plane_icon");
            }
            void setBonus(ShipBonusBean shipBonusBean) {
                int planeId = shipBonusBean.getPlaneId();
                // The plane icon comes from the shared UI atlas, unlike setType, which uses the
                // adapter's atlas.
                TextureAtlas.AtlasRegion region = Assets.instance.ui.findRegion("player" + planeId);
                planeIcon.setDrawable(new TextureRegionDrawable(region));
                bonusLabel.setText("+" + shipBonusBean.getDpsUp() + "%");
            }
        }

        class StartBtn {
            private final Group group;
            private final Actor btnBgNormal;
            private final Actor btnBgDisabled;
            private final Label playLabel;
            private final Image ticketIcon;
            private final Label countLabel;

            StartBtn(Group group) {
                this.group = group;

                this.btnBgNormal = this.group.findActor("btn_bg_normal");
                this.btnBgDisabled = this.group.findActor("btn_bg_disabled");
                this.playLabel = (Label) this.group.findActor("play_label");
                this.ticketIcon = (Image) this.group.findActor("ticket_icon");
                this.countLabel = (Label) this.group.findActor("count_label");

                // A click reports this entry's index to the presenter.
                this.group.addListener(new SoundButtonListener(){
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        LevelDailyView.this.presenter.onItemClicked(Item.this.id);
                    }
                });
            }

            public void setBtnState(int buttonState, int ticketNum, int maxSweep, int curSweep) {
                // Button states: 0 shows play and is enabled; 1 shows the sweep count and is
                // enabled; 2 shows the count with the disabled background but stays touchable; 3
                // shows play, looks disabled and ignores touches.
                boolean isDisabled = buttonState == 2 || buttonState == 3;
                btnBgDisabled.setVisible(isDisabled);
                btnBgNormal.setVisible(!isDisabled);
                this.group.setTouchable(buttonState == 3 ? Touchable.disabled : Touchable.enabled);
                boolean isPlay = buttonState == 0 || buttonState == 3;
                countLabel.setVisible(!isPlay);
                ticketIcon.setVisible(!isPlay);
                playLabel.setVisible(isPlay);
                if(!isPlay) {
                    // Shown as current/max, for example 2/5.
                    countLabel.setText(Integer.toString(curSweep) + "/" + maxSweep);
                }
                // The ticket icon is swapped only for a positive ticketNum; otherwise the previous
                // icon stays.
                if(ticketNum > 0) {
                    String address = Assets.instance.itemBeans.get(ticketNum).getIcon_address(false);
                    TextureAtlas.AtlasRegion region = Assets.instance.ui.findRegion(address);
                    ZGame.instance.changeDrawable(ticketIcon, region);
                }
            }
        }
    }
    public void start() {
        presenter.start();
    }

    public void onScreenUpdated() {
        presenter.onScreenUpdate();
    }

    public void disableScroll() {
        // Turns off drag and flick scrolling.
        scrollPane.setFlickScroll(false);
    }

    public void enableScroll() {
        scrollPane.setFlickScroll(true);
    }

    public void focusOnFirstDailyLevel() {
        // In ScrollPane, scrollY 0 is the top of the content, where the first entry sits;
        // updateVisualScroll jumps there without smoothing.
        scrollPane.setScrollY(0);
        scrollPane.updateVisualScroll();
    }

    public Vector2 getFirstLevelStagePosition(Vector2 outVector) {
        // Writes the center of the first entry's start button, in stage coordinates, into
        // outVector and returns it.
        Group target = levelItems[0].btnStart.group;
        outVector.set(target.getWidth() / 2, target.getHeight() / 2);
        target.localToStageCoordinates(outVector);
        return outVector;
    }

    /**
     * Should run every frame so the reset countdowns keep ticking.
     */
    public void act() {
        for (Item levelItem : levelItems) {
            levelItem.act();
        }
    }

    /**
     * Returns false when the first entry is hidden; otherwise requires both item state 0 and
     * button state 0.
     */
    public boolean isFirstDailyLevelAvailableAndFree() {
        Item item = levelItems[0];
        if(!item.group.isVisible()) {
            return false;
        }
        return item.state == 0 && item.btnType == 0;
    }

    /**
     * Supplies scene parsing, the entry background atlas and the dialogs that the presenter asks
     * the view to show.
     */
    public interface Adapter {
        Group parseScene(String path);
        void showDailyPrepareDialog(int dailyLevelId);
        void showItemObtainSourceInfoDialog(int beanId);

        TextureAtlas getAtlas();
    }
}
