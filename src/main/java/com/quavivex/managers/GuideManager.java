/*
 * Drives the game's one-time tutorials: each guide is a small state machine that shows a guide
 * dialog, then puts highlight layers over the next control the player must touch, and advances as
 * screens and dialogs report events to the manager. Screens call the public on... methods. Each
 * one forwards the event only to a current guide of the matching type and then calls
 * cleanUpFinishedGuide, which drops the guide once it reports finished or illegal. At most one
 * guide is held in mCurrentGuide, and home-screen guides start in a fixed priority order.
 * Completion is written through a Recorder keyed by guide name, and every start path checks that
 * record first; the in-game move-finger and props-dropped guides run outside mCurrentGuide.
 */
package com.quavivex.managers;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.constants.Constant;
import com.quavivex.dialogs.BaseDialog;
import com.quavivex.dialogs.EmergencyDialog;
import com.quavivex.dialogs.GuideDialog;
import com.quavivex.dialogs.PrepareV2Dialog;
import com.quavivex.gameGroup.GamePanel;
import com.quavivex.gameGroup.GuideLayerGroup;
import com.quavivex.gameGroup.SupplyDepotGuideLayerGroup;
import com.quavivex.loader.beans.DroneUnlockBean;
import com.quavivex.screen.BaseScreen;
import com.quavivex.screen.GameScreen;
import com.quavivex.screen.HomeScreen;
import com.quavivex.screen.LevelScreenV2;
import com.quavivex.utils.CommonItemUtils;
import com.quavivex.utils.Pair;

import java.util.HashSet;
import java.util.Set;

/**
 * Holds the guide in progress and the recorder; the guides are inner classes, so they reach
 * mRecorder, getMessage and cleanUpFinishedGuide directly.
 */
public class GuideManager {
    /**
     * Reports every guide as finished and discards marks, so with this recorder no guide ever
     * starts.
     */
    static class NoGuideRecorder implements Recorder {
        @Override
        public boolean isGuideFinished(String guideName) {
            return true;
        }

        @Override
        public void markGuideFinished(String guideName) {}
    };
    /**
     * Keeps finished guide names in a set owned by this object, so records last only as long as
     * the manager does; a name added twice is kept once.
     */
    static class InMemoryRecorder implements Recorder {
        @Override
        public boolean isGuideFinished(String guideName) {
            return record.contains(guideName);
        }

        @Override
        public void markGuideFinished(String guideName) {
            record.add(guideName);
        }

        Set<String> record = new HashSet<>();
    };
    /**
     * Persists completion through Configuration.settingData, keyed by the guide name constants
     * below; getInstance builds the manager with this recorder.
     */
    static class SettingDataRecorder implements Recorder {
        @Override
        public boolean isGuideFinished(String guideName) {
            return Configuration.settingData.isNamedGuideFinished(guideName);
        }

        @Override
        public void markGuideFinished(String guideName) {
            Configuration.settingData.markNamedGuideFinished(guideName);
        }
    };

    /**
     * Completion store consulted before any guide starts; it is written by Guide.markFinished and,
     * for the boss and daily guides, by the manager directly.
     */
    interface Recorder {
        boolean isGuideFinished(String guideName);
        void markGuideFinished(String guideName);
    }

    /**
     * Walks the player from the home screen's attack button through level choice, prop choice and
     * Start, then into the game to use the bomb prop. mScreen is reassigned as the flow moves from
     * the home screen to the level screen and then to the game screen, so each handler casts it to
     * the screen type of its own step. Any event arriving in the wrong state moves to ILLEGAL,
     * which isFinished treats like FINISHED, so the manager drops the guide.
     */
    class PrepareGuide extends Guide {
        /**
         * State values are compared only for equality; ILLEGAL ends the guide without a normal
         * finish.
         */
        private static final int PREPARE_STATE_ILLEGAL = -1;
        private static final int PREPARE_STATE_FINISHED = 9;
        private static final int PREPARE_STATE_INITED = 0;
        private static final int PREPARE_STATE_WAIT_FIRST_DIALOG = 1;
        private static final int PREPARE_STATE_WAIT_CLICK_ATTACK = 2;
        private static final int PREPARE_STATE_WAIT_CHOOSE_LEVEL = 3;
        private static final int PREPARE_STATE_WAIT_CHOOSE_PROPS = 4;
        private static final int PREPARE_STATE_WAIT_CHOOSE_START = 5;
        private static final int PREPARE_STATE_WAIT_LEVEL_BEGIN = 6;
        private static final int PREPARE_STATE_WAIT_SECOND_DIALOG = 7;
        private static final int PREPARE_STATE_WAIT_CLICK_MISSILES = 8;

        /**
         * Slot indices into mGuideLayers, one per highlighted control; 4 is the highest, matching
         * the array size of 5.
         */
        private static final int ATTACK_ID = 0;
        private static final int LEVEL_ID = 1;
        private static final int PROPS_ID = 2;
        private static final int START_ID = 3;
        private static final int MISSILE_ID = 4;

        private int mState;
        /**
         * Highlight layers currently on screen; each later step calls removeLayers to clear every
         * slot before it adds its own.
         */
        private GuideLayerGroup[] mGuideLayers;
        private BaseScreen mScreen;

        PrepareGuide(HomeScreen screen) {
            super(GUIDE_PREPARE_ITEM);
            mScreen = screen;
            mState = PREPARE_STATE_INITED;
            mGuideLayers = new GuideLayerGroup[5];
        }

        /**
         * Valid only once, from INITED; shows the first guide dialog, whose close callback goes on
         * to highlight the attack actor.
         */
        @Override
        public void start() {
            if (mState != PREPARE_STATE_INITED) {
                mState = PREPARE_STATE_ILLEGAL;
                return;
            }

            GuideDialog dialog = (GuideDialog)mScreen.showDialog(
                "cocos/dialogs/guideDialog.json", GuideDialog.class);
            dialog.start(getMessage(TEXT_ID_PREPARE_PROPS), this::onUserCloseDialog);
            mState = PREPARE_STATE_WAIT_FIRST_DIALOG;
        }

        /**
         * Callback of the first dialog; mScreen is still the HomeScreen given to the constructor
         * here, so the cast holds.
         */
        void onUserCloseDialog() {
            if (mState != PREPARE_STATE_WAIT_FIRST_DIALOG) {
                mState = PREPARE_STATE_ILLEGAL;
                return;
            }

            mGuideLayers[ATTACK_ID] = GuideLayerGroup.show(mScreen,
                ((HomeScreen)mScreen).getAttackActor(), 70f, 0f, 0f);
            mState = PREPARE_STATE_WAIT_CLICK_ATTACK;
        }

        /**
         * Always true, so while this guide is current the manager tells the level screen to focus
         * on its first level.
         */
        public boolean shouldFocusOnFirstLevel() {
            return true;
        }

