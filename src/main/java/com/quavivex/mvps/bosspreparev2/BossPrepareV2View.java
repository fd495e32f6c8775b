/*
 * Binds a prebuilt scene2d group to the boss-prepare presenter. It looks up named child actors,
 * wraps them in difficulty buttons, a start button and a reward list, and turns presenter calls
 * into actor changes. Clicks and outer-screen calls (ad results, per-frame act, start) are
 * forwarded to the presenter. Navigation, ads, dialogs and downloads go out through the Adapter
 * supplied by the owner. The presenter must be set, as the factory does, before any forwarded
 * call.
 */
package com.quavivex.mvps.bosspreparev2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.quavivex.GameInfo;
import com.quavivex.PendingAction;
import com.quavivex.assets.Assets;
import com.quavivex.utils.ItemRegionUtils;
import com.quavivex.utils.LayeredGroup;
import com.quavivex.utils.Scene2DCloner;
import com.quavivex.utils.listeners.SoundButtonListener;
import com.quavivex.widgets.prepare.DifficultyButton;
import com.quavivex.widgets.prepare.RewardTitle;

import java.util.Locale;

public class BossPrepareV2View implements BossPrepareV2Contracts.View {
    private final Group group;
    private final Adapter adapter;
    private BossPrepareV2Contracts.Presenter presenter;
    private DifficultyButton[] difficultyButtons;
    private RewardTitle rewardTitle;
    private final RewardItemsManager rewardItemsManager;
    private StartButton startButton;
    private Label title;

    BossPrepareV2View(Group group, Adapter adapter) {
        this.group = group;
        this.adapter = adapter;
        // RewardItemsManager swaps items_container for its own group in the same parent slot.
        rewardItemsManager = new RewardItemsManager(group.findActor("items_container"));
        findActors();
    }

    private void findActors() {
        difficultyButtons = new DifficultyButton[BossPrepareV2Contracts.TOTAL_DIFFICULTY];
        // The names are in difficulty order, so index i matches DIFFICULTY_NORMAL, HARD and CRAZY.
        String[] btnNames = {"normal_btn", "hard_btn", "crazy_btn"};
        for (int i = 0; i < BossPrepareV2Contracts.TOTAL_DIFFICULTY; i++) {
            Group difficultyBtn = group.findActor(btnNames[i]);
            // Copied into a final local so each lambda captures its own index.
            final int difficulty = i;
            difficultyButtons[i] = new DifficultyButton(difficultyBtn,
                    i, () -> onDifficultyButtonClicked(difficulty));
        }
        rewardTitle = new RewardTitle(group.findActor("reward_title"));
        title = group.findActor("title_font_add");
        // The cooldown label is looked up on the screen root, not inside btn_start.
        startButton = new StartButton(group.findActor("btn_start"),
                group.findActor("ad_cd_label"));
    }

    @Override
    public void setDifficultyState(int difficulty, boolean isSelected, boolean locked) {
        difficultyButtons[difficulty].setState(isSelected, locked);
    }

    @Override
    public void setHintItems(BossPrepareV2Presenter.ObtainableItem[] hintItems) {
        rewardItemsManager.setRewards(hintItems);
    }

    @Override
    public void setStartBtnState(int difficulty, boolean showCD, boolean available, int cdRemainingInSecond, int energyCost) {
        startButton.setState(difficulty, showCD, available, cdRemainingInSecond, energyCost);
    }

    @Override
    public void setCurrentDifficulty(int difficulty) {
        rewardTitle.setDifficulty(difficulty);
    }

    @Override
    public void setTitle(String title) {
        this.title.setText(title);
    }

    @Override
    public void gotoGame(GameInfo.BattlePrepareInfo gameInfo) {
        adapter.gotoGame(gameInfo);
    }

    @Override
    public boolean showVideoAd(PendingAction pendingAction) {
        return adapter.showVideoAd(pendingAction);
    }

    @Override
    public void showPassPreviousModeFirst(int difficulty) {
        adapter.showPassPreviousModeFirst(getUnlockMessage(difficulty));
    }

    /**
     * Receives the difficulty that must be passed first; any value other than hard or crazy,
     * including -1, gives the normal message.
     */
    private String getUnlockMessage(int difficulty) {
        switch (difficulty) {
            case BossPrepareV2Contracts.DIFFICULTY_HARD:
                return "please pass hard\nmode first";
            case BossPrepareV2Contracts.DIFFICULTY_CRAZY:
                return "please pass crazy\nmode first";
            case BossPrepareV2Contracts.DIFFICULTY_NORMAL:
            default:
                return "please pass normal\nmode first";
        }
    }

    @Override
    public void showBuyEnergyDialog() {
        adapter.showBuyEnergyDialog();
    }

