/*
 * Keeps one player's saved progress and settings in a single object: level and boss clear flags,
 * item counts, owned planes, drones and skins with their upgrade levels, daily and lifetime
 * counters, shop and sale records, and the saved state blocks of many managers. Most changes write
 * an array slot and then notify SyncQueue (changeOther, or changeCrystal for item 2) and pass the
 * new counter values to MissionTrackManager, while addProp and subProp also call
 * Configuration.saveData. Level ids pack type, chapter and index into one int; LevelIdToType,
 * LevelIdToDifficulty and LevelIdToLevel unpack them to index the per-chapter arrays. toString
 * turns the whole object into JSON, and overwriteSettingDataFromSyncDataResponse replaces local
 * state from a server reply before rebuilding derived values. The nested DataSanitizer clamps
 * values that fall out of range.
 */
package com.quavivex.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.IntSet;
import com.quavivex.GalaxyAttackGame;
import com.quavivex.GameInfo.LevelType;
import com.quavivex.config.mission.MissionPointItem;
import com.quavivex.constants.Constant;
import com.quavivex.exception.ZybRuntimeException;
import com.quavivex.loader.beans.AchievementBean;
import com.quavivex.loader.beans.DroneUpgradeBean;
import com.quavivex.loader.beans.LevelBean;
import com.quavivex.loader.beans.LevelBossBean;
import com.quavivex.loader.beans.MissionBean;
import com.quavivex.loader.beans.SpaceshipUnlockBean;
import com.quavivex.loader.beans.SpaceshipUpgradeBean;
import com.quavivex.managers.ABTestManager;
import com.quavivex.managers.BattleSpinManager;
import com.quavivex.managers.ChestManager;
import com.quavivex.managers.DailyAdsRewardManager;
import com.quavivex.managers.DailyLevelManager;
import com.quavivex.managers.EnergyManager;
import com.quavivex.managers.FacebookLikeManager;
import com.quavivex.managers.GainEnergyManager;
import com.quavivex.managers.MissionTrackManager;
import com.quavivex.managers.PlaneUpgradeManager;
import com.quavivex.managers.PurchaseHistoryManager;
import com.quavivex.managers.RFMManager;
import com.quavivex.managers.RateManager;
import com.quavivex.managers.RewardVideoManager;
import com.quavivex.managers.ShowSaleManager;
import com.quavivex.managers.SoundManager;
import com.quavivex.managers.SpecialEventManager;
import com.quavivex.managers.SpinManager;
import com.quavivex.managers.SupplyDepotManager;
import com.quavivex.managers.SupplyShopManager;
import com.quavivex.managers.TimedItemManager;
import com.quavivex.managers.TryPlaneManager;
import com.quavivex.missionhints.MissionHintManager;
import com.quavivex.network.SyncQueue;
import com.quavivex.network.response.SyncDataResponse;
import com.quavivex.utils.CommonItemUtils;
import com.quavivex.utils.DataMigration;
import com.quavivex.utils.Log;
import com.quavivex.utils.MissionSelector;
import com.quavivex.utils.Pair;

import java.util.HashSet;

/**
 * Every field here, including the manager data blocks, is part of what toString serializes, so
 * adding, renaming or retyping a field changes the saved form.
 */
public class SettingData {
	// 临时变量
	private int currentLevelId;
	/**
	 * Consecutive loss count; addLastLevelLoseNum increments it and both writers log the new
	 * value.
	 */
	private int lastLevelLoseNum;
	private int lostItemObtainedVersion;
	private int videoWatchTimes;
	
	// 系统控制
	private int dataVersion = 15;
	private String uuid = null;
	private long installTime = 0;
	private boolean dailyReward = false;
	/**
	 * Starts at -1 so the first nextRewardDay moves it to 0.
	 */
	private int currentDailyRewardDay = -1;
	/**
	 * Highest normal-level index passed, from any chapter; passLevel only raises it, and a sync
	 * overwrite recomputes it from levelPass.
	 */
	private int playerLevel = 1;
	/**
	 * Passed to MissionBean.getVipX when daily missions are picked; resetVIP sets it back to 0.
	 */
	private int VIP = 0;
	private boolean adFree = false;
	
	// 飞船
	private boolean[] drone = new boolean[9];
	private int[] droneLevel = new int[9];
	/**
	 * Indexed directly by plane id (slot 0 is not used by the CP loops); the constructor grants
	 * planes 1 to 3.
	 */
	private boolean[] plane = new boolean[11];// 占位
	private int[] planeLevelMax = new int[11];
	private int[] planeBulletLevel = new int[11];
	/**
	 * Row is chapter - 1 (levelID / 1000 - 1) and column is the level index (levelID % 1000), so
	 * id 2005 is [1][5]; levelQuickPass and levelPrefectPass use the same layout.
	 */
	private boolean levelPass[][] = new boolean[3][300];
	private boolean levelQuickPass[][] = new boolean[3][300];
	private boolean levelPrefectPass[][] = new boolean[3][300];
	/**
	 * Row is levelID / 100 - 1 and column levelID % 100, so boss id 302 is [2][2]; the other boss
	 * arrays below share this layout.
	 */
	private boolean bossPass[][] = new boolean[3][100];
	/**
	 * Set to System.currentTimeMillis on every boss pass, not only the first; 0 means never passed
	 * or cleared by resetBossLastPassTime.
	 */
	private long bossLastPassTime[][] = new long[3][100];
	private int bossDiamond[][] = new int[3][100];
	private int bossSkinPieces[][] = new int[3][100];
	/**
	 * Indexed by a boss skin id rather than a level id; checkUnlock reads it through the bean's
	 * first skin id and mapBossAppear copies flags between slots.
	 */
	private boolean[] bossAppear = new boolean[100];
	private boolean[] bossAllClearReward = new boolean[100];
	private boolean guideFinished = false;
	
	// 身份
	private int[] props = new int[101];
	private boolean[][] normalLevelPlayed = new boolean[3][300];
	private boolean[][] bossLevelPlayed = new boolean[3][100];
	private boolean testLevelPlayed = true;
	/**
	 * One int per level used as a bit mask: bit n set means extra reward n was claimed, so at most
	 * 32 rewards per level fit.
	 */
	private int[][] normalExtraItemClaimed = new int[3][300];
	private int[][] bossExtraItemClaimed = new int[3][100];
	
	// 任务
	private int[] dailyMissionInt = new int[11];
	private boolean[] dailyMissionGray = new boolean[11];
	/**
	 * Indexed by MissionPointItem ids from the mission config.
	 */
	private boolean[] dailyMissionActivityGray = new boolean[5];
	/**
	 * Counters indexed by mission or achievement type; todayGameObtain is zeroed by beginNewDay
	 * while totalGameObtain never resets.
	 */
	private int[] todayGameObtain = new int[50];
	private int[] totalGameObtain = new int[50];
	/**
	 * Level index starts at 1, hence the extra column; 20 rows bound the achievement type ids.
	 */
	private boolean[][] achievementFinished = new boolean[20][Constant.ACHIEVEMENT_MAX_LEVEL + 1];
	
	// 装备
	private int[] planeSkin;
	private boolean planeSkinOwner[][];
	private int planeSkinLevel[][];
	
	// 商店
	private long[] shopItemLastBuyTime = new long[400];
	private HashSet<Integer> purchasedShopItems = new HashSet<>();
	/**
	 * A sync overwrite can replace this set with the object taken from the server reply.
	 */
	private IntSet purchasedOneTimeOfferShopItems = new IntSet();
	
	// 设置
	private boolean sound = true;
	/**
	 * setMusic notifies SoundManager after storing the value.
	 */
	private boolean music = true;// 音乐总开关
	private boolean vibrate = true;
	private boolean notificationFreeSpin = true;
	private boolean notificationFullEnergy = true;
	private boolean notificationDailyReward = true;
	
	// 求看视频的频率
	private int dontWatchVideoNum = 0;
	private long lastWatchBegVideoTime = 0;
	
	// 对应ShowSaleManager直接存储
	private long[] saleStartTime = new long[10];
	private boolean[] salePurchased = new boolean[10];
	private int[] currentSaleId = new int[10];
	private HashSet<Integer> unlockedSale = new HashSet<>();
	private ShowSaleManager.UserData showSaleManagerUserData = new ShowSaleManager.UserData();
	
	// 捕虎
	private float tigerQuanTime = 0;
	private float tigerAdsTime = 0;
	
	// 战绩表的周期
	private int collectRounds = 1;
	private int weekNum = 0;
	