        void onEnterLevelScreen(BaseScreen screen) {
            // Layers are removed before the state check, so the home-screen highlight is gone even
            // when the guide ends as illegal.
            removeLayers();

            if (mState != PREPARE_STATE_WAIT_CLICK_ATTACK) {
                mState = PREPARE_STATE_ILLEGAL;
                return;
            }

            // From here on mScreen is the level screen; with scrolling disabled the player cannot
            // move the list away from the highlighted first level.
            mScreen = screen;
            LevelScreenV2 levelScreenV2 = (LevelScreenV2)mScreen;
            levelScreenV2.disableScroll();
            mGuideLayers[LEVEL_ID] = levelScreenV2.showGuideLayerOnFirstLevel(70f);
            mState = PREPARE_STATE_WAIT_CHOOSE_LEVEL;
        }

        void onPrepareDialogShowed() {
            removeLayers();
            if (mState != PREPARE_STATE_WAIT_CHOOSE_LEVEL) {
                mState = PREPARE_STATE_ILLEGAL;
                return;
            }
            // The prepare dialog must be the top dialog of the level screen; any other dialog on
            // top ends the guide as illegal.
            BaseDialog dialog = mScreen.getTopDialog();

            if (dialog instanceof PrepareV2Dialog) {
                PrepareV2Dialog prepareV2Dialog = (PrepareV2Dialog)dialog;
                // The highlight goes on the prop in slot 4 of the prepare dialog.
                mGuideLayers[PROPS_ID] = GuideLayerGroup.show(
                    mScreen, prepareV2Dialog.getProp4Actor(), 60f);
                mState = PREPARE_STATE_WAIT_CHOOSE_PROPS;
            } else {
                mState = PREPARE_STATE_ILLEGAL;
            }
        }

        void onPrepareDialogPropsChosen() {
            removeLayers();

            if (mState != PREPARE_STATE_WAIT_CHOOSE_PROPS) {
                mState = PREPARE_STATE_ILLEGAL;
                return;
            }
            BaseDialog dialog = mScreen.getTopDialog();

            if (dialog instanceof PrepareV2Dialog) {
                PrepareV2Dialog prepareV2Dialog = (PrepareV2Dialog)dialog;
                Actor actor = prepareV2Dialog.getStartActor();
                mGuideLayers[START_ID] = GuideLayerGroup.show(mScreen, actor, 50f, -3f, 5f);
                mState = PREPARE_STATE_WAIT_CHOOSE_START;
            } else {
                mState = PREPARE_STATE_ILLEGAL;
            }
        }

        void onPrepareDialogStartClicked() {
            removeLayers();
            // Completion is recorded here, before the state check, so the guide counts as done
            // once Start is clicked, even if the in-game steps never run.
            markFinished();
            if (mState != PREPARE_STATE_WAIT_CHOOSE_START) {
                mState = PREPARE_STATE_ILLEGAL;
                return;
            }

            // While in WAIT_LEVEL_BEGIN, shouldShowProps returns false and the props button stays
            // hidden until the in-game step starts.
            mState = PREPARE_STATE_WAIT_LEVEL_BEGIN;
        }

        /**
         * False only in WAIT_LEVEL_BEGIN; every other state, including ILLEGAL and FINISHED, shows
         * the button.
         */
        boolean shouldShowProps() {
            return mState != PREPARE_STATE_WAIT_LEVEL_BEGIN;
        }

        /**
         * Runs when the game panel reports its enemies settled; mScreen becomes the game screen so
         * that onSecondDialogClose can cast it. The panel must hold bomb props. Because of the
         * short-circuit, enterGuideState is attempted only in WAIT_LEVEL_BEGIN, and a refusal from
         * it also ends the guide.
         */
        void onGamePanelAllEnemyEnemySettled(BaseScreen screen) {
            mScreen = screen;
            GamePanel gamePanel = GameScreen.getGamePanel();

            if (!gamePanel.containsBombProps()) {
                mState = PREPARE_STATE_ILLEGAL;
                return;
            }
            if (mState != PREPARE_STATE_WAIT_LEVEL_BEGIN || !gamePanel.enterGuideState()) {
                mState = PREPARE_STATE_ILLEGAL;
                return;
            }

            showGuideDialog(mScreen, TEXT_ID_USE_PROPS, this::onSecondDialogClose);
            mState = PREPARE_STATE_WAIT_SECOND_DIALOG;
        }

        /**
         * Leaving the game before the in-game step began ends the guide as finished; in any other
         * state this does nothing.
         */
        void onExitGameScreen() {
            if (mState == PREPARE_STATE_WAIT_LEVEL_BEGIN) {
                mState = PREPARE_STATE_FINISHED;
            }
        }

        /**
         * Ends the guide from any state, including mid-step, and removes whatever highlight is
         * showing.
         */
        public void onGameScreenOut() {
            mState = PREPARE_STATE_FINISHED;
            removeLayers();
        }

        /**
         * No state check is made; within this class this runs only as the second dialog's
         * callback. If the bomb prop actor cannot be found, the guide ends as illegal.
         */
        void onSecondDialogClose() {
            Actor actor = ((GameScreen)mScreen).getPropActor(GamePanel.PropState.bomb);

            if (actor != null) {
                mGuideLayers[MISSILE_ID] = GuideLayerGroup.show(mScreen, actor, 25f);
                mState = PREPARE_STATE_WAIT_CLICK_MISSILES;
            } else {
                mState = PREPARE_STATE_ILLEGAL;
            }
        }

        void onMissilePropsClicked() {
            removeLayers();
            // The panel leaves guide state before the state check, so it is released even when
            // this click arrives out of order.
            GameScreen.getGamePanel().exitGuideState();
            if (mState != PREPARE_STATE_WAIT_CLICK_MISSILES) {
                mState = PREPARE_STATE_ILLEGAL;
                return;
            }
            mState = PREPARE_STATE_FINISHED;
        }

        /**
         * Removes each present layer and nulls its slot, so a second call finds nothing to remove.
         */
        private void removeLayers() {
            for (int i = 0; i < mGuideLayers.length; i++) {
                if (mGuideLayers[i] != null) {
                    mGuideLayers[i].remove();
                    mGuideLayers[i] = null;
                }
            }
        }

        @Override
        protected boolean isFinished() {
            // The manager drops the guide on either end state.
            return mState == PREPARE_STATE_FINISHED || mState == PREPARE_STATE_ILLEGAL;
        }

        /**
         * Always false: home-screen scrolling stays off while this guide is current.
         */
        public boolean shouldHomeScreenScroll() {
            return false;
        }
    }

