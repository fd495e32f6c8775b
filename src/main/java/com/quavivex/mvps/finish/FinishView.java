/*
 * Shows an end-of-battle result panel on a scene2d group and plays its reveal as a fixed chain of
 * timed phases: top banner, mission panel pop-in, mission rows, reward title and reward items,
 * then buttons. A presenter fills the panel through the setter methods and calls startAnimation.
 * After that, act must be called every frame. It ticks one Animator at a time and starts the next
 * phase when the current one reports done. Until the chain ends, an invisible full-screen actor
 * sits on top and turns each tap into a skip of the current phase. Navigation, dialogs, ads and
 * item-flight effects go out through the Adapter, and inner widgets reach only three of its
 * methods through ProxyAdapter.
 */
package com.quavivex.mvps.finish;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.GameInfo;
import com.quavivex.PendingAction;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.constants.Constant;
import com.quavivex.loader.beans.RewardBean;
import com.quavivex.loader.beans.SpecialEventRewardBean;
import com.quavivex.managers.RewardsManager;
import com.quavivex.missionhints.HintItem;
import com.quavivex.screen.HomeScreen;
import com.quavivex.screen.LevelScreenV2;
import com.quavivex.utils.ItemRegionUtils;
import com.quavivex.utils.NumberFormatUtils;
import com.quavivex.utils.listeners.SoundButtonListener;
import com.quavivex.utils.zlibgdx.BaseAnimation;
import com.quavivex.utils.zlibgdx.ZGame;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Expected call order: construct, setPresenter, data setters such as setBaseInfo, setMissionInfo
 * and addReward, then startAnimation, and after that act once per frame. The setters only prepare
 * actors and animators, and nothing moves until act runs.
 */
public class FinishView implements FinishContracts.View {
    /**
     * Phase codes that act walks through one step at a time. STATE_ALL_ANIMATION_PLAYED is the
     * only phase in which onBack reaches the presenter.
     */
    private static final int STATE_INITED = 0;
    private static final int STATE_PLAY_TOP_ANIMATION = 1;
    private static final int STATE_PLAY_MISSION_SHOW_ANIMATION = 2;
    private static final int STATE_PLAY_MISSION_ANIMATION = 3;
    private static final int STATE_PLAY_REWARD_ANIMATION = 5;
    private static final int STATE_PLAY_BUTTON_ANIMATION = 6;
    private static final int STATE_ALL_ANIMATION_PLAYED = 7;

    /**
     * The view itself uses the full adapter. Widgets get proxyAdapter, which forwards only scene
     * parsing and the two item-flight calls.
     */
    private final Adapter adapter;
    private final ProxyAdapter proxyAdapter;
    private final Group group;
    /**
     * When true, setupAnimation creates no spine banner, so topAnimation stays null and
     * TopAnimator tweens topText instead.
     */
    private final boolean lowEnd;
    private FinishContracts.Presenter presenter;

    private Label difficultyLabel;
    private Label levelLabel;
    private Label timeLabel;
    /**
     * Full-screen transparent actor that captures taps during the reveal. act removes it when the
     * last phase finishes, which is what lets the buttons underneath be tapped.
     */
    private Actor skipTouchReceiver;

    private Image victoryText;
    private Actor defeatText;
    private BaseAnimation topAnimation;
    /**
     * Either victoryText or defeatText, chosen by setupVictoryText. Only the low-end branch of
     * TopAnimator uses it.
     */
    private Actor topText;
    /**
     * The animator that act is ticking. It is null before startAnimation and after the chain ends,
     * and a skip tap does nothing then.
     */
    private Animator currentAnimator;
    private int state;
    private Actor missionGroup;
    private MissionWidget missionWidget;
    private Actor rewardLine;
    private RewardWidget rewardWidget;
    private ButtonGroupWidget buttonGroupWidget;
    private Actor btnClose;
    private StarWidget starWidget;
    private Actor animationPlaceholder;

    FinishView(Group group, boolean lowEnd, Adapter adapter) {
        this.group = group;
        this.lowEnd = lowEnd;
        this.adapter = adapter;
        this.proxyAdapter = new ProxyAdapter(adapter);

        // The phase starts here so that startTopAnimation's guard accepts the first startAnimation
        // call.
        state = STATE_INITED;

        // Must run first, because hideAllContent and setupListeners dereference the fields it
        // fills. The widget constructors it calls also look up their named children straight away.
        findActors();

        hideAllContent();

        // Added after every child that findActors looked up, so it is the group's last child.
        // scene2d hit-tests children from last to first, so this receiver gets taps before
        // anything it covers.
        addSkipTouchReceiver();

        setupListeners();
    }

