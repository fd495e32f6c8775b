package com.quavivex.screen;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.quavivex.GalaxyAttackGame;
import com.quavivex.GameInfo;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.constants.Constant;
import com.quavivex.dialogs.BossPrepareV2Dialog;
import com.quavivex.dialogs.DailyPrepareDialog;
import com.quavivex.dialogs.ItemObtainSourceInfoDialog;
import com.quavivex.dialogs.PrepareV2Dialog;
import com.quavivex.dialogs.TipDialog;
import com.quavivex.gameGroup.GuideLayerGroup;
import com.quavivex.managers.GuideManager;
import com.quavivex.managers.SoundManager;
import com.quavivex.mvps.leveldaily.LevelDailyFactory;
import com.quavivex.mvps.leveldaily.LevelDailyView;
import com.quavivex.mvps.levelnormal.LevelNormalFactory;
import com.quavivex.mvps.levelnormal.LevelNormalView;
import com.quavivex.ui.LevelDifficultyChooseNew;
import com.quavivex.utils.CocosUtil;
import com.quavivex.utils.EnsurePackage;
import com.quavivex.utils.ScreenUtils;
import com.quavivex.utils.listeners.SoundButtonListener;
import com.quavivex.widgets.TabButton;

/**
 * The level screen: the map of normal levels and bosses, with the difficulty it opens them at,
 * and the daily challenge page. Tapping a level opens its prepare dialog.
 */