    /**
     * Leads from a guide dialog to the home screen's upgrade button, then to the button that
     * switches the upgrade page to drones. Wrong-state events end the guide through
     * gotoIllegalState, except in onEnterUpgradePage, which ignores them.
     */
    class BuyDroneGuide extends Guide {
        private static final int STATE_WAIT_UPGRADE = 2;
        private static final int STATE_WAIT_DIALOG = 1;
        private static final int STATE_ILLEGAL = -1;
        private static final int STATE_INIT = 0;
        private static final int STATE_FINISHED = 5;
        private static final int STATE_WAIT_ENTER_UPGRADE_SCREEN = 3;
        private static final int STATE_WAIT_SWITCH_TO_DRONE = 4;

        private HomeScreen mScreen;
        private int mState;

        /**
         * Each focus field is set by one step and removed by the next step or by gotoIllegalState.
         */
        private GuideLayerGroup mUpgradeFocus;
        private GuideLayerGroup mDroneFocus;

        BuyDroneGuide(HomeScreen screen) {
            super(GUIDE_BUY_DRONE);
            mScreen = screen;
            mState = STATE_INIT;
        }

        /**
         * Dialog callback; highlights the upgrade actor once the introductory dialog closes.
         */
        void onGuideDialogClose() {
            if (mState != STATE_WAIT_DIALOG) {
                gotoIllegalState();
                return;
            }

            mUpgradeFocus = GuideLayerGroup.show(mScreen, mScreen.getUpgradeActor(), 65f, 0f, 0f);
            mState = STATE_WAIT_UPGRADE;
        }

        @Override
        protected void start() {
            if (mState != STATE_INIT) {
                gotoIllegalState();
                return;
            }

            showGuideDialog(mScreen, TEXT_ID_BUY_DRONE, this::onGuideDialogClose);
            mState = STATE_WAIT_DIALOG;
        }

        /**
         * Removes the upgrade highlight and waits for the upgrade page to settle; no new layer is
         * shown until then.
         */
        void onUpgradeClicked() {
            if (mState != STATE_WAIT_UPGRADE) {
                gotoIllegalState();
                return;
            }

            if (mUpgradeFocus != null) {
                mUpgradeFocus.remove();
                mUpgradeFocus = null;
            }

            mState = STATE_WAIT_ENTER_UPGRADE_SCREEN;
        }

        /**
         * Ends the guide without recording it and removes both focus layers, so once the manager
         * drops it, a later home-screen entry can start it again.
         */
        void gotoIllegalState() {
            mState = STATE_ILLEGAL;
            if (mUpgradeFocus != null) {
                mUpgradeFocus.remove();
                mUpgradeFocus = null;
            }
            if (mDroneFocus != null) {
                mDroneFocus.remove();
                mDroneFocus = null;
            }
        }

        /**
         * Returns silently on a wrong state, so settle events outside this step, or repeated after
         * it, leave the guide as it is.
         */
        void onEnterUpgradePage() {
            if (mState != STATE_WAIT_ENTER_UPGRADE_SCREEN) {
                return;
            }

            mDroneFocus = GuideLayerGroup.show(
                mScreen, mScreen.getSwitchToDroneButton(), 40f, 0f, 0f);
            mState = STATE_WAIT_SWITCH_TO_DRONE;
        }

        void onSwitchedToDroneUpgrade() {
            if (mState != STATE_WAIT_SWITCH_TO_DRONE) {
                gotoIllegalState();
                return;
            }
            if (mDroneFocus != null) {
                mDroneFocus.remove();
                mDroneFocus = null;
            }
            // Completion is recorded only on this normal path; STATE_FINISHED then lets the
            // manager drop the guide.
            markFinished();

            mState = STATE_FINISHED;
        }

        @Override
        protected boolean isFinished() {
            return mState == STATE_ILLEGAL || mState == STATE_FINISHED;
        }

        public boolean shouldHomeScreenScroll() {
            return false;
        }
    }

    /**
     * Runs on the first guide level. start puts the panel into guide state and hides the launcher,
     * and onGameScreenStarted shows an emergency dialog. Closing that dialog leads to one more
     * guide dialog, whose close restores the panel and records completion.
     */
    class FirstEnterGuide extends SingleScreenGuide {
        private boolean mFinished = false;

        FirstEnterGuide(BaseScreen screen) {
            super(screen, GUIDE_FIRST_ENTER);
        }

        @Override
        protected void start() {
            // If the panel refuses guide state, the guide finishes without being recorded. The
            // manager's cleanup right after start then drops it, and the next guide level tries
            // again.
            if (!GameScreen.getGamePanel().enterGuideState()) {
                mFinished = true;
                return;
            }

            GameScreen.getGamePanel().setLauncherVisible(false);
        }

        void onGameScreenStarted() {
            EmergencyDialog dialog = (EmergencyDialog)mScreen.showDialog(
                "cocos/dialogs/emergencyDialog.json",
                EmergencyDialog.class
            );
            dialog.start(getMessage(TEXT_ID_EMERGENCY_TEXT), this::onEmergencyDialogClose);
        }

        void onEmergencyDialogClose() {
            showGuideDialog(TEXT_ID_ENTER_GUIDE_LEVEL, this::onEnterGuideDialogClose);
        }

        /**
         * Restores the launcher and leaves guide state in the reverse order of start, then
         * releases this guide at once, because this runs from a dialog callback rather than a
         * manager event.
         */
        private void onEnterGuideDialogClose() {
            markFinished();
            mFinished = true;
            GameScreen.getGamePanel().setLauncherVisible(true);
            GameScreen.getGamePanel().exitGuideState();
            cleanUpFinishedGuide();
        }

        @Override
        protected boolean isFinished() {
            return mFinished;
        }
    }

    /**
     * Never stored in mCurrentGuide, so it neither blocks other guides nor waits for them. If the
     * panel refuses guide state, nothing is shown or recorded, and the next gaming-state entry on
     * a guide level tries again.
     */
    class MoveFingerGuide extends SingleScreenGuide {
        MoveFingerGuide(BaseScreen screen) {
            super(screen, GUIDE_MOVE_FINGER);
        }

        @Override
        protected void start() {
            if (!GameScreen.getGamePanel().enterGuideState()) {
                return;
            }

            showGuideDialog(TEXT_ID_MOVE_FINGER, this::onDialogClosed);
        }

        /**
         * Completion is recorded only after the dialog is closed.
         */
        private void onDialogClosed() {
            GameScreen.getGamePanel().exitGuideState();
            markFinished();
        }
    }

    /**
     * Same pattern as MoveFingerGuide for the props-dropped message; started by
     * checkShowPropsDroppedGuide and never kept as the current guide.
     */
    class PropsDroppedGuide extends SingleScreenGuide {
        PropsDroppedGuide(BaseScreen screen) {
            super(screen, GUIDE_PROPS_DROPPED);
        }

