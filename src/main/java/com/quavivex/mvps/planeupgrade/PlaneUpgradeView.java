/*
 * Runs the plane upgrade screen's view side: the constructor finds named actors in a prebuilt
 * scene2d group, wraps them in panel helpers, and wires click listeners that forward every tap to
 * the presenter. The presenter pushes state back through the View methods, and anything needing
 * the host screen (dialogs, purchases, navigation, top resource bar, skin view) goes out through
 * Adapter. act(delta) drives a small timed state machine, AnimateInfo, that sequences the unlock
 * transition and the trips to and from the skin view, pausing global input during skin
 * transitions. setPresenter must be called before start, act or any click, because those paths
 * dereference presenter directly.
 */
package com.quavivex.mvps.planeupgrade;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntSet;
import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.GalaxyAttackGame;
import com.quavivex.GameInfo;
import com.quavivex.assets.Assets;
import com.quavivex.constants.Constant;
import com.quavivex.managers.SoundManager;
import com.quavivex.utils.ItemRegionUtils;
import com.quavivex.utils.ScreenUtils;
import com.quavivex.utils.listeners.SoundButtonListener;
import com.quavivex.utils.zlibgdx.BaseAnimation;
import com.quavivex.utils.zlibgdx.ZGame;
import com.quavivex.widgets.TryGroup;
import com.quavivex.widgets.upgrade.BaseUnlockPanelManager;
import com.quavivex.widgets.upgrade.BottomPane;
import com.quavivex.widgets.upgrade.LabelButton;
import com.quavivex.widgets.upgrade.LevelBarNew;
import com.quavivex.widgets.upgrade.LevelLimitGroup;
import com.quavivex.widgets.upgrade.PlaneAnimation;
import com.quavivex.widgets.upgrade.PlaneAvatarManager;
import com.quavivex.widgets.upgrade.StateButtonsGroup;
import com.quavivex.widgets.upgrade.TwoItemProgressBarGroup;

public class PlaneUpgradeView implements PlaneUpgradeContracts.View {
    private final Group group;
    private final Adapter adapter;
    private final SoundManager soundManager;
    /**
     * Only forwarded to PlaneAnimation; the view itself does not branch on it.
     */
    private final boolean alternativeLayout;
    private final UpgradePanel upgradePanel;
    private final UnlockPanel unlockPanel;
    private final PlaneAnimation planeAnimation;
    private final Label planeName;
    private final Label planeCp;
    private final Actor leftArrow;
    private final Actor rightArrow;
    private final TryGroup tryGroup;
    private final Group btnSkin;
    private final PlaneAvatarManager avatarManager;
    private final PlanePane planePane;

    private PlaneUpgradeContracts.Presenter presenter;
    /**
     * Last set requested by the presenter; it stays null until setTopResourcesDisplay runs, and
     * activate forwards it as is.
     */
    private IntSet topResources;
    /**
     * While false, top resource changes are only cached, not sent to the adapter.
     */
    private boolean active;
    /**
     * Holds the current transition state plus the data that must survive until that transition
     * ends.
     */
    private final AnimateInfo animateInfo = new AnimateInfo();

