/*
 * Builds the home menu on top of a scene2d group loaded from a layout file. It finds actors by
 * name, wraps the button groups in small helper classes, and wires click listeners that open
 * dialogs or switch screens. The owning screen calls update() to refresh state-driven parts: spin
 * type, supply depot, quest dot, event layout and plane. It calls act() every frame to refresh
 * timers and sale icons, to stack the sale and holiday buttons, and to attach the plane animation
 * once its asset has loaded. State comes from singleton managers, and other screens and dialogs
 * get their parameters through static fields set just before end or showDialog. When
 * Configuration.poor is set, lighter variants without animations are used.
 */
package com.quavivex.home;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.GalaxyAttackGame;
import com.quavivex.GameInfo;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.constants.Constant;
import com.quavivex.dialogs.HolidaySaleDialog;
import com.quavivex.dialogs.SaleDialog;
import com.quavivex.dialogs.SupplyDepotDialog;
import com.quavivex.managers.DDNAManager;
import com.quavivex.managers.GuideManager;
import com.quavivex.managers.SaleManager;
import com.quavivex.managers.ShowSaleManager;
import com.quavivex.managers.SpinManager;
import com.quavivex.managers.SupplyDepotManager;
import com.quavivex.screen.BaseScreen;
import com.quavivex.screen.HomeScreen;
import com.quavivex.screen.LevelScreenV2;
import com.quavivex.screen.MissionScreen;
import com.quavivex.screen.SpecialEventScreen;
import com.quavivex.screen.SpinChestScreen;
import com.quavivex.specialevents.SpecialEventProgressGroup;
import com.quavivex.utils.CocosUtil;
import com.quavivex.utils.listeners.SoundButtonListener;
import com.quavivex.utils.zlibgdx.BaseAnimation;
import com.quavivex.utils.zlibgdx.ZGame;
import com.quavivex.widgets.DynamicLoadedAnimation;

import java.util.Locale;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

/**
 * Implements the progress group's Adapter so the event progress widget can call back into
 * gotoEventScreen.
 */
public class HomeView implements SpecialEventProgressGroup.Adapter {

    /**
     * The full tip fades in over 0.5 s, holds for 2 s and fades out over 0.5 s, so it is on screen
     * for about 3 s in total.
     */
    private static final float SUPPLY_DEPOT_TIPS_SHOW_ANIMATION_DURATION = 0.5f;
    private static final float SUPPLY_DEPOT_TIPS_WAIT_DURATION = 2;
    private final Group group;
    private final BaseScreen screen;
    private final Adapter adapter;
    private final GuideManager guideManager;
    private final AssetManager assetManager;
    private final PlaneAniManager planeAniManager;
    private final SpecialEventProgressGroup eventProgressGroup;
    private final Group btnQuestGroup;
    /**
     * Layout Y captured once, so updateEventProgressGroup can offset from it on every call without
     * the moves adding up.
     */
    private final float btnQuestGroupInitY;
    private final Actor questIcon;
    private final Group questRedDot;
    private final SupplyDepotItem supplyDepotItem;
    private final Group btnSpinGroup;
    private final SpinItem spinItem;
    /**
     * Y read from a placeholder actor that is removed right after; the spin button moves here
     * while no event is running.
     */
    private final float normalItemY;
    private final float btnSpinGroupInitY;
    private final SaleItem saleItem;
    private final Group btnPlay;
    private final Actor btnPvp;
    private final ShowSaleManager showSaleManager;
    private final SupplyDepotManager supplyDepotManager;
    private final SaleManager saleManager;
    /**
     * Sale item first, then the holiday items; actLayoutItems stacks the visible ones from
     * layoutItemFirstY at a fixed step.
     */
    private final Item[] layoutItems;
    private final float layoutItemFirstY;
    private final float layoutItemYOffset;
    private final Group playRedDot;
    private final DDNAManager ddnaManager;
    private final Item[] holidayItems;
    /**
     * Starts empty; every entry is shown only while the event time is reached.
     */
    private Actor[] eventDecorations;
    private BaseAnimation bgAnimation;
    /**
     * Cached by updateSpinButton so that actSpinCd queries the cooldown for the same spin type the
     * icon shows.
     */
    private int spinType;
    /**
     * -1 means no sale icon; it matches the item being hidden in the constructor, so actSales only
     * reacts once a real type arrives.
     */
    private int specialSaleType = -1;