        @Override
        protected void start() {
            if (!GameScreen.getGamePanel().enterGuideState()) {
                return;
            }
            showGuideDialog(TEXT_ID_PROPS_DROPPED, this::onDialogClosed);
        }

        private void onDialogClosed() {
            GameScreen.getGamePanel().exitGuideState();
            markFinished();
        }
    }

    /**
     * Shows a supply-depot focus layer on the home screen's depot icon. It ends on whichever comes
     * first: the layer's close callback, its confirm callback, or the player clicking the depot
     * button.
     */
    class SupplyDepotGuide extends SingleScreenGuide implements SupplyDepotGuideLayerGroup.Listener {
        private boolean mFinished = false;
        private SupplyDepotGuideLayerGroup mFocus;

        SupplyDepotGuide(HomeScreen homeScreen) {
            super(homeScreen, GUIDE_DEPOT_SUPPLY);
        }

        @Override
        protected void start() {
            // mScreen is the HomeScreen passed to the constructor, so the cast holds.
            mFocus = SupplyDepotGuideLayerGroup.create(mScreen,
                ((HomeScreen)mScreen).getSupplyDepotIconActor());
            mFocus.setListener(this);
            mFocus.start();
        }

        /**
         * Every exit path removes the focus, records the guide, sets mFinished and releases the
         * guide through cleanUpFinishedGuide.
         */
        @Override
        public void onClose() {
            mFocus.remove();
            markFinished();
            mFinished = true;
            cleanUpFinishedGuide();
        }

        /**
         * Confirm also opens the depot dialog before the guide is recorded.
         */
        @Override
        public void onConfirm() {
            mFocus.remove();
            if (mScreen instanceof HomeScreen) {
                ((HomeScreen)mScreen).showSupplyDepotDialog();
            }
            markFinished();
            mFinished = true;
            cleanUpFinishedGuide();
        }

        @Override
        protected boolean isFinished() {
            return mFinished;
        }

        public void onUserClickSupplyDepotButton() {
            // This records the guide and sets mFinished, so the guide releases itself here.
            // No cleanup is run by the manager for this event.
            mFocus.remove();
            markFinished();
            mFinished = true;
            cleanUpFinishedGuide();
        }

        public boolean shouldHomeScreenScroll() {
            return false;
        }
    }

    /**
     * Introduces boss levels: a dialog, then a highlight on the home screen's play button, then a
     * highlight on the first boss level of the level screen, finishing when the boss prepare
     * dialog appears. checkState turns any out-of-order event into ILLEGAL, which ends the guide
     * without recording it.
     */
    class BossGuide extends Guide {
        private static final int STATE_WAITING_GUIDE_DIALOG = 1;
        private static final int STATE_WAITING_ENTER_LEVEL_SCREEN = 2;
        private static final int STATE_WAITING_BOSS_CLICK = 4;
        /**
         * Both end states are negative; the other states count up in flow order, though only
         * equality is tested.
         */
        private static final int STATE_FINISHED = -1;
        private static final int STATE_ILLEGAL = -2;
        private static final int STATE_INITED = 0;

        /**
         * Slots in mGuideLayers: the play button on the home screen and the boss icon on the level
         * screen.
         */
        private static final int ID_BOSS_ICON = 1;
        private static final int ID_PLAY_BTN = 0;

        private HomeScreen mHomeScreen;

        int mState = STATE_INITED;
        private final GuideLayerGroup[] mGuideLayers = new GuideLayerGroup[2];

        BossGuide(HomeScreen homeScreen) {
            super(GUIDE_BOSS);

            mHomeScreen = homeScreen;
        }

        @Override
        protected boolean isFinished() {
            return mState == STATE_FINISHED || mState == STATE_ILLEGAL;
        }

        @Override
        protected void start() {
            if (!checkState(STATE_INITED)) {
                return;
            }
            // The state is advanced before the dialog is shown, so showEventLayer's check passes
            // when the dialog calls back.
            mState = STATE_WAITING_GUIDE_DIALOG;

            showGuideDialog(mHomeScreen, TEXT_BOSS,
                () -> showEventLayer()
            );
        }

        private void showEventLayer() {
            // On a wrong state, checkState has already set ILLEGAL; the cleanup call releases the
            // guide here because this dialog callback is not followed by a manager cleanup.
            if (!checkState(STATE_WAITING_GUIDE_DIALOG)) {
                cleanUpFinishedGuide();
                return;
            }

            mState = STATE_WAITING_ENTER_LEVEL_SCREEN;

            // The play button is found by actor name, so the name must match the home screen's
            // layout.
            Actor playBtn = mHomeScreen.findActor("btn_play");
            mGuideLayers[ID_PLAY_BTN] = GuideLayerGroup.show(mHomeScreen, playBtn, 55);
        }

        /**
         * Read through the manager's shouldFocusOnFirstBossLevel; always true.
         */
        public boolean shouldFocusOnFirstLevel() {
            return true;
        }

        public boolean shouldHomeScreenScroll() {
            return false;
        }

        private LevelScreenV2 mLevelScreen;

        /**
         * A wrong state ends the guide. If the boss level is already selected when the screen
         * starts, the guide also ends as illegal; otherwise scrolling is disabled and the first
         * boss level is highlighted.
         */
        public void onLevelScreenStarted(LevelScreenV2 levelScreen, boolean isBossLevelSelected) {
            if (!checkState(STATE_WAITING_ENTER_LEVEL_SCREEN)) {
                return;
            }

            if (isBossLevelSelected) {
                removeLayers();
                mState = STATE_ILLEGAL;
                return;
            }

            mLevelScreen = levelScreen;
            levelScreen.disableScroll();
            mGuideLayers[ID_BOSS_ICON] =
                mLevelScreen.showGuideLayerOnFirstBossLevel(55);
            mState = STATE_WAITING_BOSS_CLICK;
        }

        /**
         * Scrolling is re-enabled on both paths, so the level screen gets scrolling back whether
         * the guide completes here or was already off track.
         */
        public void onBossPrepareDialogShown() {
            if (!checkState(STATE_WAITING_BOSS_CLICK)) {
                if (mLevelScreen != null) {
                    mLevelScreen.enableScroll();
                }
                return;
            }
            removeLayers();

            if (mLevelScreen != null) {
                mLevelScreen.enableScroll();
            }
            markFinished();
            mState = STATE_FINISHED;
        }

        /**
         * Shared guard: on a mismatch it removes all layers, sets ILLEGAL and returns false so the
         * caller stops.
         */
        private boolean checkState(int expectedState) {
            if (mState != expectedState) {
                removeLayers();
                mState = STATE_ILLEGAL;
                return false;
            }
            return true;
        }

