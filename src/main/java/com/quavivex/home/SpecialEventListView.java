/*
 * Builds a vertically scrolling list of mode cards (one card per configured special event, one
 * daily-challenge card and one endless card) inside a given group. Each card is cloned from a
 * template actor found in that group, and its widgets are driven by a BaseItem subclass. The
 * constructor draws the background, creates the scroll pane, then adds, sorts and lays out the
 * cards. After that, the owner calls act and update to refresh timers, lock state and banners, and
 * calls dispose to free the banner textures each card loaded.
 */
package com.quavivex.home;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.SnapshotArray;
import com.quavivex.GameInfo;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.constants.Constant;
import com.quavivex.dialogs.TipDialog;
import com.quavivex.loader.beans.SpecialEventBean;
import com.quavivex.managers.DailyLevelManager;
import com.quavivex.managers.GuideManager;
import com.quavivex.managers.SpecialEventManager;
import com.quavivex.screen.BaseScreen;
import com.quavivex.screen.LevelScreenV2;
import com.quavivex.screen.SpecialEventScreen;
import com.quavivex.utils.CocosUtil;
import com.quavivex.utils.EnsurePackage;
import com.quavivex.utils.Scene2DCloner;
import com.quavivex.utils.TimeStringUtils;
import com.quavivex.utils.WebTime;
import com.quavivex.utils.listeners.SoundButtonListener;
import com.quavivex.widgets.TilingImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SpecialEventListView {
    /**
     * Gap above the first card inside the scroll content; BOTTOM_PADDING is the matching gap below
     * the last card.
     */
    private static final float TOP_PADDING = 80;
    private static final float BOTTOM_PADDING = 100;
    /**
     * Sort keys, ascending: an unlocked running event (-2) comes before an unlocked daily card
     * (-1), then events not yet running (0). Locked cards use their unlock level, and endless
     * (99999) comes last.
     */
    private static final int DEFAULT_DAILY_ORDER = -1;
    private static final int DEFAULT_EVENT_ORDER = -2;
    private static final int DEFAULT_EVENT_NOT_STARTED_ORDER = 0;
    private static final int DEFAULT_ENDLESS_ORDER = 99999;
    private static final int[] SPECIAL_EVENT_IDS = { 4 };
    /**
     * Atlas region name for the event card's title image, passed to setTitle.
     */
    public static final String EVENT_TITLE = "special_event_list_event_title";
    public static final String EVENT_DESCRIPTION = "Get ready for your Space Travel?";
    /**
     * Vertical distance between the bottoms of consecutive cards.
     */
    private static final float ITEM_DIST = 400;
    private final SpecialEventManager specialEventManager;
    private final Scene2DCloner cloner;
    private final Group group;
    private final BaseScreen screen;
    private GuideManager guideManager;
    private ScrollPane pane;
    private Group content;
    private List<BaseItem> items;
    private final Group specialEventTemplate;

    public SpecialEventListView(Group group, BaseScreen screen, SpecialEventManager specialEventManager, GuideManager guideManager) {
        this.group = group;
        this.screen = screen;
        this.guideManager = guideManager;
        this.specialEventManager = specialEventManager;
        cloner = new Scene2DCloner(false);
        items = new ArrayList<>();
        specialEventTemplate = (Group) this.group.findActor("special_event_template");
        // The template is detached so it is never shown itself and only serves as the source for
        // clones.
        specialEventTemplate.remove();
        createBg();
        // Must run before createItems, which fills content and sizes it against the pane's height.
        createPane();
        createItems();
        createEventParticles();
    }

    private void createItems() {
        // Clears both the item list and the content group, so repeated calls rebuild the list
        // instead of appending to it.
        items.clear();
        content.clear();

        // Items are added as unlocked events, daily, locked events, endless. Collections.sort is
        // stable, so cards with equal order keep this insertion order.
        addItems();
        sortItems();

        for (BaseItem item : items) {
            content.addActor(item.getGroup());
            item.update();
        }

        // Keeps the content taller than the pane even with few cards. Example with three cards:
        // 3*400+80+100 = 1380, unless the pane height plus 2 is larger.
        float newContentHeight = Math.max(pane.getHeight() + 2, items.size() * ITEM_DIST + TOP_PADDING + BOTTOM_PADDING);
        content.setHeight(newContentHeight);

        // Scene2D y grows upward, so the first sorted card goes highest. Example with height 1380:
        // cards sit at y = 900, 500 and 100, leaving 100 below the last one.
        float y = newContentHeight - TOP_PADDING - ITEM_DIST;
        SnapshotArray<Actor> children = content.getChildren();
        for (int i = 0; i < children.size; i++) {
            Actor child = children.get(i);
            child.setY(y);
            y -= ITEM_DIST;
        }

        pane.validate();
    }

    private void sortItems() {
        // Ascending by getOrder, so lower keys appear nearer the top.
        Collections.sort(items, (o1, o2) -> o1.getOrder() - o2.getOrder());
    }

    private void addItems() {
        addSpecialEventItems(true);
        addDailyItem();
        addSpecialEventItems(false);
        addEndlessItem();
    }

    private void addSpecialEventItems(boolean unlocked) {
        for (int i = 0; i < SPECIAL_EVENT_IDS.length; i++) {
            int eventId = SPECIAL_EVENT_IDS[i];
            // Only events whose unlocked flag matches the argument are added, which lets addItems
            // place unlocked events before the daily card and locked ones after it.
            if (specialEventManager.isEventUnlocked(eventId) != unlocked) {
                continue;
            }
            SpecialEventBean eventBean = Assets.instance.specialEventBeans.get(eventId);
            SpecialEventItem specialEventItem = new SpecialEventItem((Group) cloner.cloneActor(specialEventTemplate), eventBean);
            items.add(specialEventItem);
        }
    }

    private void addDailyItem() {
        DailyItem dailyItem = new DailyItem((Group) cloner.cloneActor(specialEventTemplate));
        items.add(dailyItem);
    }

    private void addEndlessItem() {
        EndlessItem endlessItem = new EndlessItem((Group) cloner.cloneActor(specialEventTemplate));
        items.add(endlessItem);
    }

    private void createPane() {
        content = new Group();
        pane = new ScrollPane(content);
        group.addActor(pane);
        pane.setSize(Configuration.adjustScreenWidth, Configuration.adjustScreenHeight);
        CocosUtil.setFlickScrollTapRectangle(pane, 50, 20);
    }

    private void createBg() {
        Group groupBg = new Group();
        // Inserted at index 0 so the background draws behind the scroll pane and any existing
        // children of the group.
        group.addActorAt(0, groupBg);
        // background
        TextureAtlas.AtlasRegion key = Assets.instance.bgNormal1.findRegion("down");
        Image bg1 = new Image(key);
        groupBg.addActor(bg1);
        // side 如果宽度不足 拉高到与宽度相同
        float heightVsWidth = bg1.getHeight() / bg1.getWidth();
        bg1.setSize(Configuration.adjustScreenWidth, Configuration.adjustScreenWidth * heightVsWidth);

        // tiled map overlay, skipped on low-end devices
        if (!Configuration.poor) {
            // Fetched from the asset manager, so that texture is not disposed here.
            Texture networkTexture = (Texture) Assets.instance.assetManager.get("image/level_ld_map.png");
            TilingImage tilingImage = new TilingImage(new TextureRegion(networkTexture));
            tilingImage.setSize(Configuration.adjustScreenWidth, Configuration.adjustScreenHeight);
            groupBg.addActor(tilingImage);
        }
    }

    /**
     * Forwards to every card. Event and daily cards recompute their countdown and, for events,
     * their state. The endless card does nothing.
     */
    public void act() {
        for (BaseItem item : items) {
            item.act();
        }
    }

    /**
     * Forwards to every card. Only the daily card does work here, re-reading whether its level
     * requirement has been passed.
     */
    public void update() {
        for (BaseItem item : items) {
            item.update();
        }
    }

    public void disableScroll() {
        // Turns off flick scrolling on the pane.
        pane.setFlickScroll(false);
    }

    public void focusOnDailyEvent() {
        for (BaseItem item : items) {
            if(item instanceof DailyItem){
                DailyItem dailyItem = (DailyItem) item;
                // ScrollPane's scrollY counts down from the top of the content, so the card's top
                // edge is converted from bottom-up coordinates. updateVisualScroll then jumps
                // there without the smoothing animation.
                float scrollY = content.getHeight() - dailyItem.getGroup().getY(Align.top);
                pane.setScrollY(scrollY);
                pane.updateVisualScroll();
                break;
            }
        }
    }

    public Actor getDailyPlayButton() {
        for (BaseItem item : items) {
            if(item instanceof DailyItem){
                // Returns the whole card group rather than a separate button. The result is null
                // only when no DailyItem is in the list.
                return item.group;
            }
        }
        return null;
    }

    public void dispose() {
        for (BaseItem item : items) {
            item.dispose();
        }
    }

    private void createEventParticles(){}

    /**
     * Wraps one cloned card and caches its named child widgets. Subclasses decide the card's
     * content, its click action and its sort key.
     */
    private abstract static class BaseItem{
        private final Group group;
        private final Image banner;
        private final Actor enabledInfoBg;
        private final Actor disabledInfoBg;
        private final Actor lockIcon;
        private final Image title;
        private final Label lockText;
        private final Label description1;
        private final Label description2;
        private final Label endsIn;
        private final Label remainTimeLabel;
        private final Actor comingSoon;
        /**
         * Disposable texture loaded directly from an internal file for the banner. textureName is
         * the file it came from, so repeated setBanner calls with the same name skip reloading.
         */
        private final float remainTimeLabelInitX;
        private final float endsInInitWidth;
        private Texture texture;
        private String textureName;
        /**
         * Last value shown in remainTimeLabel; -1 makes the first setTime with a non-negative
         * value always write the label.
         */
        private long time;
        private boolean disposed;

        BaseItem(Group group){
            this.group = group;
            this.banner = (Image) this.group.findActor("banner");
            this.enabledInfoBg = this.group.findActor("enabled_info_bg");
            this.disabledInfoBg = this.group.findActor("disabled_info_bg");
            this.lockIcon = this.group.findActor("lock_icon");
            this.title = (Image) this.group.findActor("title");
            this.lockText = (Label) this.group.findActor("lock_text");
            this.description1 = (Label) this.group.findActor("description_1");
            this.description2 = (Label) this.group.findActor("description_2");
            this.endsIn = (Label) this.group.findActor("ends_in");
            this.remainTimeLabel = (Label) this.group.findActor("remain_time_label");
            this.comingSoon = this.group.findActor("coming_soon");
            // Both captured before any text change, so setEndsInTest can shift the time label by
            // however much wider or narrower the new caption is than the template's.
            this.remainTimeLabelInitX = remainTimeLabel.getX();
            this.endsInInitWidth = endsIn.getPrefWidth();
            time = -1;
            banner.setTouchable(Touchable.enabled);
            banner.addListener(new SoundButtonListener(this.group){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Routes the banner click to the subclass. The base onClicked is empty, so
                    // cards that do not override it ignore clicks.
                    BaseItem.this.onClicked();
                }
            });
            disposed = false;
        }

        public void act() {

        }

        public void update() {

        }

        protected void onClicked(){
        }

        abstract int getOrder();

        protected void setDescription(String description){
            description2.setText(description);
        }

        protected void setLockText(String text){
            lockText.setText(text);
        }

        public void setTime(long time) {
            // Skips rebuilding the label text when the value is unchanged, since act calls this
            // repeatedly with the same second.
            if (time == this.time) {
                return;
            }
            this.time = time;
            remainTimeLabel.setText(TimeStringUtils.getTimeString(time, true));
        }

        protected void setTitle(String titleName){
            // The endless card has no title image. It hides the image and shows the first
            // description label with fixed text instead.
            if (titleName.equals("endless")) {
                title.setVisible(false);
                description1.setVisible(true);
                description1.setText("ENDLESS");
            } else {
                TextureAtlas.AtlasRegion titleRegion = Assets.instance.ui.findRegion(titleName);
                // Align.right gives the right edge at vertical center. Restoring that point after
                // resizing makes a title of a different size grow or shrink leftward around the
                // same anchor.
                float titleX = title.getX(Align.right);
                float titleY = title.getY(Align.right);
                title.setDrawable(new TextureRegionDrawable(titleRegion));
                title.setWidth(titleRegion.getRegionWidth());
                title.setHeight(titleRegion.getRegionHeight());
                title.setPosition(titleX, titleY, Align.right);
            }
        }

        protected void setEndsInTest(String endsInText){
            endsIn.setText(endsInText);
            // Example: if the template caption measured 80 and "BEGINS IN:" measures 100, the time
            // label moves 20 to the right so it stays just after the caption.
            float offset = endsIn.getPrefWidth() - endsInInitWidth;
            remainTimeLabel.setX(remainTimeLabelInitX + offset);
        }

        protected void setInfoState(boolean visible, boolean enabled, boolean isComingSoon){
            // When visible, enabled picks which background shows, and isComingSoon swaps the
            // caption and countdown for the coming-soon marker. When not visible, all five are
            // hidden regardless of the other flags.
            if (visible) {
                disabledInfoBg.setVisible(!enabled);
                enabledInfoBg.setVisible(enabled);
                remainTimeLabel.setVisible(!isComingSoon);
                endsIn.setVisible(!isComingSoon);
                comingSoon.setVisible(isComingSoon);
            } else {
                disabledInfoBg.setVisible(false);
                enabledInfoBg.setVisible(false);
                remainTimeLabel.setVisible(false);
                endsIn.setVisible(false);
                comingSoon.setVisible(false);
            }
        }

        protected void setBanner(String textureName) {
            // Once disposed, no new texture is loaded, so a late call cannot create a texture that
            // nothing frees.
            if (disposed) {
                return;
            }
            if (textureName.equals(this.textureName)) {
                return;
            }
            this.textureName = textureName;
            // Each banner texture is owned by this card, so the previous one is disposed before it
            // is replaced.
            if (texture != null) {
                texture.dispose();
            }
            texture = createTexture(textureName);
            if (texture != null) {
                TextureRegionDrawable bannerDrawable = new TextureRegionDrawable(new TextureRegion(texture));
                banner.setDrawable(bannerDrawable);
            } else {
                // A missing or unloadable file leaves the banner blank instead of keeping the old,
                // now-disposed texture.
                banner.setDrawable(null);
            }
        }

        protected Texture createTexture(String textureName) {
            FileHandle fileHandle = Gdx.files.internal("image/single/" + textureName);
            // Returns null both when the file is absent and when the Texture constructor throws
            // GdxRuntimeException, for example on an unreadable image.
            if (!fileHandle.exists()) {
                return null;
            }
            try {
                return new Texture(fileHandle);
            } catch (GdxRuntimeException e) {
                return null;
            }
        }

        public void dispose() {
            if (texture != null) {
                texture.dispose();
                texture = null;
                banner.setDrawable(null);
            }
            // Set even when no texture was loaded, so any later setBanner returns immediately.
            disposed = true;
        }

        protected void setLockVisible(boolean visible) {
            lockIcon.setVisible(visible);
            lockText.setVisible(visible);
        }

        protected void setDescriptionVisible(boolean visible) {
            // description1 is always hidden here, so a card that needs it visible, like endless,
            // must call setTitle after this.
            description1.setVisible(false);
            description2.setVisible(visible);
        }

        public Group getGroup(){
            return group;
        }
    }

    /**
     * Card for one special event. As an inner class it reaches the outer manager and screen. Its
     * state, lock flag and sort key come from the manager's unlock state and the event's start and
     * end times.
     */
    private class SpecialEventItem extends BaseItem {
        // 即将开始
        private static final int STATE_COMING_SOON = 0;
        // 开始倒计时
        private static final int STATE_START_COUNTDOWN = 1;
        // 结束倒计时
        private static final int STATE_END_COUNTDOWN = 2;
        private final SpecialEventBean bean;
        private int state;
        private boolean locked;
        private int order;

        SpecialEventItem(Group group, SpecialEventBean bean){
            super(group);
            this.bean = bean;
            // -1 matches no state constant, so the first setState always applies the visuals.
            this.state = -1;
            setLockText("UNLOCK AT LEVEL " + this.bean.getUnlockLevel());
            setDescription(EVENT_DESCRIPTION);
            calculateOrder();
        }

        private void calculateOrder() {
            // Runs act first so state and locked are set before choosing the key. The key is
            // computed only at construction and later state changes do not re-sort the list.
            act();
            if (state == STATE_END_COUNTDOWN) {
                if (locked) {
                    order = bean.getUnlockLevel();
                } else {
                    order = DEFAULT_EVENT_ORDER;
                }
            } else {
                order = DEFAULT_EVENT_NOT_STARTED_ORDER;
            }
        }

        @Override
        protected void onClicked() {
            int eventId = bean.getId();
            int state = specialEventManager.getEventUnlockState(eventId);
            // State 0 (unlocked, running) opens the event screen. State 1 (locked, running) shows
            // the unlock tip. States 2 and 3, not running, do nothing on click.
            if (state == 0) {
                SpecialEventScreen.eventId = eventId;
                screen.end(SpecialEventScreen.class);
            } else if (state == 1) {
                TipDialog.message = "Please pass level " + bean.getUnlockLevel() + "\nto unlock";
                screen.showDialog("cocos/dialogs/tipDialog.json", TipDialog.class);
            }
        }

        @Override
        public void act() {
            // The manager's start and end times are compared directly against this value, so they
            // are in the same units.
            long currentTime = WebTime.getNowTime() / 1000;
            int unlockState = specialEventManager.getEventUnlockState(bean.getId());
            if (unlockState == 4) {
                throw new AssertionError();
            }
            // Bit 0 set means locked. Bit 1 clear means the event is currently running, shown as a
            // countdown to its end. Example: state 2 is unlocked and not running; state 3 is
            // locked and not running.
            boolean locked = (unlockState & 1) != 0;
            boolean isEnd = (unlockState & 2) == 0;
            if (isEnd) {
                setState(STATE_END_COUNTDOWN, locked);
                setTime(Math.max(0, specialEventManager.getCurrentEventEndTime(bean.getId()) - currentTime));
                return;
            }
            // Without online time, start times are not computed and the card only shows coming
            // soon.
            if (!WebTime.isOnline()) {
                setState(STATE_COMING_SOON, locked);
            } else {
                boolean isLoop = bean.getLoopStep() > 0;
                long currentLoopEventStartTime = specialEventManager.getNextEventStartTime(currentTime, bean);
                long currentEventCurrentLoopEndTime = specialEventManager.getNextEventEndTime(currentTime, bean);
                // A non-looping event whose last window has already ended has no next start to
                // count down to.
                if (currentTime > currentEventCurrentLoopEndTime && !isLoop) {
                    setState(STATE_COMING_SOON, locked);
                } else {
                    long remainTime = currentLoopEventStartTime - currentTime;
                    // A start more than 259200 away (three days when counted in seconds) shows
                    // coming soon. Example: 100000 shows a countdown, while 300000 shows coming
                    // soon.
                    if (remainTime > 3 * 24 * 60 * 60) {
                        setState(STATE_COMING_SOON, locked);
                    } else {
                        setState(STATE_START_COUNTDOWN, locked);
                        setTime(Math.max(remainTime, 0));
                    }
                }
            }
        }

        public void setState(int state, boolean locked) {
            // Returns early when neither value changed, so the banner and widgets are rebuilt only
            // on a real transition.
            if (this.state == state && this.locked == locked) {
                return;
            }
            boolean enabled = false;
            boolean isComingSoon = false;
            // The card looks enabled only when the event is unlocked and currently running.
            if (!locked && state == STATE_END_COUNTDOWN) {
                enabled = true;
            }
            this.state = state;
            this.locked = locked;
            String banner = null;
            switch (state) {
                case STATE_COMING_SOON:
                case STATE_START_COUNTDOWN:
                    isComingSoon = state == STATE_COMING_SOON;
                    banner = "special_event_list_labor_disabled.webp";
                    break;
                case STATE_END_COUNTDOWN:
                    banner = !locked ? "special_event_list_labor.webp" : "special_event_list_labor_disabled.webp";
                    break;
                default:
                    throw new AssertionError("unknown state " + state);
            }
            setBanner(banner);
            // In coming-soon state the lock and the description are both hidden. Otherwise the
            // lock shows when locked and the description when unlocked.
            setLockVisible(locked && state != STATE_COMING_SOON);
            setDescriptionVisible(!locked && state != STATE_COMING_SOON);
            setInfoState(true, enabled, isComingSoon);
            setEndsInTest(state == STATE_END_COUNTDOWN ? "ENDS IN:" : "BEGINS IN:");
            setTitle(EVENT_TITLE);
        }

        @Override
        int getOrder() {
            return order;
        }
    }

    /**
     * Card for the daily challenge. Its lock depends on whether the configured stage has been
     * passed, and its timer counts down to the daily reset.
     */
    private class DailyItem extends BaseItem {
        private int order;
        private final DailyLevelManager dailyLevelManager;

        DailyItem(Group group){
            super(group);
            this.dailyLevelManager = DailyLevelManager.getInstance();
            setTitle("daily_challenge");
            setDescription("Beat the enemies to win,generous rewards.");
            setEndsInTest("RESET IN:");
            setLockText("UNLOCK AT LEVEL " + Configuration.settingData.LevelIdToLevel(Constant.DAILY_MODE_UNLOCK_STAGE));
            calculateOrder();
        }

        @Override
        public void update() {
            super.update();
            boolean locked = !Configuration.settingData.checkPass(Constant.DAILY_MODE_UNLOCK_STAGE);
            // Called on every update; setBanner's name check keeps this from reloading the texture
            // unless the lock state changed.
            setBanner(locked ? "special_event_list_daily_disabled.webp" : "special_event_list_daily.webp");
            setLockVisible(locked);
            setDescriptionVisible(!locked);
            // A locked daily card hides the whole info area, including the reset countdown.
            setInfoState(!locked, !locked, false);
        }

        private void calculateOrder() {
            boolean locked = !Configuration.settingData.checkPass(Constant.DAILY_MODE_UNLOCK_STAGE);
            int unlockLevel = Configuration.settingData.LevelIdToLevel(Constant.DAILY_MODE_UNLOCK_STAGE);
            // Example: while locked, the key is the unlock level, placing it after events not yet
            // running. Once unlocked, it is -1, just below a running event.
            order = locked ? unlockLevel : DEFAULT_DAILY_ORDER;
        }

        @Override
        int getOrder() {
            return order;
        }

        @Override
        public void act() {
            super.act();
            // The manager's remaining time is divided by 1000 before display, and setTime only
            // rewrites the label when this result changes.
            long remainTime = dailyLevelManager.getNextRefreshRemainingTime() / 1000;
            setTime(remainTime);
        }

        @Override
        protected void onClicked() {
            if (Configuration.settingData.checkPass(Constant.DAILY_MODE_UNLOCK_STAGE)) {
                // The lambda records the click with the guide manager, asks the level screen to
                // prefer daily levels and ends this screen. It runs only when EnsurePackage.call
                // invokes it.
                EnsurePackage.call(Assets.instance, screen, 0, () -> {
                    guideManager.onDailyModeClicked();
                    LevelScreenV2.param = LevelScreenV2.Param.preferType(GameInfo.LevelType.daily);
                    screen.end(LevelScreenV2.class);
                });
            } else {
                TipDialog.message = "Please pass level " + Configuration.settingData.LevelIdToLevel(Constant.DAILY_MODE_UNLOCK_STAGE) + "\nto unlock";
                screen.showDialog("cocos/dialogs/tipDialog.json", TipDialog.class);
            }
        }
    }

    /**
     * Static card with fixed content. It has no timer, no lock and no click action, and always
     * sorts last.
     */
    private static class EndlessItem extends BaseItem {
        EndlessItem(Group group){
            super(group);
            // Called before setTitle("endless"), which then makes description1 visible again with
            // the ENDLESS text.
            setDescriptionVisible(false);
            // Shows the info area in coming-soon form with the disabled background, so no
            // countdown appears.
            setInfoState(true, false, true);
            setLockVisible(false);
            setTitle("endless");
            setDescription(EVENT_DESCRIPTION);
            setBanner("special_event_list_common.webp");
        }

        @Override
        int getOrder() {
            return DEFAULT_ENDLESS_ORDER;
        }
    }
}
