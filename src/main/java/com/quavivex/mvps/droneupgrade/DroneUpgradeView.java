/*
 * Drives the drone upgrade screen's widgets for a presenter: it finds named actors in the scene
 * group, sends arrow, try, unlock, upgrade and bottom pane clicks to the presenter, and draws the
 * panel, base info, arrow and bottom pane states that the presenter pushes back. Dialogs, the
 * shared top resource bar, scene parsing and the switch to the game screen go through the Adapter.
 * An unlock runs as a two-step timed sequence advanced by act(delta). First the unlock panel
 * animation plays. Then the panels swap and the upgrade panel's open animation plays. setPresenter
 * must run before start, before any click handler fires, and before onScreenUpdated or
 * getCurrentDroneId.
 */
package com.quavivex.mvps.droneupgrade;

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
import com.quavivex.GameInfo;
import com.quavivex.assets.Assets;
import com.quavivex.constants.Constant;
import com.quavivex.managers.SoundManager;
import com.quavivex.utils.ScreenUtils;
import com.quavivex.utils.listeners.SoundButtonListener;
import com.quavivex.utils.zlibgdx.BaseAnimation;
import com.quavivex.utils.zlibgdx.ZGame;
import com.quavivex.widgets.upgrade.BasePanelManager;
import com.quavivex.widgets.upgrade.BaseUnlockPanelManager;
import com.quavivex.widgets.upgrade.BottomPane;
import com.quavivex.widgets.upgrade.DroneAvatarManager;
import com.quavivex.widgets.upgrade.LevelBarNew;
import com.quavivex.widgets.upgrade.StateButtonsGroup;
import com.quavivex.widgets.upgrade.TwoItemProgressBarGroup;
import com.quavivex.widgets.upgrade.UpgradeObjectAnimation;

public class DroneUpgradeView implements DroneUpgradeContracts.View {

    /**
     * States of the AnimateInfo sequence; in NONE, act does nothing, and during UNLOCK_STEP1
     * setPanelState holds back panel visibility.
     */
    private static final int ANIMATE_STATE_NONE = 0;
    private static final int ANIMATE_STATE_UNLOCK_STEP1 = 1;
    private static final int ANIMATE_STATE_UNLOCK_STEP2 = 2;

    /**
     * Callbacks into the hosting screen, for work this view cannot do with its own actors.
     */
    public interface Adapter {
        Group parseScene(String name);

        void setTopResourcesDisplay(IntSet displayResources);

        void showConfirmDialog(Runnable onConfirm);

        void showBuyItemsDialog(int[] itemIds, int[] itemCounts);

        void showBuyItemsDialog(int itemId, int itemCount);

        void updateScreen();

        void gotoGameScreen(GameInfo.BattlePrepareInfo battlePrepareInfo);
    }

    /**
     * Not final and only set through setPresenter; every listener and forwarding method
     * dereferences it.
     */
    private DroneUpgradeContracts.Presenter presenter;

    private final Group group;

    private final Adapter adapter;
    private final SoundManager soundManager;
    private final DroneAvatarManager avatarManager;

    private final Label nameLabel;
    private final Label cpLabel;
    private final DroneAnimation droneAnimation;

    private final UnlockPanel unlockPanel;
    private final UpgradePanel upgradePanel;

    private final Actor leftArrow;
    private final Actor rightArrow;
    private final Actor btnTry;

    private final DronePane bottomPane;

    private final AnimateInfo animateInfo;

    private boolean active;
    /**
     * The last set passed in by the presenter, kept so activate can send it again; it stays null
     * until the presenter sets it, and activate forwards it as it is.
     */
    private IntSet topResources;