        private void removeLayers() {
            for (int i = 0; i < mGuideLayers.length; i++) {
                GuideLayerGroup group = mGuideLayers[i];

                if (group != null) {
                    group.remove();
                    mGuideLayers[i] = null;
                }
            }
        }
    }

    /**
     * Introduces daily mode: a dialog, a highlight on the home screen's event icon, then one on
     * the event page's daily play button, then one on the level screen's first daily level,
     * finishing when the daily prepare dialog appears. Wrong states end it as ILLEGAL, except in
     * onHomeScreenEventPageSettled, which ignores them.
     */
    class DailyGuide extends Guide {
        private static final int STATE_FINISHED = -1;
        private static final int STATE_ILLEGAL = -2;
        private static final int STATE_WAITING_GUIDE_DIALOG = 1;
        private static final int STATE_WAITING_NAVIGATE_TO_EVENT = 2;
        private static final int STATE_WAITING_EVENT_DAILY_CLICK = 3;
        private static final int STATE_WAITING_ENTER_DAILY_SCREEN = 4;
        private static final int STATE_WAITING_DAILY_CLICK = 5;

        /**
         * Level type id passed to DailyLevelManager for the lock and open checks.
         */
        private static final int GUIDE_DAILY_TYPE = 1;

        // state
        private static final int STATE_INITED = 0;

        // guide layer
        private static final int ID_EVENT_ICON = 0;
        private static final int ID_DAILY_MODE = 1;
        private static final int ID_DAILY_ICON = 2;

        /**
         * Indexed by the ID_ constants above, one slot for each of the three highlighted controls.
         */
        private final GuideLayerGroup[] mGuideLayers = new GuideLayerGroup[3];
        int mState = STATE_INITED;
        private HomeScreen mHomeScreen;

        DailyGuide(HomeScreen homeScreen) {
            super(GUIDE_DAILY);
            mHomeScreen = homeScreen;
        }

        @Override
        protected boolean isFinished() {
            return mState == STATE_FINISHED || mState == STATE_ILLEGAL;
        }

        @Override
        protected void start() {
            if (!checkState(STATE_INITED)) {
                return;
            }
            mState = STATE_WAITING_GUIDE_DIALOG;

            showGuideDialog(mHomeScreen, TEXT_DAILY,
                () -> showEventLayer()
            );
        }

        private void showEventLayer() {
            if (!checkState(STATE_WAITING_GUIDE_DIALOG)) {
                cleanUpFinishedGuide();
                return;
            }
            mState = STATE_WAITING_NAVIGATE_TO_EVENT;

            // The next step runs from eventPageSettled, which the manager forwards as
            // onHomeScreenEventPageSettled.
            mHomeScreen.focusOnDailyEvent();

            Actor eventActor = mHomeScreen.findActor("event_icon");
            mGuideLayers[ID_EVENT_ICON] = GuideLayerGroup.show(mHomeScreen, eventActor, 55);
        }

        public boolean shouldHomeScreenScroll() {
            return false;
        }

        private LevelScreenV2 mLevelScreen;

        /**
         * Ignores a wrong state rather than ending the guide, so settle events outside this step
         * have no effect. Event scrolling is turned off before the play button is looked up; if
         * the button is missing, the guide ends as illegal.
         */
        public void onHomeScreenEventPageSettled() {
            if (mState != STATE_WAITING_NAVIGATE_TO_EVENT) {
                return;
            }

            removeLayers();
            mHomeScreen.disableEventScroll();
            Actor playActor = mHomeScreen.getEventDailyPlayButton();

            if (playActor == null) {
                mState = STATE_ILLEGAL;
                removeLayers();
                return;
            }
            mState = STATE_WAITING_EVENT_DAILY_CLICK;
            mGuideLayers[ID_DAILY_MODE] = GuideLayerGroup.show(mHomeScreen, playActor, 55);

        }

        /**
         * Only removes the daily-mode highlight; the next layer appears when the level screen
         * starts.
         */
        public void onDailyModeClicked() {
            if (!checkState(STATE_WAITING_EVENT_DAILY_CLICK)) {
                return;
            }

            removeLayers();
            mState = STATE_WAITING_ENTER_DAILY_SCREEN;
        }

        /**
         * The guide ends as illegal in any of these cases: the boss tab is selected, the daily tab
         * is not, the guide's daily type is locked or not open, or the first daily level is
         * unavailable. Example: with isDailySelected true and isBossSelected false, type 1 open
         * and unlocked, and the first level available, daily scrolling is disabled and that level
         * is highlighted.
         */
        public void onLevelScreenStarted(LevelScreenV2 levelScreen, boolean isDailySelected,
            boolean isBossSelected) {
            if (!checkState(STATE_WAITING_ENTER_DAILY_SCREEN)) {
                return;
            }

            if (isBossSelected || !isDailySelected) {
                removeLayers();
                mState = STATE_ILLEGAL;
                return;
            }

            mLevelScreen = levelScreen;

            DailyLevelManager mgr = DailyLevelManager.getInstance();
            if (mgr.isLevelTypeLocked(GUIDE_DAILY_TYPE) || !mgr.isTypeOpened(GUIDE_DAILY_TYPE)) {
                removeLayers();
                mState = STATE_ILLEGAL;
                return;
            }

            if (!mLevelScreen.isFirstDailyLevelAvailable()) {
                // Daily scrolling is explicitly enabled on this exit before the guide ends.
                mLevelScreen.enableDailyScroll();
                removeLayers();
                mState = STATE_ILLEGAL;
                return;
            }

            mLevelScreen.disableDailyScroll();
            mGuideLayers[ID_DAILY_ICON] = mLevelScreen.showGuideLayerOnFirstDailyLevel(55);
            mState = STATE_WAITING_DAILY_CLICK;
        }

        /**
         * Called through the manager's onLevelScreenDailyPrepareDialogShown; like the boss step,
         * it re-enables daily scrolling whether it completes or fails the state check.
         */
        private void onDailyPrepareDialogShown() {
            if (!checkState(STATE_WAITING_DAILY_CLICK)) {
                if (mLevelScreen != null) {
                    mLevelScreen.enableDailyScroll();
                }
                return;
            }
            removeLayers();
            LevelScreenV2 screen = mLevelScreen;
            if (screen != null) {
                screen.enableDailyScroll();
            }
            markFinished();
            mState = STATE_FINISHED;
        }

        /**
         * Same guard as BossGuide: on a mismatch it removes layers, sets ILLEGAL and returns
         * false.
         */
        private boolean checkState(int expectedState) {
            if (mState != expectedState) {
                removeLayers();
                mState = STATE_ILLEGAL;
                return false;
            }
            return true;
        }

        private void removeLayers() {
            for (int i = 0; i < mGuideLayers.length; i++) {
                GuideLayerGroup group = mGuideLayers[i];

                if (group != null) {
                    group.remove();
                    mGuideLayers[i] = null;
                }
            }
        }
    }

