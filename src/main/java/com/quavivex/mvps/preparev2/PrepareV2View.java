package com.quavivex.mvps.preparev2;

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
import com.quavivex.assets.Assets;
import com.quavivex.dialogs.BuyBoostsDialog;
import com.quavivex.dialogs.PreparePlaneDialog;
import com.quavivex.utils.Scene2DCloner;
import com.quavivex.utils.listeners.SoundButtonListener;
import com.quavivex.widgets.prepare.BoostsManager;
import com.quavivex.widgets.prepare.CountItem;
import com.quavivex.widgets.prepare.DifficultyButton;
import com.quavivex.widgets.prepare.PlaneItem;
import com.quavivex.widgets.prepare.RewardTitle;

/**
 * The prepare dialog of a normal level: difficulty buttons, the start plane, the first-clear
 * rewards of the difficulty, six boosts and the start button.
 */
public class PrepareV2View implements PrepareV2Contracts.View {
    private static final String[] DIFFICULTY_BUTTON_NAMES = {"normal_btn", "hard_btn", "crazy_btn"};
    private static final int BOOST_COUNT = 6;
    private static final int BOMB_BOOST_INDEX = 3;

    private final Adapter adapter;
    private PrepareV2Contracts.Presenter presenter;
    private final Label title;
    private final DifficultyButton[] difficultyButtons;
    private final PlaneItem planeItem;
    private final BoostsManager boostsManager;
    private final Label boostHint;
    private final RewardTitle rewardTitle;
    private final RewardItems rewardItems;
    private final StartButton startButton;

    PrepareV2View(Group group, Adapter adapter, boolean poor) {
        this.adapter = adapter;
        title = group.findActor("title_font_add");

        difficultyButtons = new DifficultyButton[PrepareV2Contracts.TOTAL_DIFFICULTY];
        for (int i = 0; i < difficultyButtons.length; i++) {
            final int difficulty = i;
            difficultyButtons[i] = new DifficultyButton(group.findActor(DIFFICULTY_BUTTON_NAMES[i]), i,
                    () -> presenter.onDifficultyButtonClicked(difficulty));
        }

        planeItem = new PlaneItem(group.findActor("plane_item"), () -> presenter.onChangePlaneClicked());

        Group[] boostGroups = new Group[BOOST_COUNT];
        for (int i = 0; i < boostGroups.length; i++) {
            boostGroups[i] = group.findActor("prop_" + (i + 1));
        }
        // The choose animation is left out on poor devices.
        boostsManager = new BoostsManager(boostGroups, !poor, position -> presenter.onBoostClicked(position));
        boostHint = group.findActor("boost_hint");

        rewardTitle = new RewardTitle(group.findActor("reward_title"));
        rewardItems = new RewardItems(group.findActor("reward_items"));
        startButton = new StartButton(group.findActor("btn_start"));
    }

    @Override
    public void setPresenter(PrepareV2Contracts.Presenter presenter) {
        this.presenter = presenter;
    }

    public void start(GameInfo.BattlePrepareInfo prepareInfo) {
        presenter.start(prepareInfo);
    }

    /**
     * Counts down the timed boosts.
     */
    public void act() {
        boostsManager.act();
    }

    public void onScreenUpdated() {
        presenter.onScreenUpdated();
    }

    public int getCurrentLevel() {
        return presenter.getCurrentLevel();
    }

    /**
     * The bomb boost, which the prepare guide points at.
     */
    public Actor getProp4Actor() {
        return boostsManager.getPropActor(BOMB_BOOST_INDEX);
    }

    @Override
    public void setTitle(String title) {
        this.title.setText(title);
    }

    @Override
    public void setPlane(int id, int skin) {
        planeItem.setPlane(id, skin);
    }

    /**
     * The presenter passes levelStatus != 0 as the third value, i.e. whether the difficulty is
     * locked.
     */
    @Override
    public void setDifficultyButton(int difficulty, boolean selected, boolean locked) {
        difficultyButtons[difficulty].setState(selected, locked);
    }

    @Override
    public void setBoostItems(int[] items) {
        boostsManager.setItems(items);
    }

    @Override
    public void setBoostState(int[] propCounts, boolean[] hasState, boolean[] shouldLock, boolean[] unlimitedUse) {
        boostsManager.setStates(propCounts, hasState, shouldLock, unlimitedUse);
    }

    @Override
    public void setBoostTimedState(boolean[] state, long[] expireTime) {
        boostsManager.setTimedState(state, expireTime);
    }

    @Override
    public void setBoostHint(String hint) {
        boostHint.setText(hint);
    }

    @Override
    public void showBuyBoostsDialog(int propId, BuyBoostsDialog.Listener listener) {
        adapter.showBuyBoostsDialog(propId, listener);
    }

    @Override
    public void showBuyEnergyDialog() {
        adapter.showBuyEnergyDialog();
    }

    @Override
    public void showPlaneChooseDialog(int currentPlaneId, int[] availablePlanes, PreparePlaneDialog.PlaneListener listener, boolean[] timed, long[] expireTime) {
        adapter.showPlaneChooseDialog(currentPlaneId, availablePlanes, listener, timed, expireTime);
    }

    @Override
    public void gotoGame(GameInfo.BattlePrepareInfo prepareInfo) {
        adapter.gotoGame(prepareInfo);
    }

    @Override
    public void ensureAssetsDownloaded(Runnable continuation) {
        adapter.ensureAssetsDownloaded(continuation);
    }

    @Override
    public void showUnlockDialog(String prevStagePrompt) {
        adapter.showUnlockDialog(prevStagePrompt);
    }