    @Override
    public void ensureAssetsDownloaded(Runnable onSuccess) {
        adapter.ensureAssetsDownloaded(onSuccess);
    }


    @Override
    public void setPresenter(BossPrepareV2Contracts.Presenter presenter) {
        this.presenter = presenter;
    }

    private void onDifficultyButtonClicked(int difficulty) {
        presenter.onDifficultyButtonClicked(difficulty);
    }

    private void onStartButtonClicked() {
        presenter.onStartClicked();
    }

    public void act(float deltaTime) {
        presenter.act(deltaTime);
    }

    public void onAdWatched(PendingAction pendingAction) {
        presenter.onAdWatched(pendingAction);
    }

    public void onAdSkipped(PendingAction pendingAction) {
        presenter.onAdSkipped(pendingAction);
    }

    public void start(int levelId) {
        presenter.start(levelId);
    }

    /**
     * onVideoSkipped and onVideoWatched forward exactly as onAdSkipped and onAdWatched do.
     */
    public void onVideoSkipped(PendingAction videoSkipped) {
        presenter.onAdSkipped(videoSkipped);
    }

    public void onVideoWatched(PendingAction videoWatched) {
        presenter.onAdWatched(videoWatched);
    }

    public int getCurrentLevelId() {
        return presenter.getCurrentLevelId();
    }

    /**
     * Switches between a start face that shows the energy cost and a cooldown face, and picks the
     * background from difficulty and availability.
     */
    class StartButton {
        private final Group group;
        private final Image bg;
        private final Group startGroup;
        private final Group cdGorup;
        private final Label energyCount;
        private final Label cdLabel;
        private Drawable[] btnNormalBg;
        private Drawable[] btnLockedBg;
        private Drawable btnNotAvailableBg;

        StartButton(Group group, Label cdLabel) {
            this.group = group;
            this.bg = group.findActor("bg");
            this.startGroup = (Group) this.group.findActor("start_group");
            this.cdGorup = (Group) this.group.findActor("cd_group");
            this.energyCount = startGroup.findActor("energy_count");
            this.cdLabel = cdLabel;
            // The variant backgrounds copy the nine-patch borders of the button's current
            // drawable, so that drawable is read before setState replaces it.
            createDrawables(this.bg.getDrawable());
            setupListeners();
        }

