package com.quavivex;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.IntIntMap;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.assets.SettingData;
import com.quavivex.constants.Constant;
import com.quavivex.download.stages.StageDownloadManager;
import com.quavivex.loader.beans.LevelBean;
import com.quavivex.loader.beans.LevelBossBean;
import com.quavivex.loader.beans.LevelDailyBean;
import com.quavivex.managers.DailyLevelManager;
import com.quavivex.managers.SpecialEventManager;
import com.quavivex.managers.SupplyDepotManager;
import com.quavivex.screen.GameScreen;
import com.quavivex.unityUtils.StageBean;
import com.quavivex.unityUtils.StageBeanLoader;
import com.quavivex.unityUtils.StageSplitBean;
import com.quavivex.unityUtils.StageSplitBeanLoader;
import com.quavivex.unityUtils.WaveBean;
import com.quavivex.unityUtils.WaveBeanLoader;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * State of the battle being played. start() fills it from the prepare info and loads the stage;
 * the panel, planes and finish dialog read it.
 */
public class GameInfo {
    public enum LevelType {
        normal, boss, daily, test, none
    }

    /**
     * Built stage files: stages/stage&lt;stageId&gt;.bin, one StageBean in StageBeanLoader's layout.
     */
    private static final String STAGE_PATH = "stages/stage%d.bin";

    // Seconds of game time between two drops of the same kind.
    private static final float DROP_UP_CD = 4f;
    private static final float DROP_MAX_CD = 15f;
    private static final float DROP_PLANE_CD = 10f;
    private static final float DROP_DRONE_CD = 20f;

    public static int startId;
    public static LevelType levelType = LevelType.none;
    public static int difficult = 1;
    public static int wave = -1;
    public static int totalWave;
    public static int begDrop = -1;
    public static boolean isFirstPlay;
    public static int eventCollectPropId = -1;
    public static int tryDrone = -1;
    public static int tryPlaneId = -1;
    public static int trySkinId = -1;
    public static int tryLevelMax = -1;
    public static int reviveTimes;
    public static int collectNum;
    public static long startSupplyDepotCoin;
    public static boolean slowMotion, shield, levelUp, levelMax, heart, bomb;
    public static boolean noDroneDrop;
    /**
     * 0 returns to the level screen after a normal level, 1 to the plane upgrade and 2 to the
     * plane skins. Its writer sets it before the battle; start() leaves it alone.
     */
    public static int returnType;
    public static int beginPlaneId = 1;
    public static int beginPlaneLevel = 1;
    public static IntIntMap collectedItems = new IntIntMap();
    public static StageBean stageBean;
    public static LevelBean levelBean;
    public static LevelBossBean bossBean;
    public static LevelDailyBean levelDailyBean;

    private static float upTime, maxTime, planeTime, droneTime;
    private static final IntIntMap planeDropNum = new IntIntMap();

    public static void start(BattlePrepareInfo info) throws IOException {
        SettingData settingData = Configuration.settingData;
        startId = info.prepareId;
        levelType = info.levelType;
        difficult = info.difficult;
        levelBean = info.levelBean;
        bossBean = levelType == LevelType.boss ? Assets.instance.levelBossBeans.get(startId) : null;
        levelDailyBean = levelType == LevelType.daily ? Assets.instance.levelDailyBeans.get(startId) : null;

        beginPlaneId = info.beginPlaneId;
        // A test flight shows the plane at its top level; PlayerPlane trims it to the cap.
        beginPlaneLevel = levelType == LevelType.test ? Constant.PLANE_MAX_LEVEL : 1;
        tryDrone = info.tryDrone;
        tryPlaneId = levelType == LevelType.test ? info.beginPlaneId : -1;
        // A drone's test flight names no skin: the plane flies in its current one.
        trySkinId = levelType != LevelType.test ? -1
                : info.trySkinId != -1 ? info.trySkinId : settingData.getCurPlaneSkin(info.beginPlaneId);
        tryLevelMax = -1;
        noDroneDrop = tryDrone >= 0;

        levelUp = info.levelUp;
        levelMax = info.levelMax;
        heart = info.heart;
        bomb = info.bomb;
        shield = info.shield;
        slowMotion = info.slowMotion;
        useBoosts(info, settingData);

        isFirstPlay = !settingData.isLevelPlayed(startId);
        settingData.setLevelPlayed(startId, true);
        if (levelType == LevelType.daily) {
            DailyLevelManager.getInstance().onDailyLevelStarted(startId);
        }
        eventCollectPropId = (levelType == LevelType.test || startId == Constant.GUIDE_LEVEL_ID)
                ? -1 : SpecialEventManager.getInstance().getCurrentCollectPropId();
        startSupplyDepotCoin = SupplyDepotManager.getInstance().getCoin();

        wave = -1;
        begDrop = -1;
        reviveTimes = 0;
        collectNum = 0;
        collectedItems = new IntIntMap();
        upTime = maxTime = planeTime = droneTime = -1000f;
        planeDropNum.clear();

        stageBean = loadStage(startId);
        totalWave = stageBean.getWaveBeans().length;
        // asks whether a test version of this stage is out; a download plays from the next battle
        if (levelType == LevelType.normal && StageDownloadManager.getInstance() != null) {
            StageDownloadManager.getInstance().checkStageDownload(startId);
        }
    }

