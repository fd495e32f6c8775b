/*
 * Runs the two big-spin wheels, normal and super, each with its own free-spin and ad-spin
 * cooldown, plus one daily count of coin-paid spins. Cooldowns are stored as elapsed-time counters
 * that actTime grows each tick. A free or ad spin is available once its counter passes the
 * constant cooldown, and using it resets the counter to 0. Every spin entry point updates stored
 * state first and then calls spin, which draws from the reward group configured for that wheel
 * type. All persisted state goes through the Storage interface, backed by the global setting data.
 */
package com.quavivex.managers;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.config.spin.SpinConfig;
import com.quavivex.constants.Constant;
import com.quavivex.loader.beans.RewardBean;

public class SpinManager {
	
	/**
	 * Number of wheel types; the type values 0 and 1 double as indices into the per-type cooldown
	 * arrays.
	 */
	private final static int BIG_SPIN_COUNT= 2;

	public static final int TYPE_BIG_NORMAL=0;

	public static final int TYPE_BIG_SUPER=1;

	private static SpinManager instance=null;

	/**
	 * Lazily creates the single shared instance, wired to setting-data storage and the reward and
	 * energy singletons; the first call fixes those collaborators for later calls.
	 */
	public static SpinManager getInstance() {
		if(instance==null) {
			instance=new SpinManager(
					new SettingDataStorage(),
					RewardsManager.getInstance(),
					EnergyManager.getInstance()
			);
		}

		return instance;
	}

	private final Storage storage;

	private final RewardsManager rewardsManager;

	private final EnergyManager energyManager;

	private SpinManager(Storage storage, RewardsManager rewardsManager, EnergyManager energyManager) {
		this.storage=storage;
		this.rewardsManager=rewardsManager;
		this.energyManager=energyManager;
	}
	
	public boolean isFreeSpinAvailable(int type) {
		// The comparison is strict, so a counter exactly equal to the cooldown is still waiting.
		return storage.getFreeCDTime(type)>Constant.FREE_SPIN_CD_TIME;
	}

	public boolean isAdSpinAvailable(int type) {
		return storage.getAdCDTime(type)>Constant.AD_SPIN_CD_TIME;
	}
	
	public Array<RewardsManager.Result> freeSpin(int type) {
		
		// Resetting the counter before drawing restarts the cooldown; actTime then grows it back
		// past the threshold.
		storage.setFreeCDTime(type,0);
		
        return spin(type);
	}
	
	public Array<RewardsManager.Result> adSpin(int type){
		
		storage.setAdCDTime(type,0);
		
        return spin(type);
		
	}

	private Array<RewardsManager.Result> spin(int type){

		// A left time of 0 or more counts as active; only a negative value means the effect is
		// off.
		boolean unlimitedEnergy = energyManager.getUnlimitedEnergyLeftTime() >= 0;

		// item 22 is excluded from the rewards while unlimited energy is active
		return  rewardsManager.getReward(getRewardGroupId(type), true, bean -> bean.getItemId() != 22 || !unlimitedEnergy);

	}

	/**
	 * Any type other than TYPE_BIG_SUPER falls back to the normal group.
	 */
	private int getRewardGroupId(int type){

		if(type==TYPE_BIG_SUPER){
			return  storage.getSpinConfig().getSuperBigSpinRewardGroupId();
		}

		return  storage.getSpinConfig().getNormalBigSpinRewardGroupId();

	}
	
	
	
    public void actTime(float dt) {
		// Both wheels cool down on every tick, whichever one the player currently gets.
		for(int i=0;i<BIG_SPIN_COUNT;++i){
			storage.addAdCDTime(i,dt);
			storage.addFreeCDTime(i,dt);
		}
	}
	
	/**
	 * Picks the super wheel once the player level reaches the configured threshold; with a
	 * threshold of 10, level 9 gives normal and level 10 gives super.
	 */
	public int getBigSpinType(){
		
		int superLevelRequire = storage.getSpinConfig().getSuperBigSpinLevel();

		int level = storage.getPlayerLevel();

		if(level >= superLevelRequire) {
			return SpinManager.TYPE_BIG_SUPER;
		}
		return SpinManager.TYPE_BIG_NORMAL;
	}
	
	/**
	 * Prices the next coin spin by today's count and holds at the last entry once the count runs
	 * past the table: with costs {100, 200, 400}, counts 0, 1 and 2 give 100, 200 and 400, and
	 * count 5 still gives 400. The chosen array needs at least one entry.
	 */
	public int getSpinCoinCost(int type){
		
		SpinConfig config = storage.getSpinConfig();
		
		int[] costArray = null;
		
		if(type==TYPE_BIG_SUPER){
			costArray = config.getSuperBigSpinCost();
		}else{
			costArray = config.getNormalBigSpinCost();
		}
		
		int count = storage.getTodayCoinSpinTimes();
		
		if(count>=costArray.length) {
			return costArray[costArray.length-1];
		}
		return costArray[count];
		
	}
	