        private void setupListeners() {
            group.addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    onStartButtonClicked();
                }
            });
        }

        private void createDrawables(Drawable d) {
            // Indexed by difficulty as green, blue and purple; all three locked entries use the
            // same disabled region.
            btnNormalBg = new Drawable[3];
            btnNormalBg[0] = createDrawable("btn_big_green", d);
            btnNormalBg[1] = createDrawable("btn_big_blue", d);
            btnNormalBg[2] = createDrawable("btn_big_purple", d);

            btnLockedBg = new Drawable[3];
            btnLockedBg[0] = createDrawable("btn_big_disabled", d);
            btnLockedBg[1] = createDrawable("btn_big_disabled", d);
            btnLockedBg[2] = createDrawable("btn_big_disabled", d);

            btnNotAvailableBg = btnLockedBg[0];
        }

        public void setState(int difficulty, boolean showCD, boolean available, int cdRemainingInSecond, int energyCost) {
            // Only one of the two faces is visible at a time, and the external cooldown label
            // follows the cooldown face.
            cdGorup.setVisible(showCD);
            startGroup.setVisible(!showCD);

            cdLabel.setVisible(showCD);


            energyCount.setText(Integer.toString(energyCost));

            // For example, 754 seconds formats as 12:34; Locale.US keeps the digits ASCII.
            long cdMinute = cdRemainingInSecond / 60;
            long cdSecond = cdRemainingInSecond % 60;
            cdLabel.setText(String.format(Locale.US, "%02d:%02d", cdMinute,
                    cdSecond));

            if (!showCD) {
                resetCountIconPos(group.findActor("label")
                        , energyCount, group.findActor("energy_icon"));
            }

            // Available buttons get the difficulty's coloured background. Otherwise a cooldown
            // uses the shared not-available background and a locked button its per-difficulty
            // disabled one; all of these are the same region here.
            if (available) {
                bg.setDrawable(btnNormalBg[difficulty]);
            } else {
                bg.setDrawable(showCD ? btnNotAvailableBg : btnLockedBg[difficulty]);
            }
        }

        private void resetCountIconPos(Label buttonLabel, Label countLabel, Image energyIcon) {
        }

    }

    /**
     * Builds a drawable of the same kind as the template from the named UI atlas region. A
     * nine-patch keeps the template's split sizes, truncated to int; anything else becomes a plain
     * region drawable.
     */
    private static Drawable createDrawable(String name, Drawable d) {
        TextureAtlas.AtlasRegion region = Assets.instance.ui.findRegion(name);
        if (d instanceof NinePatchDrawable) {
            NinePatch originalPatch = ((NinePatchDrawable) d).getPatch();
            NinePatch patch = new NinePatch(region,
                    (int) originalPatch.getLeftWidth(), (int) originalPatch.getRightWidth(),
                    (int) originalPatch.getTopHeight(), (int) originalPatch.getBottomHeight());
            return new NinePatchDrawable(patch);
        } else {
            return new TextureRegionDrawable(region);
        }

    }


    /**
     * Wraps one clone of the item template, holding its icon, claimed marker and count label.
     */
    private static class RewardItem {
        private final Group group;
        private final Image icon;
        private final Actor claimed;
        private final Label count;

        RewardItem(Group group) {
            this.group = group;
            icon = group.findActor("item_icon");
            claimed = group.findActor("item_claimed");
            count = group.findActor("item_count");
        }

        public void setHintItem(int itemId, int obtained, int obtainable) {
            ItemRegionUtils.setItemImage(icon, itemId, true);
            // At or above the cap the claimed marker shows and the icon is grayed; for example,
            // 3/3 is grayed and 1/3 stays white.
            claimed.setVisible(obtained >= obtainable);
            String hintCount = String.format(Locale.US, "%d/%d", obtained, obtainable);
            count.setText(hintCount);

            icon.setColor(obtained >= obtainable? Color.GRAY: Color.WHITE);
        }

        public Group getGroup() {
            return group;
        }
    }

    /**
     * Keeps a pool of cloned item groups that grows on demand and never shrinks, and shows the
     * first n of them in a centred row.
     */
    private static class RewardItemsManager {
        private final Scene2DCloner cloner;
        private final Array<RewardItem> items;
        private final LayeredGroup group;
        private final float xDist;
        private final Actor template;


        RewardItemsManager(Group container) {
            template = container.findActor("item");
            Actor lastItemForDist = container.findActor("item_dist_placeholder");
            // The spacing comes from the distance between the template and a placeholder; both are
            // then removed so only clones appear.
            xDist = lastItemForDist.getX() - template.getX();
            template.remove();
            lastItemForDist.remove();

            cloner = new Scene2DCloner(true);
            group = new LayeredGroup();
            group.setBounds(container.getX(), container.getY(),
                    container.getWidth(), container.getHeight());
            // The new group takes the container's bounds and its place in the parent's child
            // order, and the original container is detached.
            container.getParent().addActorAfter(container, group);
            container.remove();

            items = new Array<>();
        }

        public void setRewards(BossPrepareV2Presenter.ObtainableItem[] hintItems) {
            // Removes every shown item; the pooled items that are still needed are re-added by
            // layout.
            group.clearChildren();
            // Grows the pool only by the shortfall; pooled items beyond hintItems.length stay
            // unused and hidden.
            if (items.size < hintItems.length) {
                for (int i = items.size; i < hintItems.length; i++) {
                    items.add(new RewardItem((Group) cloner.cloneActor(template)));
                }
            }

            for (int i = 0; i < hintItems.length; i++) {
                BossPrepareV2Presenter.ObtainableItem hintItem = hintItems[i];
                items.get(i).setHintItem(hintItem.itemId, hintItem.obtained, hintItem.obtainable);
            }

            layout(hintItems.length);
        }

        // Centers the items horizontally inside the group, spaced by xDist
        private void layout(int itemCount) {
            // The row width is one item plus xDist per gap. For example, with 3 items, width 100,
            // xDist 120 and a group 600 wide, the row is 340 wide, so items sit at x 130, 250 and
            // 370.
            float xForThisItem = template.getWidth() + xDist * (itemCount - 1);
            xForThisItem = (group.getWidth() - xForThisItem) / 2;
            for (int i = 0; i < itemCount; i++) {
                RewardItem item = items.get(i);
                item.getGroup().setX(xForThisItem);
                xForThisItem += xDist;
                group.addActor(item.getGroup());
            }
        }
    }

    /**
     * Implemented by the owning screen for actions outside this group. The showVideoAd result
     * tells the presenter whether an ad actually started, and the presenter starts the game from
     * the onSuccess callback of ensureAssetsDownloaded.
     */
    public interface Adapter {
        boolean showVideoAd(PendingAction pendingAction);

        void gotoGame(GameInfo.BattlePrepareInfo battlePrepareInfo);

        void showBuyEnergyDialog();

        void showPassPreviousModeFirst(String reason);

        void ensureAssetsDownloaded(Runnable onSuccess);
    }
}
