/*
 * Reads unlock and pass records from Configuration.settingData into per-level arrays when start
 * runs, hands them to the view through an inner Adapter, then runs a small timed state machine.
 * start chooses what to focus (a given normal id, a given boss id, or difficulty 1 of the newest
 * unlocked level), builds the plane and may start a countdown. act drains that countdown with
 * frame deltas and, if auto-click was requested, opens the matching prepare dialog when it
 * expires. Clicks routed through the Adapter are ignored until the state is STATE_STARTED. start
 * must run before any click or adapter query, since the arrays are null until then.
 */
package com.quavivex.mvps.levelnormal;

import com.quavivex.GameInfo;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.constants.Constant;
import com.quavivex.loader.beans.LevelBossBean;
import com.quavivex.managers.ABTestManager;

public class LevelNormalPresenter implements LevelNormalContracts.Presenter {
    /**
     * Only STATE_STARTED accepts clicks and makes isBusy false; the unstarted and both waiting
     * states count as busy.
     */
    private static final int STATE_UNSTARTED = 0;
    private static final int STATE_STARTED = 1;
    private static final int STATE_WAITING_SHOW_DIALOG = 2;
    private static final int STATE_WAITING_ANIMATION = 3;
    /**
     * Countdown lengths in seconds, reduced by act's delta: 1 s after a star animation, 0.5 s
     * before an auto-opened dialog, 1.5 s when that dialog follows a star animation.
     */
    private static final float ANI_WAITING_TIME = 1.f;
    private static final float NORMAL_DIALOG_WAITING_TIME = 0.5f;
    private static final float ANI_DIALOG_WAITING_TIME = 1.5f;
    /**
     * Each passed boss difficulty adds one star, so boss stars range from 0 to 3.
     */
    private static final int TOTAL_BOSS_DIFFICULTY = 3;
    private final LevelNormalContracts.View view;
    private int state;
    /**
     * Indexed by zero-based normal level index and filled in start: locked from difficulty 1,
     * stars as passed difficulties (0..3), maxDifficulties as the highest unlocked difficulty or
     * 0.
     */
    private boolean[] locked;
    private int[] stars;
    private int[] maxDifficulties;
    private LevelNormalPresenter.Adapter adapter;
    /**
     * Highest zero-based index whose difficulty 1 is unlocked, or -1 when none is.
     */
    private int newestUnlocked;
    private float waitingTime;
    /**
     * Raw focusMainLevel from start, opened as a normal or boss dialog when the auto-click
     * countdown ends.
     */
    private int pendingDialogLevelId;
    /**
     * Boss arrays are indexed by zero-based boss index and sized by Constant.BOSS_NUM[0].
     */
    private boolean[] isBossLevelLocked;
    private int[] bossStars;
    private int[] bossShipIds;
    private int[] bossLevelSkinIds;

    LevelNormalPresenter(LevelNormalContracts.View view){
        this.view = view;
        state = STATE_UNSTARTED;
    }

    public void setupDependency() {
        view.setPresenter(this);
    }

    /**
     * A boss counts as locked when its difficulty-1 id is not unlocked, and it then keeps 0 stars
     * without pass checks. Otherwise each passed difficulty adds a star, so passing difficulties 1
     * and 3 gives 2. Ids take a 1-based number, hence levelIndex + 1.
     */
    private void retrieveBossData(){
        int bossNum = Constant.BOSS_NUM[0];
        isBossLevelLocked = new boolean[bossNum];
        bossStars = new int[bossNum];
        for(int levelIndex = 0; levelIndex < bossNum; levelIndex++){
            int fistDifficultyLevelId = Configuration.settingData.difToLevelId(levelIndex + 1, 1, GameInfo.LevelType.boss);
            isBossLevelLocked[levelIndex] = !Configuration.settingData.checkUnlock(fistDifficultyLevelId);
            bossStars[levelIndex] = 0;
            if(isBossLevelLocked[levelIndex])continue;


            for(int difficulty = 1; difficulty <= TOTAL_BOSS_DIFFICULTY; difficulty++){
                int levelId = Configuration.settingData.difToLevelId(levelIndex + 1, difficulty, GameInfo.LevelType.boss);
                if(Configuration.settingData.checkPass(levelId)){
                    bossStars[levelIndex]++;
                }
            }
        }
    }

