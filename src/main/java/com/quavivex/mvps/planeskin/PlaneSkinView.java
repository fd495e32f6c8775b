/*
 * Drives the plane-skin screen: the constructor finds named actors and wires their clicks to the
 * presenter, and the presenter pushes state back through the setters. UnlockPanel and UpgradePanel
 * share one area; setPanelState shows one and hides the other depending on whether the skin still
 * has to be unlocked. The skin strip is a SkinPane, a BottomPane subclass that is rebuilt only
 * when the number of skins changes. setBottomPaneCount must run before setBottomPaneState or
 * showUnlockAnimation, because skinPane is null until then, and setPresenter must run before start
 * or any click.
 */
package com.quavivex.mvps.planeskin;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.quavivex.GameInfo;
import com.quavivex.assets.Assets;
import com.quavivex.managers.SoundManager;
import com.quavivex.utils.ItemRegionUtils;
import com.quavivex.utils.listeners.SoundButtonListener;
import com.quavivex.utils.zlibgdx.ZGame;
import com.quavivex.widgets.TryGroup;
import com.quavivex.widgets.upgrade.BottomPane;
import com.quavivex.widgets.upgrade.PlaneAnimation;
import com.quavivex.widgets.upgrade.StateButtonsGroup;

/**
 * The skins of one plane: the plane in the chosen skin, arrows and a strip of all its skins, and
 * a panel that unlocks the skin with skin pieces or, once owned, upgrades it and puts it in use.
 */
public class PlaneSkinView implements PlaneSkinContracts.View {

    /**
     * Extends BottomPane.Adapter so the same adapter can be handed to SkinPane's BottomPane
     * constructor.
     */
    public interface Adapter extends BottomPane.Adapter {
        void updateScreen();

        void showConfirmDialog(Runnable confirmAction);

        void showBuyItemsDialog(int itemId, int count);

        void showBuyItemsDialog(int[] itemIds, int[] counts);

        void backToPlaneView();

        void gotoGameScreen(GameInfo.BattlePrepareInfo battlePrepareInfo);

        void showTryDialog(int planeId, int skinId, int type);

        void showSkinPiecesInfoDialog(int itemId);
    }

    private final Group group;
    private final Adapter adapter;
    private final SoundManager soundManager;
    private final PlaneAnimation planeAnimation;
    private final Label planeName;
    private final Label skinName;
    private final Label skinCp;
    private final Actor leftArrow;
    private final Actor rightArrow;
    private final TryGroup tryGroup;
    private final Group skinPieces;
    private final Image skinPiecesIcon;
    private final Label skinPiecesCount;
    private final Group skinChoose;
    private final UnlockPanel unlockPanel;
    private final UpgradePanel upgradePanel;

    /**
     * Set by setPresenter after construction; every listener reads it at click time.
     */
    private PlaneSkinContracts.Presenter presenter;
    /**
     * Null until the first setBottomPaneCount call creates it.
     */
    private SkinPane skinPane;
    /**
     * Starts at -1 so that the first call to setBottomPaneCount with any count other than -1
     * builds the strip.
     */
    private int skinCount = -1;
    /**
     * Item id from the latest setSkinPiecesInfo call; the info button shows it, and it is compared
     * to skip reloading an unchanged icon.
     */
    private int skinPiecesItemId;

    PlaneSkinView(Group group, Adapter adapter, SoundManager soundManager) {
        this.group = group;
        this.adapter = adapter;
        this.soundManager = soundManager;
        // The group itself takes no touches, but its children do.
        group.setTouchable(Touchable.childrenOnly);

        planeAnimation = new PlaneAnimation((Group) group.findActor("plane_placeholder"), soundManager, false);
        planeName = group.findActor("plane_name");
        skinName = group.findActor("skin_name");
        skinCp = group.findActor("skin_cp");
        leftArrow = group.findActor("btn_left");
        rightArrow = group.findActor("btn_right");
        tryGroup = new TryGroup(group.findActor("btn_try"), (Group) group.findActor("try_cd_group"));
        skinPieces = group.findActor("skin_pieces");
        skinPiecesIcon = skinPieces.findActor("item_icon");
        skinPiecesCount = skinPieces.findActor("item_count");
        skinChoose = group.findActor("skin_choose");
        unlockPanel = new UnlockPanel((Group) group.findActor("unlock"));
        upgradePanel = new UpgradePanel((Group) group.findActor("upgrade"));

        setupListeners();
    }

