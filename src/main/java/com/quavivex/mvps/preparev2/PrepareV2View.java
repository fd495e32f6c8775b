/*
 * Builds the normal-level prepare dialog from a loaded actor tree and serves as the passive view
 * of a presenter pair. The constructor wraps named actors in widgets whose callbacks call the
 * presenter, and the presenter pushes state back through the setters. Dialogs, the asset download
 * step and the move into the game are passed to the Adapter. The prepare guide also uses the
 * Adapter, through getProp4Actor and through onStartClicked, which informs the adapter before the
 * presenter. setPresenter must run before start or any click.
 */
package com.quavivex.mvps.preparev2;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.quavivex.GameInfo;
import com.quavivex.dialogs.BuyBoostsDialog;
import com.quavivex.dialogs.PreparePlaneDialog;
import com.quavivex.widgets.prepare.BoostsManager;
import com.quavivex.widgets.prepare.DifficultyButton;
import com.quavivex.widgets.prepare.PlaneItem;
import com.quavivex.widgets.prepare.RewardItems;
import com.quavivex.widgets.prepare.RewardTitle;
import com.quavivex.widgets.prepare.StartButton;

/**
 * The prepare dialog of a normal level: difficulty buttons, the start plane, the first-clear
 * rewards of the difficulty, six boosts and the start button.
 */
public class PrepareV2View implements PrepareV2Contracts.View {
    /**
     * Indexed by difficulty, 0 to 2; a PrepareV2Contracts.TOTAL_DIFFICULTY above 3 would throw in
     * the constructor loop.
     */
    private static final String[] DIFFICULTY_BUTTON_NAMES = {"normal_btn", "hard_btn", "crazy_btn"};
    /**
     * Number of boost slots, looked up as prop_1 to prop_6.
     */
    private static final int BOOST_COUNT = 6;
    /**
     * Zero-based, so index 3 is the slot found as "prop_4".
     */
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
    private final Label lockLabel;

    PrepareV2View(Group group, Adapter adapter, boolean poor) {
        this.adapter = adapter;
        title = group.findActor("title_font_add");

        difficultyButtons = new DifficultyButton[PrepareV2Contracts.TOTAL_DIFFICULTY];
        for (int i = 0; i < difficultyButtons.length; i++) {
            // A final copy of i for the lambda, since the loop variable itself changes on each
            // pass.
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
        Group start = group.findActor("btn_start");
        // A method reference instead of a presenter lambda, so onStartClicked can notify the
        // adapter as well.
        startButton = new StartButton(start, this::onStartClicked);
        lockLabel = start.findActor("lock_label");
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

    /**
     * Asked of the presenter on each call; the view keeps no copy of the level.
     */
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
        // difficulty is used directly as the array index, so a value outside 0 to TOTAL_DIFFICULTY
        // - 1 throws.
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
        // The view does not run the continuation itself; the adapter decides when to run it.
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
        // levelStatus is used only for the lock label text, not for the button state.
        startButton.setState(difficulty, unlocked, energyCost);
        // Set whatever the unlocked flag is: for example, starsMissing with levelStatus 5 reads
        // "NEED 5 STARS", and otherwise the label reads "LOCKED".
        lockLabel.setText(starsMissing ? "NEED " + levelStatus + " STARS" : "LOCKED");
    }

    private void onStartClicked() {
        // The guide hears of the click first; the presenter may leave the screen.
        adapter.onStartClicked();
        presenter.onStartClicked();
    }

    /**
     * Implemented by the dialog's owner; the view forwards every call to it unchanged.
     */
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