	// manager
	private PurchaseHistoryManager.SettingDataStorage.Data purchaseManagerData = new PurchaseHistoryManager.SettingDataStorage.Data();
	private com.quavivex.managers.SupplyDepotManager.SettingDataStorage.Data supplyDepotManagerData = new SupplyDepotManager.SettingDataStorage.Data();
	private com.quavivex.managers.MissionTrackManager.SettingDataStorage.Data missionTrackManagerData = new MissionTrackManager.SettingDataStorage.Data();
	private com.quavivex.managers.RateManager.SettingDataStorage.Data rateManagerData = new RateManager.SettingDataStorage.Data();
	private RewardVideoManager.SettingDataStorage.Data rewardVideoManagerData = new RewardVideoManager.SettingDataStorage.Data();
	private com.quavivex.managers.SpinManager.SettingDataStorage.Data spinManagerData = new SpinManager.SettingDataStorage.Data();
	private com.quavivex.managers.BattleSpinManager.SettingDataStorage.Data battleSpinManagerData = new BattleSpinManager.SettingDataStorage.Data();
	private com.quavivex.managers.EnergyManager.SettingDataStorage.Data energyManagerData = new EnergyManager.SettingDataStorage.Data();
	private com.quavivex.managers.GainEnergyManager.SettingDataStorage.Data gainEnergyManagerData = new GainEnergyManager.SettingDataStorage.Data();
	private com.quavivex.managers.ChestManager.SettingDataStorage.Data chestManagerData = new ChestManager.SettingDataStorage.Data();
	private com.quavivex.managers.DailyAdsRewardManager.SettingDataStorage.Data dailyAdsRewardData = new DailyAdsRewardManager.SettingDataStorage.Data();
	private com.quavivex.managers.SupplyShopManager.SettingDataStorage.Data supplyShopData = new SupplyShopManager.SettingDataStorage.Data();
	private com.quavivex.managers.RFMManager.SettingDataStorage.Data RFMData = new RFMManager.SettingDataStorage.Data();
	private com.quavivex.managers.DailyLevelManager.SettingDataStorage.Data dailyLevelData = new DailyLevelManager.SettingDataStorage.Data();
	private com.quavivex.managers.SpecialEventManager.SettingDataStorage.Data specialEventData = new SpecialEventManager.SettingDataStorage.Data();
	private com.quavivex.managers.FacebookLikeManager.SettingDataStorage.Data facebookLikeData = new FacebookLikeManager.SettingDataStorage.Data();
	private com.quavivex.managers.TimedItemManager.SettingDataStorage.Data timedItemData = new TimedItemManager.SettingDataStorage.Data();
	private com.quavivex.managers.TryPlaneManager.SettingDataStorage.Data tryPlaneData = new TryPlaneManager.SettingDataStorage.Data();
	
    /**
     * DataSanitizer forces it into 1..Constant.PLANE_NUM, and resetLastUsedPlaneId drops it to 1
     * when it is above 3 and extra assets are not loaded.
     */
    private int lastUsedPlaneId = 1;
    /**
     * Lifetime positive gains per item id, counted only when addProp is not intercepted by the
     * event manager.
     */
    private int[] itemGainedCount = new int[101];
    private int lastReleaseDialogShownVersion = 0;
    
	/**
	 * Indexed by holiday sale id - 801, so sale 805 uses slot 4.
	 */
	private boolean[] purchasedHolidaySales = new boolean[10];
	
    /**
     * Set to Configuration.VERSION_CODE when a fresh object is built.
     */
    private int installVersionCode;
    
    // 仅对于普通关卡
    private int maxPassedNormalLevel;
    
    // only for guide
    private HashSet<String> finishedNamedGuide;
    
	/**
	 * Builds the state of a fresh install: install time and version, planes 1 to 3 owned with skin
	 * 1 unlocked, skin 1 chosen for every plane, and a starting stock of items.
	 */
	public SettingData() {
		planeSkin = new int[11];
		planeSkinOwner = new boolean[11][11];
		planeSkinLevel = new int[11][11];
		
		installTime = System.currentTimeMillis();
		installVersionCode = Configuration.VERSION_CODE;
		maxPassedNormalLevel = 0;
		
		// obtainPlane writes planeSkinOwner[i][1] and calls SyncQueue.changeOther, so the skin
		// arrays must be allocated above before these calls.
		obtainPlane(1);
		obtainPlane(2);
		obtainPlane(3);
		
		for (int i = 0; i < planeSkin.length; i++) {
			planeSkin[i] = 1;
		}
		// set inital props
		props[1] = 1000;
		props[Constant.prepareDialogPropArray[4]] = 1;// prep items

		// With the Configuration.goldenFinger flag, each of items 26 through 65 (40 ids) starts at
		// 999.
		if (Configuration.goldenFinger) {
			// fill props 26..65
			for (int i = 26; i <= 65; i++) {
				props[i] = 999;
			}
		}
		// set plane level
		for (int i = 0; i < planeLevelMax.length; i++) {
			planeLevelMax[i] = 0;
		}
		// set plane bullet
		for (int i = 0; i < planeBulletLevel.length; i++) {
			planeBulletLevel[i] = 0;
		}
		
		// Built here as well as declared, so code that reads the set always finds one.
		finishedNamedGuide = new HashSet<>();
	}
	
	public String getUuid() {
		return uuid;
	}
	
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	
	public RFMManager.SettingDataStorage.Data getRFMData() {
		return RFMData;
	}

	public BattleSpinManager.SettingDataStorage.Data getBattleSpinManagerData() {
		return battleSpinManagerData;
	}

	public SpinManager.SettingDataStorage.Data getSpinManagerData() {
		return spinManagerData;
	}
	
	public PurchaseHistoryManager.SettingDataStorage.Data getPurchaseManagerData() {
		return purchaseManagerData;
	}
	
	public com.quavivex.managers.SupplyDepotManager.SettingDataStorage.Data getSupplyDepotManagerData() {
		return supplyDepotManagerData;
	}

	public RewardVideoManager.SettingDataStorage.Data getRewardVideoManagerData() {
		return rewardVideoManagerData;
	}

	public com.quavivex.managers.RateManager.SettingDataStorage.Data getRateManagerData() {
		return rateManagerData;
	}

	public com.quavivex.managers.EnergyManager.SettingDataStorage.Data getEnergyManagerData() {
		return energyManagerData;
	}

	public com.quavivex.managers.GainEnergyManager.SettingDataStorage.Data getGainEnergyManagerData() {
		return gainEnergyManagerData;
	}
	
	public com.quavivex.managers.ChestManager.SettingDataStorage.Data getChestManagerData() {
		return chestManagerData;
	}
	
	public com.quavivex.managers.DailyAdsRewardManager.SettingDataStorage.Data getDailyAdsRewardData() {
		return dailyAdsRewardData;
	}

	public com.quavivex.managers.SupplyShopManager.SettingDataStorage.Data getSupplyShopData() {
		return supplyShopData;
	}
	
	public com.quavivex.managers.DailyLevelManager.SettingDataStorage.Data getDailyLevelData() {
		return dailyLevelData;
	}
	
	public com.quavivex.managers.SpecialEventManager.SettingDataStorage.Data getSpecialEventData() {
		return specialEventData;
	}
	
	public com.quavivex.managers.FacebookLikeManager.SettingDataStorage.Data facebookLikeData() {
		return facebookLikeData;
	}

	public int getLastUsedPlaneId() {
		return lastUsedPlaneId;
	}
	
	public int getLostItemObtainedVersion() {
		return lostItemObtainedVersion;
	}
	
	public void setLostItemObtainedVersion(int lostItemObtainedVersion) {
		this.lostItemObtainedVersion = lostItemObtainedVersion;
	}
	
	public void setLastUsedPlaneId(int id) {
		lastUsedPlaneId = id;
	}
	
	/**
	 * Guide, daily and test ids always report false; for a normal or boss id the answer is a bit
	 * test in its claim mask. Example: normal id 2005 with index 3 reads
	 * normalExtraItemClaimed[1][5] and tests bit value 8.
	 */
	public boolean getLevelExtraRewardClaimed(int levelId, int index) {
		if (levelId == Constant.GUIDE_LEVEL_ID) {
			return false;
		}
		
		LevelType type = LevelIdToType(levelId);
		if (type == LevelType.normal || type == LevelType.boss) {
			int[][] claimedRewards = type == LevelType.normal ? normalExtraItemClaimed : bossExtraItemClaimed;
			int 	backgroundIndex = LevelIdToDifficulty(levelId) - 1;
			int 	levelIndex = LevelIdToLevel(levelId);
			return (claimedRewards[backgroundIndex][levelIndex] & (1 << index)) != 0;
		} else {
			return false;
		}
	}
	
	/**
	 * Sets the reward's bit with OR, so setting it again changes nothing; only normal and boss ids
	 * are stored and synced, and any other id returns without effect.
	 */
	public void setLevelExtraRewardClaimed(int levelId, int index) {
		if (levelId == Constant.GUIDE_LEVEL_ID) {
			return;
		}
		
		LevelType type = LevelIdToType(levelId);
		if (type == LevelType.normal || type == LevelType.boss) {
			int[][] claimedRewards = type == LevelType.normal ? normalExtraItemClaimed : bossExtraItemClaimed;
			int 	backgroundIndex = LevelIdToDifficulty(levelId) - 1;
			int 	levelIndex = LevelIdToLevel(levelId);
			claimedRewards[backgroundIndex][levelIndex] |= (1 << index);
			SyncQueue.changeOther();
		}
	}
	
	public int[][] getNormalExtraItemClaimed() {
		return normalExtraItemClaimed;
	}
	