    private void setupListeners() {
        // Both arrows are made touchable so that the listeners added below receive clicks.
        leftArrow.setTouchable(Touchable.enabled);
        rightArrow.setTouchable(Touchable.enabled);
        leftArrow.addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // true means the left arrow and false the right arrow.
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
                presenter.onTryClicked();
            }
        });
        group.findActor("btn_plane").addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                presenter.onPlaneClicked();
            }
        });
        skinPieces.findActor("btn_info").addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Reads the field at click time, so the dialog shows the item set by the latest
                // setSkinPiecesInfo.
                adapter.showSkinPiecesInfoDialog(skinPiecesItemId);
            }
        });
    }

    @Override
    public void setPresenter(PlaneSkinContracts.Presenter presenter) {
        this.presenter = presenter;
    }

    public void start(int planeId) {
        presenter.start(planeId);
    }

    public void selectSkinId(int skinId) {
        presenter.selectSkinId(skinId);
    }

    public void act(float delta) {
        // delta is not used; the presenter's act takes no time argument.
        presenter.act();
    }

    public void onScreenUpdated() {
        presenter.onScreenUpdated();
    }

    /**
     * The strip is rebuilt only when the plane has another number of skins than the last one.
     */
    @Override
    public void setBottomPaneCount(int count) {
        // For example, moving from one plane with 4 skins to another plane with 4 skins keeps the
        // same items and only their states change, while a plane with 6 skins rebuilds the strip.
        if (count == skinCount) {
            return;
        }
        skinCount = count;
        // The old item actors are removed before the new pane adds its own into the same group.
        skinChoose.clearChildren();
        skinPane = new SkinPane(skinChoose, count);
    }

    @Override
    public void setSkinPiecesInfo(boolean canBuy, int itemId, int itemCount) {
        skinPieces.setVisible(canBuy);
        if (canBuy) {
            // The icon is reloaded only when the item id differs from the stored one. The id is
            // stored even while the group is hidden, so a later call with the same id keeps the
            // earlier icon.
            if (skinPiecesItemId != itemId) {
                setIcon(skinPiecesIcon, itemId);
            }
            skinPiecesCount.setText(ZGame.instance.formatString(itemCount));
        }
        // Stored whether or not the pieces group is visible, so the info button and the next
        // comparison both use it.
        skinPiecesItemId = itemId;
    }

    @Override
    public void setBottomPaneState(PlaneSkinContracts.BottomPaneState[] states) {
        // Fails with a NullPointerException if setBottomPaneCount has not been called yet.
        skinPane.setState(states);
    }

    @Override
    public void setArrowState(boolean showLeft, boolean showRight) {
        leftArrow.setVisible(showLeft);
        rightArrow.setVisible(showRight);
    }

    @Override
    public void setBaseInfo(PlaneSkinContracts.BaseInfo baseInfo) {
        // The third argument is true when the skin is not owned.
        planeAnimation.setPlaneId(baseInfo.planeId, baseInfo.skinId, !baseInfo.owned);
        planeName.setText(baseInfo.name);
        skinName.setText(baseInfo.skinName);
    }

    @Override
    public void setPanelState(PlaneSkinContracts.PanelState panelState) {
        // Exactly one of the two panels is visible at a time; the combat-power label is shown only
        // together with the upgrade panel.
        unlockPanel.group.setVisible(panelState.isUnlock);
        upgradePanel.group.setVisible(!panelState.isUnlock);
        if (panelState.isUnlock) {
            skinCp.setVisible(false);
            unlockPanel.setState(panelState.unlockPanelState);
        } else {
            skinCp.setVisible(true);
            // For example, a cp of 1200 shows "CP:1200".
            skinCp.setText("CP:" + panelState.upgradePanelState.cp);
            upgradePanel.setState(panelState.upgradePanelState);
        }
    }

    @Override
    public void updateScreen() {
        adapter.updateScreen();
    }

    @Override
    public void showConfirmDialog(Runnable runnable) {
        adapter.showConfirmDialog(runnable);
    }

    @Override
    public void showBuyItemsDialog(int itemId, int itemCount) {
        adapter.showBuyItemsDialog(itemId, itemCount);
    }

    @Override
    public void showBuyItemsDialog(int[] itemIds, int[] itemCounts) {
        adapter.showBuyItemsDialog(itemIds, itemCounts);
    }

    @Override
    public void showUnlockAnimation(int skinId) {
        // The sound and the plane transform start together with the unlock effect on the strip
        // item.
        soundManager.onUpgradeScreenPlaneUnlocked();
        planeAnimation.showTransformAnimation();
        // Skin 1 is the first item of the strip.
        skinPane.playUnlockAnimation(skinId - 1);
    }

    @Override
    public void showUpgradeAnimation() {
        planeAnimation.showUpgradeAnimation();
        soundManager.onPlaneUpgraded();
    }

    @Override
    public void showCurrentSkinChangedAnimation() {
        planeAnimation.showTransformAnimation();
    }

    @Override
    public void backToPlaneView() {
        adapter.backToPlaneView();
    }

    @Override
    public void setTryState(boolean showTry, boolean showCounting, long leftTime) {
        tryGroup.setTryState(showTry, showCounting, leftTime);
    }

    @Override
    public void gotoGameScreen(GameInfo.BattlePrepareInfo info) {
        adapter.gotoGameScreen(info);
    }

    @Override
    public void showTryDialog(int planeId, int skinId, int imageType) {
        adapter.showTryDialog(planeId, skinId, imageType);
    }

    /**
     * The item's picture, drawn in the image's own bounds.
     */
    private static void setIcon(Image image, int itemId) {
        // When no region is found, the image keeps the drawable it already had.
        TextureRegion region = ItemRegionUtils.getItemRegion(itemId, false);
        if (region != null) {
            image.setDrawable(new TextureRegionDrawable(region));
        }
    }

    /**
     * Not owned: the skin pieces it takes and the unlock button, which costs those pieces.
     */
    class UnlockPanel {
        private final Group group;
        private final Label powerLabel;
        private final Image piecesIcon;
        private final Label piecesCount;
        private final StateButtonsGroup.Button button;

        UnlockPanel(Group group) {
            this.group = group;
            powerLabel = group.findActor("power_label");
            piecesIcon = group.findActor("pieces_icon");
            piecesCount = group.findActor("pieces_count");
            button = new StateButtonsGroup.Button((Group) group.findActor("btn_unlock"));
            button.addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    presenter.onUnlockClicked();
                }
            });
        }

        /**
         * Labels read, for example, "POWER " plus the power string, and "12 /30" for 12 pieces
         * owned out of 30 needed.
         */
        void setState(PlaneSkinContracts.UnlockPanelState state) {
            powerLabel.setText("POWER " + state.powerString);
            setIcon(piecesIcon, state.itemId);
            piecesCount.setText(state.itemWeHave + " /" + state.itemNeeded);
            // The button gets a single-item cost, the piece id and the number needed, with the
            // first flag always true.
            button.setState(true, new int[]{state.itemId}, new int[]{state.itemNeeded}, state.showLightEffect);
        }
    }

    /**
     * Owned: level, power, the pieces and the item the next level takes, and whether it is in use.
     */
    class UpgradePanel {
        private final Group group;
        private final Label powerLabel;
        private final Label levelLabel;
        private final Group piecesGroup;
        private final Image piecesIcon;
        private final Label piecesCount;
        private final StateButtonsGroup.Button button;
        private final Actor maxIndicator;
        private final Actor btnUse;
        private final Actor inUseIndicator;

        UpgradePanel(Group group) {
            this.group = group;
            powerLabel = group.findActor("power_label");
            levelLabel = group.findActor("level_label");
            piecesGroup = group.findActor("pieces_group");
            piecesIcon = piecesGroup.findActor("pieces_icon");
            piecesCount = piecesGroup.findActor("pieces_count");
            maxIndicator = group.findActor("max_indicator");
            inUseIndicator = group.findActor("in_use_indicator");
            btnUse = group.findActor("btn_use");
            button = new StateButtonsGroup.Button((Group) group.findActor("btn_upgrade"));
            button.addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    presenter.onUpgradeClicked();
                }
            });
            btnUse.addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    presenter.onUseCurrentPlaneClicked();
                }
            });
        }

        void setState(PlaneSkinContracts.UpgradePanelState state) {
            powerLabel.setText("POWER " + state.powerString);
            // The level text is still updated while hidden, so it is correct as soon as the label
            // shows again.
            levelLabel.setVisible(!state.noUpgrade);
            levelLabel.setText("LV " + state.level);
            btnUse.setVisible(!state.inUse);
            inUseIndicator.setVisible(state.inUse);
            maxIndicator.setVisible(state.max);
            // Upgradable only when upgrades exist and the max level is not reached: for example,
            // noUpgrade false and max true gives false.
            boolean upgradable = !state.noUpgrade && !state.max;
            piecesGroup.setVisible(!state.noUpgrade);
            if (!state.noUpgrade) {
                setIcon(piecesIcon, state.skinPieceItemId);
                // At the max level only the owned count shows, such as "45"; below it the owned
                // and needed counts show, such as "45 /60".
                piecesCount.setText(state.max ? Integer.toString(state.skinPiecesWeHave)
                        : state.skinPiecesWeHave + " /" + state.skinPiecesNeeded);
            }
            if (upgradable) {
                button.setState(true, new int[]{state.itemId}, new int[]{state.itemCount}, state.lightEffect);
            } else {
                // With no upgrade possible, the button gets a false first flag, null cost arrays
                // and no light effect.
                button.setState(false, null, null, false);
            }
        }
    }

    /**
     * The BottomPane base class builds count items into the parent group through createItem.
     */
    class SkinPane extends BottomPane<SkinPane.Item> {

        SkinPane(Group parent, int count) {
            super(parent, PlaneSkinView.this.adapter, count);
        }

        @Override
        protected Item createItem(Group item, int index) {
            return new Item(item, index);
        }

        void setState(PlaneSkinContracts.BottomPaneState[] states) {
            // Stops at the shorter of the two lengths, so any extra states or items are ignored.
            for (int i = 0; i < states.length && i < items.size(); i++) {
                items.get(i).setState(states[i]);
                if (states[i].selected) {
                    // Scrolls for each selected entry; if more than one is selected, the last one
                    // wins.
                    scrollTo(i);
                }
            }
        }

        class Item extends BottomPane.Item {
            private final Label level;
            /**
             * -1 never matches a real id, so the first setState always loads the icon.
             */
            private int planeId = -1;
            private int skinId = -1;
            /**
             * The selection from the previous setState, kept so the switch animation plays only
             * when the selection changes.
             */
            private boolean selected;

            Item(Group item, final int index) {
                super(item);
                level = item.findActor("prop_num");
                // The red dot that BottomPane items carry is always hidden in this strip.
                redDot.setVisible(false);
                bg.addListener(new SoundButtonListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        presenter.onBottomPaneClicked(index);
                    }
                });
            }

            void setState(PlaneSkinContracts.BottomPaneState state) {
                // The region is looked up only when the plane or skin changes, not on every state
                // push.
                if (planeId != state.planeId || skinId != state.skinId) {
                    planeId = state.planeId;
                    skinId = state.skinId;
                    // The same icons as the plane strip: skin 1 has the plain plane name.
                    TextureAtlas.AtlasRegion region = skinId != 1
                            ? Assets.instance.exBigUI.findRegion("prepare_plane" + planeId + "_" + skinId)
                            : Assets.instance.exBigUI.findRegion("prepare_plane" + planeId);
                    // If the atlas has no matching region, the previous icon stays.
                    if (region != null) {
                        ZGame.instance.changeDrawable(icon, region);
                    }
                }
                setDarken(state.darken);
                level.setVisible(state.showStars);
                // The text is set even when showStars hides the label.
                level.setText("LV" + state.level);
                inUseIndicator.setVisible(state.inUse);
                chosenIndicator.setVisible(state.selected);
                // Plays only on a change from unselected to selected: false then true animates,
                // while true then true does not.
                if (state.selected && !selected) {
                    chosenIndicator.showSwitchAnimation();
                }
                selected = state.selected;
            }
        }
    }
}