    /**
     * Base for guides bound to one screen for their whole run; mScreen is final, and the
     * showGuideDialog overload shows dialogs there.
     */
    abstract class SingleScreenGuide extends Guide {
        protected final BaseScreen mScreen;

        SingleScreenGuide(BaseScreen screen, String guideName) {
            super(guideName);
            mScreen = screen;
        }

        @Override
        protected abstract void start();

        protected void showGuideDialog(int textId, GuideDialog.Callback callback) {
            super.showGuideDialog(mScreen, textId, callback);
        }
    }

    /**
     * Common base: it holds the record key, writes completion through the manager's recorder and
     * shows guide dialogs from the shared layout. isFinished defaults to false, and every guide
     * type the manager stores in mCurrentGuide overrides it.
     */
    abstract class Guide {
        private final String mGuideName;

        Guide(String guideName) {
            mGuideName = guideName;
        }

        protected boolean isFinished() {
            return false;
        }

        protected abstract void start();

        /**
         * Writes the record only; it neither changes the guide's state nor releases it.
         */
        protected void markFinished() {
            mRecorder.markGuideFinished(mGuideName);
        }

        /**
         * The text comes from getMessage, so textId must be a key in Assets.instance.guideBeans.
         */
        protected void showGuideDialog(BaseScreen screen, int textId, GuideDialog.Callback callback) {
            GuideDialog dialog = (GuideDialog)screen.showDialog(
                "cocos/dialogs/guideDialog.json", GuideDialog.class);
            dialog.start(getMessage(textId), callback);
        }

        /**
         * No subclass overrides this, so back navigation is disabled whenever any guide is
         * current.
         */
        public boolean isBackEnabled() {
            return false;
        }
    }

    /**
     * Record keys for the Recorder; renaming one means an already stored completion is no longer
     * found, and the guide can run again.
     */
    private static final String GUIDE_FIRST_ENTER = "firstEnter";
    private static final String GUIDE_MOVE_FINGER = "moveFinger";
    private static final String GUIDE_PROPS_DROPPED = "propsDropped";
    private static final String GUIDE_PREPARE_ITEM = "prepareItem";
    private static final String GUIDE_BUY_DRONE = "buyDrone";
    private static final String GUIDE_DEPOT_SUPPLY = "depotSupply";
    private static final String GUIDE_BOSS = "boss";
    private static final String GUIDE_DAILY = "daily";

    /**
     * Keys into Assets.instance.guideBeans for the dialog texts.
     */
    private static final int TEXT_ID_EMERGENCY_TEXT = 1;
    private static final int TEXT_ID_ENTER_GUIDE_LEVEL = 2;
    private static final int TEXT_ID_MOVE_FINGER = 3;
    private static final int TEXT_ID_PROPS_DROPPED = 4;
    private static final int TEXT_ID_UPGRADE = 5;
    private static final int TEXT_ID_PREPARE_PROPS = 6;
    private static final int TEXT_ID_USE_PROPS = 7;
    private static final int TEXT_ID_BUY_DRONE = 8;
    private static final int TEXT_BOSS = 9;
    private static final int TEXT_DAILY = 10;

    /**
     * Filled lazily by getInstance; the package-private constructor lets a different recorder be
     * supplied directly.
     */
    public static GuideManager instance;

    /**
     * Creates the manager on the first call with the settings-backed recorder and returns that
     * same manager afterwards.
     */
    public static GuideManager getInstance() {
        if (instance == null) {
            instance = new GuideManager(new SettingDataRecorder());
        }
        return instance;
    }

    private final Recorder mRecorder;
    /**
     * The guide in progress, or null; every start path that stores a guide requires this to be
     * null first.
     */
    private Guide mCurrentGuide;

    GuideManager(Recorder recorder) {
        mRecorder = recorder;
    }

    /**
     * Looks up the guide bean for textId and returns its text.
     */
    private String getMessage(int textId) {
        return Assets.instance.guideBeans.get(textId).getText();
    }

    /**
     * Starts the first-enter guide only when it is unrecorded and no other guide is current. The
     * cleanup after start drops it at once if start could not enter guide state.
     */
    public void onGuideLevelStarted(BaseScreen screen) {
        if (mRecorder.isGuideFinished(GUIDE_FIRST_ENTER)) {
            return;
        }

        if (mCurrentGuide == null) {
            mCurrentGuide = new FirstEnterGuide(screen);
            mCurrentGuide.start();
            cleanUpFinishedGuide();
        }
    }

    /**
     * Only guide levels show the move-finger guide, and it starts without becoming the current
     * guide.
     */
    public void onGamePanelEnterGamingState(BaseScreen screen, boolean isGuideLevel) {
        if (isGuideLevel) {
            if (mRecorder.isGuideFinished(GUIDE_MOVE_FINGER)) {
                return;
            }
            new MoveFingerGuide(screen).start();
        }
    }

    /**
     * Starts a new props-dropped guide on every call until its completion is recorded.
     */
    public void checkShowPropsDroppedGuide(BaseScreen screen) {
        if (mRecorder.isGuideFinished(GUIDE_PROPS_DROPPED)) {
            return;
        }
        new PropsDroppedGuide(screen).start();
    }

    /**
     * Releases the current guide once it reports finished. FINISHED and ILLEGAL both count, so a
     * guide that went off track is dropped and, being unrecorded, may start again later.
     */
    private void cleanUpFinishedGuide() {
        if (mCurrentGuide != null) {
            if (mCurrentGuide.isFinished()) {
                mCurrentGuide = null;
            }
        }
    }