    PlaneUpgradeView(Group group, Adapter adapter, SoundManager soundManager, boolean alternativeLayout) {
        this.group = group;
        this.adapter = adapter;
        this.soundManager = soundManager;
        this.alternativeLayout = alternativeLayout;

        // Layout runs on the whole group before any actor lookups, so the panels wrap actors at
        // their laid-out positions.
        ScreenUtils.layoutUpgradeObjectGroup(this.group);
        upgradePanel = new UpgradePanel((Group)this.group.findActor("upgrade"));
        unlockPanel = new UnlockPanel((Group)this.group.findActor("unlock"));
        planeAnimation = new PlaneAnimation((Group)this.group.findActor("plane_placeholder"), soundManager, alternativeLayout);
        planeName = (Label)this.group.findActor("plane_name");
        planeCp = (Label)this.group.findActor("plane_cp");
        leftArrow = this.group.findActor("btn_left");
        rightArrow = this.group.findActor("btn_right");
        tryGroup = new TryGroup(this.group.findActor("btn_try"), (Group) this.group.findActor("try_cd_group"));
        btnSkin = (Group) this.group.findActor("btn_skin");
        // Both avatar placeholders are swapped for empty groups here, so "avatar" and "new_avatar"
        // can no longer be found in the group afterwards.
        avatarManager = new PlaneAvatarManager(createOldAvatarGroup(), createNewAvatarGroup());
        // With childrenOnly, the container itself takes no touches, but its child buttons still
        // receive them.
        group.findActor("plane_upgrade_items").setTouchable(Touchable.childrenOnly);

        ScreenUtils.layoutUpgradeScreenCenterGroupToBottom(this.group);
        Group planePaneGroup = (Group) this.group.findActor("plane_choose");
        ScreenUtils.layoutUpgradeScreenBoxOrBtn(this.group,
                new String[]{"unlock", "upgrade"},
                new String[]{"btn_group", "btn_buy_group", "btn_money"});
        planePane = new PlanePane(planePaneGroup, this.adapter);

        // The listeners read presenter only when clicked, so wiring them before setPresenter is
        // fine as long as no click arrives first.
        setupListeners();
        active = false;
    }

    /**
     * Replaces the "new_avatar" actor with an empty Group placed at its bottom-center point. The
     * group is inserted right after it in the same parent so draw order is kept, then the
     * placeholder is removed.
     */
    private Group createNewAvatarGroup() {
        Actor avatar = this.group.findActor("new_avatar");
        Group g = new Group();
        g.setPosition(avatar.getX(Align.bottom), avatar.getY(Align.bottom));
        avatar.getParent().addActorAfter(avatar, g);
        avatar.remove();
        return g;
    }

    /**
     * Same swap as createNewAvatarGroup for the "avatar" actor, which must be an Image or the cast
     * throws ClassCastException.
     */
    private Group createOldAvatarGroup() {
        Image avatar = (Image) this.group.findActor("avatar");
        Group g = new Group();
        avatar.getParent().addActorAfter(avatar, g);
        g.setPosition(avatar.getX(Align.bottom), avatar.getY(Align.bottom));
        avatar.remove();
        return g;
    }