    /**
     * Boosts chosen in the prepare dialog are taken from the stock, unless boosts are free or the
     * boost is a timed one. A start plane that is not owned costs one of its plane props unless
     * it is timed.
     */
    private static void useBoosts(BattlePrepareInfo info, SettingData settingData) {
        boolean[] chosen = {info.levelUp, info.levelMax, info.heart, info.bomb, info.shield, info.slowMotion};
        for (int i = 0; i < chosen.length; i++) {
            boolean timed = info.boostFreeStates != null && i < info.boostFreeStates.length && info.boostFreeStates[i];
            if (chosen[i] && !info.freeBoosts && !timed) {
                settingData.subProp(Constant.prepareDialogPropArray[i + 1], 1);
            }
        }
        if (levelType != LevelType.test && !info.freeStartPlane && !settingData.checkPlaneOwned(info.beginPlaneId)) {
            settingData.subProp(Constant.preparePlaneDialogPropArray[info.beginPlaneId], 1);
        }
    }

    /**
     * A stage version downloaded for testing (StageTask unpacks it to stages_42_&lt;minor&gt;) wins
     * over the built one. It uses the split form: stage&lt;id&gt;.bin names its waves, each in
     * &lt;waveId&gt;.bin beside it.
     */
    private static StageBean loadStage(int stageId) throws IOException {
        StageDownloadManager downloads = StageDownloadManager.getInstance();
        int minor = downloads != null ? downloads.getStageMinor(stageId) : 0;
        if (minor > 0) {
            FileHandle dir = Assets.instance.getBasePath().child(String.format(Locale.US, "stages_%d_%d",
                    StageDownloadManager.CURRENT_MAJOR_VERSION, minor));
            FileHandle file = dir.child(String.format(Locale.US, "stage%d.bin", stageId));
            if (file.exists()) {
                StageSplitBean split;
                try (DataInputStream in = new DataInputStream(file.read())) {
                    split = StageSplitBeanLoader.decode(in);
                }
                if (split.getMajorVersion() == StageDownloadManager.CURRENT_MAJOR_VERSION) {
                    return joinSplitStage(split, dir);
                }
            }
        }
        try (DataInputStream in = new DataInputStream(Gdx.files.internal(String.format(Locale.US, STAGE_PATH, stageId)).read())) {
            return StageBeanLoader.decode(in);
        }
    }

    private static StageBean joinSplitStage(StageSplitBean split, FileHandle dir) throws IOException {
        String[] ids = split.getWaveBeanIDs();
        WaveBean[] waves = new WaveBean[ids.length];
        for (int i = 0; i < ids.length; i++) {
            try (DataInputStream in = new DataInputStream(dir.child(ids[i] + ".bin").read())) {
                waves[i] = WaveBeanLoader.decode(in);
            }
        }
        return new StageBean(split, waves);
    }

    private static float gameTime() {
        return GameScreen.getGamePanel().getGameTime();
    }

    public static boolean checkDropUpCd() {
        return checkDropUpCd(DROP_UP_CD);
    }

    public static boolean checkDropUpCd(float cd) {
        return gameTime() - upTime >= cd;
    }

    public static boolean checkDropMaxCd() {
        return gameTime() - maxTime >= DROP_MAX_CD;
    }

    public static boolean checkDropPlaneCd() {
        return gameTime() - planeTime >= DROP_PLANE_CD;
    }

    public static boolean checkDropDroneCd() {
        return gameTime() - droneTime >= DROP_DRONE_CD;
    }

    public static void setUpTime(float time) {
        upTime = time;
    }

    public static void setMaxTime(float time) {
        maxTime = time;
    }

    public static void setPlaneTime(float time) {
        planeTime = time;
    }

    public static void setDroneTime(float time) {
        droneTime = time;
    }

    /**
     * Plane props of this plane dropped since the player last switched to it.
     */
    public static int checkPlaneDropNum(int planeId) {
        return planeDropNum.get(planeId, 0);
    }

    public static void addPlaneDropNum(int planeId) {
        planeDropNum.getAndIncrement(planeId, 0, 1);
    }

    public static void clearPlaneDropNum(int planeId) {
        planeDropNum.remove(planeId, 0);
    }

    /**
     * What the prepare dialogs hand to the battle. prepareId 0 is a test flight.
     */
    public static class BattlePrepareInfo {
        public int prepareId;
        public LevelType levelType;
        public int difficult;
        public LevelBean levelBean;
        public int beginPlaneId;
        public int trySkinId = -1;
        public boolean levelUp, levelMax, heart, bomb, shield, slowMotion;
        public boolean freeBoosts;
        public boolean[] boostFreeStates;
        public boolean freeStartPlane;
        public int dailyTicketCost;
        private int tryDrone = -1;

        public BattlePrepareInfo(int prepareId) {
            beginPlaneId = Configuration.settingData.getLastUsedPlaneId();
            setPrepareId(prepareId);
        }

        public void setPrepareId(int prepareId) {
            SettingData settingData = Configuration.settingData;
            this.prepareId = prepareId;
            levelType = settingData.LevelIdToType(prepareId);
            levelBean = Assets.instance.levelBeans.get(prepareId);
            LevelDailyBean dailyBean = levelType == LevelType.daily ? Assets.instance.levelDailyBeans.get(prepareId) : null;
            difficult = dailyBean != null ? dailyBean.getDifficulty() : settingData.LevelIdToDifficulty(prepareId);
        }

        /**
         * Same stage at another standard difficulty (1 to 3).
         */
        public void setDifficulty(int standardDifficulty) {
            SettingData settingData = Configuration.settingData;
            setPrepareId(settingData.difToLevelId(settingData.LevelIdToLevel(prepareId), standardDifficulty, levelType));
        }

        /**
         * A test flight of a drone: it is forced on the plane for the whole flight.
         */
        public void initTryDrone(int droneId) {
            tryDrone = droneId;
        }
    }
}