	public int[][] getBossExtraItemClaimed() {
		return bossExtraItemClaimed;
	}

	/**
	 * Records a clear. The guide only sets guideFinished. A normal level gives one star on its
	 * first clear, adds lifetime counters 10 and 11 the first time it is cleared quick or perfect,
	 * and raises playerLevel and maxPassedNormalLevel. A boss gives a star on its first clear and
	 * stamps its clear time. Every id, daily and test included, then reaches MissionTrackManager
	 * and marks other data for sync.
	 */
	public void passLevel(int levelID, boolean b_quick, boolean b_prefect) {
		if (levelID == Constant.GUIDE_LEVEL_ID) {
			guideFinished = true;
		} else if (LevelIdToType(levelID) == LevelType.normal) {
			// The flag is checked before it is set, so a replayed level never gives a second star.
			if (!levelPass[levelID / 1000 - 1][levelID % 1000]) {// 第一次打败普通关
				addProp(Constant.PROP_STAR_ID, 1);
			}
			levelPass[levelID / 1000 - 1][levelID % 1000] = true;
			if (b_quick) {
				if (!levelQuickPass[levelID / 1000 - 1][levelID % 1000]) {
					addTotalGameObtain(10);
				}
				levelQuickPass[levelID / 1000 - 1][levelID % 1000] = true;
			}
			if (b_prefect) {
				if (!levelPrefectPass[levelID / 1000 - 1][levelID % 1000]) {
					addTotalGameObtain(11);
				}
				levelPrefectPass[levelID / 1000 - 1][levelID % 1000] = true;
			}
			
			// Compares only the level index, so clearing 3010 sets playerLevel to 10 whatever the
			// chapter.
			if (levelID % 1000 > playerLevel) {
				playerLevel = levelID % 1000;
				SupplyDepotManager.getInstance().onLevelChange(playerLevel);
				SpecialEventManager.getInstance().onPlayerLevelChanged(playerLevel);
			}
			
			if (LevelIdToDifficulty(levelID) == 1) {
				int levelIndex = LevelIdToLevel(levelID);
				if (levelIndex > maxPassedNormalLevel) {
					maxPassedNormalLevel = levelIndex;
				}
			}
		} else if (LevelIdToType(levelID) == LevelType.boss) {
			if (!bossPass[levelID / 100 - 1][levelID % 100]) {// 第一次打败Boss关
				addProp(Constant.PROP_STAR_ID, 1);
			}
			bossPass[levelID / 100 - 1][levelID % 100] = true;
			bossLastPassTime[levelID / 100 - 1][levelID % 100] = System.currentTimeMillis();
		}
		
		MissionTrackManager.getInstance().onLevelPassed(levelID);
		SyncQueue.changeOther();
	}

	/**
	 * No type check: callers must pass a boss id, since a normal id such as 2005 gives row 19 and
	 * is out of range.
	 */
	public void addBossDiamondDrop(int levelID) {
		bossDiamond[levelID / 100 - 1][levelID % 100] += 1;
	}

	public void addBossDiamondDrop(int levelID, int num) {
		bossDiamond[levelID / 100 - 1][levelID % 100] += num;
	}

	public int getBossDiamondDrop(int levelID) {
		return bossDiamond[levelID / 100 - 1][levelID % 100];
	}

	public void addBossSkinPiecesDrop(int levelID) {
		bossSkinPieces[levelID / 100 - 1][levelID % 100] += 1;
	}

	public int getBossSkinPiecesDrop(int levelID) {
		return bossSkinPieces[levelID / 100 - 1][levelID % 100];
	}
	
	public boolean isBossAllClearRewardClaimed(int index) {
		return bossAllClearReward[index];
	}
	
	public void setBossAllClearRewardClaimed(int index, boolean val) {
		bossAllClearReward[index] = val;
	}

	/**
	 * Configuration.root makes every level count as passed; daily, test and unknown ids report
	 * false.
	 */
	public boolean checkPass(int levelID) {
		if (Configuration.root) {
			return true;
		}
		if (levelID == Constant.GUIDE_LEVEL_ID) {
			return guideFinished;
		}
		if (LevelIdToType(levelID) == LevelType.normal) {
			return levelPass[levelID / 1000 - 1][levelID % 1000];
		} else if (LevelIdToType(levelID) == LevelType.boss) {
			return bossPass[levelID / 100 - 1][levelID % 100];
		} else
			return false;
	}
	
	/**
	 * Throws for any id that is not a boss id; a return of 0 means the boss was never passed or
	 * its time was reset.
	 */
	public long checkBossLastPassTime(int levelId) {
		if (LevelIdToType(levelId) != LevelType.boss) {
			throw new ZybRuntimeException("levelId need is bossId!!");
		}
		return bossLastPassTime[levelId / 100 - 1][levelId % 100];
	}
	
	public void resetBossLastPassTime(int levelId) {
		if (LevelIdToType(levelId) != LevelType.boss) {
			throw new ZybRuntimeException("levelId need is bossId!!");
		}
		bossLastPassTime[levelId / 100 - 1][levelId % 100] = 0;
	}
	
	/**
	 * Unlock rules: Configuration.root unlocks everything; a normal level needs enough stars and
	 * its pre_id level passed (0 means no prerequisite); a boss level passes the gates below; any
	 * other type stays locked.
	 */
	public boolean checkUnlock(int levelID){
		if (Configuration.root) {
			return true;
		}
		if (LevelIdToType(levelID) == LevelType.normal) {
			LevelBean cur = Assets.instance.levelBeans.get(levelID);
			int previous = cur.getPre_id();
			// 关卡达到解锁的星星数
			if (!isStarEnough(cur)) {
				return false;
			}
			//前置关卡没打完
			if(previous != 0 && !checkPass(previous))
				return false;
			
		} else if (LevelIdToType(levelID) == LevelType.boss){
			LevelBossBean cur = Assets.instance.levelBossBeans.get(levelID);
			int previous = cur.getPrestage_id();
			int appearID = cur.getSkin_id()[0];
			int previous3 = cur.getPrestage_id2();
			
			// Boss gates are prestage_id2 passed (0 skips), prestage_id passed (0 skips), and
			// bossAppear set for the bean's first skin id; because && binds tighter than ||, the
			// appearance check applies even when prestage_id is 0.
			if(previous3 != 0 && !checkPass(previous3))
				return false;
			
			//前置关卡没打完或boss队列未出现
			if(previous != 0 && !checkPass(previous)
					|| !bossAppear[appearID])
				return false;
			
		} else {
			return false;
		}
		return true;
	}
	/**
	 * Inverse of the id decoders: normal level 5 in chapter 2 gives 2005, boss level 2 in chapter
	 * 3 gives 302, daily level 7 in group 1 gives 4107; any other type gives -1.
	 */
	public int difToLevelId(int level, int dif, LevelType type){
		if(type == LevelType.normal){
			int id = dif * 1000 + level;
			return id;
		} else if(type == LevelType.boss){
			int id = dif * 100 + level;
			return id;
		} else if(type == LevelType.daily){
			int id = 4000 + dif * 100 + level;
			return id;
		}
		return -1;
	}
	// 0 test, 1001-3999 normal, 101-399 boss, 4001-4999 daily
	public LevelType LevelIdToType(int id) {
		if (id == 0) {
			return LevelType.test;
		} else if (id > 1000 && id <= 3999) {
			return LevelType.normal;
		} else if (id > 100 && id <= 399) {
			return LevelType.boss;
		} else if(id > 4000 && id <= 4999) {
			return LevelType.daily;
		} else {
			return LevelType.none;
		}
	}

	/**
	 * A daily id gives (id - 4000) / 100, so 4107 gives 1; any other id gives its leading decimal
	 * digit, so 2005 gives 2 and 302 gives 3. A negative id comes back unchanged because the loop
	 * never runs.
	 */
	public int LevelIdToDifficulty(int id) {
		if (id > 4000 && id <= 4999) {
			int dif = (id - 4000) / 100;
			return dif;
		}
		// 对于测试关卡，按照id = 1去算
		if (id == 0) {
			id = 1;
		}
		while (id >= 10) {
			id = id / 10;
		}
		return id;
	}

	/**
	 * Normal ids keep the last three digits and boss and daily ids the last two (4107 gives 7);
	 * every other id, test id 0 included, gives 1.
	 */
	public int LevelIdToLevel(int id) {
		if (id > 1000 && id <= 3999) {
			return id % 1000;
		} else if (id > 100 && id <= 399) {
			return id % 100;
		} else if (id > 4000 && id <= 4999) {
			return  id % 100;
		} else {
			return 1;
		}
	}

	/**
	 * The index is a boss skin id, matching how checkUnlock reads bossAppear.
	 */
	public void appearBoss(int id) {
		bossAppear[id] = true;
	}
	
	/**
	 * Wraps from 59 back to 30, so after the first 60 days the cycle repeats days 30..59; for
	 * example day 59 advances to 60 and is reset to 30.
	 */
	public void nextRewardDay() {
		currentDailyRewardDay++;
		if (currentDailyRewardDay >= 60) {
			currentDailyRewardDay = 30;
		}
	}
	