public class LevelScreenV2 extends BaseScreen implements LevelNormalView.Adapter, LevelDailyView.Adapter,
        LevelDifficultyChooseNew.Callback {

    /**
     * Which level the screen opens on and what it does there. Callers build one and put it in
     * LevelScreenV2.param before ending their screen.
     */
    public static class Param {
        /**
         * A level id to focus, or -1 for the newest unlocked normal level.
         */
        final int levelId;
        /**
         * Opens the prepare dialog of levelId once the screen is up.
         */
        final boolean autoOpen;
        final boolean daily;
        /**
         * The player asked for the bosses.
         */
        final boolean bossPreferred;
        boolean animateStar;
        int starLevel;
        int previousStars;

        public Param(int levelId, boolean autoOpen) {
            this(levelId, autoOpen, false, false);
        }

        private Param(int levelId, boolean autoOpen, boolean daily, boolean bossPreferred) {
            this.levelId = levelId;
            this.autoOpen = autoOpen;
            this.daily = daily;
            this.bossPreferred = bossPreferred;
        }

        /**
         * The normal map at the newest unlocked level.
         */
        public static Param current() {
            return new Param(-1, false);
        }

        /**
         * Daily opens the daily page; boss focuses the boss just played, else the newest unlocked
         * boss; normal is current().
         */
        public static Param preferType(GameInfo.LevelType type) {
            if (type == GameInfo.LevelType.daily) {
                return new Param(-1, false, true, false);
            }
            if (type == GameInfo.LevelType.boss) {
                return new Param(preferredBossLevelId(), false, false, true);
            }
            return current();
        }

        private static int preferredBossLevelId() {
            if (Configuration.settingData.LevelIdToType(GameInfo.startId) == GameInfo.LevelType.boss) {
                return GameInfo.startId;
            }
            for (int level = Constant.BOSS_NUM[0]; level > 1; level--) {
                int levelId = Configuration.settingData.difToLevelId(level, 1, GameInfo.LevelType.boss);
                if (Configuration.settingData.checkUnlock(levelId)) {
                    return levelId;
                }
            }
            return Configuration.settingData.difToLevelId(1, 1, GameInfo.LevelType.boss);
        }

        /**
         * Plays the stars of a level just passed for the first time: level is 1-based,
         * previousStars the stars it had before.
         */
        public void enableStarAnimation(int level, int previousStars) {
            this.animateStar = true;
            this.starLevel = level;
            this.previousStars = previousStars;
        }
    }

    public static Param param;

    private final Param mParam;
    private final GuideManager guideManager;
    private LevelNormalView normalView;
    private LevelDailyView dailyView;
    private TabButton normalTab;
    private TabButton dailyTab;
    private LevelDifficultyChooseNew difficultyChoose;
    private int chosenDifficulty;
    private boolean dailySelected;

    public LevelScreenV2(GalaxyAttackGame game) {
        super(game);
        TAG = "level";
        mParam = param != null ? param : Param.current();
        param = null;
        guideManager = GuideManager.getInstance();
    }

    @Override
    protected void init() {
        super.init();
        SoundManager.getInstance().onMenuScreenInited();
        scene.setTouchable(Touchable.childrenOnly);
        scene.findActor("bg").setSize(Configuration.adjustScreenWidth, Configuration.adjustScreenHeight);

        normalView = new LevelNormalFactory().createView((Group) scene.findActor("normal_page"), this);
        dailyView = new LevelDailyFactory().createView((Group) scene.findActor("daily_page"), this);

        difficultyChoose = new LevelDifficultyChooseNew((Group) scene.findActor("difficulty_choose"), this);
        chosenDifficulty = initialDifficulty();
        difficultyChoose.setDifficulty(chosenDifficulty, false);

        normalView.start(mParam.levelId, mParam.animateStar, mParam.starLevel, mParam.previousStars, mParam.autoOpen);
        dailyView.start();
        selectPage(mParam.daily);
    }

    /**
     * The difficulty of the level the screen opens on; otherwise the highest one the player has
     * reached, so a tap opens a level at its highest unlocked difficulty.
     */
    private int initialDifficulty() {
        if (Configuration.settingData.LevelIdToType(mParam.levelId) == GameInfo.LevelType.normal) {
            return Configuration.settingData.LevelIdToDifficulty(mParam.levelId);
        }
        for (int difficulty = 3; difficulty > 1; difficulty--) {
            if (Configuration.settingData.checkUnlock(Configuration.settingData.difToLevelId(1, difficulty, GameInfo.LevelType.normal))) {
                return difficulty;
            }
        }
        return 1;
    }

    @Override
    protected void initButtons() {
        super.initButtons();
        ScreenUtils.setupCoinAndDiamond(scene, this);
        CocosUtil.findActor(scene, "btn_back", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                gotoHome();
            }
        });
        normalTab = new TabButton((Group) scene.findActor("tab_normal"), true);
        dailyTab = new TabButton((Group) scene.findActor("tab_daily"), true);
        normalTab.addClickRunnable(() -> selectPage(false));
        dailyTab.addClickRunnable(() -> selectPage(true));
        updateTabs();
    }

    /**
     * The page shown takes its tab out of play.
     */
    private void selectPage(boolean daily) {
        dailySelected = daily;
        normalView.setVisible(!daily);
        difficultyChoose.setVisible(!daily);
        dailyView.setVisible(daily);
        updateTabs();
    }

    private void updateTabs() {
        if (normalTab != null) {
            normalTab.setEnabled(dailySelected);
            dailyTab.setEnabled(!dailySelected);
        }
    }

    @Override
    protected void start() {
        super.start();
        guideManager.onEnterLevelScreen(this, dailySelected, isBossSelected());
    }

    /**
     * The player came for a boss: asked for the bosses, or is sent straight into a boss level.
     */
    private boolean isBossSelected() {
        return mParam.bossPreferred || (mParam.autoOpen
                && Configuration.settingData.LevelIdToType(mParam.levelId) == GameInfo.LevelType.boss);
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        normalView.act(delta);
        dailyView.act();
    }

    @Override
    public void update() {
        super.update();
        dailyView.onScreenUpdated();
    }

    @Override
    protected boolean back() {
        if (super.back()) {
            gotoHome();
        }
        return false;
    }

    private void gotoHome() {
        end(HomeScreen.class);
    }

    @Override
    public void onDifficultyChange(int difficulty) {
        chosenDifficulty = difficulty;
    }

    // LevelNormalView.Adapter

    /**
     * The level opens at the chosen difficulty unless only a lower one is unlocked there.
     */
    @Override
    public void showPrepareDialog(GameInfo.BattlePrepareInfo battlePrepareInfo, boolean skipAnimation) {
        if (battlePrepareInfo.difficult > chosenDifficulty) {
            battlePrepareInfo.setDifficulty(chosenDifficulty);
        }
        PrepareV2Dialog.prepareInfo = battlePrepareInfo;
        showDialog("cocos/dialogs/prepareDialogV2.json", PrepareV2Dialog.class);
        guideManager.onLevelScreenPrepareDialogShown();
    }

    @Override
    public void showStageLockedDialog() {
        TipDialog.message = "Please pass previous\nlevel first";
        showDialog("cocos/dialogs/tipDialog.json", TipDialog.class);
    }

    @Override
    public TextureAtlas getAtlas() {
        return Assets.instance.ui;
    }

    @Override
    public void showBossPrepareDialog(int bossLevelId) {
        BossPrepareV2Dialog.bossLevel = bossLevelId;
        showDialog("cocos/dialogs/bossPrepareDialogV2.json", BossPrepareV2Dialog.class);
        guideManager.onLevelScreenBossPrepareDialogShown();
    }

    // LevelDailyView.Adapter

    /**
     * Daily levels fly bonus planes of the extra package, so it is fetched first.
     */
    @Override
    public void showDailyPrepareDialog(int dailyType) {
        EnsurePackage.call(Assets.instance, this, 0, () -> {
            DailyPrepareDialog.dailyType = dailyType;
            showDialog("cocos/dialogs/dailyPrepareDialog.json", DailyPrepareDialog.class);
            guideManager.onLevelScreenDailyPrepareDialogShown();
        });
    }

    @Override
    public void showItemObtainSourceInfoDialog(int itemId) {
        ItemObtainSourceInfoDialog.propId = itemId;
        showDialog("cocos/dialogs/itemObtainSourceInfoDialog.json", ItemObtainSourceInfoDialog.class);
    }

    // GuideManager

    public void onPrepareDialogStartClicked() {
        guideManager.onLevelScreenStartClicked();
    }

    public void onBombPropsChosen() {
        guideManager.onLevelScreenPropsChosen();
    }

    public void disableScroll() {
        normalView.disableScroll();
    }

    public void enableScroll() {
        normalView.enableScroll();
    }

    public void disableDailyScroll() {
        dailyView.disableScroll();
    }

    public void enableDailyScroll() {
        dailyView.enableScroll();
    }

    public boolean isFirstDailyLevelAvailable() {
        return dailyView.isFirstDailyLevelAvailableAndFree();
    }

    public GuideLayerGroup showGuideLayerOnFirstLevel(float radius) {
        return showGuideLayerAt(normalView.getFirstLevelStagePosition(new Vector2()), radius);
    }

    public GuideLayerGroup showGuideLayerOnFirstBossLevel(float radius) {
        return showGuideLayerAt(normalView.getFirstBossLevelStagePosition(new Vector2()), radius);
    }

    public GuideLayerGroup showGuideLayerOnFirstDailyLevel(float radius) {
        dailyView.focusOnFirstDailyLevel();
        return showGuideLayerAt(dailyView.getFirstLevelStagePosition(new Vector2()), radius);
    }

    /**
     * The guide layer centres on an actor; a bare one at the stage point stands in for it.
     */
    private GuideLayerGroup showGuideLayerAt(Vector2 stagePosition, float radius) {
        Actor target = new Actor();
        target.setPosition(stagePosition.x, stagePosition.y);
        return GuideLayerGroup.show(this, target, radius);
    }
}