    public HomeView(Group group, BaseScreen screen, Adapter adapter,
                    AssetManager assetManager) {
        this.group = group;
        this.screen = screen;
        this.adapter = adapter;
        guideManager = GuideManager.getInstance();
        this.assetManager = assetManager;
        // The plane placeholder is inserted right after bg before addStarsAnimation also inserts
        // right after bg, so the draw order ends up bg, stars, plane.
        planeAniManager = createPlaneAniManager(group, assetManager);
        addStarsAnimation();
        eventProgressGroup = new SpecialEventProgressGroup(this, (Group) group.findActor(
                "event_progress_group"));
        // Top content moves up by the full extra height and center content by half of it; with 160
        // extra units, top shifts 160 and center 80.
        CocosUtil.findActor(group, "top", Touchable.childrenOnly).setY(Configuration.adjustScreenHeight - Constant.BASE_HEIGHT);
        CocosUtil.findActor(group, "center", Touchable.childrenOnly).setY((Configuration.adjustScreenHeight - Constant.BASE_HEIGHT) / 2f);
        group.findActor("bottom").setTouchable(Touchable.childrenOnly);
        btnQuestGroup = group.findActor("btn_quest_group");
        btnQuestGroupInitY = btnQuestGroup.getY();
        questIcon = btnQuestGroup.findActor("icon");
        questRedDot = btnQuestGroup.findActor("red_dot");
        supplyDepotItem = createSupplyDepotItem((Group) group.findActor(
                "btn_supply_depot_group"),
                (Group) group.findActor("supply_depot_tip_group"));
        btnSpinGroup = group.findActor("btn_spin_group");
        spinItem = new SpinItem(btnSpinGroup);
        {
            // The placeholder is only a position marker; removing it keeps it from drawing or
            // taking input.
            Actor normalTopItemPosHolder = this.group.findActor("normal_top_item_pos");
            normalItemY = normalTopItemPosHolder.getY();
            normalTopItemPosHolder.remove();
        }
        // Captured before updateEventProgressGroup ever moves the group.
        btnSpinGroupInitY = btnSpinGroup.getY();
        saleItem = createSaleItem((Group) group.findActor("btn_special_sale_group"));
        // Stays hidden until actSales gets a sale type other than -1.
        saleItem.setVisible(false);
        btnPlay = CocosUtil.findActor(group, "btn_play", Touchable.enabled);
        btnPvp = CocosUtil.findActor(group, "btn_pvp", Touchable.enabled);
        showSaleManager = ShowSaleManager.getInstance();
        supplyDepotManager = SupplyDepotManager.getInstance();
        saleManager = SaleManager.getInstance();
        this.supplyDepotItem.setUnlockLevel(supplyDepotManager.getUnlockLevel());
        // holiday
        {
            holidayItems = new Item[]{
                    new Item(group.findActor("btn_holiday_sale_group")),
                    new Item(group.findActor("btn_holiday_sale2_group")),
            };
        }
        // The gap between the sale item and the first holiday item becomes the step, measured
        // center to center; if they sit at 500 and 400, visible items go to 500, 400, 300.
        layoutItems = new Item[holidayItems.length + 1];
        layoutItems[0] = saleItem;
        System.arraycopy(holidayItems, 0, layoutItems, 1, holidayItems.length);
        layoutItemFirstY = saleItem.getY();
        layoutItemYOffset = holidayItems[0].getY() - layoutItemFirstY;

        playRedDot = group.findActor("play_red_dot");
        setupBg(group);
        ddnaManager = DDNAManager.getInstance();
        addListeners();
        // Set after the listeners; nothing in this class adds decorations.
        eventDecorations = new Actor[0];

    }

    /**
     * Stretches the background to the adjusted screen size, and Scaling.fill keeps its aspect
     * ratio while covering the whole area.
     */
    protected void setupBg(Group group) {
        Image bg = group.findActor("bg");
        bg.setSize(Configuration.adjustScreenWidth,
                Configuration.adjustScreenHeight);
        bg.setScaling(Scaling.fill);
    }

    /**
     * When Configuration.poor is set, plane changes are ignored; otherwise the plane animation is
     * placed in an empty group centered above the background.
     */
    protected PlaneAniManager createPlaneAniManager(Group group, AssetManager assetManager) {
        return Configuration.poor
                ?
                new DummyPlaneAniManager() :
                new RealPlaneAniManager(assetManager, createPlaneAniPlaceholder(group));
    }