    /**
     * Rebuilds all cached data on each call, so the map reflects the current save state. Its
     * arguments decide the focus, whether stars animate, and whether a dialog opens by itself
     * after a delay.
     */
    @Override
    public void start(int focusMainLevel, boolean animateStar, int currentLevelIndexInScreen, int currentStarsInScreen, boolean autoClickPlane) {
        locked = fetchLevelLockedStates();
        stars = fetchLevelStarsCounts();
        maxDifficulties = fetchMaxDifficulties();
        newestUnlocked = getNewestUnlocked();


        // Both boss passes must finish before the plane is built, because the Adapter's boss
        // queries read these arrays.
        fetchBossLevelStaticInfos();
        retrieveBossData();
        int levelId, bossLevelId;
        // -1 means no explicit focus. A boss id routes focus to the boss and cancels the star
        // animation, so the view scrolls to the boss instead.
        if (focusMainLevel == -1) {
            bossLevelId = levelId = -1;
        } else if (Configuration.settingData.LevelIdToType(focusMainLevel) == GameInfo.LevelType.boss) {
            levelId = -1;
            bossLevelId = focusMainLevel;
            animateStar = false;
        } else {
            bossLevelId = -1;
            levelId = focusMainLevel;
        }
        // With no normal id to focus, fall back to difficulty 1 of the newest unlocked level:
        // newestUnlocked 4 becomes level number 5, which is index 4 again.
        if(levelId == -1){
            levelId = Configuration.settingData.difToLevelId(newestUnlocked + 1, 1, GameInfo.LevelType.normal);
        }


        // Only one of these is set and the other stays -1; both turn an id into a zero-based index
        // through LevelIdToLevel - 1.
        int lastPlayed = -1, lastPlayedBoss = -1;
        if(bossLevelId == -1){
            lastPlayed = fetchLastPlayedLevel(levelId);
        }else{
            lastPlayedBoss = fetchLastPlayedBossLevel(bossLevelId);
        }
        // The Adapter receives the locked and stars arrays built above and fixed values for the
        // last-played and newest indexes.
        adapter = new Adapter(locked, stars, lastPlayed, lastPlayedBoss, newestUnlocked);


        view.createPlane(adapter, Constant.LEVEL_NUM[0], Constant.BOSS_NUM[0]);

        // currentLevelIndexInScreen is 1-based, hence the -1. When animating, the view plays stars
        // in place of scrolling to a focus.
        if(animateStar){
            view.playStarAnimation(currentLevelIndexInScreen - 1, currentStarsInScreen, false);
        }else{
            if(bossLevelId == -1){
                view.focusOnLevel(lastPlayed);
            }else{
                view.focusOnBossLevel(Configuration.settingData.LevelIdToLevel(bossLevelId) - 1);
            }
        }
        // Auto-click waits 1.5 s after an animation and 0.5 s otherwise, animation alone waits 1
        // s, and any other case is ready at once.
        if(autoClickPlane){
            pendingDialogLevelId = focusMainLevel;
            state = STATE_WAITING_SHOW_DIALOG;
            waitingTime = animateStar ? ANI_DIALOG_WAITING_TIME : NORMAL_DIALOG_WAITING_TIME;
        }else if(animateStar){
            state = STATE_WAITING_ANIMATION;
            waitingTime = ANI_WAITING_TIME;
        }else{
            state = STATE_STARTED;
        }

    }

    /**
     * Converts a boss level id to its zero-based boss index.
     */
    protected int fetchLastPlayedBossLevel(int bossLevelId){
        return Configuration.settingData.LevelIdToLevel(bossLevelId) - 1;
    }

    /**
     * Takes each boss's ship id and first skin id from the LevelBossBean of its difficulty-1 id.
     */
    private void fetchBossLevelStaticInfos(){
        int bossNum = Constant.BOSS_NUM[0];
        bossShipIds = new int[bossNum];
        bossLevelSkinIds = new int[bossNum];
        for(int levelIndex = 0; levelIndex < bossNum; levelIndex++){
            int levelId = Configuration.settingData.difToLevelId(levelIndex + 1, 1, GameInfo.LevelType.boss);
            LevelBossBean levelBean = Assets.instance.levelBossBeans.get(levelId);
            bossLevelSkinIds[levelIndex] = levelBean.getSkin_id()[0];
            bossShipIds[levelIndex] = levelBean.getShipId();
        }
    }