    /**
     * Does nothing while a dialog is open. Otherwise at most one guide starts, checked in priority
     * order: prepare item, buy drone, supply depot, boss, daily. Each branch also needs
     * mCurrentGuide to be null, so while a guide is current only the final cleanup runs. After
     * that, the next entry picks the highest-priority unrecorded guide whose conditions hold,
     * which can be the same guide again if it ended as illegal.
     */
    public void onEnterHomeScreen(HomeScreen homeScreen, boolean allNormalLevelsPassed) {
        if (homeScreen.getTopDialog() != null) {
            return;
        }

        // The prepare-item guide also needs Configuration.settingData.checkProp to pass for entry
        // 4 of Constant.prepareDialogPropArray with 1.
        if (!mRecorder.isGuideFinished(GUIDE_PREPARE_ITEM) && mCurrentGuide == null && Configuration.settingData.checkProp(Constant.prepareDialogPropArray[4], 1)) {
            mCurrentGuide = new PrepareGuide(homeScreen);
            mCurrentGuide.start();
            cleanUpFinishedGuide();
        } else if (!mRecorder.isGuideFinished(GUIDE_BUY_DRONE) && mCurrentGuide == null
            && allNormalLevelsPassed && canBuyDrone()) {
            mCurrentGuide = new BuyDroneGuide(homeScreen);
            mCurrentGuide.start();
            cleanUpFinishedGuide();
        } else if (!mRecorder.isGuideFinished(GUIDE_DEPOT_SUPPLY)
            && mCurrentGuide == null && SupplyDepotManager.getInstance().isUnlocked()) {
            mCurrentGuide = new SupplyDepotGuide(homeScreen);
            mCurrentGuide.start();
            cleanUpFinishedGuide();
        } else if (!mRecorder.isGuideFinished(GUIDE_BOSS) && mCurrentGuide == null && bossUnlocked() &&
            Assets.instance.isExAssetsLoaded()) {
            mCurrentGuide = new BossGuide(homeScreen);
            mCurrentGuide.start();
            cleanUpFinishedGuide();
        } else if (!mRecorder.isGuideFinished(GUIDE_DAILY) && mCurrentGuide == null && dailyUnlocked() &&
            Assets.instance.isExAssetsLoaded()) {
            mCurrentGuide = new DailyGuide(homeScreen);
            mCurrentGuide.start();
            cleanUpFinishedGuide();
        } else {
            cleanUpFinishedGuide();
        }
    }

    /**
     * True once checkPass reports the stage at Constant.DAILY_MODE_UNLOCK_STAGE as passed.
     */
    private boolean dailyUnlocked() {
        return Configuration.settingData.checkPass(Constant.DAILY_MODE_UNLOCK_STAGE);
    }