	public int getCurrentDailyRewardDay() {
		return currentDailyRewardDay;
	}
	
	/**
	 * Item 1 and item 2 first update daily counters 10 and 24 (item 2 also marks crystal sync),
	 * even when the event manager then takes the item. If SpecialEventManager.onPropAdded returns
	 * true nothing is stored here; otherwise item 22 goes to EnergyManager instead of props and
	 * every other id is added to props. Each call ends with a save and a log line.
	 */
	public void addProp(int id, int value) {
		if(id == 1){
			addTodayGameObtain(10, value);
		} else
			if (id == 2) {
				addTodayGameObtain(24, value);
				SyncQueue.changeCrystal();
			}
		
		if( SpecialEventManager.getInstance().onPropAdded(id, value)){
			// intercepted by event manager
		} else {
			if(id == 22){
				increaseItemGainCount(id, value);
				EnergyManager.getInstance().increaseEnergy( value);
			} else {
				increaseItemGainCount(id, value);
				props[id] += value;
			}
		}
		
		// Only ids 20, 26..75 and 83..93 mark other data for sync; subProp uses the same set, so
		// the two lists must change together.
		if ((id >= 83 && id <= 93)
				|| (id >= 26 && id <= 75)
				|| (id == 20)
		) {
			SyncQueue.changeOther();
		}

		Configuration.saveData();
		Log.log("settingData", "addProp(" + id + "," + value + ")");
	}
	
	public long[] getSaleStartTime() {
		return saleStartTime;
	}
	
	public boolean[] getSalePurchased() {
		return salePurchased;
	}
	
	public int[] getCurrentSaleId() {
		return currentSaleId;
	}
	
	public HashSet<Integer> getUnlockedSale() {
		return unlockedSale;
	}
	
	public ShowSaleManager.UserData getShowSaleManagerUserData() {
		return showSaleManagerUserData;	
	}
	
	public int getProp(int num) {
		return props[num];
	}

	public int[] getProps() {
		return props;
	}
	
	public boolean checkProp(int num, int value) {
		return props[num] >= value;
	}

	/**
	 * The arrays are parallel and values must be at least as long as array; an empty array gives
	 * true.
	 */
	public boolean checkProps(int[] array, int[] values) {
		for(int i =0;i< array.length;i++)
		if (props[array[i]] < values[i]) {
			return false;
		}
		return true;
	}