    /**
     * Scans from difficulty 3 down and stops at the first unlocked one. If difficulties 1 and 2
     * are unlocked, the entry is 2; with none unlocked it stays 0.
     */
    private int[] fetchMaxDifficulties() {
        int[] maxDifficulties  = new int[Constant.LEVEL_NUM[0]];
        for(int levelIndex = 0; levelIndex < maxDifficulties.length; levelIndex++){
            maxDifficulties[levelIndex] = 0;
            for(int diff = 3; diff > 0; diff--){
                int levelId = Configuration.settingData.difToLevelId(levelIndex + 1, diff, GameInfo.LevelType.normal);
                if(Configuration.settingData.checkUnlock(levelId)){
                    maxDifficulties[levelIndex] = diff;
                    break;
                }
            }
        }
        return maxDifficulties;
    }

    /**
     * Counts down only in the waiting states; once the time reaches zero or below, the work runs
     * once and the state becomes STATE_STARTED. A normal id opens the prepare dialog with
     * skipAnimation true, a boss id opens the boss dialog.
     */
    @Override
    public void act(float deltaTime) {
        if(state == STATE_WAITING_ANIMATION || state == STATE_WAITING_SHOW_DIALOG) {
            waitingTime -= deltaTime;
            if (waitingTime <= 0) {
                if(state == STATE_WAITING_SHOW_DIALOG)
                {
                    GameInfo.LevelType levelType = Configuration.settingData.LevelIdToType(pendingDialogLevelId);
                    if(levelType == GameInfo.LevelType.normal){
                        view.showPrepareDialog(new GameInfo.BattlePrepareInfo(pendingDialogLevelId), true);
                    }else if(levelType == GameInfo.LevelType.boss){
                        view.showBossPrepareDialog(pendingDialogLevelId);
                    }
                }
                state = STATE_STARTED;
            }
        }
    }

    /**
     * Also true before start, because STATE_UNSTARTED differs from STATE_STARTED.
     */
    @Override
    public boolean isBusy() {
        return state != STATE_STARTED;
    }

    /**
     * Keeps the last unlocked index, not a count: locked {false, true, false, true} gives 2.
     */
    private int getNewestUnlocked() {
        int newest = -1;
        for(int i = 0; i < locked.length; i++){
            if(!locked[i]){
                newest = i;
            }
        }
        return newest;
    }

    private int fetchLastPlayedLevel(int levelId){
        return Configuration.settingData.LevelIdToLevel(levelId) - 1;
    }

    /**
     * Each passed difficulty from 1 to 3 adds one star to that level.
     */
    private int[] fetchLevelStarsCounts() {
        int[] stars = new int[Constant.LEVEL_NUM[0]];
        for(int i = 0; i < stars.length; i++){
            int starNum = 0;
            for(int diff = 1; diff <= 3; diff++){
                int levelId = Configuration.settingData.difToLevelId(i + 1, diff, GameInfo.LevelType.normal);
                if(Configuration.settingData.checkPass(levelId)){
                    starNum++;
                }
            }
            stars[i] = starNum;
        }
        return stars;
    }

    private boolean[] fetchLevelLockedStates() {
        boolean[] isLocked = new boolean[Constant.LEVEL_NUM[0]];
        for(int i = 0; i < isLocked.length; i++){
            int levelId = Configuration.settingData.difToLevelId(i + 1, 1, GameInfo.LevelType.normal);
            isLocked[i] = !Configuration.settingData.checkUnlock(levelId);
        }
        return isLocked;
    }

    /**
     * Silently ignores locked bosses; normal levels show a locked dialog instead.
     */
    private void onBossLevelClicked(int bossLevelIndex) {
        if (state != STATE_STARTED) return;
        if(isBossLevelLocked[bossLevelIndex]) return;

        int mostSuitableLevelId = getMostSuitableLevelIdForLevel(bossLevelIndex);

        view.showBossPrepareDialog(mostSuitableLevelId);
    }


    /**
     * True when the recorded diamond or skin-piece drops for this id are still below the bean's
     * limits. It is false when no bean exists for the id.
     */
    private boolean haveRewardNotEarned(int bossLevelId){
        LevelBossBean bossLevelBean = Assets.instance.levelBossBeans.get(bossLevelId);
        if(bossLevelBean == null){
            return false;
        }
        int maxDiamondDrop = bossLevelBean.getCrystal_limit();
        int maxSkinDrop = bossLevelBean.getSkinLimit();
        return Configuration.settingData.getBossDiamondDrop(bossLevelId) < maxDiamondDrop
                || Configuration.settingData.getBossSkinPiecesDrop(bossLevelId) < maxSkinDrop;
    }