    /**
     * Every child is looked up by its scene name, so renaming an actor in the scene breaks the
     * matching lookup here; the layout helpers run after the lookups.
     */
    DroneUpgradeView(Group group, Adapter adapter, SoundManager soundManager) {
        this.group = group;
        this.adapter = adapter;
        this.soundManager = soundManager;

        avatarManager = new DroneAvatarManager(group.<Image>findActor("avatar"));
        ScreenUtils.layoutUpgradeObjectGroup(group);
        nameLabel = group.findActor("drone_name");
        cpLabel = group.findActor("drone_cp");
        droneAnimation = new DroneAnimation(group.<Group>findActor("drone_container"), soundManager);
        unlockPanel = new UnlockPanel(group.<Group>findActor("unlock"));
        upgradePanel = new UpgradePanel(group.<Group>findActor("upgrade"));
        leftArrow = group.findActor("btn_left");
        rightArrow = group.findActor("btn_right");
        btnTry = group.findActor("btn_try");
        bottomPane = new DronePane(group.<Group>findActor("plane_choose"));
        animateInfo = new AnimateInfo();
        // With childrenOnly the group itself ignores touches while its children still receive
        // them.
        group.findActor("plane_upgrade_items").setTouchable(Touchable.childrenOnly);

        ScreenUtils.layoutUpgradeScreenCenterGroupToBottom(group);
        ScreenUtils.layoutUpgradeScreenBoxOrBtn(group,
                new String[]{"unlock", "upgrade"},
                null);
        ScreenUtils.layoutUpgradeScreenBoxOrBtn(group.<Group>findActor("unlock"),
                null,
                new String[]{"btn_buy_group"});
        ScreenUtils.layoutUpgradeScreenBoxOrBtn(group.<Group>findActor("upgrade"),
                null,
                new String[]{"btn_buy_group"});

        setupListener();

        active = false;
        topResources = null;
    }