    @Override
    public void onBombPropChosen() {
        adapter.onBombPropChosen();
    }

    @Override
    public void setPageDifficulty(int currentDifficulty) {
        rewardTitle.setDifficulty(currentDifficulty);
    }

    @Override
    public void showStarRequiredDialog(int star1, int star2) {
        adapter.showStarRequiredDialog(star1, star2);
    }

    @Override
    public void setRewardItems(int[] ids, int[] counts, boolean[] claimed) {
        rewardItems.setItems(ids, counts, claimed);
    }

    /**
     * The presenter passes levelStatus == 0 (playable) and levelStatus > 0 (stars missing) as the
     * two flags.
     */
    @Override
    public void setStartButton(int difficulty, boolean unlocked, boolean starsMissing, int levelStatus, int energyCost) {
        startButton.setState(difficulty, unlocked, starsMissing, levelStatus, energyCost);
    }

    private void onStartClicked() {
        // The guide hears of the click first; the presenter may leave the screen.
        adapter.onStartClicked();
        presenter.onStartClicked();
    }

    /**
     * One first-clear reward: icon, count and a claimed mark.
     */
    static class RewardItem extends CountItem {
        private final Group group;
        private final Image icon;
        private final Label count;
        private final Actor claimed;

        RewardItem(Group group) {
            this.group = group;
            icon = group.findActor("item_icon");
            count = group.findActor("item_count");
            claimed = group.findActor("item_claimed");
        }

        @Override
        protected Image getItemIcon() {
            return icon;
        }

        @Override
        protected Label getCountLabel() {
            return count;
        }

        void setItem(int itemId, int itemCount, boolean isClaimed) {
            setItem(itemId, itemCount);
            claimed.setVisible(isClaimed);
            icon.setColor(isClaimed ? Color.GRAY : Color.WHITE);
        }
    }

    /**
     * Clones of the container's "reward_item" template, centred in the container.
     */
    static class RewardItems {
        private final Group container;
        private final Group template;
        private final Scene2DCloner cloner = new Scene2DCloner(false);
        private final Array<RewardItem> items = new Array<>();

        RewardItems(Group container) {
            this.container = container;
            template = container.findActor("reward_item");
            template.remove();
        }

        void setItems(int[] ids, int[] counts, boolean[] claimed) {
            container.clearChildren();
            while (items.size < ids.length) {
                items.add(new RewardItem(cloner.cloneActor(template)));
            }
            float step = template.getWidth() + template.getX();
            float x = (container.getWidth() - step * ids.length + template.getX()) / 2f;
            for (int i = 0; i < ids.length; i++) {
                RewardItem item = items.get(i);
                item.setItem(ids[i], counts[i], claimed[i]);
                item.group.setX(x);
                x += step;
                container.addActor(item.group);
            }
        }
    }

    /**
     * The start button takes the colour of the difficulty, or the disabled look when locked; a
     * locked difficulty says why instead of showing the energy cost.
     */
    class StartButton {
        private final Image bg;
        private final Group startGroup;
        private final Label energyCount;
        private final Group lockedGroup;
        private final Label lockLabel;
        private final Drawable[] normalBgs;
        private final Drawable lockedBg;

        StartButton(Group group) {
            bg = group.findActor("bg");
            startGroup = group.findActor("start_group");
            energyCount = startGroup.findActor("energy_count");
            lockedGroup = group.findActor("locked_group");
            lockLabel = lockedGroup.findActor("lock_label");
            Drawable layoutBg = bg.getDrawable();
            normalBgs = new Drawable[]{createDrawable("btn_big_green", layoutBg),
                    createDrawable("btn_big_blue", layoutBg), createDrawable("btn_big_purple", layoutBg)};
            lockedBg = createDrawable("btn_big_disabled", layoutBg);
            group.addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    onStartClicked();
                }
            });
        }

        /**
         * levelStatus is 0 when unlocked, the stars required when positive, and -1 when the
         * previous mode is not passed.
         */
        void setState(int difficulty, boolean unlocked, boolean starsMissing, int levelStatus, int energyCost) {
            bg.setDrawable(unlocked ? normalBgs[difficulty] : lockedBg);
            startGroup.setVisible(unlocked);
            lockedGroup.setVisible(!unlocked);
            energyCount.setText(Integer.toString(energyCost));
            lockLabel.setText(starsMissing ? "NEED " + levelStatus + " STARS" : "LOCKED");
        }
    }

    /**
     * A region of the ui atlas stretched like the layout's own background.
     */
    private static Drawable createDrawable(String name, Drawable layoutDrawable) {
        TextureAtlas.AtlasRegion region = Assets.instance.ui.findRegion(name);
        if (layoutDrawable instanceof NinePatchDrawable) {
            NinePatch patch = ((NinePatchDrawable) layoutDrawable).getPatch();
            return new NinePatchDrawable(new NinePatch(region, (int) patch.getLeftWidth(), (int) patch.getRightWidth(),
                    (int) patch.getTopHeight(), (int) patch.getBottomHeight()));
        }
        return new TextureRegionDrawable(region);
    }

    public interface Adapter {
        void gotoGame(GameInfo.BattlePrepareInfo battleInfo);

        void showBuyBoostsDialog(int propId, BuyBoostsDialog.Listener listener);

        void showPlaneChooseDialog(int initChoose, int[] availablePlanes, PreparePlaneDialog.PlaneListener listener, boolean[] timed, long[] expireTime);

        void onStartClicked();

        void showBuyEnergyDialog();

        void showUnlockDialog(String message);

        void showStarRequiredDialog(int required, int actual);

        void onBombPropChosen();

        void ensureAssetsDownloaded(Runnable runnable);
    }
}