	public Array<RewardsManager.Result> coinSpin(int type){
		
		// The count rises before the draw, so getSpinCoinCost then reports the price of the
		// following spin; no coins are deducted here.
		storage.addTodayCoinSpinTimes();
		
       return spin(type);
	}
	
	public float getFreeSpinRemainCD(int type) {
		// The remaining time is clamped to [0, cooldown]: with a cooldown of 300 and 120 elapsed
		// it returns 180, and once more than 300 has elapsed it returns 0.
		return MathUtils.clamp(Constant.FREE_SPIN_CD_TIME-storage.getFreeCDTime(type),0,Constant.FREE_SPIN_CD_TIME);
	}
	
    /**
     * Restarts the coin-spin price ladder at its first entry.
     */
    public void onNewDayBegun(){
    	storage.resetTodayCoinSpinTimes();
    }

    public Array<RewardBean> getRewards(int type){
    	return rewardsManager.getRewardBean(getRewardGroupId(type));
	}
	
	/**
	 * Indirection over persisted spin state so the manager can be built on another backing store;
	 * index arguments are wheel types.
	 */
	private interface Storage {

		void addAdCDTime(int i, float dt);

		void addFreeCDTime(int i, float dt);

		void addTodayCoinSpinTimes();

		void resetTodayCoinSpinTimes();

		float getFreeCDTime(int i);

		void setFreeCDTime(int i, float freeCDTime);

		float getAdCDTime(int i);

		void setAdCDTime(int i, float adCDTime);

		int getTodayCoinSpinTimes();

		SpinConfig getSpinConfig();

		int getPlayerLevel();
		
	}
	
	public static class SettingDataStorage implements Storage {

		@Override
		public float getFreeCDTime(int i) {
			return Configuration.settingData.getSpinManagerData().freeCDTime[i];
		}

		@Override
		public void setFreeCDTime(int i, float freeCDTime) {
			Configuration.settingData.getSpinManagerData().freeCDTime[i]=freeCDTime;
		}

        @Override
        public void addFreeCDTime(int i, float dt) {
            // A negative stored counter is lifted to 0 first and a non-positive dt is ignored, so
            // the counter never moves backwards here.
            Data data = Configuration.settingData.getSpinManagerData();
            
            if(data.freeCDTime[i] < 0)
                data.freeCDTime[i] = 0;
            
            if(dt > 0){
                data.freeCDTime[i] += dt;
            }
        }

		@Override
		public float getAdCDTime(int i) {
			return Configuration.settingData.getSpinManagerData().adCDTime[i];
		}

		@Override
		public void setAdCDTime(int i, float adCDTime) {
			Configuration.settingData.getSpinManagerData().adCDTime[i]=adCDTime;
		}
		
		@Override
        public void addAdCDTime(int i, float dt) {
            // Same clamping as addFreeCDTime, applied to the ad counter.
            Data data = Configuration.settingData.getSpinManagerData();
            
            if(data.adCDTime[i] < 0)
                data.adCDTime[i] = 0;
            
            if(dt > 0){
                data.adCDTime[i] += dt;
            }
        }

		@Override
		public void addTodayCoinSpinTimes() {
			Configuration.settingData.getSpinManagerData().todayCoinSpinTimes++;
		}

		@Override
		public int getTodayCoinSpinTimes() {
			return Configuration.settingData.getSpinManagerData().todayCoinSpinTimes;
		}

		@Override
		public void resetTodayCoinSpinTimes() {
			Configuration.settingData.getSpinManagerData().todayCoinSpinTimes=0;
		}

		@Override
		public SpinConfig getSpinConfig() {
			return Assets.instance.gameConfig.getSpinConfig();
		}

		@Override
		public int getPlayerLevel() {
			return Configuration.settingData.getPlayerLevel();
		}

		/**
		 * Persisted spin state, with one array slot per wheel type.
		 */
		public static class Data {
			
			public float[] freeCDTime=new float[BIG_SPIN_COUNT];
			
			public float[] adCDTime=new float[BIG_SPIN_COUNT];

			public int todayCoinSpinTimes=0;

			public Data() {
				for(int i=0;i<freeCDTime.length;++i){
					// Starting each counter one past its cooldown makes free and ad spins
					// available on a fresh save.
					this.freeCDTime[i]=Constant.FREE_SPIN_CD_TIME+1;
					this.adCDTime[i]=Constant.AD_SPIN_CD_TIME+1;
				}
			}

		}

	}
	
}