    /**
     * The arrows and try button are made touchable here, so clicks reach them even if the scene
     * marked them otherwise; true in onArrowClicked means the left arrow.
     */
    private void setupListener() {
        leftArrow.setTouchable(Touchable.enabled);
        rightArrow.setTouchable(Touchable.enabled);
        btnTry.setTouchable(Touchable.enabled);
        leftArrow.addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                presenter.onArrowClicked(true);
            }
        });
        rightArrow.addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                presenter.onArrowClicked(false);
            }
        });
        btnTry.addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                presenter.onTryClicked();
            }
        });
    }

    @Override
    public void setPanelState(DroneUpgradeContracts.PanelState panelState) {
        // While the unlock panel's first animation step runs, swapping panels would cut it short,
        // so the wanted visibility is stored and act applies it when the step ends. The panel
        // contents are still updated at once.
        if (animateInfo.state == ANIMATE_STATE_UNLOCK_STEP1) {
            animateInfo.unlockStep1PendingIsUnlock = panelState.isUnlock;
        } else {
            unlockPanel.group.setVisible(panelState.isUnlock);
            upgradePanel.group.setVisible(!panelState.isUnlock);
        }
        if (panelState.isUnlock) {
            unlockPanel.setState(panelState.unlockPanelState);
        } else {
            upgradePanel.setState(panelState.upgradePanelState);
        }
    }

    @Override
    public void setArrowState(boolean leftArrow, boolean rightArrow) {
        this.leftArrow.setVisible(leftArrow);
        this.rightArrow.setVisible(rightArrow);
    }

    @Override
    public void setBaseInfo(DroneUpgradeContracts.BaseInfo info) {
        avatarManager.setState(info.droneId, !info.owned);
        droneAnimation.setState(info.droneId, !info.owned);
        nameLabel.setText(info.name);
        // A negative cp means unknown: cp 1200 shows "CP:1200", cp -1 shows "CP:?????".
        cpLabel.setText(info.cp >= 0 ? "CP:" + info.cp : "CP:?????");
    }

    @Override
    public void setTopResourcesDisplay(IntSet displayResources) {
        // The value is always stored, but only forwarded while active, so an inactive view does
        // not overwrite the shared top bar.
        topResources = displayResources;
        if (active) {
            adapter.setTopResourcesDisplay(displayResources);
        }
    }

    @Override
    public void setBottomPaneState(DroneUpgradeContracts.BottomPaneState[] states) {
        bottomPane.setState(states);
    }

    @Override
    public void setPresenter(DroneUpgradeContracts.Presenter presenter) {
        this.presenter = presenter;
    }

    public void start(int drone) {
        presenter.start(drone);
    }

    /**
     * Re-sends the stored top resources, because updates that arrived while inactive were only
     * stored.
     */
    public void activate() {
        active = true;
        adapter.setTopResourcesDisplay(topResources);
        avatarManager.activate();
    }

    public void deactivate() {
        active = false;
        avatarManager.deactivate();
    }

    public void onScreenUpdated() {
        presenter.onScreenUpdated();
    }

    @Override
    public void showConfirmDialog(Runnable onConfirm) {
        adapter.showConfirmDialog(onConfirm);
    }

    @Override
    public void showBuyItemsDialog(int[] itemIds, int[] itemCounts) {
        adapter.showBuyItemsDialog(itemIds, itemCounts);
    }

    @Override
    public void updateScreen() {
        adapter.updateScreen();
    }

    @Override
    public void showUnlockAnimation(int drone) {
        // Forces the unlock panel visible whatever the last panel state was, so its animation is
        // seen.
        unlockPanel.group.setVisible(true);
        upgradePanel.group.setVisible(false);
        soundManager.onUpgradeScreenPlaneUnlocked();
        // Bottom pane items are indexed by drone - 1, so drone 3 animates item 2.
        bottomPane.playUnlockAnimation(drone - 1);
        droneAnimation.showTransformAnimation();
        animateInfo.setState(ANIMATE_STATE_UNLOCK_STEP1,
                unlockPanel.showUnlockAnimation());
        // Cleared after setState, so unless setPanelState arrives during step one, the upgrade
        // panel is the one shown when the step ends.
        animateInfo.unlockStep1PendingIsUnlock = false;
    }

    @Override
    public void showBuyItemsDialog(int itemId, int itemCount) {
        adapter.showBuyItemsDialog(itemId, itemCount);
    }

    @Override
    public void showUpgradeAnimation() {
        upgradePanel.showUpgradeAnimation();
        droneAnimation.showUpgradeAnimation();
        droneAnimation.showTransformAnimation();
        soundManager.onPlaneUpgraded();
    }

    @Override
    public void gotoGameScreen(GameInfo.BattlePrepareInfo battlePrepareInfo) {
        adapter.gotoGameScreen(battlePrepareInfo);
    }

    /**
     * Must be called every frame for the unlock sequence to advance. With an unlock animation of
     * 0.5 and an open animation of 0.4, the panels swap once the summed deltas reach 0.5, and the
     * sequence returns to NONE 0.4 later. setPanelState calls made during step two change
     * visibility at once.
     */
    public void act(float delta) {
        if (animateInfo.act(delta)) {
            switch (animateInfo.state) {
                case ANIMATE_STATE_UNLOCK_STEP1:
                    unlockPanel.group.setVisible(animateInfo.unlockStep1PendingIsUnlock);
                    upgradePanel.group.setVisible(!animateInfo.unlockStep1PendingIsUnlock);
                    animateInfo.setState(ANIMATE_STATE_UNLOCK_STEP2,
                            upgradePanel.showOpenAnimation());
                    break;
                case ANIMATE_STATE_UNLOCK_STEP2:
                    animateInfo.setState(ANIMATE_STATE_NONE, 0);
                    break;
            }
        }
    }

    public int getCurrentDroneId() {
        return presenter.getCurrentDroneId();
    }

    public void dispose() {
        avatarManager.dispose();
    }

    /**
     * Wraps the drone's skeleton animation; droneId starts at -1 so the first setState always
     * loads a skeleton.
     */
    static class DroneAnimation extends UpgradeObjectAnimation {
        private static final float DRONE_SCALE = 0.8f;

        private int droneId;

        public DroneAnimation(Group container, SoundManager soundManager) {
            super(container, soundManager, 0.6f);
            droneId = -1;
        }

        public void setState(int drone, boolean isLocked) {
            // The skeleton is rebuilt only when the drone changes, from the path
            // "animations/drone" + id + ".json" (drone 2 gives animations/drone2.json). The asset
            // must already be loaded, since AssetManager.get does not load it.
            if (droneId != drone) {
                SkeletonData skeletonData = Assets.instance.assetManager.get("animations/" +
                        "drone" + drone + ".json", SkeletonData.class);
                BaseAnimation animation = new BaseAnimation(skeletonData);
                animation.setScale(DRONE_SCALE);
                setAnimation(animation);

                // A freshly shown owned drone starts with the transform animation; a locked one
                // idles.
                if (!isLocked) {
                    showTransformAnimation();
                } else {
                    showIdleAnimation();
                }
            }
            droneId = drone;

            // Set darken
            setDarken(isLocked);
        }
    }

    /**
     * Inner, not static, so its listener can reach the view's presenter.
     */
    class UnlockPanel {
        Group group;

        private final TwoItemProgressBarGroup twoItemProgressBarGroup;
        private final BaseUnlockPanelManager panelManager;
        private final StateButtonsGroup.Button button;

        UnlockPanel(Group group) {
            this.group = group;
            twoItemProgressBarGroup = new TwoItemProgressBarGroup(group.<Group>findActor("progress_group"));
            panelManager = new BaseUnlockPanelManager(
                    group.findActor("bg"),
                    group.findActor("content"),
                    "unlock");
            button = new StateButtonsGroup.Button(group.<Group>findActor("btn_unlock"));

            setupListener();
        }

        private void setupListener() {
            button.addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    presenter.onUnlockButtonClicked();
                }
            });
        }

        public void setState(DroneUpgradeContracts.UnlockPanelState unlockPanelState) {
            DroneUpgradeContracts.ButtonState buttonState = unlockPanelState.buttonState;
            button.setState(true, buttonState.itemIds, buttonState.itemCounts, buttonState.showLightEffect);
            twoItemProgressBarGroup.setState(
                    unlockPanelState.commonItemId, unlockPanelState.commonItemCount,
                    unlockPanelState.specificItemId, unlockPanelState.specificItemCount,
                    unlockPanelState.totalItemNeeded);
        }

        /**
         * The returned value becomes the step-one duration in AnimateInfo, so act waits exactly
         * that long before swapping panels.
         */
        public float showUnlockAnimation() {
            return panelManager.showUnlockAnimation();
        }
    }

    class UpgradePanel {
        private final Group group;
        private final BasePanelManager panelManager;

        private final Actor max;

        private final StateButtonsGroup.Button button;

        private final LevelBarNew powerBar;
        private final TwoItemProgressBarGroup twoItemProgressBarGroup;

        UpgradePanel(Group group) {
            this.group = group;
            // Built as a BaseUnlockPanelManager with the same "unlock" key as the unlock panel;
            // only its open animation is used here.
            panelManager = new BaseUnlockPanelManager(
                    group.findActor("bg"),
                    group.findActor("content"),
                    "unlock");
            max = group.findActor("max_indicator");
            button = new StateButtonsGroup.Button(group.<Group>findActor("btn_upgrade"));
            powerBar = new LevelBarNew(group.<Group>findActor("level_bar"));

            button.addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Each click asks the presenter for a single upgrade step.
                    presenter.onUpgradeButtonClicked(1);
                }
            });
            twoItemProgressBarGroup = new TwoItemProgressBarGroup(group.<Group>findActor("progress_group"));
        }

        public void setState(DroneUpgradeContracts.UpgradePanelState upgradePanelState) {
            powerBar.setProgress(upgradePanelState.currentPower,
                    upgradePanelState.maxPower);
            // Max only on exact equality: 5 of 5 hides the cost bar and sets the button with no
            // items, 4 of 5 shows both.
            boolean isMax = upgradePanelState.currentPower == upgradePanelState.maxPower;
            max.setVisible(isMax);

            if (!isMax) {
                twoItemProgressBarGroup.setVisible(true);
                DroneUpgradeContracts.ButtonState buttonState = upgradePanelState.buttonState;
                button.setState(true, buttonState.itemIds, buttonState.itemCounts,
                        buttonState.showLightEffect);
                twoItemProgressBarGroup.setState(
                        upgradePanelState.commonItemId, upgradePanelState.commonItemCount,
                        upgradePanelState.specificItemId, upgradePanelState.specificItemCount,
                        upgradePanelState.totalItemNeeded);
            } else {
                button.setState(false, null, null, false);
                twoItemProgressBarGroup.setVisible(false);
            }
        }

        public void showUpgradeAnimation() {
        }

        public float showOpenAnimation() {
            return panelManager.showOpenAnimation();
        }
    }

    /**
     * Bottom strip of Constant.DRONE_NUM items; item scenes are built through the adapter's
     * parseScene and each item through createItem.
     */
    class DronePane extends BottomPane<DronePane.Item> {
        public DronePane(Group group) {
            super(group, DroneUpgradeView.this.adapter::parseScene, Constant.DRONE_NUM);
        }

        public void setState(DroneUpgradeContracts.BottomPaneState[] states) {
            // Bounded by both lengths, so extra states or extra items are ignored; if several
            // states are selected, the last one decides the final scroll.
            for (int i = 0; i < states.length && i < items.size(); i++) {
                items.get(i).setState(states[i]);
                if (states[i].selected) {
                    scrollTo(i);
                }
            }
        }

        @Override
        protected Item createItem(Group group, int id) {
            return new Item(group, id);
        }

        class Item extends BottomPane.Item {
            private boolean selected;
            private int droneId;

            protected Item(Group group, int id) {
                super(group);
                droneId = -1;

                // Reports the item's creation id, not the droneId it currently shows.
                bg.addListener(new SoundButtonListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        presenter.onBottomPaneItemClicked(id);
                    }
                });
            }

            public void setState(DroneUpgradeContracts.BottomPaneState state) {
                // The icon is swapped only when the drone changes; its region name is "drone_part"
                // + droneId, and it is scaled 1.38 about its center.
                if (droneId != state.droneId) {
                    droneId = state.droneId;
                    TextureAtlas.AtlasRegion region = Assets.instance.exBigUI.findRegion("drone_part" + droneId);
                    ZGame.instance.changeDrawable(icon, region);

                    icon.setOrigin(Align.center);
                    icon.setScale(1.38f);
                }

                setDarken(state.darken);
                redDot.setVisible(state.showRedDot);
                chosenIndicator.setVisible(state.selected);
                // The switch animation plays only when an item goes from unselected to selected,
                // not when it stays selected across updates.
                if (selected != state.selected && state.selected) {
                    chosenIndicator.showSwitchAnimation();
                }
                selected = state.selected;
            }
        }
    }

    /**
     * Timer for the current animation step; state, duration and elapsed time are reset together by
     * setState.
     */
    static class AnimateInfo {
        int state;
        float stateTime;
        float stateDuration;

        boolean unlockStep1PendingIsUnlock;

        public void setState(int state, float stateDuration) {
            this.state = state;
            this.stateDuration = stateDuration;
            stateTime = 0;
        }

        public boolean act(float delta) {
            // Returning false in NONE keeps a finished sequence from being handled again.
            if (state == ANIMATE_STATE_NONE) {
                return false;
            }

            // Negative deltas are clamped, so elapsed time never goes backwards. Once it reaches
            // the duration this returns true on every call until setState resets it; a duration of
            // 0 fires on the first call.
            stateTime += Math.max(0, delta);
            return stateTime >= stateDuration;
        }
    }
}