    /**
     * True if any drone from 1 to Constant.DRONE_NUM is not yet owned and checkProps on the
     * settings data accepts its unlock cost. That cost pair comes from
     * CommonItemUtils.getConsumedItem, given the drone's first item and spend and the common
     * unlock prop. Example: with drone 1 owned and drone 2 unowned and accepted, the loop skips 1
     * and returns true at 2.
     */
    private boolean canBuyDrone() {
        if (!Assets.instance.isExAssetsLoaded()) {
            return false;
        }

        for (int level = 1; level <= Constant.DRONE_NUM; level++) {
            DroneUnlockBean bean = Assets.instance.droneUnlockBeans.get(level);

            if (!Configuration.settingData.checkDroneOwned(level)) {
                Pair<int[], int[]> pair = CommonItemUtils.getConsumedItem(
                    bean.getItem_id1(),
                    bean.getSpend1(),
                    Constant.DRONE_COMMON_UNLOCK_PROP_ID, Configuration.settingData);

                if (Configuration.settingData.checkProps(pair.a, pair.b)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Forwards the upgrade click only to a current BuyDroneGuide; with no guide or another type,
     * only the cleanup runs.
     */
    public void onUserClickUpgrade() {
        if (mCurrentGuide == null || !(mCurrentGuide instanceof BuyDroneGuide)) {
        } else {
            ((BuyDroneGuide)mCurrentGuide).onUpgradeClicked();
        }
        cleanUpFinishedGuide();
    }

    /**
     * Only a current PrepareGuide asks for the first normal level to be focused.
     */
    public boolean shouldFocusOnFirstLevel() {
        if (mCurrentGuide == null || !(mCurrentGuide instanceof PrepareGuide)) {
            return false;
        } else {
            return ((PrepareGuide)mCurrentGuide).shouldFocusOnFirstLevel();
        }
    }

    /**
     * Uses BossGuide's shouldFocusOnFirstLevel, which always returns true.
     */
    public boolean shouldFocusOnFirstBossLevel() {
        if (mCurrentGuide == null || !(mCurrentGuide instanceof BossGuide)) {
            return false;
        } else {
            return ((BossGuide)mCurrentGuide).shouldFocusOnFirstLevel();
        }
    }

    private boolean bossUnlocked() {
        return Configuration.settingData.checkPass(Constant.BOSS_MODE_UNLOCK_STAGE);
    }

    /**
     * Forwards the upgrade page's settle event to a current BuyDroneGuide, which acts on it only
     * in its matching state.
     */
    public void upgradePageIsSettled() {
        if (mCurrentGuide == null || !(mCurrentGuide instanceof BuyDroneGuide)) {
        } else {
            ((BuyDroneGuide)mCurrentGuide).onEnterUpgradePage();
        }
        cleanUpFinishedGuide();
    }

    /**
     * Forwards the home screen's event page settle to a current DailyGuide.
     */
    public void eventPageSettled() {

        if (mCurrentGuide == null || !(mCurrentGuide instanceof DailyGuide)) {
        } else {
            ((DailyGuide)mCurrentGuide).onHomeScreenEventPageSettled();
        }
        cleanUpFinishedGuide();
    }

    public void onSwitchedToDroneUpgrade() {
        if (mCurrentGuide == null || !(mCurrentGuide instanceof BuyDroneGuide)) {
        } else {
            ((BuyDroneGuide)mCurrentGuide).onSwitchedToDroneUpgrade();
        }
        cleanUpFinishedGuide();
    }

    public void onDailyModeClicked() {
        if (mCurrentGuide == null || !(mCurrentGuide instanceof DailyGuide)) {
        } else {
            ((DailyGuide)mCurrentGuide).onDailyModeClicked();
        }
        cleanUpFinishedGuide();
    }

    /**
     * At most one of the three dispatches can run, because mCurrentGuide holds one guide and is
     * not cleared until the cleanup at the end.
     */
    public void onEnterLevelScreen(LevelScreenV2 levelScreen, boolean isDailySelected,
        boolean isBossSelected) {
        if (mCurrentGuide == null || !(mCurrentGuide instanceof PrepareGuide)) {
        } else {
            ((PrepareGuide)mCurrentGuide).onEnterLevelScreen(levelScreen);
        }

        if (mCurrentGuide == null || !(mCurrentGuide instanceof BossGuide)) {
        } else {
            ((BossGuide)mCurrentGuide).onLevelScreenStarted(levelScreen, isBossSelected);
        }
        if (mCurrentGuide == null || !(mCurrentGuide instanceof DailyGuide)) {
        } else {
            ((DailyGuide)mCurrentGuide).onLevelScreenStarted(levelScreen, isDailySelected,
                isBossSelected);
        }

        // With no guide current, choosing the daily tab records the daily guide as done, so it is
        // not offered later. A guide that just ended in one of the calls above is still current at
        // this point, so it does not trigger the record.
        if (mCurrentGuide == null && isDailySelected) {
            mRecorder.markGuideFinished(GUIDE_DAILY);
        }

        cleanUpFinishedGuide();
    }

    public void onLevelScreenBossPrepareDialogShown() {
        // Reaching the boss prepare dialog without a current BossGuide records the boss guide as
        // done, so it is not offered afterwards.
        if (mCurrentGuide == null || !(mCurrentGuide instanceof BossGuide)) {
            mRecorder.markGuideFinished(GUIDE_BOSS);
        } else {
            ((BossGuide)mCurrentGuide).onBossPrepareDialogShown();
        }
        cleanUpFinishedGuide();
    }

    /**
     * Dispatch only; unlike the boss case, nothing is recorded when no DailyGuide is current.
     */
    public void onLevelScreenDailyPrepareDialogShown() {
        if (mCurrentGuide == null || !(mCurrentGuide instanceof DailyGuide)) {
        } else {
            ((DailyGuide)mCurrentGuide).onDailyPrepareDialogShown();
        }
        cleanUpFinishedGuide();
    }

    public void onLevelScreenPrepareDialogShown() {
        if (mCurrentGuide == null || !(mCurrentGuide instanceof PrepareGuide)) {
        } else {
            ((PrepareGuide)mCurrentGuide).onPrepareDialogShowed();
        }
        cleanUpFinishedGuide();
    }

    public void onLevelScreenPropsChosen() {
        if (mCurrentGuide == null || !(mCurrentGuide instanceof PrepareGuide)) {
        } else {
            ((PrepareGuide)mCurrentGuide).onPrepareDialogPropsChosen();
        }
        cleanUpFinishedGuide();
    }

    public void onLevelScreenStartClicked() {
        if (mCurrentGuide == null || !(mCurrentGuide instanceof PrepareGuide)) {
        } else {
            ((PrepareGuide)mCurrentGuide).onPrepareDialogStartClicked();
        }
        cleanUpFinishedGuide();
    }

    /**
     * The props button shows unless a current PrepareGuide is waiting for the level to begin.
     */
    public boolean shouldShowPropsButton() {
        if (mCurrentGuide == null || !(mCurrentGuide instanceof PrepareGuide)) {
            return true;
        } else {
            return ((PrepareGuide)mCurrentGuide).shouldShowProps();
        }
    }

    public void onGamePanelAllEnemySettled(BaseScreen screen) {
        if (mCurrentGuide == null || !(mCurrentGuide instanceof PrepareGuide)) {
        } else {
            ((PrepareGuide)mCurrentGuide).onGamePanelAllEnemyEnemySettled(screen);
        }
        cleanUpFinishedGuide();
    }

    public void onUserClickedMissileProp() {
        if (mCurrentGuide == null || !(mCurrentGuide instanceof PrepareGuide)) {
        } else {
            ((PrepareGuide)mCurrentGuide).onMissilePropsClicked();
        }
        cleanUpFinishedGuide();
    }

    public void onUserClickedSupplyDepotButton() {
        if (mCurrentGuide == null || !(mCurrentGuide instanceof SupplyDepotGuide)) {
        } else {
            ((SupplyDepotGuide)mCurrentGuide).onUserClickSupplyDepotButton();
        }
    }

    /**
     * Ends a PrepareGuide that is still waiting for the level to begin; other states and other
     * guides are unaffected.
     */
    public void onExitGameScreen(BaseScreen screen) {
        if (mCurrentGuide == null || !(mCurrentGuide instanceof PrepareGuide)) {
        } else {
            ((PrepareGuide)mCurrentGuide).onExitGameScreen();
        }
        cleanUpFinishedGuide();
    }

    /**
     * Unlike onExitGameScreen, this ends a current PrepareGuide from any state.
     */
    public void onGameScreenOut() {
        if (mCurrentGuide == null || !(mCurrentGuide instanceof PrepareGuide)) {
        } else {
            ((PrepareGuide)mCurrentGuide).onGameScreenOut();
        }
        cleanUpFinishedGuide();
    }

    /**
     * True while a guide of any type is current.
     */
    public boolean anyPendingGuideInLevelScreen() {
        return mCurrentGuide != null;
    }

    /**
     * Reports whether a home-screen guide could still run, using only records and unlock checks.
     * It ignores mCurrentGuide and is looser than onEnterHomeScreen: the prepare guide counts
     * whenever it is unrecorded, without the prop check, and the buy-drone guide counts without
     * allNormalLevelsPassed.
     */
    public boolean anyPendingGuideInMenuScreen() {
        if (!mRecorder.isGuideFinished(GuideManager.GUIDE_PREPARE_ITEM)) {
            return true;
        }

        if (!mRecorder.isGuideFinished(GuideManager.GUIDE_BUY_DRONE)) {
            if (canBuyDrone()) {
                return true;
            }
        }

        if (!mRecorder.isGuideFinished(GuideManager.GUIDE_DEPOT_SUPPLY)
            && SupplyDepotManager.getInstance().isUnlocked()) {
            return true;
        }

        if (!mRecorder.isGuideFinished(GuideManager.GUIDE_BOSS) && bossUnlocked() &&
            Assets.instance.isExAssetsLoaded()) {
            return true;
        }

        if (!mRecorder.isGuideFinished(GuideManager.GUIDE_DAILY) && dailyUnlocked() &&
            Assets.instance.isExAssetsLoaded()) {
            return true;
        }
        return false;

    }

    /**
     * Forwards the game screen's start to a current FirstEnterGuide, which then shows its
     * emergency dialog.
     */
    public void onGameScreenStarted() {
        if (mCurrentGuide == null || !(mCurrentGuide instanceof FirstEnterGuide)) {
        } else {
            ((FirstEnterGuide)mCurrentGuide).onGameScreenStarted();
        }
        cleanUpFinishedGuide();
    }

    /**
     * With no guide current, back is allowed; otherwise the guide's own answer decides.
     */
    public boolean isBackEnabled() {
        return mCurrentGuide == null ? true : mCurrentGuide.isBackEnabled();
    }

    /**
     * Each of the five listed guide types returns false, so any of them blocks home-screen
     * scrolling; FirstEnterGuide, the only other stored type, falls through to the final true.
     */
    public boolean shouldHomeScreenScroll() {
        if (mCurrentGuide == null) {
            return true;
        } else if (mCurrentGuide instanceof PrepareGuide) {
            return ((PrepareGuide)mCurrentGuide).shouldHomeScreenScroll();
        } else if (mCurrentGuide instanceof BuyDroneGuide) {
            return ((BuyDroneGuide)mCurrentGuide).shouldHomeScreenScroll();
        } else if (mCurrentGuide instanceof SupplyDepotGuide) {
            return ((SupplyDepotGuide)mCurrentGuide).shouldHomeScreenScroll();
        } else if (mCurrentGuide instanceof BossGuide) {
            return ((BossGuide)mCurrentGuide).shouldHomeScreenScroll();
        } else if (mCurrentGuide instanceof DailyGuide) {
            return ((DailyGuide)mCurrentGuide).shouldHomeScreenScroll();
        } else {
            return true;
        }
    }
}