    /**
     * With all three difficulties passed, picks the lowest difficulty whose rewards are not used
     * up. Otherwise it picks the lowest difficulty that is unlocked but not passed: with
     * difficulty 1 passed and 2 unlocked, it returns difficulty 2. Falls back to difficulty 3.
     */
    private int getMostSuitableLevelIdForLevel(int bossLevelIndex) {

        for(int i = 1; i <= TOTAL_BOSS_DIFFICULTY; i++){
            int levelId = Configuration.settingData.difToLevelId(bossLevelIndex + 1, i, GameInfo.LevelType.boss);
            if(bossStars[bossLevelIndex] >= TOTAL_BOSS_DIFFICULTY){
                if(haveRewardNotEarned(levelId)){
                    return levelId;
                }
            }else{
                if(Configuration.settingData.checkUnlock(levelId)
                        && !Configuration.settingData.checkPass(levelId)){
                    return levelId;
                }
            }
        }
        return Configuration.settingData.difToLevelId(bossLevelIndex + 1, TOTAL_BOSS_DIFFICULTY, GameInfo.LevelType.boss);
    }

    /**
     * Opens the highest unlocked difficulty with skipAnimation false, unlike the auto-click path
     * in act.
     */
    private void onLevelClicked(int levelIndex) {
        if(state != STATE_STARTED){
            return;
        }
        if(locked[levelIndex]){
            view.showStageLockedDialog();
            return;
        }
        int maxDifficulty = maxDifficulties[levelIndex];
        if (maxDifficulty <= 0) {
            return;
        }
        int levelId = Configuration.settingData.difToLevelId(levelIndex+ 1, maxDifficulty, GameInfo.LevelType.normal);
        view.showPrepareDialog(new GameInfo.BattlePrepareInfo(levelId), false);
    }

    /**
     * Holds the locked and stars arrays and the index values from start. Boss queries read the
     * presenter's fields, and clicks go back through the presenter's state gate.
     */
    class Adapter implements LevelNormalContracts.View.Adapter {
        private final boolean[] locked;
        private final int[] stars;
        private final int lastPlayed;
        private final int newestUnlock;
        private final int lastPlayedBoss;

        Adapter(boolean[] locked, int[] stars, int lastPlayed, int lastPlayedBoss, int newestUnlock) {
            this.locked = locked;
            this.stars = stars;
            this.lastPlayed = lastPlayed;
            this.lastPlayedBoss = lastPlayedBoss;
            this.newestUnlock = newestUnlock;
        }

        /**
         * Every fourth index from 0 counts as a boss slot: 3, 7, 11 and so on.
         */
        @Override
        public boolean isBossLevel(int levelIndex) {
            return (levelIndex % 4 == 3);
        }

        @Override
        public boolean isLevelLocked(int levelIndex) {
            return locked[levelIndex];
        }

        @Override
        public int getLevelStars(int levelIndex) {
            return stars[levelIndex];
        }

        @Override
        public int getLastPlayedLevel() {
            return lastPlayed;
        }

        @Override
        public int getNewestUnlockedLevel(){
            return newestUnlock;
        }

        @Override
        public void onLevelClicked(int levelIndex) {
            LevelNormalPresenter.this.onLevelClicked(levelIndex);
        }

        /**
         * Asks the ABTestManager singleton on every call rather than caching the answer.
         */
        @Override
        public boolean shouldBossShowPlaneIcon() {
            return ABTestManager.getInstance().shouldBossHasStartPlane();
        }

        @Override
        public boolean isBossUnlocked(int bossLevelIndex) {
            return !isBossLevelLocked[bossLevelIndex];
        }

        @Override
        public int getBossStars(int bossLevelIndex) {
            return bossStars[bossLevelIndex];
        }

        @Override
        public int getBossPlaneId(int bossLevelIndex) {
            return bossShipIds[bossLevelIndex];
        }

        @Override
        public int getBossSkinId(int bossLevelIndex) {
            return bossLevelSkinIds[bossLevelIndex];
        }

        @Override
        public void onBossLevelClicked(int bossLevelIndex) {
            LevelNormalPresenter.this.onBossLevelClicked(bossLevelIndex);
        }

        @Override
        public int getLastPlayedBoss() {
            return lastPlayedBoss;
        }
    }
}