    /**
     * Each handler calls presenter directly, so setPresenter must run before the panel can be
     * tapped. While the skip receiver is attached it sits above these buttons and takes the taps
     * instead.
     */
    private void setupListeners() {
        buttonGroupWidget.btnAd.setTouchable(Touchable.enabled);
        buttonGroupWidget.btnAd.addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                presenter.onVideoButtonClicked();
            }
        });

        buttonGroupWidget.btnNext.setTouchable(Touchable.enabled);
        buttonGroupWidget.btnNext.addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                presenter.onNextButtonClicked();
            }
        });

        buttonGroupWidget.btnRestart.setTouchable(Touchable.enabled);
        buttonGroupWidget.btnRestart.addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                presenter.onRestartButtonClicked();
            }
        });

        buttonGroupWidget.btnUpgrade.setTouchable(Touchable.enabled);
        buttonGroupWidget.btnUpgrade.addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                presenter.onUpgradeButtonClicked();
            }
        });

        btnClose.setTouchable(Touchable.enabled);
        btnClose.addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                presenter.onBackClicked();
            }
        });
    }

    private void addSkipTouchReceiver() {
        skipTouchReceiver = new Actor();
        skipTouchReceiver.setTouchable(Touchable.enabled);
        skipTouchReceiver.setSize(Configuration.adjustScreenWidth, Configuration.adjustScreenHeight);
        // Centres the adjusted screen height on the base height. For example, base 1280 and
        // adjusted 1400 give y = -60, so the receiver extends 60 units past both the top and the
        // bottom.
        skipTouchReceiver.setY((Constant.BASE_HEIGHT - Configuration.adjustScreenHeight) / 2.0f);
        skipTouchReceiver.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                skipAnimation();
            }
        });
        group.addActor(skipTouchReceiver);
    }

    /**
     * Only jumps the current animator to its end state and does not change the phase. On the next
     * act the animator's update returns false and the next phase starts, so each tap skips one
     * phase.
     */
    private void skipAnimation() {
        if (currentAnimator != null) {
            currentAnimator.skip();
        }
    }

    /**
     * These pieces stay hidden until their animators make them visible. The button group is hidden
     * as a whole and revealed by ButtonGroupWidget.Animator.onStart. The stars are not touched
     * here, because setStarVisibility controls them.
     */
    private void hideAllContent() {
        victoryText.setVisible(false);
        defeatText.setVisible(false);
        missionGroup.setVisible(false);
        rewardLine.setVisible(false);
        buttonGroupWidget.group.setVisible(false);
    }

    /**
     * Lookups are by actor name, so the parsed layout must contain every name used here and in the
     * widget constructors.
     */
    private void findActors() {
        victoryText = group.findActor("victory_text");
        defeatText = group.findActor("defeat_text");
        difficultyLabel = group.findActor("difficulty_label");
        levelLabel = group.findActor("level_label");
        timeLabel = group.findActor("time_label");

        missionGroup = group.findActor("mission_group");
        missionWidget = new MissionWidget(group.findActor("mission_container"), proxyAdapter);

        rewardLine = group.findActor("reward_line");
        rewardWidget = new RewardWidget(group.findActor("reward_items"), group.findActor("defeat_hint"));

        buttonGroupWidget = new ButtonGroupWidget(group.findActor("button_group"));

        starWidget = new StarWidget(group.findActor("star_group"));

        animationPlaceholder = group.findActor("animation_placeholder");
        btnClose = group.findActor("btn_close");
    }

    protected void setupVictoryText(boolean isVictory) {
        topText = isVictory ? victoryText : defeatText;
    }

    @Override
    public void setBaseInfo(int difficulty, boolean isVictory, boolean afterTutorial) {
        // setupAnimation must run before setupAnimationDifficulty, because the latter returns
        // early while topAnimation is null and would otherwise skip setting the skin.
        setupVictoryText(isVictory);
        buttonGroupWidget.setVictory(isVictory);
        setupAnimation(isVictory);

        starWidget.setDifficulty(difficulty);
        setupAnimationDifficulty(difficulty);
        setupDifficultyLabel(difficulty);

        // Only records the flag. The hint appears only if the flag is set when
        // startRewardAnimation collects the reward animators.
        rewardWidget.setDefeatHintVisibility(!isVictory && afterTutorial);
    }

    @Override
    public void setStarVisibility(boolean visibility) {
        starWidget.setVisibility(visibility);
    }

    // Difficulty: 0 = normal, 1 = hard, 2 = crazy
    protected void setupDifficultyLabel(int difficulty) {
        // Any value other than 0 to 2 gets the text NORMAL but keeps whatever colour the label
        // already had, since the switch has no default.
        difficultyLabel.setText(getDifficultyLabelText(difficulty));
        switch (difficulty) {
            case 0:
                difficultyLabel.setColor(0.14f, 0.95f, 0.80f, 1.0f);
                break;
            case 1:
                difficultyLabel.setColor(0.97f, 0.91f, 0.31f, 1.0f);
                break;
            case 2:
                difficultyLabel.setColor(1.0f, 0.0f, 0.09f, 1.0f);
                break;
        }
    }

    /**
     * Does nothing on low-end devices, where no spine banner exists. Any difficulty other than 1
     * or 2 falls back to the tong skin.
     */
    private void setupAnimationDifficulty(int difficulty) {
        if (topAnimation == null) {
            return;
        }

        switch (difficulty) {
            case 1:
                topAnimation.setSkin("yin");
                break;
            case 2:
                topAnimation.setSkin("jin");
                break;
            default:
                topAnimation.setSkin("tong");
                break;
        }
    }

    private void setupAnimation(boolean isVictory) {
        if (lowEnd) {
            return;
        }

        // AssetManager.get throws if the skeleton has not been loaded yet, so both files must
        // already be loaded before setBaseInfo runs.
        SkeletonData skeletonData = isVictory
                ? Assets.instance.assetManager.get("animations/victory_v2.json")
                : Assets.instance.assetManager.get("animations/defeat_v2.json");
        this.topAnimation = new BaseAnimation(skeletonData);

        // Inserted directly after the placeholder in its parent's child order, so it draws just
        // above the placeholder and below the later siblings. It takes the placeholder's position
        // and stays hidden until TopAnimator shows it.
        animationPlaceholder.getParent().addActorAfter(animationPlaceholder, topAnimation);
        topAnimation.setVisible(false);
        topAnimation.setPosition(animationPlaceholder.getX(), animationPlaceholder.getY());
    }

    @Override
    public void setLevelName(String levelName) {
        levelLabel.setText(levelName);
    }

    @Override
    public void setTime(int time) {
        // Splits seconds into minutes and seconds. For example, 125 becomes 02:05. Minutes are not
        // capped, so 6000 becomes 100:00.
        int minutes = time / 60;
        int seconds = time % 60;
        timeLabel.setText(String.format(Locale.US, "%02d:%02d", minutes, seconds));
    }

    @Override
    public void setMissionInfo(List<HintItem> items, FinishContracts.CollectResult collectResult) {
        // Rebuilds every row. The presenter is passed so that taps on the event-collect row reach
        // it, which means setPresenter must have run first.
        missionWidget.setMissionInfos(items, collectResult, presenter);
    }

    @Override
    public void addReward(int itemId, int itemCount) {
        // Counts of zero or less are dropped, so they do not take one of RewardWidget's five
        // slots.
        if (itemCount > 0) {
            rewardWidget.addReward(itemId, itemCount);
        }
    }

    @Override
    public void startAnimation() {
        // Works only once, from STATE_INITED. Any later call is logged and ignored.
        startTopAnimation();
    }

    @Override
    public void reverseItemFlyAnimation(int itemId, int itemCount) {
        adapter.reserveItemCountForItemFlyAnimation(itemId, itemCount);
    }

    @Override
    public void updateScreen() {
        adapter.updateScreen();
    }

    @Override
    public void showRateDialog() {
        adapter.showRateDialog();
    }

    @Override
    public void showPlaneUnlockedDialog(int id) {
        adapter.showPlaneUnlockDialog(id);
    }

    @Override
    public void showSaleDialog(int id) {
        adapter.showSaleDialog(id);
    }

    @Override
    public void showChestDialog(int dropId, Runnable raiseButtonRunnable) {
        adapter.showChestDialog(dropId, raiseButtonRunnable);
    }

    @Override
    public void setVideoButtonState(boolean enabled, int coinCount) {
        // Hiding the ad button also recentres the next button. It changes which buttons
        // ButtonGroupWidget.getAnimator will pop in, so this must be set before the button phase
        // starts.
        buttonGroupWidget.setAdVisible(enabled);
        buttonGroupWidget.setAdCoinCount(coinCount);
    }

    @Override
    public boolean showVideoAd(PendingAction pendingAction) {
        return adapter.showVideoAd(pendingAction);
    }

    @Override
    public void showVideoItemFly(int itemId, int amount) {
        // getX and getY with Align.center give the button's centre in its parent's coordinates,
        // which is why that parent is passed along with the point.
        Group btnAd = buttonGroupWidget.btnAd;
        float itemFlyTargetX = btnAd.getX(Align.center);
        float itemFlyTargetY = btnAd.getY(Align.center);
        adapter.playItemFlyAnimation(itemId, amount, itemFlyTargetX, itemFlyTargetY, btnAd.getParent());
    }

    @Override
    public void gotoLevelScreen(LevelScreenV2.Param param) {
        adapter.gotoLevelScreen(param);
    }

    @Override
    public void gotoGameScreen(GameInfo.BattlePrepareInfo battlePrepareInfo) {
        adapter.gotoGameScreen(battlePrepareInfo);
    }

    @Override
    public void showBuyEnergyDialog() {
        adapter.showBuyEnergyDialog();
    }

    @Override
    public void showPrepareDialog(GameInfo.BattlePrepareInfo battlePrepareInfo) {
        adapter.showPrepareDialog(battlePrepareInfo);
    }

    @Override
    public void gotoUpgradeScreen() {
        adapter.gotoUpgradeScreen();
    }

    @Override
    public void showUnlimitedEnergyDialog(Runnable runAfterEnergyReceived) {
        adapter.showUnlimitedEnergyDialog(runAfterEnergyReceived);
    }

    @Override
    public void setLevelScreenParam(LevelScreenV2.Param param) {
        adapter.setLevelScreenParam(param);
    }

    @Override
    public void setHomeScreenParam(HomeScreen.InitParam param) {
        adapter.setHomeScreenParam(param);
    }

    @Override
    public void showSpinDialog(
            int type,
            int mustGetReward,
            GameInfo.BattlePrepareInfo battlePrepareInfo,
            int rootScreen,
            boolean isDestinationDialog,
            boolean requireUpdateDestinationDialogStatus
    ) {
        adapter.showSpinDialog(type, mustGetReward, battlePrepareInfo, rootScreen, isDestinationDialog, requireUpdateDestinationDialogStatus);
    }

    @Override
    public void setDefeatRestartBtnShowNext(boolean isShowNext) {
        buttonGroupWidget.setDefeatRestartBtnShowNext(isShowNext);
    }

    @Override
    public void gotoEventScreen(int type, boolean showUnseenEventDialog) {
        adapter.gotoEventScreen(type, showUnseenEventDialog);
    }

    @Override
    public void gotoHomeScreen(HomeScreen.InitParam param) {
        adapter.gotoHomeScreen(param);
    }

    @Override
    public void showFinishSupplyDepotHintDialog(long needAddAmount, long finialSupplyDepotCoins, long supplyDepotCoinsBeforeBattle) {
        adapter.showFinishSupplyDepotHintDialog(needAddAmount, finialSupplyDepotCoins, supplyDepotCoinsBeforeBattle);
    }

    /**
     * Moves from INITED to the first phase. Every later phase is started from act.
     */
    private void startTopAnimation() {
        if (state != STATE_INITED) {
            Gdx.app.log("FinishView", "startTopAnimation with illegal state " + state);
            return;
        }

        state = STATE_PLAY_TOP_ANIMATION;
        currentAnimator = new TopAnimator();
        currentAnimator.start();
    }

    @Override
    public void setPresenter(FinishContracts.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * A negative delta is clamped to zero so that timers never run backwards.
     */
    public void act(float deltaTime) {
        if (deltaTime < 0.0f) {
            deltaTime = 0.0f;
        }

        // A phase ends only when an animator exists and its update returns false. With no
        // animator, as before the start or after the end, act does nothing.
        boolean finished = currentAnimator != null && !currentAnimator.update(deltaTime);
        if (!finished) {
            return;
        }
        // Cleared before the next phase starts. If that phase's state guard rejects the call, the
        // chain stops here with no animator.
        currentAnimator = null;

        switch (state) {
            case STATE_PLAY_TOP_ANIMATION:
                startMissionShowAnimation();
                break;
            case STATE_PLAY_MISSION_SHOW_ANIMATION:
                startMissionAnimation();
                break;
            case STATE_PLAY_MISSION_ANIMATION:
                startRewardAnimation();
                break;
            case STATE_PLAY_REWARD_ANIMATION:
                startButtonAnimation();
                break;
            case STATE_PLAY_BUTTON_ANIMATION:
                // Final step: the phase becomes terminal and the receiver is removed, so taps now
                // reach the buttons and the close button, and onBack is honoured.
                state = STATE_ALL_ANIMATION_PLAYED;
                skipTouchReceiver.remove();
                break;
        }
    }

    private void startButtonAnimation() {
        // Each start method accepts only the phase that directly precedes it, so the phases can
        // only advance in this fixed order.
        if (state != STATE_PLAY_REWARD_ANIMATION) {
            Gdx.app.log("FinishView", "startButtonAnimation with illegal state " + state);
            return;
        }

        state = STATE_PLAY_BUTTON_ANIMATION;
        currentAnimator = buttonGroupWidget.getAnimator();
        currentAnimator.start();
    }

    private void startRewardAnimation() {
        if (state != STATE_PLAY_MISSION_ANIMATION) {
            Gdx.app.log("FinishView", "startMissionAnimation with illegal state " + state);
            return;
        }

        state = STATE_PLAY_REWARD_ANIMATION;
        // Runs the title first, then one pop-in per filled reward slot, then the defeat hint if it
        // is enabled, strictly one after another.
        List<Animator> list = new ArrayList<>();
        list.add(new RewardTitleAnimator());
        rewardWidget.getAnimators(list);
        currentAnimator = new ConcatAnimator(list);
        currentAnimator.start();
    }

    private void startMissionAnimation() {
        if (state != STATE_PLAY_MISSION_SHOW_ANIMATION) {
            Gdx.app.log("FinishView", "startMissionAnimation with illegal state " + state);
            return;
        }

        state = STATE_PLAY_MISSION_ANIMATION;
        currentAnimator = missionWidget.getAnimator();
        currentAnimator.start();
    }

    private void startMissionShowAnimation() {
        if (state != STATE_PLAY_TOP_ANIMATION) {
            Gdx.app.log("FinishView", "startMissionShowAnimation with illegal state " + state);
            return;
        }

        state = STATE_PLAY_MISSION_SHOW_ANIMATION;
        currentAnimator = new MissionShowAnimator();
        currentAnimator.start();
    }

    /**
     * Forwards to the presenter, so setPresenter must have been called first.
     */
    public void start(FinishContracts.FinishInfo finishInfo) {
        presenter.start(finishInfo);
    }

    public void onVideoAdWatched(PendingAction pendingAction) {
        presenter.onVideoAdWatched(pendingAction);
    }

    public void onVideoAdSkipped(PendingAction pendingAction) {
        presenter.onVideoAdSkipped(pendingAction);
    }

    public void onDispose() {
        presenter.onDispose();
    }

    public void onBack() {
        // Back presses are ignored until every phase has played.
        if (state == STATE_ALL_ANIMATION_PLAYED) {
            presenter.onBackClicked();
        }
    }

    private String getDifficultyLabelText(int difficulty) {
        switch (difficulty) {
            case 1:
                return "HARD";
            case 2:
                return "CRAZY";
            default:
                return "NORMAL";
        }
    }

    /**
     * Wraps one reward slot group that holds an icon image and a count label.
     */
    private static class RewardItem {
        private final Group group;
        private final Image icon;
        private final Label countLabel;

        RewardItem(Group group) {
            this.group = group;
            this.icon = this.group.findActor("item_icon");
            this.countLabel = this.group.findActor("item_count");
        }

        public void setItem(int itemId, int itemCount) {
            String icon = Assets.instance.itemBeans.get(itemId).getIcon_address(true);

            // The icon region name comes from the item's bean. If the atlas has no such region,
            // the slot keeps its previous drawable and only the count changes.
            TextureAtlas.AtlasRegion atlasRegion = Assets.instance.ui.findRegion(icon);
            if (atlasRegion != null) {
                ZGame.instance.changeDrawable(this.icon, atlasRegion);
                this.icon.setOrigin(Align.center);
            }

            countLabel.setText(NumberFormatUtils.formatKMBNumberAboutLessThan99999(itemCount));
        }
    }

    /**
     * Fixed row of five slot groups named reward_item1 to reward_item5. currentReward counts how
     * many are filled, and filling is strictly left to right.
     */
    private static class RewardWidget {
        private final Group group;
        private final RewardItem[] rewardItems;
        private int currentReward;
        private final Actor defeatHint;
        private boolean defeatHintVisibility;

        RewardWidget(Group group, Actor defeatHint) {
            this.group = group;
            rewardItems = new RewardItem[5];
            for (int i = 0; i < rewardItems.length; i++) {
                rewardItems[i] = new RewardItem(
                        this.group.findActor("reward_item" + (i + 1))
                );
                // Slots start hidden, and each one becomes visible only when its Animator starts.
                rewardItems[i].group.setVisible(false);
            }

            this.defeatHint = defeatHint;
            defeatHint.setVisible(false);

            currentReward = 0;
            defeatHintVisibility = false;
        }

        /**
         * Fills the next free slot and re-centres the row. At most five rewards fit, since
         * currentReward indexes the five-element array.
         */
        public void addReward(int itemId, int itemCount) {
            rewardItems[currentReward].setItem(itemId, itemCount);
            currentReward++;
            updatePosition();
        }

        public void setDefeatHintVisibility(boolean defeatHintVisibility) {
            this.defeatHintVisibility = defeatHintVisibility;
        }

        private void updatePosition() {
            // Sets the row width to the right edge of the last filled slot, then centres it in the
            // parent. For example, with a right edge of 260 and a parent 720 wide, the width is
            // 260 and x becomes 360 - 130 = 230.
            this.group.setWidth(rewardItems[currentReward - 1].group.getX(Align.right));

            float x = this.group.getParent().getWidth() / 2.0f;
            this.group.setX(x, Align.center);
        }

        private void getAnimators(List<FinishView.Animator> animators) {
            // Only filled slots get an animator, so unused slots stay hidden.
            for (int i = 0; i < currentReward; i++) {
                animators.add(new RewardWidget.Animator(rewardItems[i].group));
            }

            if (defeatHintVisibility) {
                animators.add(new RewardWidget.DefeatHintAnimator(defeatHint));
            }
        }

        private static class Animator extends ElapsedTimeAnimator {
            private final Group item;

            Animator(Group item) {
                this.item = item;
            }

            @Override
            float onStart() {
                item.setVisible(true);
                item.setOrigin(Align.top | Align.left);
                item.setScale(1.5f);
                item.addAction(Actions.scaleTo(1.0f, 1.0f, 0.2f, Interpolation.pow2Out));
                return 0.2f;
            }

            @Override
            void onSkip() {
                item.clearActions();
                item.setScale(1.0f);
            }
        }

        private static class DefeatHintAnimator extends ElapsedTimeAnimator {
            private final Actor item;

            DefeatHintAnimator(Actor item) {
                this.item = item;
            }

            @Override
            float onStart() {
                // Fades the hint in from fully transparent over 0.2 s, and the skip path sets it
                // straight to opaque white.
                item.setVisible(true);
                item.setColor(1.0f, 1.0f, 1.0f, 0.0f);
                item.addAction(Actions.alpha(1.0f, 0.2f));
                return 0.2f;
            }

            @Override
            void onSkip() {
                item.clearActions();
                item.setColor(Color.WHITE);
            }
        }
    }

    /**
     * Stacks mission rows, plus an optional event-collect row, inside the container, revealing
     * them one by one from below. IN_PAGE_ITEM_COUNT is how many rows stay on screen: any earlier
     * rows slide off to the left, and the stack scrolls up to fill their space.
     */
    private static class MissionWidget {
        private static final int IN_PAGE_ITEM_COUNT = 4;

        private ArrayList<MissionLikeItem> items;
        private final Group group;
        private final ProxyAdapter adapter;

        MissionWidget(Group missionContainer, ProxyAdapter adapter) {
            this.group = missionContainer;
            this.adapter = adapter;
            this.items = new ArrayList<>();
        }

        public void setMissionInfos(List<HintItem> items, FinishContracts.CollectResult collectResult, FinishContracts.Presenter presenter) {
            // Room for every mission plus one possible event-collect row.
            this.items.ensureCapacity(items.size() + 1);

            // x runs down from the container's top as each row is placed. y is a constant offset
            // of one container height, which puts each row's starting position exactly one
            // container height below its target.
            float x = group.getHeight();
            float y = -this.group.getHeight();

            // Clearing both the list and the actors keeps repeated calls from stacking old rows
            // under new ones.
            this.items.clear();
            group.clearChildren();

            for (HintItem hintItem : items) {
                MissionItem missionItem = new MissionItem(hintItem, adapter);
                group.addActor(missionItem.group);

                this.items.add(missionItem);

                // For example, with a container 400 high and rows 100 high, the first row's target
                // is 300 and it starts at -100. The second row's target is 200 and it starts at
                // -200.
                x -= missionItem.group.getHeight();
                missionItem.group.setY(x + y);
                missionItem.unscrolledY = x + y;
                missionItem.targetY = x;
                missionItem.initY = x + y;
            }

            // The event-collect row goes last and is stacked the same way as the mission rows.
            if (collectResult != null) {
                EventCollectItem eventCollectItem = new EventCollectItem(collectResult, adapter, presenter);
                this.items.add(eventCollectItem);
                group.addActor(eventCollectItem.group);

                x -= eventCollectItem.group.getHeight();
                eventCollectItem.group.setY(x + y);
                eventCollectItem.unscrolledY = x + y;
                eventCollectItem.targetY = x;
                eventCollectItem.initY = x + y;
            }

            // Only the rows before the last four are marked. For example, six rows make indices 0
            // and 1 slidable, and four or fewer rows make none slidable.
            for (int i = 0; i < this.items.size() - IN_PAGE_ITEM_COUNT; i++) {
                this.items.get(i).slidable = true;
            }
        }

        public FinishView.Animator getAnimator() {
            return new MissionWidget.Animator();
        }

        /**
         * Every row's y is its unscrolled position plus one shared offset, so increasing scrollY
         * lifts the whole stack together.
         */
        private void setScrollY(float scrollY) {
            for (MissionLikeItem item : items) {
                item.getGroup().setY(item.unscrolledY + scrollY);
            }
        }

        /**
         * Inner class that shares the widget's row list. It sees whatever setMissionInfos put in
         * the list, so the rows must be set before getAnimator's result is started.
         */
        class Animator implements FinishView.Animator {
            private static final float ITEM_DELAY = 0.5f;
            private static final float SCROLL_SPEED = 500.0f;

            private boolean playing = false;
            private final ArrayList<MissionLikeItem> items;
            private int topIndex;
            private int nextStartIndex;
            private float nextStartDelay;
            private float currentScrollY;
            private float targetScrollY;
            private boolean scrolling;

            Animator() {
                items = MissionWidget.this.items;
            }

            @Override
            public void start() {
                playing = true;

                topIndex = 0;
                nextStartIndex = 0;
                nextStartDelay = 0.0f;

                currentScrollY = 0.0f;
                targetScrollY = 0.0f;
                scrolling = false;
            }

            /**
             * Jumps to the end layout. The scroll offset becomes the total height of all slidable
             * rows, every row snaps to its target, and slidable rows are pushed off-screen to
             * TARGET_X. Row states are not changed, because the animator simply stops being
             * played.
             */
            @Override
            public void skip() {
                currentScrollY = 0.0f;
                for (MissionLikeItem item : items) {
                    if (item.slidable) {
                        currentScrollY += item.getGroup().getHeight();
                    }

                    item.skip();
                }

                targetScrollY = currentScrollY;

                setScrollY(targetScrollY);

                playing = false;
            }

            /**
             * Per frame, in order: rows tick, the next row may start, the top row may begin
             * sliding or trigger a scroll, the scroll advances, and positions are applied. It
             * returns true even on the frame that finishes playing, so act sees false only on the
             * following call.
             */
            @Override
            public boolean update(float deltaTime) {
                if (!playing) {
                    return false;
                }

                updateItem(deltaTime);
                updateItemStarting(deltaTime);
                updateItemSliding();
                updateScrolling(deltaTime);

                setScrollY(currentScrollY);

                checkIsFinished();
                return true;
            }

            private void updateItem(float deltaTime) {
                for (MissionLikeItem item : items) {
                    item.update(deltaTime);
                }
            }

            /**
             * Slidable rows must have fully slid out (FINISHED). Rows that stay must only have
             * finished their own animation (ITEM_ANIMATION_FINISHED). No scroll may still be
             * running.
             */
            protected void checkIsFinished() {
                boolean hasUnfinished = false;
                Iterator<MissionLikeItem> iterator = items.iterator();
                while (iterator.hasNext()) {
                    MissionLikeItem item = iterator.next();
                    hasUnfinished |= item.slidable && item.state != MissionLikeItem.STATE_FINISHED;
                    hasUnfinished |= !item.slidable && item.state != MissionLikeItem.STATE_ITEM_ANIMATION_FINISHED;
                }

                if (!hasUnfinished && !scrolling) {
                    playing = false;
                }
            }

            /**
             * Only the row at topIndex is considered, so rows leave strictly in order, one scroll
             * at a time. Since slidable rows are always a prefix of the list, the first
             * non-slidable row stops this for good.
             */
            protected void updateItemSliding() {
                if (topIndex >= items.size()) {
                    return;
                }

                if (scrolling) {
                    return;
                }

                MissionLikeItem item = items.get(topIndex);
                if (!item.slidable) {
                    return;
                }

                // Two steps per row: when its own animation is done it starts sliding out, and
                // once it has slid out the stack scrolls up by its height and the next row becomes
                // the top.
                if (item.state == MissionLikeItem.STATE_ITEM_ANIMATION_FINISHED) {
                    item.startSlide();
                } else if (item.state == MissionLikeItem.STATE_FINISHED) {
                    scrolling = true;
                    targetScrollY = currentScrollY + item.getGroup().getHeight();
                    topIndex++;
                }
            }

            /**
             * The first row starts on the first update and each later row 0.5 s after the previous
             * one. Adding the delay rather than assigning it carries any overshoot below zero into
             * the next wait, which keeps the spacing even.
             */
            protected void updateItemStarting(float deltaTime) {
                if (nextStartDelay <= 0.0f) {
                    if (nextStartIndex < items.size()) {
                        items.get(nextStartIndex).startNormalAnimation();
                        nextStartDelay += ITEM_DELAY;
                        nextStartIndex++;
                    }
                } else {
                    nextStartDelay -= deltaTime;
                }
            }

            protected void updateScrolling(float deltaTime) {
                if (scrolling) {
                    // At 500 units per second, a row 100 high takes 0.2 s to scroll away. The last
                    // step is clamped to the target so the scroll never overshoots.
                    currentScrollY += deltaTime * SCROLL_SPEED;
                    if (currentScrollY >= targetScrollY) {
                        currentScrollY = targetScrollY;
                        scrolling = false;
                    }
                }
            }
        }
    }

    /**
     * Timeline shared by mission rows. UNSTARTED, then FLY_IN, which moves unscrolledY from initY
     * up to targetY, then ITEM_ANIMATION, which is the subclass's own effect, then
     * ITEM_ANIMATION_FINISHED. Slidable rows then continue through SLIDING to FINISHED.
     * MissionWidget.Animator triggers each step that leaves an idle state.
     */
    private static abstract class MissionLikeItem {
        private static final int STATE_UNSTARTED = 0;
        private static final int STATE_ITEM_ANIMATION = 2;
        private static final int STATE_ITEM_ANIMATION_FINISHED = 3;
        private static final int STATE_SLIDING = 4;
        private static final int STATE_FINISHED = 5;
        private static final int STATE_FLY_IN = 1;

        private static final float FLY_IN_DURATION = 0.5f;
        private static final float SLIDE_DURATION = 0.5f;
        /**
         * Slid rows end one full base width to the left of their starting x of 0.
         */
        private static final float TARGET_X = -Constant.BASE_WIDTH;

        float unscrolledY;
        float initY;
        float targetY;
        boolean slidable = false;
        int state = STATE_UNSTARTED;
        float stateDuration;

        public abstract Group getGroup();

        public abstract boolean updateItemAnimation(float deltaTime);

        public abstract void startItemAnimation();

        public abstract void skipItemAnimation();

        /**
         * States with no case here (UNSTARTED, ITEM_ANIMATION_FINISHED, FINISHED) are idle,
         * waiting for MissionWidget.Animator to call startNormalAnimation or startSlide.
         */
        public void update(float deltaTime) {
            switch (state) {
                case STATE_FLY_IN:
                    updateFlyIn(deltaTime);
                    break;
                case STATE_ITEM_ANIMATION:
                    updateItemAnimationInternal(deltaTime);
                    break;
                case STATE_SLIDING:
                    updateSliding(deltaTime);
                    break;
            }
        }

        /**
         * Snaps the row to its final place and result. The state field is left as it is, because
         * the owning animator stops ticking after a skip.
         */
        public void skip() {
            unscrolledY = targetY;

            skipItemAnimation();

            if (slidable) {
                getGroup().setX(TARGET_X);
            }
        }

        private void updateSliding(float deltaTime) {
            // The end check comes before the time is added, so the row is placed exactly at
            // TARGET_X one frame after the duration has been reached.
            if (stateDuration >= SLIDE_DURATION) {
                getGroup().setX(TARGET_X);
                state = STATE_FINISHED;
                return;
            }

            stateDuration += deltaTime;

            float t = MathUtils.clamp(stateDuration / SLIDE_DURATION, 0.0f, 1.0f);
            // swingIn first pulls back, so the row moves slightly right before it accelerates off
            // to the left.
            float x = MathUtils.lerp(0.f, TARGET_X, Interpolation.swingIn.apply(t));

            getGroup().setX(x);
        }

        private void updateItemAnimationInternal(float deltaTime) {
            // The subclass returns false once its effect is complete, and the timer is then reset
            // for the slide that may follow.
            if (!updateItemAnimation(deltaTime)) {
                state = STATE_ITEM_ANIMATION_FINISHED;
                stateDuration = 0.0f;
            }
        }

        protected void updateFlyIn(float deltaTime) {
            // On completion the row locks onto its target and starts its own effect straight away,
            // in the same frame.
            if (stateDuration >= FLY_IN_DURATION) {
                unscrolledY = targetY;
                state = STATE_ITEM_ANIMATION;
                startItemAnimation();
                return;
            }

            stateDuration += deltaTime;

            float t = MathUtils.clamp(stateDuration / FLY_IN_DURATION, 0.0f, 1.0f);
            // For example, at 0.25 s t is 0.5 and pow2Out gives 0.75, so the row is three quarters
            // of the way from initY to targetY.
            unscrolledY = MathUtils.lerp(initY, targetY, Interpolation.pow2Out.apply(t));
        }

        public void startNormalAnimation() {
            state = STATE_FLY_IN;
            stateDuration = 0.0f;
        }

        public void startSlide() {
            state = STATE_SLIDING;
            stateDuration = 0.0f;
        }
    }

    /**
     * One mission row built from a parsed scene. barOld shows the progress being animated and
     * barNew the final progress, both as fractions of barOld's original width.
     */
    private static class MissionItem extends MissionLikeItem {
        private static final float MISSION_ITEM_ANIMATION_DURATION = 0.7f;

        private final Group group;
        private final ProxyAdapter adapter;
        private final Label missionNameLabel;
        private final Label countLabel;
        private final Label rewardItemCount;
        private final Actor barOld;
        private final Actor barNew;
        private final float totalBarWidth;

        private float elapsedTime;
        private boolean animationFinished;
        private final HintItem hintItem;
        private final Image rewardItemIcon;

        MissionItem(HintItem hintItem, ProxyAdapter adapter) {
            this.hintItem = hintItem;
            this.adapter = adapter;
            this.group = adapter.parseScene("cocos/group/finishDialogV2MissionItem.json");
            this.missionNameLabel = group.findActor("mission_name_label");
            this.countLabel = group.findActor("count_label");
            this.rewardItemCount = group.findActor("reward_item_count");
            this.rewardItemIcon = group.findActor("reward_item_icon");
            this.barOld = group.findActor("bar_old");
            this.barNew = group.findActor("bar_new");

            // Read before setItem, because setProgress resizes barOld.
            this.totalBarWidth = barOld.getWidth();

            setItem(hintItem);
        }

        private void setItem(HintItem hintItem) {
            // Finished missions show the rewards actually claimed, and unfinished ones show the
            // rewards on offer.
            if (hintItem.finished) {
                setClaimedRewards(hintItem);
            } else {
                setUnclaimedRewards(hintItem);
            }

            missionNameLabel.setText(hintItem.getDescription());
            setProgress(hintItem.from, hintItem.to, hintItem.getTarget());
        }

        private void setUnclaimedRewards(HintItem hintItem) {
            final Array<RewardBean> rewardBeans = hintItem.getRewardBeans();
            // A single reward shows its minimum amount and its own icon. Anything else shows the
            // chest icon, and the ×1 text is set only if at least one reward exists, so with no
            // rewards the count label keeps its layout text.
            if (rewardBeans.size == 1) {
                final RewardBean reward = rewardBeans.first();
                rewardItemCount.setText("+" + ZGame.instance.formatString(reward.getMinNum()));
                ItemRegionUtils.setItemImage(rewardItemIcon, reward.getItemId(), true);
            } else {
                if (rewardBeans.size > 0) {
                    rewardItemCount.setText("×1");
                }

                TextureAtlas.AtlasRegion atlasRegion = Assets.instance.ui.findRegion("prop_small_chest_big");
                ZGame.instance.changeDrawable(rewardItemIcon, atlasRegion);
                rewardItemIcon.setOrigin(Align.center);
            }
        }

        private void setClaimedRewards(HintItem hintItem) {
            final Array<RewardsManager.Result> claimRewards = hintItem.getClaimRewards();
            if (claimRewards.size == 1) {
                final RewardsManager.Result result = claimRewards.first();
                rewardItemCount.setText("+" + ZGame.instance.formatString(result.count));
                ItemRegionUtils.setItemImage(rewardItemIcon, result.itemId, true);
            } else {
                rewardItemCount.setText("×1");
                TextureAtlas.AtlasRegion atlasRegion = Assets.instance.ui.findRegion("prop_small_chest_big");
                ZGame.instance.changeDrawable(rewardItemIcon, atlasRegion);
                rewardItemIcon.setOrigin(Align.center);
            }
        }

        private void setProgress(int from, int to, int target) {
            // Both ends are capped at the target. For example, from 3, to 7 and target 5 give a
            // full barNew, barOld at 60 percent and the label 3/5.
            from = Math.min(from, target);
            to = Math.min(to, target);
            barNew.setWidth((float) to / target * totalBarWidth);
            barOld.setWidth((float) from / target * totalBarWidth);
            setProgressLabel(from, target);
        }

        private void setProgressLabel(int cur, int t) {
            String target = String.format(Locale.US, "%d/%d", cur, t);
            // Missions of type 28 get a min suffix on their progress label.
            if (hintItem.isMission && hintItem.missionBean.getMission_type() == 28) {
                target += "min";
            }
            countLabel.setText(target);
        }

        @Override
        public Group getGroup() {
            return group;
        }

        @Override
        public boolean updateItemAnimation(float deltaTime) {
            if (animationFinished) {
                return false;
            }

            // For example, with from 2, to 5 and target 4, old is 2 and new is 4. At 0.35 s t is
            // 0.5, pow2Out gives 0.75, lerp is 3.5, and the label reads 3/4 because the value is
            // truncated.
            elapsedTime += deltaTime;
            int target = hintItem.getTarget();
            int oldProgress = Math.min(hintItem.from, target);
            int newProgress = Math.min(hintItem.to, target);
            if (elapsedTime >= MISSION_ITEM_ANIMATION_DURATION) {
                // The final frame plays the reward flights for finished missions, then snaps both
                // bars to the new progress.
                if (hintItem.finished) {
                    showItemFlyAnimation();
                }
                setProgress(newProgress, newProgress, target);
                animationFinished = true;
                return false;
            }

            float t = MathUtils.clamp(elapsedTime / MISSION_ITEM_ANIMATION_DURATION, 0.0f, 1.0f);
            t = Interpolation.pow2Out.apply(t);
            float lerp = MathUtils.lerp(oldProgress, newProgress, t);
            barOld.setWidth(lerp / target * totalBarWidth);
            setProgressLabel((int) lerp, target);

            return true;
        }

        private void showItemFlyAnimation() {
            // One flight per claimed reward, each starting from the centre of the reward icon in
            // its parent's coordinates.
            float x = rewardItemIcon.getX(Align.center);
            float y = rewardItemIcon.getY(Align.center);
            Array<RewardsManager.Result> claimRewards = hintItem.getClaimRewards();
            if (claimRewards != null) {
                for (RewardsManager.Result rewardBean : claimRewards) {
                    adapter.playItemFlyAnimation(rewardBean.itemId, rewardBean.count, x, y, rewardItemIcon.getParent());
                }
            }
        }

        @Override
        public void startItemAnimation() {
            elapsedTime = 0.0f;
            animationFinished = false;
        }

        @Override
        public void skipItemAnimation() {
            if (animationFinished) {
                return;
            }

            int target = hintItem.getTarget();
            int to = Math.min(hintItem.to, target);
            setProgress(to, to, target);
            if (hintItem.finished) {
                // When skipped, each claimed reward is handed to
                // freeReversedPendingItemFlyAnimation instead of playing its flight.
                for (RewardsManager.Result result : hintItem.getClaimRewards()) {
                    adapter.freeReversedPendingItemFlyAnimation(result.itemId, result.count);
                }
            }
            animationFinished = true;
        }
    }

    /**
     * Progress row for a collect event, appended after the mission rows. Tapping it calls the
     * presenter's onEventCollectClicked. Its bar counts from result.from to result.to.
     */
    private static class EventCollectItem extends MissionLikeItem {
        private final Group group;
        private final ProxyAdapter adapter;
        private final FinishContracts.CollectResult result;
        private float barWidth;
        private final TextureRegionDrawable normalBgDrawable;
        private final TextureRegionDrawable claimableBgDrawable;

        private final Image bg;
        private final Actor barBgNormal;
        private final Actor barBgClaimable;
        private final Actor bar;
        private final Label progress;
        private final Label complete;

        private BaseAnimation bgAni;
        private Drawable currentBg;
        private final Animator animator;

        EventCollectItem(FinishContracts.CollectResult collectResult, ProxyAdapter adapter, FinishContracts.Presenter presenter) {
            this.adapter = adapter;
            this.group = adapter.parseScene("cocos/group/finishDialogV2EventRewardItem.json");
            // The origin is centred, and the row is made touchable so the whole group acts as one
            // button.
            this.group.setTouchable(Touchable.enabled);
            this.group.setOrigin(Align.center);
            this.group.addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    presenter.onEventCollectClicked();
                }
            });
            this.result = collectResult;

            this.bg = group.findActor("bg");
            this.barBgNormal = group.findActor("bar_bg");
            this.barBgClaimable = group.findActor("bar_bg_claimable");
            this.bar = group.findActor("bar");
            this.progress = group.findActor("progress");
            this.complete = group.findActor("complete");
            this.normalBgDrawable = new TextureRegionDrawable(Assets.instance.ui.findRegion("special_event_progress_group_bg"));
            this.claimableBgDrawable = new TextureRegionDrawable(Assets.instance.ui.findRegion("special_event_progress_group_bg_claimable"));

            animator = new EventCollectItem.Animator();

            // setReward must run before setProgress, because it computes barWidth. createBgAni
            // must also run before setProgress, so that changeBg can toggle the background
            // animation.
            setReward(collectResult.rewardBean, collectResult.isFallbackReward);

            createBgAni();

            setProgress(collectResult.from);
        }

        private void createBgAni() {
            // On poor devices bgAni stays null, and changeBg then only swaps the drawable.
            if (Configuration.poor) {
                return;
            }

            SkeletonData data = Assets.instance.assetManager.get("animations/special_event_progress_bg.json", SkeletonData.class);
            bgAni = new BaseAnimation(data);
            ZGame.instance.addToAnimation(bg, bgAni, "lv", 1);

            bgAni.setScaleX(0.9686f);
        }

        private void setProgress(int progressValue) {
            // Three displays. When result is full, the plain value and a full bar. At or above
            // neededItems, the complete label on the claimable background. Otherwise, value/needed
            // with a partial bar.
            if (result.full) {
                progress.setText(ZGame.instance.formatString(progressValue));
                bar.setWidth(barWidth);

                progress.setVisible(true);
                complete.setVisible(false);
                changeBg(normalBgDrawable);
            } else if (progressValue >= result.neededItems) {
                bar.setWidth(barWidth);

                progress.setVisible(false);
                complete.setVisible(true);
                changeBg(claimableBgDrawable);
            } else {
                String oldValue = ZGame.instance.formatString(progressValue);
                String newValue = ZGame.instance.formatString(result.neededItems);
                progress.setText(oldValue + "/" + newValue);

                progress.setVisible(true);
                complete.setVisible(false);

                // The bar fills only over the span since prevCount. For example, prevCount 10,
                // neededItems 30 and progress 20 give t = 10 / 20 = 0.5.
                float progressTarget = result.neededItems - result.prevCount;
                float progressCurrent = progressValue - result.prevCount;

                float t = MathUtils.clamp(progressCurrent / progressTarget, 0.0f, 1.0f);
                bar.setWidth(barWidth * t);

                changeBg(normalBgDrawable);
            }
        }

        private void changeBg(TextureRegionDrawable drawable) {
            if (bgAni != null) {
                // The background animation shows only on the claimable background. The drawable is
                // swapped only when it actually changes.
                bgAni.setVisible(drawable == claimableBgDrawable);
            }

            if (currentBg == drawable) {
                return;
            }

            currentBg = drawable;
            bg.setDrawable(drawable);
        }

        private void setReward(SpecialEventRewardBean rewardBean, boolean isFallbackReward) {
            final Image rewardProp = group.findActor("reward_prop");
            final Label count = group.findActor("count");
            final Actor unlimitedMark = group.findActor("unlimited_mark");

            // The fallback flag picks both the item id and the count from the fallback fields.
            int itemId = isFallbackReward ? rewardBean.getFallbackRewardId() : rewardBean.getRewardItemId();
            ItemRegionUtils.setItemImage(rewardProp, itemId, true);

            final float prefWidthBase = count.getPrefWidth();
            int itemCnt = isFallbackReward ? rewardBean.getFallbackRewardCnt() : rewardBean.getRewardCnt();

            // Timed items get the unlimited mark and an m suffix on the count.
            if (Constant.isTimedItem(itemId)) {
                unlimitedMark.setVisible(true);
                count.setText("×" + ZGame.instance.formatString(itemCnt) + "m");
            } else {
                unlimitedMark.setVisible(false);
                count.setText("×" + ZGame.instance.formatString(itemCnt));
            }

            // The count label's growth in preferred width is taken out of the bar area. For
            // example, a growth of 20 moves the prop and the mark 20 to the left and makes both
            // bar backgrounds and the bar 20 narrower. barWidth keeps that full bar width for
            // setProgress.
            final float prefWidthFinal = count.getPrefWidth();
            final float diff = prefWidthFinal - prefWidthBase;

            rewardProp.moveBy(-diff, 0);
            unlimitedMark.moveBy(-diff, 0);
            barBgNormal.setWidth(barBgNormal.getWidth() - diff);
            barBgClaimable.setWidth(barBgClaimable.getWidth() - diff);
            bar.setWidth(bar.getWidth() - diff);

            barWidth = bar.getWidth();
        }

        @Override
        public Group getGroup() {
            return group;
        }

        @Override
        public boolean updateItemAnimation(float deltaTime) {
            return animator.update(deltaTime);
        }

        @Override
        public void startItemAnimation() {
            animator.start();
        }

        @Override
        public void skipItemAnimation() {
            animator.skip();
        }

        private class Animator {
            private static final float COLLECT_ITEM_ANIMATION_DURATION = 0.7f;

            float elapsedTime = 0.f;
            /**
             * Starts out finished, so updates that arrive before start return false and change
             * nothing.
             */
            private boolean animationFinished = true;

            void start() {
                elapsedTime = 0.0f;
                animationFinished = false;
            }


            boolean update(float deltaTime) {
                if (animationFinished) {
                    return false;
                }

                elapsedTime += deltaTime;

                if (elapsedTime >= COLLECT_ITEM_ANIMATION_DURATION) {
                    setProgress(result.to);
                    animationFinished = true;
                    return false;
                }

                // Linear, not eased, and truncated to an int. For example, from 10 to 30 at 0.35 s
                // gives 20.
                float t = MathUtils.clamp(elapsedTime / COLLECT_ITEM_ANIMATION_DURATION, 0.0f, 1.0f);
                float lerp = MathUtils.lerp(result.from, result.to, t);
                setProgress((int) lerp);

                return true;
            }

            public void skip() {
                setProgress(result.to);
                animationFinished = true;
            }
        }
    }

    /**
     * Contract for every phase: start once, then call update each frame, which returns true while
     * running and false when done. skip jumps to the end state so that the next update returns
     * false.
     */
    interface Animator {
        void start();

        void skip();

        boolean update(float deltaTime);
    }

    private static class StarWidget {
        private final Image[] stars;
        private final Group group;

        StarWidget(Group group) {
            this.group = group;
            this.stars = new Image[3];

            for (int i = 0; i < this.stars.length; i++) {
                this.stars[i] = this.group.findActor("star" + (i + 1));
            }
        }

        /**
         * Any difficulty other than 1 or 2 shows one filled star, 1 shows two and 2 shows three.
         * The remaining stars get the background image.
         */
        public void setDifficulty(int difficulty) {
            int starCount;
            switch (difficulty) {
                case 1:
                    starCount = 2;
                    break;
                case 2:
                    starCount = 3;
                    break;
                default:
                    starCount = 1;
                    break;
            }

            TextureAtlas.AtlasRegion star = Assets.instance.ui.findRegion("new_level_boss_plane_star");
            TextureAtlas.AtlasRegion starBg = Assets.instance.ui.findRegion("new_level_boss_plane_star_bg");
            for (int i = 0; i < stars.length; i++) {
                if (i < starCount) {
                    ZGame.instance.changeDrawable(stars[i], star);
                } else {
                    ZGame.instance.changeDrawable(stars[i], starBg);
                }
            }
        }

        public void setVisibility(boolean visibility) {
            group.setVisible(visibility);
        }
    }

    /**
     * Holds both the victory and the defeat button sets, and shows one of them based on
     * setVictory.
     */
    private static class ButtonGroupWidget {
        private final Group group;
        private final Group btnAd;
        private final Actor btnNext;
        private final float btnNextInitX;
        private final Actor btnUpgrade;
        private final Group btnRestart;
        private final Actor btnRestartLabel;
        private final Actor btnRestartNextLabel;
        private final Group victoryButtonGroups;
        private final Group defeatButtonGroups;
        private final Label btnAdCoinCountLabel;

        private boolean victory;
        private boolean adVisible;

        ButtonGroupWidget(Group group) {
            this.group = group;

            this.victoryButtonGroups = this.group.findActor("victory_buttons");
            this.defeatButtonGroups = this.group.findActor("defeat_buttons");

            this.btnAd = this.group.findActor("btn_ad");
            this.btnNext = this.group.findActor("btn_next");
            // Kept so that showing the ad button again puts next back at its layout position after
            // setAdVisible(false) has centred it.
            this.btnNextInitX = btnNext.getX();
            this.btnUpgrade = this.group.findActor("btn_upgrade");
            this.btnRestart = this.group.findActor("btn_restart");
            this.btnRestartLabel = btnRestart.findActor("label");
            this.btnRestartNextLabel = btnRestart.findActor("next_label");

            this.btnAdCoinCountLabel = btnAd.findActor("coin_count_label");

            // Defaults until setBaseInfo and setVideoButtonState override them.
            setVictory(true);
            setAdVisible(true);
        }

        public void setVictory(boolean victory) {
            this.victory = victory;
            this.victoryButtonGroups.setVisible(victory);
            this.defeatButtonGroups.setVisible(!victory);
        }

        public void setDefeatRestartBtnShowNext(boolean isShowNext) {
            btnRestartLabel.setVisible(!isShowNext);
            btnRestartNextLabel.setVisible(isShowNext);
        }

        public void setAdVisible(boolean adVisible) {
            this.adVisible = adVisible;
            btnAd.setVisible(adVisible);

            if (adVisible) {
                btnNext.setX(btnNextInitX);
            } else {
                btnNext.setX(group.getWidth() / 2.0f, Align.center);
            }
        }

        /**
         * Victory pops in ad then next, or next alone when the ad button is hidden. Defeat pops in
         * upgrade then restart.
         */
        public Animator getAnimator() {
            if (victory) {
                if (adVisible) {
                    return new ButtonGroupWidget.Animator(btnAd, btnNext);
                } else {
                    return new ButtonGroupWidget.Animator(btnNext);
                }
            } else {
                return new ButtonGroupWidget.Animator(btnUpgrade, btnRestart);
            }
        }

        public void setAdCoinCount(int count) {
            btnAdCoinCountLabel.setText("+" + ZGame.instance.formatString(count));
        }

        private class Animator extends ElapsedTimeAnimator {
            private static final float BUTTON_ANIMATION_DURATION = 0.2f;
            private static final float BUTTON_ANIMATION_DELAY = 0.2f;

            private final Actor[] actors;

            Animator(Actor... actors) {
                this.actors = actors;
            }

            @Override
            float onStart() {
                // Makes the whole button group visible at the start of the phase, then pops the
                // buttons in one after another.
                group.setVisible(true);

                float start = 0.0f;
                for (final Actor actor : actors) {
                    actor.setOrigin(Align.center);
                    actor.setScale(0.0f);
                    actor.addAction(Actions.sequence(
                            Actions.delay(start),
                            Actions.scaleTo(1.0f, 1.0f, BUTTON_ANIMATION_DURATION, Interpolation.swingOut)
                    ));
                    start += BUTTON_ANIMATION_DELAY;
                }

                // Total time is the last button's delay plus one duration. For two buttons that is
                // 0.2 + 0.2 = 0.4 s, for one it is 0.2 s, and with no buttons it is 0.
                return start + BUTTON_ANIMATION_DURATION - BUTTON_ANIMATION_DELAY;
            }

            @Override
            void onSkip() {
                for (final Actor button : actors) {
                    button.clearActions();
                    button.setScale(1.0f);
                }
            }
        }
    }

    private class RewardTitleAnimator extends ElapsedTimeAnimator {
        private static final float REWARD_TITLE_ANIMATION_DURATION = 0.3f;

        @Override
        float onStart() {
            // Shows the title at 1.5 times its size and fully transparent, then shrinks and fades
            // it in together over 0.3 s.
            rewardLine.setVisible(true);
            rewardLine.setScale(1.5f);
            rewardLine.setOrigin(Align.center);
            rewardLine.setColor(1.0f, 1.0f, 1.0f, 0.0f);
            rewardLine.addAction(Actions.parallel(
                    Actions.scaleTo(1.0f, 1.0f, REWARD_TITLE_ANIMATION_DURATION, Interpolation.pow2Out),
                    Actions.alpha(1.0f, REWARD_TITLE_ANIMATION_DURATION, Interpolation.pow2Out))
            );
            return REWARD_TITLE_ANIMATION_DURATION;
        }

        @Override
        void onSkip() {
            rewardLine.clearActions();
            rewardLine.setScale(1.0f);
            rewardLine.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        }
    }

    private class MissionShowAnimator extends ElapsedTimeAnimator {
        private static final float MISSION_SHOW_ANIMATION_DURATION = 0.5f;

        @Override
        float onStart() {
            // Grows the panel from zero size from its centre while fading it in, over 0.5 s.
            missionGroup.setVisible(true);
            missionGroup.setScale(0.0f);
            missionGroup.setOrigin(Align.center);
            missionGroup.setColor(1.0f, 1.0f, 1.0f, 0.0f);
            missionGroup.addAction(Actions.parallel(
                    Actions.scaleTo(1.0f, 1.0f, MISSION_SHOW_ANIMATION_DURATION, Interpolation.pow2Out),
                    Actions.alpha(1.0f, MISSION_SHOW_ANIMATION_DURATION, Interpolation.pow2Out)
            ));
            return MISSION_SHOW_ANIMATION_DURATION;
        }

        @Override
        void onSkip() {
            missionGroup.clearActions();
            missionGroup.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            missionGroup.setScale(1.0f);
        }
    }

    private class TopAnimator extends ElapsedTimeAnimator {
        private static final float LOW_END_TOP_ANIMATION_DURATION = 0.5f;

        @Override
        public float onStart() {
            // With a spine banner it plays clip 1 once and then loops clip 2, and the phase lasts
            // as long as clip 1. Otherwise the text pops in with swingOut over 0.5 s.
            if (topAnimation != null) {
                topAnimation.setVisible(true);
                topAnimation.setAnimation(0, "1", false);
                topAnimation.addAnimation(0, "2", true, 0.0f);
                return topAnimation.getAnimationDuration("1");
            } else {
                topText.setVisible(true);
                topText.setOrigin(Align.center);
                topText.setScale(0.0f);
                topText.setColor(1.0f, 1.0f, 1.0f, 0.0f);
                topText.addAction(Actions.parallel(
                        Actions.scaleTo(1.0f, 1.0f, LOW_END_TOP_ANIMATION_DURATION, Interpolation.swingOut),
                        Actions.alpha(1.0f, LOW_END_TOP_ANIMATION_DURATION)
                ));
                return LOW_END_TOP_ANIMATION_DURATION;
            }
        }

        @Override
        public void onSkip() {
            if (topAnimation != null) {
                // Skipping jumps the spine banner straight to its looping clip 2.
                topAnimation.setAnimation(0, "2", true);
            } else {
                topText.clearActions();
                topText.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                topText.setScale(1.0f);
            }
        }
    }

    /**
     * Base for phases whose length is known when they start. onStart sets up the effect and
     * returns its duration, and update counts time against it.
     */
    private abstract static class ElapsedTimeAnimator implements Animator {
        float duration;
        float elapsedTime;

        @Override
        public void start() {
            duration = onStart();
            elapsedTime = 0.0f;
        }

        @Override
        public void skip() {
            onSkip();
            elapsedTime = duration;
        }

        @Override
        public boolean update(float deltaTime) {
            // The check comes before the time is added, so the call that crosses the duration
            // still returns true and the next one returns false. A duration of 0 ends on the first
            // update.
            if (elapsedTime >= duration) {
                return false;
            }

            elapsedTime += deltaTime;
            return true;
        }

        abstract float onStart();

        abstract void onSkip();
    }

    /**
     * Runs child animators one after another. current is -1 before start and equal to the list
     * size once all of them are done. An empty list finishes on the first update.
     */
    private static class ConcatAnimator implements Animator {
        private final List<Animator> animators;
        private int current;

        ConcatAnimator(List<Animator> animators) {
            this.animators = animators;
            this.current = -1;
        }

        @Override
        public void start() {
            next();
        }

        private void next() {
            current++;
            if (current >= animators.size()) {
                return;
            }
            animators.get(current).start();
        }

        @Override
        public void skip() {
            if (current >= animators.size()) {
                return;
            }

            // Children that have not started yet are started first, so their onStart can make
            // actors visible before onSkip snaps them. For example, skipping during the title of a
            // title-plus-three-items list starts and skips all three items.
            for (int i = current; i < animators.size(); i++) {
                Animator animator = animators.get(i);
                if (i != current) {
                    animator.start();
                }
                animator.skip();
            }

            current = animators.size();
        }

        @Override
        public boolean update(float deltaTime) {
            if (current >= animators.size()) {
                return false;
            }

            // When a child ends, the next one starts in the same frame. Once the last child ends,
            // update returns false.
            if (!animators.get(current).update(deltaTime)) {
                next();
            }

            return current < animators.size();
        }
    }

    /**
     * Wrapper class that only exposes the required methods of the real Adapter.
     */
    static class ProxyAdapter {
        private final Adapter delegate;

        ProxyAdapter(Adapter adapter) {
            this.delegate = adapter;
        }

        public Group parseScene(String path) {
            return delegate.parseScene(path);
        }

        public void playItemFlyAnimation(int itemId, int amount, float itemFlyTargetX, float itemFlyTargetY, Actor sourceGroup) {
            delegate.playItemFlyAnimation(itemId, amount, itemFlyTargetX, itemFlyTargetY, sourceGroup);
        }

        public void freeReversedPendingItemFlyAnimation(int itemId, int amount) {
            delegate.freeReversedPendingItemFlyAnimation(itemId, amount);
        }
    }

    /**
     * Host-side operations that the view forwards to: scene parsing, item-flight effects, dialogs,
     * video ads and screen changes. FinishView performs none of them itself.
     */
    public interface Adapter {
        /**
         * Parse a file.
         *
         * @param path the file to parse.
         * @return a group representing the file content.
         */
        Group parseScene(String path);

        void playItemFlyAnimation(int itemId, int amount, float itemFlyTargetX, float itemFlyTargetY, Actor sourceGroup);

        void reserveItemCountForItemFlyAnimation(int itemId, int itemCount);

        void updateScreen();

        void showRateDialog();

        void showPlaneUnlockDialog(int id);

        void showSaleDialog(int id);

        void showChestDialog(int dropId, Runnable raiseButtonRunnable);

        boolean showVideoAd(PendingAction pendingAction);

        void gotoLevelScreen(LevelScreenV2.Param param);

        void gotoGameScreen(GameInfo.BattlePrepareInfo battlePrepareInfo);

        void showBuyEnergyDialog();

        void showPrepareDialog(GameInfo.BattlePrepareInfo battlePrepareInfo);

        void gotoUpgradeScreen();

        void showUnlimitedEnergyDialog(Runnable runAfterEnergyReceived);

        void setLevelScreenParam(LevelScreenV2.Param param);

        void setHomeScreenParam(HomeScreen.InitParam param);

        void showSpinDialog(int type, int mustGetReward, GameInfo.BattlePrepareInfo battlePrepareInfo, int rootScreen, boolean isDestinationDialog, boolean requireUpdateDestinationDialogStatus);

        void gotoEventScreen(int type, boolean showUnseenEventDialog);

        void gotoHomeScreen(HomeScreen.InitParam param);

        void freeReversedPendingItemFlyAnimation(int itemId, int count);

        void showFinishSupplyDepotHintDialog(long needAddAmount, long finialSupplyDepotCoins, long supplyDepotCoinsBeforeBattle);
    }

}