    /**
     * Skipped when Configuration.poor is set; the animation is centered on screen and inserted
     * directly above bg, under all later siblings.
     */
    private void addStarsAnimation() {
        if (Configuration.poor) {
            return;
        }
        DynamicLoadedAnimation animation = new DynamicLoadedAnimation(assetManager,
                "standalone_animations/home/liuxing.skel");
        animation.setAnimation("animation", true);
        animation.setPosition(Configuration.adjustScreenWidth / 2, Configuration.adjustScreenHeight / 2);
        Actor bg = this.group.findActor("bg");
        bg.getParent().addActorAfter(bg, animation);
    }

    /**
     * An empty group centered on screen; the plane animation is added at its origin.
     */
    private Group createPlaneAniPlaceholder(Group group) {
        Actor bg = group.findActor("bg");
        Group result = new Group();
        bg.getParent().addActorAfter(bg, result);
        result.setPosition(Configuration.adjustScreenWidth / 2, Configuration.adjustScreenHeight / 2);
        return result;
    }

    private SaleItem createSaleItem(Group group) {
        return new SaleItem(group);
    }

    /**
     * The animated variant adds skeleton animations to the icon and border; the plain one keeps
     * the static icon.
     */
    private SupplyDepotItem createSupplyDepotItem(Group group, Group tipGroup) {
        return Configuration.poor
                ? new SupplyDepotItem(group, tipGroup) :
                new AniSupplyDepotItem(group, tipGroup);
    }