    private void setupListeners() {
        // Arrows are set touchable explicitly, so they react to clicks whatever the scene file
        // specified.
        leftArrow.setTouchable(Touchable.enabled);
        rightArrow.setTouchable(Touchable.enabled);
        leftArrow.addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // true means the left arrow, false the right.
                presenter.onArrowClicked(true);
            }
        });
        rightArrow.addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                presenter.onArrowClicked(false);
            }
        });
        tryGroup.addBtnListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                presenter.onTryButtonClicked();
            }
        });
        btnSkin.addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                presenter.onSkinButtonClicked();
            }
        });
    }

    @Override
    public void setBaseInfo(PlaneUpgradeContracts.BaseInfo info) {
        // The owned flag is negated, so PlaneAnimation and the avatar manager both receive a "not
        // owned" flag.
        planeAnimation.setPlaneId(info.planeId, info.skinId, !info.owned);
        planeName.setText(info.name);
        // A negative cp hides the label. For example, cp = -1 hides it, while cp = 0 shows "CP:0".
        if (info.cp >= 0) {
            planeCp.setVisible(true);
            planeCp.setText("CP:" + info.cp);
        } else {
            planeCp.setVisible(false);
        }
        avatarManager.setState(info.planeId, info.skinId, !info.owned);
    }

    @Override
    public void setCurrentArrowState(boolean showLeftArrow, boolean showRightArrow) {
        leftArrow.setVisible(showLeftArrow);
        rightArrow.setVisible(showRightArrow);
    }

    @Override
    public void setPanelState(PlaneUpgradeContracts.PanelState panelState) {
        btnSkin.setVisible(!panelState.isUnlock);
        if (animateInfo.getState() != AnimateInfo.STATE_UNLOCKING_STEP1) {
            unlockPanel.group.setVisible(panelState.isUnlock);
            upgradePanel.group.setVisible(!panelState.isUnlock);
        } else {
            animateInfo.pendingIsUnlock = panelState.isUnlock;
        }


        if (panelState.isUnlock) {
            unlockPanel.setState(panelState.unlockPanelState);
        } else {
            upgradePanel.setState(panelState.upgradePanelState);
        }
    }

    @Override
    public void setTopResourcesDisplay(IntSet itemTypes) {
        this.topResources = itemTypes;
        if (active) {
            adapter.setTopResourcesDisplay(itemTypes);
        }
    }

    @Override
    public void setTryState(boolean tryable, boolean inCoolDown, long remainTime) {
        tryGroup.setTryState(tryable, inCoolDown, remainTime);
    }

    @Override
    public void showSkinView(int planeId) {
        if (animateInfo.getState() == AnimateInfo.STATE_UNLOCKING_STEP1) {
            unlockPanel.group.setVisible(animateInfo.pendingIsUnlock);
            upgradePanel.group.setVisible(!animateInfo.pendingIsUnlock);
        }

        animateInfo.startState(AnimateInfo.STATE_GOTO_SKIN, upgradePanel.showCloseAnimation());
        animateInfo.pendingSkinViewPlaneId = planeId;
        GalaxyAttackGame.pauseInputProcessor();
    }

    @Override
    public void setPlanePaneState(PlaneUpgradeContracts.BottomPaneState[] states) {
        planePane.setState(states);
    }

    @Override
    public void updateScreen() {
        adapter.updateScreen();
    }

    @Override
    public void showConfirmDialog(Runnable confirmRunnable) {
        adapter.showConfirmDialog(confirmRunnable);
    }

    @Override
    public void showPlaneUnlockedAnimation(int planeId) {
        soundManager.onUpgradeScreenPlaneUnlocked();
        planeAnimation.showTransformAnimation();
        planePane.playUnlockAnimation(planeId - 1);
        upgradePanel.group.setVisible(false);
        unlockPanel.group.setVisible(true);
        animateInfo.pendingIsUnlock = false;
        animateInfo.startState(AnimateInfo.STATE_UNLOCKING_STEP1, unlockPanel.playUnlockAnimation());
    }

    @Override
    public void startPurchaseFlow(int itemId) {
        adapter.startPurchaseFlow(itemId);
    }

    @Override
    public void showUpgradeAnimation(int newLevel) {
        planeAnimation.showTransformAnimation();
        planeAnimation.showUpgradeAnimation();
        upgradePanel.showUpgradeAnimation(newLevel);
        soundManager.onPlaneUpgraded();
    }

    @Override
    public void showBuyItemsDialog(int itemId, int targetCount) {
        adapter.showBuyItemsDialog(itemId, targetCount);
    }

    @Override
    public void gotoGameScreen(GameInfo.BattlePrepareInfo battlePrepareInfo) {
        adapter.gotoGameScreen(battlePrepareInfo);
    }

    @Override
    public void showTipDialog(String tip) {
        adapter.showTipDialog(tip);
    }

    @Override
    public void showBuyItemsDialog(int[] itemIds, int[] targetCount) {
        adapter.showBuyItemsDialog(itemIds, targetCount);
    }

    @Override
    public void onShipPowerUpgraded() {
        adapter.onShipPowerUpgraded();
    }

    @Override
    public void showTryDialog(int planeId, int skinId, int tryCount) {
        adapter.showTryDialog(planeId, skinId, tryCount);
    }

    @Override
    public void setPresenter(PlaneUpgradeContracts.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Requires setPresenter to have been called, or this throws NullPointerException.
     */
    public void start(int defaultShowPlaneId) {
        presenter.start(defaultShowPlaneId);
    }

    /**
     * Transition handling runs before presenter.act each frame, so the presenter's per-frame logic
     * already sees panels switched and input resumed.
     */
    public void act(float delta) {
        if (animateInfo.act(delta)) {
            // Every handler starts a new state, so a finished state is handled once rather than on
            // every later frame.
            onAnimateStateFinished(animateInfo.getState());
        }
        presenter.act();
    }

    /**
     * Unlock step 1 chains into step 2, which ends at STATE_NONE. For GOTO_SKIN, input is resumed,
     * the panel is restored and the state is cleared before the adapter opens the skin view, so
     * the view is idle when control passes to the skin screen. RETURN_FROM_SKIN only resumes input
     * and clears the state.
     */
    protected void onAnimateStateFinished(int state) {
        switch (state) {
            case AnimateInfo.STATE_UNLOCKING_STEP1:
                unlockPanel.group.setVisible(animateInfo.pendingIsUnlock);
                upgradePanel.group.setVisible(!animateInfo.pendingIsUnlock);
                animateInfo.startState(AnimateInfo.STATE_UNLOCKING_STEP2, upgradePanel.showOpenAnimation());
                break;
            case AnimateInfo.STATE_UNLOCKING_STEP2:
                animateInfo.startState(AnimateInfo.STATE_NONE, 0);
                break;
            case AnimateInfo.STATE_GOTO_SKIN:
                GalaxyAttackGame.resumeInputProcessor();
                upgradePanel.showOpenStateWithoutAnimation();
                animateInfo.startState(AnimateInfo.STATE_NONE, 0);
                adapter.showSkinView(animateInfo.pendingSkinViewPlaneId);
                break;
            case AnimateInfo.STATE_RETURN_FROM_SKIN:
                GalaxyAttackGame.resumeInputProcessor();
                animateInfo.startState(AnimateInfo.STATE_NONE, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Resends the cached top resources, which may be null if the presenter never set any, and
     * activates the avatars.
     */
    public void activate() {
        this.active = true;
        adapter.setTopResourcesDisplay(topResources);
        if (avatarManager != null) {
            avatarManager.activate();
        }
    }

    public void deactivate() {
        this.active = false;
        if (avatarManager != null) {
            avatarManager.deactivate();
        }
    }

    public void onScreenUpdated() {
        presenter.onScreenUpdated();
    }

    public void handleRechargePendingAction(int pendingAction) {
        presenter.handleRechargePendingAction(pendingAction);
    }

    /**
     * Releases the avatar manager's resources; nothing else is disposed here.
     */
    public void dispose() {
        avatarManager.dispose();

    }

    /**
     * Pauses input for the duration of the upgrade panel's open animation. Since that currently
     * returns 0, input resumes on the next act call.
     */
    public void onReturnFromSkin() {
        int targetState = AnimateInfo.STATE_RETURN_FROM_SKIN;
        animateInfo.startState(targetState, upgradePanel.showOpenAnimation());
        GalaxyAttackGame.pauseInputProcessor();
    }

    public int getCurrentPlaneId() {
        return presenter.getCurrentPlaneId();
    }

    /**
     * Implemented by the host screen. parseScene builds each bottom pane item's group from a scene
     * name, and the rest carry presenter requests out of this view.
     */
    public interface Adapter {
        void updateScreen();
        void startPurchaseFlow(int itemId);
        void showBuyItemsDialog(int itemId, int targetCount);
        void setTopResourcesDisplay(IntSet itemTypes);
        void gotoGameScreen(GameInfo.BattlePrepareInfo battlePrepareInfo);
        void showTipDialog(String tip);
        Group parseScene(String scene);
        void showBuyItemsDialog(int[] items, int[] targetCount);
        void onShipPowerUpgraded();
        void showConfirmDialog(Runnable confirmAction);
        void showTryDialog(int planeId, int itemId, int cost);
        void showSkinView(int planeId);
    }

    /**
     * Wraps the unlock panel: a progress bar for two item types, a button that unlocks with items,
     * and a button that unlocks for real money. Both clicks go straight to the presenter.
     */
    class UnlockPanel {
        private final Group group;
        private final TwoItemProgressBarGroup twoItemProgressBarGroup;
        private final BaseUnlockPanelManager panelManager;
        private final StateButtonsGroup itemBuyButton;
        private final LabelButton moneyBuyButton;

        UnlockPanel(Group group) {
            this.group = group;
            twoItemProgressBarGroup = new TwoItemProgressBarGroup((Group) group.findActor("progress_group"));
            panelManager = new BaseUnlockPanelManager(group.findActor("unlock_bg"), group.findActor("unlockGroup"), "unlock");
            itemBuyButton = new StateButtonsGroup((Group)group.findActor("btn_buy"),
                    null,
                    (Group)group.findActor("btn_buy_locked"),
                    true);
            moneyBuyButton = new LabelButton((Group)group.findActor("btn_money"), "cost_num");
            // Attached once at construction; the spine data must already be loaded in the asset
            // manager, or get throws.
            addMoneyBuyButtonLightEffect();

            itemBuyButton.addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    presenter.onUnlockPanelItemUnlockButtonClicked();
                }
            });
            moneyBuyButton.addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    presenter.onUnlockPanelPurchaseButtonClicked();
                }
            });
        }

        protected void addMoneyBuyButtonLightEffect() {
            ZGame.instance.addToAnimation(moneyBuyButton.group.findActor("money_btn"),
                    new BaseAnimation(Assets.instance.assetManager.get("animations/anniudaiji.json", SkeletonData.class)), "lan", 1);
        }

        public void setState(PlaneUpgradeContracts.UnlockPanelState unlockPanelState) {
            // The price is shown with a "$ " prefix before the formatted usdPrice.
            moneyBuyButton.setText("$ " + ZGame.instance.formatString(unlockPanelState.usdPrice));
            itemBuyButton.setButtonState(unlockPanelState.itemUnlockBtnState, true);
            twoItemProgressBarGroup.setState(
                    unlockPanelState.commonItemId, unlockPanelState.commonItemCount,
                    unlockPanelState.specificItemId, unlockPanelState.specificItemCount,
                    unlockPanelState.totalItemNeeded);
        }

        /**
         * The returned length in seconds becomes the duration of STATE_UNLOCKING_STEP1.
         */
        public float playUnlockAnimation() {
            return panelManager.showUnlockAnimation();
        }

        /**
         * Sets the icon for itemId and shows itemCount as formatted text.
         */
        public void setItem(Image imageItem, Label imageNum, int itemId, int itemCount) {
            ItemRegionUtils.setItemImage(imageItem, itemId, true);
            imageNum.setText(ZGame.instance.formatString(itemCount));
        }
    }

    /**
     * Bottom strip holding Constant.PLANE_NUM items, built through the adapter's parseScene. Each
     * item reports its own id to the presenter when tapped.
     */
    class PlanePane extends BottomPane<PlanePane.Item> {
        public PlanePane(Group parent, PlaneUpgradeView.Adapter adapter) {
            super(parent, adapter::parseScene, Constant.PLANE_NUM);
        }

        @Override
        protected Item createItem(Group item, int id) {
            return new Item(item, id);
        }

        public void setState(PlaneUpgradeContracts.BottomPaneState[] states) {
            // Handles only as many entries as both the array and the item list have, so extra
            // states or extra items are left untouched. scrollTo is called for every entry marked
            // selected.
            for (int i = 0; i < states.length && i < items.size(); ++i) {
                items.get(i).setState(states[i]);
                if (states[i].selected) {
                    scrollTo(i);
                }
            }
        }

        class Item extends BottomPane.Item {
            /**
             * The -1 starting values never match a real id, so the first setState always loads an
             * icon.
             */
            private int planeId = -1;
            private int skinId = -1;
            private boolean selected = false;

            protected Item(Group item, final int id) {
                super(item);
                bg.addListener(new SoundButtonListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        presenter.onBottomPlaneClicked(id);
                    }
                });
            }

            public void setState(PlaneUpgradeContracts.BottomPaneState state) {
                // The icon region is looked up again only when the plane or skin changes, not on
                // every state push.
                if (planeId != state.planeId || skinId != state.skinId) {
                    planeId = state.planeId;
                    skinId = state.skinId;
                    // Skin 1 uses the base region name with no suffix. For example, plane 2 with
                    // skin 3 gives "prepare_plane2_3", and plane 2 with skin 1 gives
                    // "prepare_plane2".
                    TextureAtlas.AtlasRegion region =
                            (state.skinId != 1) ?
                                    Assets.instance.exBigUI.findRegion("prepare_plane" + planeId + "_" + state.skinId):
                                    Assets.instance.exBigUI.findRegion("prepare_plane" + planeId);
                    ZGame.instance.changeDrawable(icon, region);
                }
                setDarken(state.darken);
                redDot.setVisible(state.showRedDot);
                chosenIndicator.setVisible(state.selected);
                // The switch animation plays only on the change from unselected to selected, not
                // on every refresh while the item stays selected.
                if (selected != state.selected && state.selected) {
                    chosenIndicator.showSwitchAnimation();
                }
                selected = state.selected;
            }
        }
    }

    /**
     * Wraps the upgrade panel: power bar, level limit icons, their max indicators and the upgrade
     * button, whose click goes to the presenter.
     */
    class UpgradePanel {
        private final Group group;
        private final Actor powerMaxIndicator;
        private final Actor levelLimitMaxIndicator;
        private final LevelBarNew powerBar;
        private final LevelLimitGroup levelLimitGroup;
        private final StateButtonsGroup upgradeButton;

        UpgradePanel(Group group) {
            this.group = group;
            this.powerMaxIndicator = this.group.findActor("power_max_indicator");
            this.levelLimitMaxIndicator = this.group.findActor("level_limit_max_indicator");
            this.powerBar = new LevelBarNew((Group)group.findActor("power_bar"));
            this.levelLimitGroup = new LevelLimitGroup((Group)this.group.findActor("level_limit_icons"));
            this.upgradeButton = new StateButtonsGroup((Group)group.findActor("btn_upgrade"),
                                                       (Group)group.findActor("btn_upgrade_big"),
                                                       (Group)group.findActor("btn_upgrade_disabled"));

            this.upgradeButton.addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    presenter.onUpgradeButtonClicked();
                }
            });
        }

        public void setState(PlaneUpgradeContracts.UpgradePanelState upgradePanelState) {
            // Each stat counts as maxed once its current value reaches its maximum. For example,
            // levelLimit 5 of 5 and power 80 of 100 sets limitMaxed only, so the second argument
            // to the button stays true. It becomes false only when both are maxed.
            boolean limitMaxed = upgradePanelState.maxLevelLimit <= upgradePanelState.levelLimit;
            boolean powerMaxed = upgradePanelState.maxPower <= upgradePanelState.power;
            boolean maxed = limitMaxed && powerMaxed;
            upgradeButton.setButtonState(upgradePanelState.upgradeButtonState, !maxed);
            levelLimitMaxIndicator.setVisible(limitMaxed);
            powerMaxIndicator.setVisible(powerMaxed);
            powerBar.setProgress(upgradePanelState.power, upgradePanelState.maxPower);
            levelLimitGroup.setState(upgradePanelState.levelLimit, upgradePanelState.maxLevelLimit, upgradePanelState.nextUpgradeLevelLimit);
        }

        /**
         * Returns a duration in seconds used for STATE_GOTO_SKIN. A value of 0 makes that state
         * finish on the next act call.
         */
        public float showCloseAnimation() {
            return 0;
        }

        /**
         * Returns the duration used for unlock step 2 and RETURN_FROM_SKIN.
         */
        public float showOpenAnimation() {
            return 0;
        }

        public void showUpgradeAnimation(int newLevel) {

        }

        public void showOpenStateWithoutAnimation() {

        }
    }

    /**
     * A single active transition state with elapsed time measured against its duration. The
     * pending fields carry data from the code that starts a state to the handler that runs when it
     * ends.
     */
    private static class AnimateInfo {
        private static final int STATE_NONE = 0;
        private static final int STATE_UNLOCKING_STEP1 = 1;
        private static final int STATE_UNLOCKING_STEP2 = 2;
        private static final int STATE_GOTO_SKIN = 3;
        private static final int STATE_RETURN_FROM_SKIN = 4;

        private int state = STATE_NONE;
        private float stateTime;
        private float stateDuration;

        public boolean pendingIsUnlock;
        public int pendingSkinViewPlaneId;

        /**
         * Resets the elapsed time, so restarting the same state begins its full duration again.
         */
        public void startState(int state, float duration) {
            this.state = state;
            this.stateDuration = duration;
            stateTime = 0;
        }

        public int getState() {
            return state;
        }

        /**
         * STATE_NONE never reports completion, and negative deltas are ignored. Once elapsed time
         * reaches the duration, this returns true on every call until startState is called again.
         * For example, with duration 0.5 and deltas of 0.2, the third call returns true (0.6 >=
         * 0.5).
         */
        public boolean act(float delta) {
            if (state == STATE_NONE) {
                return false;
            }
            stateTime += Math.max(0, delta);
            return stateTime >= stateDuration;
        }
    }
}