	/**
	 * Deducts only when the full amount is held; a shortfall returns false with no change, no save
	 * and no log. A successful deduction of item 1 or 2 adds to daily counters 11 or 25.
	 */
	public boolean subProp(int num, int value){
		if(props[num] >= value){
			if(num == 1){
				addTodayGameObtain(11, value);
			} else if(num == 2){
				addTodayGameObtain(25, value);
				SyncQueue.changeCrystal();
			}
			props[num] -= value;
			
			if ((num >= 83 && num <= 93)
					|| (num >= 26 && num <= 75)
					|| (num == 20)
			) {
				SyncQueue.changeOther();
			}
			Configuration.saveData();
			Log.log("settingData", "subProp(" + num + "," + value + ")");
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Checks every item before deducting any, so a shortfall leaves the stock whole; if the same
	 * id appears twice each check sees the full stock, so the second deduction can fail and throw
	 * after the first was applied.
	 */
	public boolean subProps(int[] array, int[] values){
		for(int i =0; i< array.length; i++)
			if (!checkProp(array[i], values[i])){
				return false;
			}
		for(int i =0; i< array.length; i++)
			if (!subProp(array[i], values[i])){
				throw new ZybRuntimeException("扣除道具时出错！");
			}
		return true;
	}
	
	public int getPlayerLevel() {
		return playerLevel;
	}
	
	/**
	 * Only the first grant has effect: it sets both upgrade levels to 0, unlocks skin 1 and marks
	 * sync, while a repeat call does nothing.
	 */
	public void obtainPlane(int i) {
		if (!plane[i]) {
			plane[i] = true;
			planeLevelMax[i] = 0;// 第一级
			planeBulletLevel[i] = 0;// 第一级
			planeSkinOwner[i][1] = true;// 解锁默认皮肤
			
			SyncQueue.changeOther();
		}
	}

	/**
	 * Only the first grant counts, adding lifetime counter 16 and setting the level to 0.
	 */
	public void obtainDrone(int i) {
		if (!drone[i]) {
			addTotalGameObtain(16);
			drone[i] = true;
			droneLevel[i] = 0;
			
			SyncQueue.changeOther();
		}
	}
	
	public boolean checkPlaneOwned(int index) {
		return plane[index];
	}
	
	public boolean[] getPlane() {
		return plane;
	}
	
	public int[] getPlaneBulletLevel() {
		return planeBulletLevel;
	}
	
	public int[] getPlaneLevelMax() {
		return planeLevelMax;
	}
	
	public boolean[][] getPlaneSkinOwner() {
		return planeSkinOwner;
	}
	
	public int[][] getPlaneSkinLevel() {
		return planeSkinLevel;
	}
	
	public boolean[] getDrone() {
		return drone;
	}
	
	public int[] getDroneLevel() {
		return droneLevel;
	}

	public boolean[][] getLevelPass() {
		return levelPass;
	}
	
	public int[][] getBossDiamond() {
		return bossDiamond;
	}
	
	public int[][] getBossSkinPieces() {
		return bossSkinPieces;
	}

	public boolean[][] getBossPass() {
		return bossPass;
	}
	
	public boolean[] getBossAppear() {
		return bossAppear;
	}
	
	public boolean checkDroneOwned(int index){
		return drone[index];
	}
	
	/**
	 * No cost, range or ownership check here and the result is always true; callers must have
	 * paid, and DataSanitizer later clamps the level to the bean's type1max.
	 */
	public boolean upgradePlaneLevelMax(int index) {
		addTodayGameObtain(12);
		addTotalGameObtain(4);// 飞船强化
		planeLevelMax[index]++;
		SyncQueue.changeOther();
		return true;
	}

	public boolean upgradePlaneBulletLevel(int index) {
		addTodayGameObtain(12);
		addTotalGameObtain(4);// 飞船强化
		planeBulletLevel[index]++;
		SyncQueue.changeOther(); 
		return true;
	}

	/**
	 * Adds daily counter 27 but no lifetime counter, unlike the plane upgrades above.
	 */
	public boolean upgradeDroneLevel(int index) {
		addTodayGameObtain(27);
		droneLevel[index]++;
		SyncQueue.changeOther();
		return true;
	}
	
	public int getPlaneLevelMax(int i) {
		return planeLevelMax[i];
	}
	
	public int getPlaneBulletLevel(int i) {
		return planeBulletLevel[i];
	}
	
	public int getDroneLevel(int i) {
		return droneLevel[i];
	}
	
	/**
	 * An unowned plane gives 0. Skin 1 has factor 1; any other skin reads its factor from
	 * skinUpgradeBeans at key 100000 + plane * 1000 + skin * 100 + skin level, so plane 3 with
	 * skin 2 at level 4 uses 103204.
	 */
	public int getPlaneCp(int i, int skinID){
		if (!checkPlaneOwned(i)) {
			return 0;
		}
		float 	strong;
		if (skinID != 1) {
			int 	skinIndex = i * 1000 + 100000 + skinID * 100;
			int 	skinLevel = getPlaneSkinLevel(i, skinID);
			strong = Assets.instance.skinUpgradeBeans.get(skinIndex + skinLevel).getStronger();
		} else {// 初级皮肤不升级
			strong = 1f;
		}

		int 	cp = 0;
		// Outside variant "A", CP is the level bean's cp times the bullet bean's stronger times
		// the skin factor times 100, rounded. In "A", it is the unlock bean's cp times (0.1 per
		// combined level minus 2, plus the skin factor), truncated: cp 1000 with levels 3 and 2
		// and skin factor 1 gives 1000 * 1.3 = 1300.
		if (!ABTestManager.getInstance().getNewDataSet1_2_6Version().equals("A")) {
			int 	maxIndex = Configuration.changeToUpgradeId(i, 1, planeLevelMax[i]);
			float 	maxCP = Assets.instance.spaceshipUpgradeBeans.get(maxIndex).getCp();
			
			int 	bulletIndex = Configuration.changeToUpgradeId(i, 2, planeBulletLevel[i]);
			float 	bulletStrong = Assets.instance.spaceshipUpgradeBeans.get(bulletIndex).getStronger();
			
			cp = MathUtils.round(maxCP * bulletStrong * strong * 100);
		} else {
			SpaceshipUnlockBean unlockBean = Assets.instance.spaceshipUnlockBeans.get(i);
			int 	totalLevel = planeLevelMax[i] + planeBulletLevel[i] - 2;
			float 	totalStrong = totalLevel * 0.1f + strong;
			cp = (int) (unlockBean.getCp() * totalStrong);
		}
		
		return cp;
	}

	/**
	 * Unowned drones give 0; otherwise cp is scaled by 1 + 0.1 per level above 1 and truncated, so
	 * cp 500 at level 3 gives 600 and level 0 gives 0.9 of base.
	 */
	public int getDroneCp(int i){
		if (!checkDroneOwned(i)) {
			return 0;
		}
		return (int) (Assets.instance.droneUnlockBeans.get(i).getCp() * (1.0f + (droneLevel[i]-1) * 0.1f));
	}
	
	/**
	 * Sums each plane with its current skin plus every drone; skins are read from
	 * Configuration.settingData rather than this object, so the result matches only for the shared
	 * instance.
	 */
	public int getTotalCp(){
		int re = 0;
		for(int i =1; i<= Constant.PLANE_NUM; i++){
			re += getPlaneCp(i, Configuration.settingData.getCurPlaneSkin(i));
		}
		for(int j =1; j<= Constant.DRONE_NUM; j++){
			re += getDroneCp(j);
		}
		return re;
	}
	
	/**与getTotalCp()不同的是这个是飞船每个已拥有皮肤的CP总和**/
	public int getTotalCp4Comparison(){
		int 	cp = 0;
		for(int i =1; i<= Constant.PLANE_NUM; i++){
			if (checkPlaneOwned(i)) {
				// Skin ids start at 1, so this visits ids 1 up to the row length minus one.
				for (int j = 1; j < planeSkinOwner[i].length; j++) {
					if (checkPlaneSkinOwner(i, j)) {
						cp += getPlaneCp(i, j);
					}
				}
			}
		}
		for(int j =1; j<= Constant.DRONE_NUM; j++){
			cp += getDroneCp(j);
		}
		return cp;
	}
	
	public boolean isDailyReward() {
		return dailyReward;
	}
	
	public void setDailyReward(boolean d) {
		dailyReward = d;
	}
	
	/**
	 * Advances the reward day only when dailyReward is false, then sets it true; if the flag is
	 * still true the day does not move. Claimed flags and daily counters are cleared before
	 * initTasks so the new missions start at zero, and MissionTrackManager learns of them before
	 * the other managers roll over.
	 */
	public void beginNewDay(){
		if (!dailyReward) {
			Configuration.settingData.nextRewardDay();
			dailyReward = true;
		}
		for(int i = 0; i < dailyMissionGray.length;i++){
			dailyMissionGray[i] = false;
		}
		for(int i = 0; i<todayGameObtain.length; i++){
			todayGameObtain[i] = 0;
		}
		for(int i = 0; i < dailyMissionActivityGray.length;i++){
			dailyMissionActivityGray[i] = false;
		}
		initTasks();
		MissionTrackManager.getInstance().onNewDailyMissionGenerated();
		GainEnergyManager.getInstance().onNewDayBegun();
		BattleSpinManager.getInstance().onNewDayBegun();
		DailyAdsRewardManager.getInstance().onNewDayBegun();
		MissionHintManager.getInstance().onNewDayBegun();
		SupplyShopManager.getInstance().onNewDayBegun();
		SpecialEventManager.getInstance().onNewDayBegun();
		SpinManager.getInstance().onNewDayBegun();
	}
	
	public int getTodayGameObtain(int type){
		return todayGameObtain[type];
	}

	/**
	 * Counter 14 is recomputed on every read: the number of owned planes whose current-skin CP
	 * exceeds 35000. The write goes through setTotalGameObtain, so each read also informs
	 * MissionTrackManager.
	 */
	public int getTotalGameObtain(int type){
		if (type == 14) {// 突破战力
			// 每次调用时刷新
			int value = 0;
			for (int i = 1; i < plane.length; i++) {
				if (plane[i]) {
					if (getPlaneCp(i, Configuration.settingData.getCurPlaneSkin(i)) > 35000) {
						value++;
					}
				}
			}
			setTotalGameObtain(14, value);
		}
		return totalGameObtain[type];
	}
	
	/**
	 * Each counter write here and in the add methods passes the new total, not the change, to
	 * MissionTrackManager.
	 */
	public void setTodayGameObtain(int type, int value) {
		todayGameObtain[type] = value;
		MissionTrackManager.getInstance().onMissionCountChanged(type, value);
	}
	
	public void addTodayGameObtain(int type) {
		todayGameObtain[type]++;
		MissionTrackManager.getInstance().onMissionCountChanged(type, todayGameObtain[type]);
	}
	
	public void setTotalGameObtain(int type, int value) {
		totalGameObtain[type] = value;
		MissionTrackManager.getInstance().onAchievementCountChanged(type, value);
	}
	
	public void addTotalGameObtain(int type) {
		totalGameObtain[type]++;
		MissionTrackManager.getInstance().onAchievementCountChanged(type, totalGameObtain[type]);
	}
	
	public boolean getAchievementFinished(int type, int level) {
		return achievementFinished[type][level];
	}
	
	public void setAchievementFinished(int type, int level, boolean b) {
		achievementFinished[type][level] = b;
	}

	/**
	 * A negative value lowers the counter and is reported the same way.
	 */
	public void addTodayGameObtain(int type, int value) {
		todayGameObtain[type] += value;
		MissionTrackManager.getInstance().onMissionCountChanged(type, todayGameObtain[type]);
	}

	public boolean getDailyMissionGray(int i){
		return dailyMissionGray[i];
	}
	public void setDailyMissionGray(int i, boolean b){
		dailyMissionGray[i] = b;
	}
	public boolean getDailyMissionActivityGray(int i){
		return dailyMissionActivityGray[i];
	}
	public void setDailyMissionActivityGray(int i, boolean b){
		dailyMissionActivityGray[i] = b;
	}
	/**
	 * Missions whose pre_id level is passed are eligible, and the selector also receives
	 * mission.getVipX for the current VIP; it writes Constant.MISSION_NUM ids straight into
	 * dailyMissionInt.
	 */
	private void initTasks() {
		MissionSelector selector = new MissionSelector((mission) -> checkPass(mission.getPre_id()),
				(mission) -> mission.getVipX(VIP));
		selector.selectMissions(Assets.instance.missionBeans, Constant.MISSION_NUM, Constant.MANDATORY_MISSION_GROUP, dailyMissionInt);
	}
	
	public int getCurPlaneSkin(int i){
		return planeSkin[i];
	}
	
	/**
	 * Does not check ownership and does not mark sync, unlike obtainPlaneSkin.
	 */
	public void setCurPlaneSkin(int i, int skinID){
		planeSkin[i] = skinID;
	}
	
	public boolean checkPlaneSkinOwner(int i, int skinId){
		return planeSkinOwner[i][skinId];
	}

	public void obtainPlaneSkin(int planeID, int skinID) {
		planeSkinOwner[planeID][skinID] = true;
		SyncQueue.changeOther();
	}
	
	public boolean isGuideFinished() {
		return guideFinished;
	}

	public int getDailyMissionInt(int i) {
		return dailyMissionInt[i];
	}
	
	/**
	 * Same id - 100 mapping as setShopItemLastBuyTime; an id below 100 gives a negative index.
	 */
	public long getShopItemLastBuyTime(int shopItemId) {
		return shopItemLastBuyTime[shopItemId-100];
	}
	
	public boolean isShopItemPurchased(int shopItemId) {
		return purchasedShopItems.contains(shopItemId);
	}
	
	public void setShopItemPurchased(int shopItemId) {
		purchasedShopItems.add(shopItemId);
	}


	public void setShopItemLastBuyTime(long value, int shopItemId) {
		shopItemLastBuyTime[shopItemId-100] = value;
	}

	public boolean isAdFree() {
		return adFree;
	}

	public void setAdFree(boolean b) {
		adFree = b;
	}
	
	public boolean isSound() {
		return sound;
	}
	
	public void setSound(boolean bo) {
		sound = bo;
	}
	
	public boolean isMusic() {
		return music;
	}
	
	public void setMusic(boolean bo) {
		music = bo;
		SoundManager.getInstance().onMusicEnabledChanged();
	}
	
	public boolean isVibrate() {
		return vibrate;
	}
	
	public void setVibrate(boolean bo) {
		vibrate = bo;
	}

	public boolean isNotificationFreeSpin() {
		return notificationFreeSpin;
	}

	public void setNotificationFreeSpin(boolean notificationFreeSpin) {
		this.notificationFreeSpin = notificationFreeSpin;
	}

	public boolean isNotificationFullEnergy() {
		return notificationFullEnergy;
	}

	public void setNotificationFullEnergy(boolean notificationFullEnergy) {
		this.notificationFullEnergy = notificationFullEnergy;
	}

	public boolean isNotificationDailyReward() {
		return notificationDailyReward;
	}

	public void setNotificationDailyReward(boolean notificationDailyReward) {
		this.notificationDailyReward = notificationDailyReward;
	}

	public int getDontWatchVideoNum() {
		return dontWatchVideoNum;
	}

	public void setDontWatchVideoNum(int dontWatchVideoNum) {
		this.dontWatchVideoNum = dontWatchVideoNum;
	}

	public long getLastWatchBegVideoTime() {
		return lastWatchBegVideoTime;
	}

	public void setLastWatchBegVideoTime(long lastWatchBegVideoTime) {
		this.lastWatchBegVideoTime = lastWatchBegVideoTime;
	}

	public int getCurrentLevelId() {
		return currentLevelId;
	}

	public void setCurrentLevelId(int currentLevelId) {
		this.currentLevelId = currentLevelId;
	}

	public int getLastLevelLoseNum() {
		return lastLevelLoseNum;
	}

	public void setLastLevelLoseNum(int lastLevelLoseNum) {
		this.lastLevelLoseNum = lastLevelLoseNum;
		Log.log("settingData","setLastLevelLoseNum() value = " + lastLevelLoseNum);
	}
	
	public void addLastLevelLoseNum(){
		lastLevelLoseNum++;
		Log.log("settingData","addLastLevelLoseNum() value = " + lastLevelLoseNum);
	}
	
	public int getCollectRounds() {
		return collectRounds;
	}
	
	public void addCollectRounds(){
		collectRounds++;
	}
	
	public void resetCollectRounds(){
		collectRounds = 1;
	}

	public int getWeekNum() {
		return weekNum;
	}
	
	/**
	 * A new week resets collectRounds and zeroes item 23 directly, bypassing addProp, so this
	 * change is not saved, logged or synced here.
	 */
	public void addWeekNum(){
		weekNum++;
		
		this.resetCollectRounds();
		props[23] = 0;
	}

	public long getInstallTime() {
		return installTime;
	}
	
	/**
	 * Once the timer exceeds tigerFreeCD * 60 further deltas are ignored, so it can pass the limit
	 * by at most one delta; actTigerAdsTime works the same way with tigerAdsCD.
	 */
	public void actTigerQuanTime(float delta){
		if (tigerQuanTime > Constant.tigerFreeCD * 60) {
			return;
		}
		tigerQuanTime += delta;
	}
	
	public void resetTigerQuanTime(){
		tigerQuanTime = 0;
	}
	
	public float getTigerQuanTime(){
		return tigerQuanTime;
	}
	
	public void actTigerAdsTime(float delta){
		if (tigerAdsTime > Constant.tigerAdsCD * 60) {
			return;
		}
		tigerAdsTime += delta;
	}
	
	public void resetTigerAdsTime(){
		tigerAdsTime = 0;
	}
	
	public float getTigerAdsTime(){
		return tigerAdsTime;
	}
	
	/*****save*********/
	@Override
	public String toString(){
		// Returns null when serialization throws, after printing the stack trace, so callers that
		// save the result must handle null.
		try {
			return GalaxyAttackGame.getJson().toJson(this, SettingData.class);
		} catch (Exception e){
			e.printStackTrace();
			return null;
		}
	}
	
	/*****获取道具信息（功能监测）*****/
	public int getPlaneAndDroneUpgradesCount(){
		return getPlaneUpgradeCount() + getDroneUpgradeCount();
	}
	
	public int getDroneUpgradeCount(){
		int num = 0;
		for(int i = 1; i<= Constant.DRONE_NUM; i++){
			 if(droneUpgradable(i) == true){
				 num++;
			 }
		}
		return num;
	}
	
	/**
	 * Upgradable means owned, below the unlock bean's upgradeMax, and able to pay for the next
	 * level. The next-level bean key is drone * 100 + level + 1, so drone 4 at level 2 uses 403;
	 * the cost Pair holds item ids in a and amounts in b.
	 */
	public boolean droneUpgradable(int index){
		if(!checkDroneOwned(index))
			return false;
		int levelMax = Assets.instance.droneUnlockBeans.get(index).getUpgradeMax();
		int cur = getDroneLevel(index);
		if(levelMax <= cur)
			return false;
		
		int lvID = index * 100 + cur + 1;
		DroneUpgradeBean levelBean = Assets.instance.droneUpgradeBeans.get(lvID);
		Pair array = CommonItemUtils.getConsumedItem(
				levelBean.getItem_id1(), levelBean.getSpend1(), 
				Constant.DRONE_COMMON_UNLOCK_PROP_ID, this);
		return checkProps((int[]) array.a, (int[]) array.b);
	}
	
	public int getPlaneUpgradeCount(){
		int num = 0;
		for(int i = 1; i<= Constant.PLANE_NUM; i++){
			 if(planeUpgradable(i) == true){
				 num++;
			 }
		}
		return num;
	}
	
	/**
	 * A null bean from PlaneUpgradeManager means there is no further upgrade.
	 */
	public boolean planeUpgradable(int index){
		if(!checkPlaneOwned(index))
			return false;
		
		return checkPlaneUpgradeBeanUpgradeable(PlaneUpgradeManager.getInstance().getNextUpgradeBean(index, getPlaneLevelMax(index), getPlaneBulletLevel(index)));
	}

	/**
	 * The bean's unlock stage must be passed and its listed items must all be affordable.
	 */
	private boolean checkPlaneUpgradeBeanUpgradeable(SpaceshipUpgradeBean upgradeBean){
		if(upgradeBean == null)
			return false;
		if(!checkPass(upgradeBean.getUnlockStage()))
			return false;
		return checkProps(upgradeBean.getItem_id(), upgradeBean.getSpend());
	}
	
	public int getUnclaimedMissionsCount(){
		return getUnclaimedDailyDutiesCount() + getUnclaimedDailyMissionsCount() + getUnclaimedAchievementsCount();
	}
	
	/**
	 * @return 从achieveLevel=1到ACHIEVEMENT_MAX_LEVEL-1中第一个尚未领奖的等级，如果都领了，那么返回ACHIEVEMENT_MAX_LEVEL
	 */
	private int getAchievementLevel(int achieveType) {
		// Starting at ACHIEVEMENT_MAX_LEVEL means a fully claimed type reports the top level,
		// which checkAchievementUnclaimed then rejects because that level's finished flag is set.
		int achieveLevel = Constant.ACHIEVEMENT_MAX_LEVEL;
		for (int level = 1; level <= Constant.ACHIEVEMENT_MAX_LEVEL; level++) {
			if (getAchievementFinished(achieveType, level) != true) {// 第一个未领的
				achieveLevel = level;
				break;
			}
		}
		return achieveLevel;
	}
	
	private boolean checkAchievementUnclaimed(int achieveType, int achieveLevel) {
		// Bean key is type * 100 + level, so type 3 level 2 reads 302; a missing bean means
		// nothing to claim.
		AchievementBean achieveBean = Assets.instance.achievementBeans.get(achieveType * 100 + achieveLevel);
		if(achieveBean == null)
			return false;
		if(getAchievementFinished(achieveType, achieveLevel))
			return false;
		int type = achieveBean.getAchieve_type();
		// Target type 1 treats target_num as a level id that must be passed; other targets compare
		// the lifetime counter for achieve_type with target_num.
		if(achieveBean.getTarget_type() ==  1){
			return checkPass(achieveBean.getTarget_num());
		}else{
			int finish = Math.min(getTotalGameObtain(type), achieveBean.getTarget_num());
			return finish >= achieveBean.getTarget_num();
		}
	}
	
	public int getUnclaimedAchievementsCount(){
		int re = 0;
		// Each type counts at most once, and only for its first unclaimed level.
		for(int i =1; i<=Constant.ACHIEVEMENT_NUM; i++){
			int maxLevel = getAchievementLevel(i);
			if(checkAchievementUnclaimed(i, maxLevel))
				re++;
		}
		return re;
	}

	private boolean checkDailyMissionUnclaimed(int type){
		// The slot's chosen mission id selects the bean, and its progress is the daily counter for
		// its mission_type.
		MissionBean missionBean = Assets.instance.missionBeans.get(getDailyMissionInt(type));
		if(missionBean == null){
			return false;
		}
		int finish = Math.min(getTodayGameObtain(missionBean.getMission_type()), missionBean.getTarget());
		int target = missionBean.getTarget();

		//已经领奖了
		if(getDailyMissionGray(type))
			return false;
		
		return finish >= target;
	}
	
	public int getUnclaimedDailyMissionsCount(){
		int re = 0;
		for(int i =1; i <= Constant.MISSION_NUM; i++){
			if(checkDailyMissionUnclaimed(i))
				re++;
		}
		return re;
	}
	
	public int getMissionGrayNum() {
		int value = 0;
		for(int i=1; i <= Constant.MISSION_NUM; i++){
			if(getDailyMissionGray(i)){
				value++;
			}
		}
		return value;
	}
	
	/**
	 * Counts reward tiers whose target is at most the number of claimed daily missions and which
	 * are not flagged yet; with 3 missions claimed and unflagged tiers at 2 and 4, the result is
	 * 1.
	 */
	public int getUnclaimedDailyDutiesCount() {
		int Re = 0;
		MissionPointItem[] missionPointItems = Assets.instance.gameConfig.getMissionConfig().getMissionPointItems();
		int missionGrayNum = getMissionGrayNum();
		for (MissionPointItem item : missionPointItems) {
			if (!getDailyMissionActivityGray(item.getId()) && item.getTarget() <= missionGrayNum) {
				Re++;
			}
		}
		return Re;
	}


	public boolean isNamedGuideFinished(String name) {
		return finishedNamedGuide.contains(name);
	}

	public void markNamedGuideFinished(String name) {
		finishedNamedGuide.add(name);
	}
	
	/**
	 * Each event hook bumps fixed counter types, which must match the mission_type and
	 * achieve_type values in the mission and achievement beans.
	 */
	public void onUserRevivePlane(){
		this.addTotalGameObtain(17);
		this.addTodayGameObtain(22);
	}
	
	public void onSpinStarted(){
		this.addTotalGameObtain(19);
		this.addTodayGameObtain(21);
	}
	
	public void onNormalMobKilled(){
		this.addTotalGameObtain(9);
		this.addTodayGameObtain(8);
	}
	
	public void onBombMobKilled(){
		this.addTotalGameObtain(15);
	}
	
	public void onStoneMobDestroyed(){
		this.addTotalGameObtain(12);
		this.addTodayGameObtain(9);
	}
	
	public void onUserEarnedWatchVideoCoins(){
		this.addTodayGameObtain(23);
	}
	
	/**
	 * Difficulties 1 to 3 map to daily counters 5, 6 and 7; any other value is ignored.
	 */
	public void onBossLevelFinished(int difficultyId){
		switch(difficultyId){
		case 1:
			this.addTodayGameObtain(5);
			break;
		case 2:
			this.addTodayGameObtain(6);
			break;
		case 3:
			this.addTodayGameObtain(7);
			break;
		}
	}

	public MissionTrackManager.SettingDataStorage.Data getMissionTrackManagerData() {
		return missionTrackManagerData;
	}
	
	public int getDataVersion() {
		return dataVersion;
	}
	
	/**
	 * The bean's pre_id2 is the star count required, compared with the star item count.
	 */
	public boolean isStarEnough(LevelBean bean) {
		return getProp(Constant.PROP_STAR_ID) >= bean.getPre_id2();
	}
	
	/**
	 * The guide always counts as played, daily levels are answered by DailyLevelManager, and
	 * unknown ids are unplayed.
	 */
	public boolean isLevelPlayed(int levelId) {
		if (levelId == Constant.GUIDE_LEVEL_ID) {
			return true;
		}
		
		LevelType 	levelType = LevelIdToType(levelId);
		switch (levelType) {
		case normal:
			return normalLevelPlayed[levelId / 1000 - 1][levelId % 1000];
		case boss:
			return bossLevelPlayed[levelId / 100 - 1][levelId % 100];
		case test:
			return testLevelPlayed;
		case daily:
			return DailyLevelManager.getInstance().isLevelPlayed(levelId);
		default:
			return false;
		}
	}
	
	/**
	 * The guide and daily levels are not stored here, so setting them has no effect.
	 */
	public void setLevelPlayed(int levelId, boolean isPlayed) {
		if (levelId == Constant.GUIDE_LEVEL_ID) {
			return;
		}
		
		LevelType 	levelType = LevelIdToType(levelId);
		switch (levelType) {
		case normal:
			normalLevelPlayed[levelId / 1000 - 1][levelId % 1000] = isPlayed;
			break;
		case boss:
			bossLevelPlayed[levelId / 100 - 1][levelId % 100] = isPlayed;
			break;
		case test:
			testLevelPlayed = isPlayed;
			break;
		default:
			break;
		}
	}
	
	public void setDataVersion(int dataVersion) {
		this.dataVersion = dataVersion;
	}
	
	public void setInstallVersionCode(int installVersionCode) {
		this.installVersionCode = installVersionCode;
	}
	
	public int getInstallVersionCode() {
		return installVersionCode;
	}
	
	public void setMaxPassedNormalLevel(int maxPassedNormalLevel) {
		this.maxPassedNormalLevel = maxPassedNormalLevel;
	}
	
	public int getMaxPassedNormalLevel() {
		return maxPassedNormalLevel;
	}
	
	public int getVideoWatchTimes() {
		return videoWatchTimes;
	}
	
	public void increaseVideoWatchTimes() {
		videoWatchTimes++;
	}
	
	/**
	 * Zero and negative amounts are ignored, so removals never lower the lifetime tally.
	 */
	private void increaseItemGainCount(int itemId, int gainCount) {
		if (gainCount > 0) {
			itemGainedCount[itemId] += gainCount;
		}
	}
	
	public int getItemGainCount(int itemId) {
		return itemGainedCount[itemId];
	}
	
	public void resetVIP()  {
		this.VIP = 0;
	}
	
	public int getPlaneSkinLevel(int planeID, int skinID) {
		return this.planeSkinLevel[planeID][skinID];
	}
	
	public void setPlaneSkinLevel(int planeID, int skinID, int level) {
		this.planeSkinLevel[planeID][skinID] = level;
		SyncQueue.changeOther();
	}
	
	/**
	 * Replaces local progress with the server copy. The early arrays must be present in the reply;
	 * later sections skip nulls and keep local values. Copies go slot by slot into the existing
	 * arrays, sized by the reply, and 2D copies use row 0's length for every row. The reply's star
	 * count is replaced at the end by recalculateStars.
	 */
	public void overwriteSettingDataFromSyncDataResponse(SyncDataResponse response){
		this.props[2] = response.getCrystal();
		this.props[Constant.PROP_STAR_ID] = response.getStar();
		boolean[] planeOwned = response.getPlane();
		for(int i = 0; i < planeOwned.length;i++){
			this.plane[i] = planeOwned[i];
		}
		int[] planeBulletLevels = response.getPlaneBulletLevel();
		for(int i = 0; i < planeBulletLevels.length; i++){
			this.planeBulletLevel[i] = planeBulletLevels[i];
		}
		int[] planeLevelMaxs = response.getPlaneLevelMax();
		for(int i = 0; i < planeLevelMaxs.length; i++){
			this.planeLevelMax[i] = planeLevelMaxs[i];
		}
		boolean[][] planeSkinOwner = response.getPlaneSkinOwner();
		for(int i = 0; i < planeSkinOwner.length;i++){
			for(int j = 0; j < planeSkinOwner[0].length; j++){
				this.planeSkinOwner[i][j] = planeSkinOwner[i][j];
			}
		}
		int[][] planeSkinLevel = response.getPlaneSkinLevel();
		for(int i = 0; i < planeSkinLevel.length;i++){
			for(int j = 0; j < planeSkinLevel[0].length; j++){
				this.planeSkinLevel[i][j] = planeSkinLevel[i][j];
			}
		}
		boolean[] drones = response.getDrone();
		for(int i = 0; i < drones.length; i++){
			this.drone[i] = drones[i];
		}
		int[] droneLevels = response.getDroneLevel();
		for(int i = 0; i < droneLevels.length; i++){
			this.droneLevel[i] = droneLevels[i];
		}
		boolean[][] levelPass = response.getLevelPass();
		for(int i = 0; i < levelPass.length; i++){
			for(int j = 0; j < levelPass[0].length; j++){
				this.levelPass[i][j] = levelPass[i][j];
			}
		}
		// For each chapter, scans down from its level count to just above the current best,
		// keeping the first passed level. With counts {30, 30}, chapter 1 cleared to 12 and
		// chapter 2 to 5, chapter 1 gives 12 and chapter 2 finds nothing above 12, so playerLevel
		// becomes 12; the minimum is 1.
		int maxValidLevel = 1;
		for(int chapterIndex = 0; chapterIndex < Constant.LEVEL_NUM.length; chapterIndex++){
			int lastLevelPlayerPassed = Constant.LEVEL_NUM[chapterIndex];
			for(; lastLevelPlayerPassed > maxValidLevel; lastLevelPlayerPassed--){
				if(this.levelPass[chapterIndex][lastLevelPlayerPassed]){
					if(lastLevelPlayerPassed > maxValidLevel){
						maxValidLevel = lastLevelPlayerPassed;
					}
					break;
				}
			}
		}
		this.playerLevel = maxValidLevel;
		int[][] bossDiamond = response.getBossDiamond();
		for(int i = 0; i < bossDiamond.length; i++){
			for(int j = 0; j < bossDiamond[0].length; j++){
				this.bossDiamond[i][j] = bossDiamond[i][j];
			}
		}
		int[][] bossSkinPieces = response.getBossSkinPieces();
		for(int i = 0; i < bossSkinPieces.length; i++){
			for(int j = 0; j < bossSkinPieces[0].length; j++){
				this.bossSkinPieces[i][j] = bossSkinPieces[i][j];
			}
		}
		boolean[][] bossPass = response.getBossPass();
		if(bossPass != null){
			for(int i = 0; i < bossPass.length; i++){
				for(int j = 0; j < bossPass[0].length; j++){
					this.bossPass[i][j] = bossPass[i][j];
				}
			}
		}
		boolean[] bossAppear = response.getBossAppear();
		if(bossAppear != null){
			for(int i = 0; i < bossAppear.length; i++){
				this.bossAppear[i] = bossAppear[i];
			}
		}
		int[] dailyLevelMaxUnlocked = response.getDailyLevelMaxUnlocked();
		if(dailyLevelMaxUnlocked != null){
			for(int i = 0; i < dailyLevelMaxUnlocked.length; i++){
				this.getDailyLevelData().levelMaxUnlocked[i] = dailyLevelMaxUnlocked[i];
			}
		}
		boolean[] salePurchased = response.getSalePurchased();
		if(salePurchased != null){
			for(int i = 0; i < salePurchased.length; i++){
				this.salePurchased[i] = salePurchased[i];
			}
		}
		// Event sets and maps are taken as the reply's objects, not copied, and must be in place
		// before clearOutdatedData and tryRefreshEvent run.
		IntSet startedEvent = response.getStartedEvent();
		IntIntMap collectItemCount = response.getCollectItemCount();
		IntIntMap claimedRewards = response.getClaimedRewards();
		if(startedEvent != null){
			this.getSpecialEventData().startedEvent = startedEvent;
		}
		if(collectItemCount != null){
			this.getSpecialEventData().collectItemCount = collectItemCount;
		}
		if(claimedRewards != null){
			this.getSpecialEventData().claimedRewards = claimedRewards;
		}
		SpecialEventManager.getInstance().clearOutdatedData();
		SpecialEventManager.getInstance().tryRefreshEvent();
		
		// Replaces the local set only when the reply has one.
		IntSet purchasedOneTimeOfferShopItems = response.getPurchasedOneTimeOfferShopItems();
		if (purchasedOneTimeOfferShopItems != null) { 
			this.purchasedOneTimeOfferShopItems = purchasedOneTimeOfferShopItems;
		}
		
		int[] props = response.getProps();
		if(props != null){
			for(int i = 0; i < props.length; i++){
				this.props[i] = props[i];
			}
		}
		int[][] normalExtra = response.getNormalExtraItemClaimed();
		if (normalExtra != null) {
			for(int i = 0; i < normalExtra.length; i++){
				for(int j = 0; j < normalExtra[0].length; j++){
					this.normalExtraItemClaimed[i][j] = normalExtra[i][j];
				}
			}
		}
		int[][] bossExtra = response.getBossExtraItemClaimed();
		if (bossExtra != null) {
			for(int i = 0; i < bossExtra.length; i++){
				for(int j = 0; j < bossExtra[0].length; j++){
					this.bossExtraItemClaimed[i][j] = bossExtra[i][j];
				}
			}
		}
		// Integer.MIN_VALUE marks a reply without supply depot data, in which case all five depot
		// fields stay local.
		if ( response.getCurrentDepotId() != Integer.MIN_VALUE ){
			this.getSupplyDepotManagerData().currentDepotId = response.getCurrentDepotId();
			this.getSupplyDepotManagerData().currentPriceId = response.getCurrentPriceId();
			this.getSupplyDepotManagerData().coinLimit = response.getCoinLimit();
			this.getSupplyDepotManagerData().currentCoin = response.getCurrentCoin();
			this.getSupplyDepotManagerData().lastFullTipTimestamp = response.getLastFullTipTimestamp();
 		}
		
    	// Both run after pass flags and boss appearance are copied, so they work on server data.
    	mapBossAppear();
    	
    	recalculateStars();
	}
	
	/**
	 * Applies only when the extra assets are not loaded, moving any plane id above 3 back to 1.
	 */
	public void resetLastUsedPlaneId(){
		if (Assets.instance.isExAssetsLoaded() == false) {
			if (lastUsedPlaneId > 3) {
				lastUsedPlaneId = 1;
			}
		}
	}
	
	public int getVIP(){
		return VIP;
	}
	
	public int getLastReleaseDialogShownVersion() {
		return lastReleaseDialogShownVersion;
	}
	
	public void setLastReleaseDialogShownVersion(int version) {
		lastReleaseDialogShownVersion = version;
	}
	
	/**
	 * Throws AssertionError for ids outside 801..899.
	 */
	public void setHolidaySalePurchased(int saleId)  {
		if (saleId < 801 || saleId >= 900) {
			throw new AssertionError("unknown holiday sale id " + saleId);
		}
		
		purchasedHolidaySales[saleId - 801] = true;
	}
	
	public boolean isHolidaySalePurchased(int saleId) {
		if (saleId < 801 || saleId >= 900) {
			throw new AssertionError("unknown holiday sale id " + saleId);
		}
		
		return purchasedHolidaySales[saleId - 801];
	}

	public boolean isOneTimeOfferPurchased(int id) {
		return purchasedOneTimeOfferShopItems.contains(id);
	}

	public IntSet getPurchasedOneTimeOfferShopItems() {
		return purchasedOneTimeOfferShopItems;
	}

	/**
	 * Marks other data for sync; the set may be the object from the last server reply.
	 */
	public void markOneTimeOfferPurchased(int id) {
		purchasedOneTimeOfferShopItems.add(id);
		SyncQueue.changeOther();
	}
	
	/**
	 * Logs only when at least one value was changed.
	 */
	public void sanitize() {
	    if (DataSanitizer.sanitize(this)) {
	        Gdx.app.log("SettingData", "data sanitized");
	    }
	}
	
	/**
	 * Copies each pair's flag one way, from pair[0] to pair[1], and never clears a flag; pairs run
	 * in table order.
	 */
	public void mapBossAppear() {
	    for (int[] pair : DataMigration.BOSS_APPEAR_MAP) {
	        if (this.bossAppear[pair[0]]) {
	            this.bossAppear[pair[1]] = true;
	        }
	    }
	}
	
	/**
	 * One star per passed normal and boss level over the counts in Constant.LEVEL_NUM and
	 * Constant.BOSS_NUM, matching the first-clear star in passLevel; because checkPass is used,
	 * Configuration.root counts every level.
	 */
	public void recalculateStars() {
		int 	stars = 0;
		for (int chapterIndex = 0; chapterIndex < Constant.LEVEL_NUM.length; chapterIndex++) {
			int level = Constant.LEVEL_NUM[chapterIndex];
			for (int levelIndex = 0; levelIndex < level; levelIndex++) {
				if (checkPass(difToLevelId(levelIndex + 1, chapterIndex + 1, LevelType.normal))) {
					stars++;
				}
			}
		}
		for (int chapterIndex = 0; chapterIndex < Constant.BOSS_NUM.length; chapterIndex++) {
			int level = Constant.BOSS_NUM[chapterIndex];
			for (int levelIndex = 0; levelIndex < level; levelIndex++) {
				if (checkPass(difToLevelId(levelIndex + 1, chapterIndex + 1, LevelType.boss))) {
					stars++;
				}
			}
		}
		props[Constant.PROP_STAR_ID] = stars;
	}
	
	public TimedItemManager.SettingDataStorage.Data getTimedItemData() {
		return timedItemData;
	}
	
	public TryPlaneManager.SettingDataStorage.Data getTryPlaneData() {
		return tryPlaneData;
	}
	
	/**
	 * Nested so it can read and fix the private fields directly.
	 */
	static class DataSanitizer{

	    public static boolean sanitize(SettingData data) {
	        // The non-short-circuit | makes both checks run even when the first one already fixed
	        // something.
	        return checkLastUsedPlane(data) | checkUpgradeLevel(data);
	    }

	    public static boolean checkLastUsedPlane(SettingData data) {
	        if (data.lastUsedPlaneId < 1 || data.lastUsedPlaneId > Constant.PLANE_NUM) {
	            data.lastUsedPlaneId = 1;
	            return true;
	        }

	        return false;
	    }

	    /**
	     * Clamps level and bullet level of planes 1..Constant.PLANE_NUM into [0, type1max] and [0,
	     * type2max] of each plane's unlock bean; slot 0, ids above PLANE_NUM and planes without a
	     * bean are left alone.
	     */
	    public static boolean checkUpgradeLevel(SettingData data) {
	        boolean modified = false;

	        int[] planeLevel = data.planeLevelMax;
	        for (int i = 1; i < planeLevel.length; i++) {
	            if (i > Constant.PLANE_NUM) {
	                continue;
	            }

	            SpaceshipUnlockBean unlock = Assets.instance.spaceshipUnlockBeans.get(i);
	            if (unlock == null) {
	                continue;
	            }

	            if (planeLevel[i] < 0) {
	                planeLevel[i] = 0;
	                modified = true;
	            }

	            if (planeLevel[i] > unlock.getType1max()) {
	                planeLevel[i] = unlock.getType1max();
	                modified = true;
	            }
	        }

	        int[] bulletLevel = data.planeBulletLevel;
	        for (int i = 1; i < bulletLevel.length; i++) {
	            if (i > Constant.PLANE_NUM) {
	                continue;
	            }

	            SpaceshipUnlockBean unlock = Assets.instance.spaceshipUnlockBeans.get(i);
	            if (unlock == null) {
	                continue;
	            }

	            if (bulletLevel[i] < 0) {
	                bulletLevel[i] = 0;
	                modified = true;
	            }

	            if (bulletLevel[i] > unlock.getType2max()) {
	                bulletLevel[i] = unlock.getType2max();
	                modified = true;
	            }
	        }

	        return modified;
	    }
	}
}