    private void addListeners() {
        saleItem.getClickReceiver().addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The sale type and the user-invoked flag reach SaleDialog through its static
                // fields, so they are assigned before showDialog.
                showSaleManager.onUserClickedMenuScreenSale(specialSaleType);
                ddnaManager.onUserClickSaleButton(specialSaleType);
                SaleDialog.SALE_TYPE = specialSaleType;
                SaleDialog.userInvoke = true;
                screen.showDialog("cocos/dialogs/saleDialog.json", SaleDialog.class);
            }
        });

        spinItem.getClickReceiver().addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                screen.end(SpinChestScreen.class);
            }
        });
        supplyDepotItem.getClickReceiver().addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onSupplyDepotClicked();
            }
        });
        btnPlay.addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Guide checks win in order: first normal level, then first boss level; only when
                // neither applies does the current level parameter get used.
                if (guideManager.shouldFocusOnFirstLevel()) {
                    int firstLevelId = Configuration.settingData.difToLevelId(1, 1, GameInfo.LevelType.normal);
                    LevelScreenV2.param = new LevelScreenV2.Param(firstLevelId, false);
                } else if (guideManager.shouldFocusOnFirstBossLevel()) {
                    int firstLevelId = Configuration.settingData.difToLevelId(1, 1, GameInfo.LevelType.boss);
                    LevelScreenV2.param = new LevelScreenV2.Param(firstLevelId, false);
                } else {
                    LevelScreenV2.param = LevelScreenV2.Param.current();
                }
                screen.end(LevelScreenV2.class);
            }
        });
        btnPvp.addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // PvP opens nothing; it only shows a toast.
                GalaxyAttackGame.launcherListener.showToastMessage("Coming soon");
            }
        });
        // The whole quest group is made touchable so a tap anywhere on it opens the mission
        // screen.
        btnQuestGroup.setTouchable(Touchable.enabled);
        btnQuestGroup.addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                ddnaManager.onUserClickMissionButton();
                screen.end(MissionScreen.class);
            }
        });

        // Only indexes that have a sale id get a listener; with two items and one id, the second
        // gets none and actHolidaySale keeps it hidden.
        for (int i = 0; i < holidayItems.length; i++) {
            if (i >= HolidaySaleDialog.AVAILABLE_SALE_IDS.length) {
                break;
            }
            // Copied into a final local so each listener keeps its own sale id rather than reading
            // the loop index later.
            final int saleId = HolidaySaleDialog.AVAILABLE_SALE_IDS[i];
            Item item = holidayItems[i];
            item.getClickReceiver().addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    HolidaySaleDialog.saleId = saleId;
                    HolidaySaleDialog.isUserInvoked = true;
                    screen.showDialog("cocos/dialogs/holidaySaleDialog.json", HolidaySaleDialog.class);
                }
            });
        }
    }


    /**
     * The play red dot is always hidden here; setPlaneId only reloads the animation when the last
     * used plane id has changed.
     */
    public void update() {
        updateSpinButton();
        updateSupplyDepot();
        updateQuest();
        updateEventProgressGroup();
        playRedDot.setVisible(false);
        planeAniManager.setPlaneId(Configuration.settingData.getLastUsedPlaneId());
    }

    /**
     * The spin and quest groups move by the same delta from their initial Y: zero while the event
     * runs, otherwise enough to bring the spin group to normalItemY. With spin at 900, quest at
     * 800 and normalItemY at 1000, both rise 100.
     */
    protected void updateEventProgressGroup() {
        eventProgressGroup.update();
        float moveY;
        if (eventProgressGroup.isEventTimeReached()) {
            moveY = 0;
        } else {
            moveY = normalItemY - btnSpinGroupInitY;
        }
        btnSpinGroup.setY(btnSpinGroupInitY + moveY);
        btnQuestGroup.setY(btnQuestGroupInitY + moveY);
        for (Actor decoration : eventDecorations) {
            decoration.setVisible(eventProgressGroup.isEventTimeReached());
        }
    }

    private void updateQuest() {
        questRedDot.setVisible(Configuration.settingData.getUnclaimedMissionsCount() > 0);
    }

    /**
     * New coins are acknowledged right after the animation, so the next update does not replay it.
     */
    protected void updateSupplyDepot() {
        final SupplyDepotManager supplyDepotManager = this.supplyDepotManager;
        supplyDepotItem.setIsLocked(!supplyDepotManager.isUnlocked());
        supplyDepotItem.setIsFull(supplyDepotManager.isFull());
        if (supplyDepotManager.hasNewCoins()) {
            supplyDepotItem.showNewCoinsAnimation();
            supplyDepotManager.markNewCoinVisited();
        }
    }

    private void updateSpinButton() {
        int spinType = this.spinType = SpinManager.getInstance().getBigSpinType();
        spinItem.setSpinType(spinType);
    }

    /**
     * Holiday and sale visibility are settled before actLayoutItems, so stacking uses this frame's
     * visibility; planeAniManager.act attaches the plane once its asset has loaded.
     */
    public void act(float delta) {
        actSpinCd();
        actSales();
        actSupplyDepotTip();
        actHolidaySale();
        actLayoutItems();
        planeAniManager.act();
    }

    /**
     * Hidden items take no slot, so there are no gaps: if the sale is hidden, the first visible
     * holiday item moves up to layoutItemFirstY.
     */
    private void actLayoutItems() {
        float itemY = layoutItemFirstY;
        for (Item item : layoutItems) {
            if (item.isVisible()) {
                item.setY(itemY);
                itemY += layoutItemYOffset;
            }
        }
    }

    /**
     * Items beyond the id list are always hidden; a negative remaining time is clamped to 0 before
     * the cast to int.
     */
    private void actHolidaySale() {
        for (int i = 0; i < holidayItems.length; i++) {
            Item item = holidayItems[i];
            if (i >= HolidaySaleDialog.AVAILABLE_SALE_IDS.length) {
                item.setVisible(false);
                continue;
            }
            int saleId = HolidaySaleDialog.AVAILABLE_SALE_IDS[i];
            boolean shouldShowIcon = HolidaySaleDialog.shouldShowIcon(saleId);
            item.setVisible(shouldShowIcon);
            if (shouldShowIcon) {
                long saleLeftTime = HolidaySaleDialog.getSaleLeftTime(saleId);
                item.setTime((int) Math.max(0, saleLeftTime), true);
            }
        }
    }

    /**
     * Only runs while the screen is in the start state; each time the manager asks for the tip, it
     * is shown once and marked displayed.
     */
    private void actSupplyDepotTip() {
        if (screen.getState() != BaseScreen.ScreenState.start) {
            return;
        }
        if (supplyDepotManager.shouldDisplayFullTip()) {
            supplyDepotItem.showFullTip();
            supplyDepotManager.markFullTipDisplayed();
        }
    }

    /**
     * The icon drawable changes only when the type changes, while the red dot and countdown
     * refresh every frame. Milliseconds are truncated to whole seconds: 90500 ms becomes 90 s and
     * shows "01:30".
     */
    private void actSales() {
        int menuScreenSaleIconType = showSaleManager.getMenuScreenSaleIconType();
        if (menuScreenSaleIconType != specialSaleType) {
            specialSaleType = menuScreenSaleIconType;
            if (menuScreenSaleIconType == -1) {
                saleItem.setVisible(false);
            } else {
                saleItem.setVisible(true);
                saleItem.setSaleType(menuScreenSaleIconType);
            }
        }
        int specialSaleType = this.specialSaleType;
        if (specialSaleType != -1) {
            boolean saleVisited = showSaleManager.haveSaleVisited(specialSaleType);
            saleItem.setRedDotVisible(!saleVisited);
            long remainingMilliSecond = saleManager.getRemainingMillisecond(menuScreenSaleIconType);
            int remainingSecond = (int) (remainingMilliSecond / 1000);
            saleItem.setTime(remainingSecond, true);
        }
    }

    /**
     * A free spin shows the red dot and hides the timer; otherwise the float cooldown is truncated
     * to whole seconds for the label.
     */
    private void actSpinCd() {
        SpinManager spinManager = SpinManager.getInstance();
        final int spinType = this.spinType;
        boolean available = spinManager.isFreeSpinAvailable(spinType);
        spinItem.setRedDotVisible(available);
        if (available) {
            spinItem.setTime(0, false);
        } else {
            float cd = spinManager.getFreeSpinRemainCD(spinType);
            spinItem.setTime((int) cd, true);
        }
    }

    /**
     * The guide is told about the click whether or not the depot is unlocked.
     */
    private void onSupplyDepotClicked() {
        guideManager.onUserClickedSupplyDepotButton();
        if (supplyDepotManager.isUnlocked()) {
            ddnaManager.onUserClickSupplyDepot();
            showSupplyDepotDialog();
        } else {
            showLockedTip();
        }
    }

    /**
     * Shows the locked tip together with a full-screen click receiver, then hides both after 2 s.
     * Clearing the group's actions first cancels a pending hide from an earlier click, so each
     * click restarts the 2 s.
     */
    private void showLockedTip() {
        supplyDepotItem.setLockedTipVisible(true);
        adapter.setFullScreenClickReceiverVisible(true);
        Group supplyDepotItemGroup = supplyDepotItem.getGroup();
        supplyDepotItemGroup.clearActions();
        supplyDepotItemGroup.addAction(sequence(delay(2), run(() -> {
            adapter.setFullScreenClickReceiverVisible(false);
            supplyDepotItem.setLockedTipVisible(false);
        })));
    }

    public void showSupplyDepotDialog() {
        screen.showDialog("cocos/dialogs/supplyDepotDialog.json", SupplyDepotDialog.class);
    }

    /**
     * Dismisses the locked tip early and clears the pending delayed hide so it cannot fire later.
     */
    public void onFullScreenClickReceiverClicked() {
        supplyDepotItem.getGroup().clearActions();
        adapter.setFullScreenClickReceiverVisible(false);
        supplyDepotItem.setLockedTipVisible(false);
    }

    public Actor getAttackActor() {
        return btnPlay;
    }

    public Actor getSupplyDepotIconActor() {
        return supplyDepotItem.getClickReceiver();
    }

    /**
     * The event id and a return target on the home screen are handed over through
     * SpecialEventScreen's static fields before the screen ends.
     */
    @Override
    public void gotoEventScreen(int eventId) {
        SpecialEventScreen.eventId = eventId;
        SpecialEventScreen.returnScreen = new SpecialEventScreen.ReturnHome(HomeScreen.InitParam.home());
        screen.end(SpecialEventScreen.class);
    }

    /**
     * Implemented by the owner of this view; it shows or hides a receiver that catches clicks
     * across the whole screen while the locked tip is up.
     */
    public interface Adapter {

        void setFullScreenClickReceiverVisible(boolean visible);
    }

    static class SaleItem extends Item {

        private final TextureRegionDrawable specialSaleDrawable;
        private final TextureRegionDrawable starterPackDrawable;

        SaleItem(Group group) {
            super(group);
            specialSaleDrawable = new TextureRegionDrawable(Assets.instance.ui.findRegion("home_view_special_sale"));
            starterPackDrawable = new TextureRegionDrawable(Assets.instance.ui.findRegion("home_view_starter_pack"));
        }

        /**
         * Type 1 selects the special sale art and any other value the starter pack art. The icon
         * is resized to the new drawable's minimum size and re-placed on its old center, with a
         * centered origin so the scale pulse grows from the middle.
         */
        public void setSaleType(int type) {
            Image icon = getIcon();
            TextureRegionDrawable drawable;
            if (type == 1) {
                drawable = specialSaleDrawable;
            } else {
                drawable = starterPackDrawable;
            }
            icon.setDrawable(drawable);
            float iconX = icon.getX(Align.center);
            float iconY = icon.getY(Align.center);
            icon.setSize(drawable.getMinWidth(), drawable.getMinHeight());
            icon.setOrigin(Align.center);
            icon.setPosition(iconX, iconY, Align.center);
        }

    }

    static class SpinItem extends Item {


        SpinItem(Group group) {
            super(group);
        }

        /**
         * 0 selects the normal spin icon and 1 the super spin icon; any other value leaves the
         * icon unchanged.
         */
        void setSpinType(int spinType) {
            switch (spinType) {
                case 0:
                    ZGame.instance.changeDrawable(getIcon(), Assets.instance.ui.findRegion("home_view_spin_icon"));
                    break;
                case 1:
                    ZGame.instance.changeDrawable(getIcon(), Assets.instance.ui.findRegion("home_view_super_spin_icon"));
                    break;
            }
        }
    }

    /**
     * Used when Configuration.poor is set; plane changes and per-frame updates do nothing.
     */
    private static class DummyPlaneAniManager implements PlaneAniManager {

        @Override public void setPlaneId(int id) {
        }

        @Override public void act() {
        }
    }

    /**
     * Repeats forever (count -1): grows to 1.1 over 1 s, then shrinks back over 1 s, a 2 s cycle.
     */
    private static void addItemScaleAnimation(Actor actor) {
        actor.addAction(Actions.repeat(-1, sequence(scaleTo(1.1f, 1.1f, 1, Interpolation.smooth),
                scaleTo(1, 1, 1, Interpolation.smooth))));
    }

    /**
     * Wraps the supply depot button and its tip group; the whole group is the click receiver and
     * the icon gets the scale pulse.
     */
    private static class SupplyDepotItem {

        private final Actor fullIndicator;
        private final Actor fullTip;
        private final Group lockedTip;
        private final Actor lockedIcon;
        private final Actor icon;
        private final Group group;

        SupplyDepotItem(Group group, Group tipGroup) {
            fullIndicator = group.findActor("full");
            fullTip = tipGroup.findActor("full_tip");
            lockedTip = tipGroup.findActor("locked_tip");
            lockedIcon = group.findActor("lock");
            icon = CocosUtil.findActor(group, "icon", Touchable.enabled);
            this.group = group;

            addFullAnimation();
            addItemScaleAnimation(icon);
        }

        /**
         * Shakes with decaying angles 10, -10, 5, -5, 2, 0 over 0.5 s in total, then waits 3 s, so
         * one cycle takes 3.5 s.
         */
        private void addFullAnimation() {
            fullIndicator.addAction(Actions.repeat(-1, sequence(
                    Actions.rotateTo(10, 0.05f, Interpolation.pow2Out),
                    Actions.rotateTo(-10, 0.1f, Interpolation.pow2Out),
                    Actions.rotateTo(5, 0.1f, Interpolation.pow2Out),
                    Actions.rotateTo(-5, 0.1f, Interpolation.pow2Out),
                    Actions.rotateTo(2, 0.1f, Interpolation.pow2Out),
                    Actions.rotateTo(0, 0.05f, Interpolation.pow2Out),
                    Actions.delay(3))));
        }

        public void setIsLocked(boolean locked) {
            lockedIcon.setVisible(locked);
        }

        public void setIsFull(boolean full) {
            fullIndicator.setVisible(full);
        }

        /**
         * Clearing the actions first lets a repeated call restart the fade; alpha starts at 0 and
         * the actor is hidden at the end.
         */
        public void showFullTip() {
            fullTip.setVisible(true);
            fullTip.clearActions();
            fullTip.addAction(sequence(
                    Actions.alpha(0),
                    Actions.alpha(1, SUPPLY_DEPOT_TIPS_SHOW_ANIMATION_DURATION),
                    Actions.delay(SUPPLY_DEPOT_TIPS_WAIT_DURATION),
                    Actions.alpha(0, SUPPLY_DEPOT_TIPS_SHOW_ANIMATION_DURATION),
                    Actions.hide()));
        }

        public Actor getClickReceiver() {
            return group;
        }


        public void setUnlockLevel(int unlockLevel) {
            Label supplyDepotLockedTipFont =
                    lockedTip.findActor("supply_depot_locked_tip_font");
            supplyDepotLockedTipFont.setText("UNLOCK AT STAGE " + unlockLevel);
        }

        public void setLockedTipVisible(boolean visible) {
            lockedTip.setVisible(visible);
        }

        public Group getGroup() {
            return group;
        }

        /**
         * Does nothing in the plain variant; the animated subclass overrides it.
         */
        public void showNewCoinsAnimation() {
        }
    }

    /**
     * Puts a skeleton animation into the icon through changeToAnimation and gives it the same
     * scale pulse, then adds a looping border animation right after the placeholder actor.
     */
    private static class AniSupplyDepotItem extends SupplyDepotItem {

        private final BaseAnimation animation;
        private BaseAnimation borderAnimation;

        AniSupplyDepotItem(Group group, Group tipGroup) {
            super(group, tipGroup);
            Actor icon = group.findActor("icon");
            animation = new BaseAnimation(Assets.instance.assetManager.get(
                    "animations/glow_pig.json", SkeletonData.class));
            ZGame.instance.changeToAnimation(icon, animation, "animation", 1);
            addItemScaleAnimation(animation);
            Actor borderPlaceholder = group.findActor("ani_placeholder");
            addBorderAnimation(borderPlaceholder);
        }

        private void addBorderAnimation(Actor placeHolder) {
            borderAnimation = new BaseAnimation(Assets.instance.assetManager.get("animations/jinbidui.json", SkeletonData.class));
            borderAnimation.setPosition(placeHolder.getX(), placeHolder.getY());
            placeHolder.getParent().addActorAfter(placeHolder, borderAnimation);
            borderAnimation.setAnimation(0, "animation", true);
        }

        @Override
        public void showNewCoinsAnimation() {
            super.showNewCoinsAnimation();
            animation.setAnimation(0, "animation3", false);
            animation.addAnimation(0, "animation", true, 0);
        }
    }

    /**
     * Loads plane animations asynchronously: setPlaneId queues the asset load and act builds the
     * actor once AssetManager reports it loaded. A planeId of -1 means no plane is selected.
     */
    private static class RealPlaneAniManager implements PlaneAniManager {

        private final Group parent;
        private final AssetManager assetManager;
        private BaseAnimation baseAnimation = null;
        private int planeId;
        private String currentPlaneAniName;

        public RealPlaneAniManager(AssetManager assetManager, Group parent) {
            this.parent = parent;
            this.assetManager = assetManager;
            planeId = -1;
            currentPlaneAniName = null;
        }

        @Override
        public void setPlaneId(int id) {
            // The same id is a no-op; otherwise the previous asset is unloaded and its actor
            // removed before the new load starts.
            if (this.planeId == id) {
                return;
            }
            if (currentPlaneAniName != null) {
                assetManager.unload(currentPlaneAniName);
            }
            if (baseAnimation != null) {
                baseAnimation.remove();
                this.baseAnimation = null;
            }
            // planes above 3 live in asset package 0; retry on a later call once it is loaded
            if (id > 3 && !Assets.instance.isPackageLoaded(0)) {
                currentPlaneAniName = null;
                // Resetting to -1 keeps the early return above from matching, so the next update
                // with the same id tries again.
                planeId = -1;
                return;
            }

            planeId = id;
            String name = currentPlaneAniName = getPlaneAniName(id);
            assetManager.load(name, SkeletonData.class);
        }

        /**
         * Waits until a name is set, no actor exists yet and the load has finished; it then builds
         * the actor once, looping "show".
         */
        @Override public void act() {
            if (currentPlaneAniName == null) {
                return;
            }
            if (this.baseAnimation != null) {
                return;
            }
            if (!assetManager.isLoaded(currentPlaneAniName)) {
                return;
            }
            SkeletonData skeletonData =
                    assetManager.get(currentPlaneAniName, SkeletonData.class);
            baseAnimation = new BaseAnimation(skeletonData);
            baseAnimation.setAnimation(0, "show", true);
            parent.addActor(baseAnimation);
        }

        /**
         * Ids up to 3 map to a bundled path such as "standalone_animations/home_planes/2.skel";
         * higher ids are resolved under package 0's path.
         */
        private String getPlaneAniName(int id) {
            if (id <= 3) {
                return "standalone_animations/home_planes/" + id + ".skel";
            }
            return Assets.instance.getAssetPackagePath(0).child(
                    "standalone_animations/home_planes/" + id + ".skel").path();
        }
    }

    /**
     * Wraps a button group with an icon, an optional red dot and a countdown label. Only the icon
     * takes input directly, while the group passes touches to its children.
     */
    static class Item {

        /**
         * Durations are in seconds.
         */
        private static final int ONE_MINUTE_DURATION = 1 * 60;
        private static final int ONE_HOUR_DURATION = 60 * ONE_MINUTE_DURATION;
        private static final int ONE_DAY_DURATION = 24 * ONE_HOUR_DURATION;
        private final Group group;
        private final Image icon;
        private final Group redDot;
        private final Label timeText;
        private BaseAnimation borderAnimation;
        private int time = -1;

        Item(Group group) {
            this.group = group;
            icon = group.findActor("icon");
            redDot = group.findActor("red_dot");
            timeText = group.findActor("time_label");
            this.group.setTouchable(Touchable.childrenOnly);
            this.icon.setTouchable(Touchable.enabled);
            Actor borderPlaceholder = group.findActor("ani_placeholder");
            addAnimation(borderPlaceholder);
        }

        /**
         * No border or pulse is added when the group has no placeholder or when Configuration.poor
         * is set.
         */
        public void addAnimation(Actor placeHolder) {
            if (placeHolder == null) {
                return;
            }
            if (Configuration.poor) {
                return;
            }
            addItemScaleAnimation(icon);
            borderAnimation = new BaseAnimation(Assets.instance.assetManager.get("animations/jinbidui.json", SkeletonData.class));
            borderAnimation.setPosition(placeHolder.getX(), placeHolder.getY());
            placeHolder.getParent().addActorAfter(placeHolder, borderAnimation);
            borderAnimation.setAnimation(0, "animation", true);
        }

        public Image getIcon() {
            return icon;
        }

        public Actor getClickReceiver() {
            return group;
        }

        /**
         * Skips formatting when the value is unchanged; a hidden call does not update the cache.
         * 90061 gives "1D1H", 3725 gives "1H2M" and 125 gives "02:05".
         */
        public void setTime(int time, boolean visible) {
            timeText.setVisible(visible);
            if (!visible) {
                return;
            }
            if (time == this.time) {
                return;
            }
            this.time = time;
            if (time >= ONE_DAY_DURATION) {
                int day = time / ONE_DAY_DURATION;
                int hour = (time % ONE_DAY_DURATION) / ONE_HOUR_DURATION;
                timeText.setText(String.format(Locale.US, "%dD%dH", day, hour));
            } else if (time >= ONE_HOUR_DURATION) {
                int hour = time / ONE_HOUR_DURATION;
                int minute = (time % ONE_HOUR_DURATION) / ONE_MINUTE_DURATION;
                timeText.setText(String.format(Locale.US, "%dH%dM", hour, minute));
            } else {
                int minute = time / ONE_MINUTE_DURATION;
                int second = time % ONE_MINUTE_DURATION;
                timeText.setText(String.format(Locale.US, "%02d:%02d", minute, second));
            }
        }

        /**
         * Some groups have no red dot, so a null one is ignored.
         */
        public void setRedDotVisible(boolean visible) {
            if (redDot != null) {
                redDot.setVisible(visible);
            }
        }


        public void setVisible(boolean visible) {
            group.setVisible(visible);
        }

        /**
         * Positions by center so that setY and getY match and the layout step is center to center.
         */
        public void setY(float y) {
            group.setY(y, Align.center);
        }

        public float getY() {
            return group.getY(Align.center);
        }

        public boolean isVisible() {
            return group.isVisible();
        }
    }

    public interface PlaneAniManager {
        void setPlaneId(int id);

        void act();
    }
}
