/*
 * Runs the daily challenge stages. Stage definitions are grouped by stage type and ship bonuses by
 * group. Once per UTC day, and only when storage reports a canonical online time, it resets
 * per-type play counts, reopens types by weekday and draws weighted random bonus ships for every
 * stage. Callers report stage starts and passes, which advance each type's played and unlocked
 * levels. Queries derive the entry cost from the play count, the lock state from the player level,
 * and the time left until the next UTC midnight. All persistent state goes through Storage, and
 * create() must run before getInstance() returns anything but null.
 */
package com.quavivex.managers;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.BooleanArray;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntMap;
import com.quavivex.GameInfo;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.loader.beans.LevelDailyBean;
import com.quavivex.loader.beans.ShipBonusBean;
import com.quavivex.network.SyncQueue;
import com.quavivex.utils.WebTime;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class DailyLevelManager {
    private final Storage storage;
    /**
     * One UTC calendar is shared by isSameDay, getDayOfWeek and getNextRefreshRemainingTime; each
     * sets its time before reading fields, so results never depend on an earlier call.
     */
    private final Calendar calendar;

    /**
     * Stage beans keyed by stage id; used to resolve a level id to its stage type.
     */
    private final IntMap<LevelDailyBean>                levelDailyBeans;
    //按关卡类型缓存的关卡数据
    private final IntMap<Array<LevelDailyBean>>         levelDailyBeansTypeMap;
    /**
     * Ship bonus beans grouped by group id; getBonusPlane draws from one group per stage.
     */
    private final IntMap<Array<ShipBonusBean>>          shipBonusBeansGroupMap;
    private final IntMap<ShipBonusBean>                 shipBonusBeans;

    /**
     * Scratch buffers reused by every getBonusPlane call and cleared at its start; the result
     * leaves through toArray, which copies it, so reuse does not alter stored bonuses.
     */
    private final IntArray   tmpArray;
    private final BooleanArray  tmpBooleanArray;

    private static DailyLevelManager instance;

    DailyLevelManager(Storage storage) {
        this.storage = storage;
        calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US);
        levelDailyBeans = createLevelDailyBeans();
        levelDailyBeansTypeMap = createLevelTypeBeans();
        shipBonusBeansGroupMap = createShipBonusBeansGroupMap();
        shipBonusBeans = createShipBonusBeans();
        tmpArray = new IntArray();
        tmpBooleanArray = new BooleanArray();
    }

    /**
     * Snapshot of storage's stage beans taken once at construction; later changes to the storage
     * map are not seen here.
     */
    private IntMap<LevelDailyBean> createLevelDailyBeans(){
        IntMap<LevelDailyBean>  map = new IntMap<>();
        for(LevelDailyBean bean : storage.levelDailyBeans().values()){
            map.put(bean.getId(), bean);
        }
        return map;
    }

    private IntMap<ShipBonusBean> createShipBonusBeans(){
        IntMap<ShipBonusBean>  map = new IntMap<>();
        for(ShipBonusBean bean : storage.shipBonusBeans().values()){
            map.put(bean.getId(), bean);
        }
        return map;
    }

    /**
     * Buckets every ship bonus under its group id, creating the bucket on first sight.
     */
    private IntMap<Array<ShipBonusBean>> createShipBonusBeansGroupMap() {
        IntMap<Array<ShipBonusBean>>    map = new IntMap<>();
        for(ShipBonusBean bean : storage.shipBonusBeans().values()){
            final int groupId = bean.getGroupId();
            Array<ShipBonusBean> shipBonusBeans = map.get(groupId);
            if(shipBonusBeans == null){
                shipBonusBeans = new Array<>();
                map.put(groupId, shipBonusBeans);
            }
            shipBonusBeans.add(bean);
        }
        return map;
    }

    /**
     * Buckets every stage bean under its stage type; per-type queries use the first bean of a
     * bucket for settings shared across the type.
     */
    private  IntMap<Array<LevelDailyBean>> createLevelTypeBeans(){
        IntMap<Array<LevelDailyBean>> levelDailyBeansTypeMap = new IntMap<>();
        for(LevelDailyBean bean : storage.levelDailyBeans().values()){
            final int type = bean.getStageType();
            Array<LevelDailyBean> beans = levelDailyBeansTypeMap.get(type);
            if(beans == null){
                beans = new Array<>();
                levelDailyBeansTypeMap.put(type, beans);
            }
            beans.add(bean);
        }

        return levelDailyBeansTypeMap;
    }

    /**
     * @return 是否已经刷新
     */
    public boolean tryRefresh(){
        // Same-day check runs first, so a refresh happens at most once per UTC day. The canonical
        // check then blocks refreshes driven by a time the storage does not vouch for.
        final long lastRefreshTime = storage.getLastRefreshTime();
        final long currentTime = storage.getCurrentTime();
        if(isSameDay(lastRefreshTime, currentTime))
            return false;
        if(!storage.isCurrentTimeCanonical())
            return false;
        refresh(currentTime);
        return true;
    }

    public boolean isTypeOpened(int type){
        return storage.getLevelTypeOpenState(type);
    }

    public int getMaxUnlockedLevel(int type){
        // The stored value is clamped to [1, stage count of the type]: a stored 0 reads as 1, and
        // a stored 25 with 20 stages reads as 20.
        return MathUtils.clamp(storage.getMaxUnlockedLevel(type), 1, levelDailyBeansTypeMap.get(type).size);
    }

    public boolean isLevelTypeLocked(int type){
        // The first stage of a type sets the unlock level for the whole type.
        return levelDailyBeansTypeMap.get(type).first().getUnlockLevel() > storage.getPlayerLevel();
    }

    /**
     * True when at least one type is open, unlocked by player level and currently costs 0 tickets
     * to enter.
     */
    public boolean anyFreeLevel(){
        for(IntMap.Keys keys = levelDailyBeansTypeMap.keys(); keys.hasNext;){
            int type = keys.next();
            if(isTypeOpened(type) && getMaxUnlockedLevel(type) > 0 && !isLevelTypeLocked(type))
                if(getLevelTypeCost(type)==0)
                    return true;
        }
        return false;
    }

    /**
     * The first play of the day is free. Play n costs ticketNum[n-2], and later plays repeat the
     * last entry. With ticketNum {1,2,5}: played 0 gives 0, played 1 gives 1, played 3 gives 5 and
     * played 7 gives 5.
     */
    public int getLevelTypeCost(int type){
        final LevelDailyBean levelDailyBean = levelDailyBeansTypeMap.get(type).first();
        final int playedTimes = storage.getLevelTypePlayedTimes(type);
        if(playedTimes == 0)
            return 0;

        final int ticketNum[] = levelDailyBean.getTicketNum();
        final int i = playedTimes - 1;
        final int cost = (i >= ticketNum.length) ? ticketNum[ticketNum.length - 1] : ticketNum[i];
        return cost;
    }

    public void onDailyLevelStarted(int levelId){
        // Starting a stage raises its type's played count, which raises the next getLevelTypeCost,
        // and records the highest level index started.
        final int type = levelDailyBeans.get(levelId).getStageType();
        int playedTimes = storage.getLevelTypePlayedTimes(type);
        storage.setLevelTypePlayedTimes(type, playedTimes + 1);

        final int levelFromLevelId = storage.getLevelFromLevelId(levelId);
        final int maxPlayedLevel = storage.getMaxPlayedLevel(type);
        if(maxPlayedLevel < levelFromLevelId)
            storage.setMaxPlayedLevel(type, levelFromLevelId);
    }

    /**
     * A stage counts as played once the type's highest started level reaches its level index.
     */
    public boolean isLevelPlayed(int levelId){
        final int type = levelDailyBeans.get(levelId).getStageType();
        final int tempLevel = storage.getMaxPlayedLevel(type);
        return tempLevel >= storage.getLevelFromLevelId(levelId);
    }

    public int[] getOpenTimes(int type){
        return levelDailyBeansTypeMap.get(type).first().getOpenTime();
    }

    /**
     * Resolves the stored bonus ids for this stage to beans. A type never refreshed has no stored
     * array and yields an empty result.
     */
    public Array<ShipBonusBean> getShipBonus(int levelId){
        final int type = levelDailyBeans.get(levelId).getStageType();
        final int levelFromLevelId = storage.getLevelFromLevelId(levelId);
        final int[] bonuses = storage.getLevelBonusPlanes(type, levelFromLevelId);

        Array<ShipBonusBean> picks = new Array<>();
        if(bonuses == null)
            return picks;

        picks = new Array<>(bonuses.length);
        for (int i = 0; i < bonuses.length; i++){
            picks.add(shipBonusBeans.get(bonuses[i]));
        }

        return picks;
    }

    /**
     * Passing level n unlocks n+1; the stored value only grows, so replaying a lower level changes
     * nothing.
     */
    public void onDailyLevelPassed(int levelId){
        final int type = levelDailyBeans.get(levelId).getStageType();
        final int tempLevel = storage.getMaxUnlockedLevel(type);
        final int levelFromLevelId = storage.getLevelFromLevelId(levelId) + 1;
        if(tempLevel >= levelFromLevelId)
            return;

        storage.setMaxUnlockedLevel(type, levelFromLevelId);
    }

    /**
     * Unlocked levels are stored as last passed + 1, so passing level 3 stores 4: level 3 then
     * reads as passed and level 4 does not.
     */
    public boolean isLevelPassed(int levelId){
        int type = levelDailyBeans.get(levelId).getStageType();
        int tempLevel = storage.getMaxUnlockedLevel(type);
        return tempLevel > storage.getLevelFromLevelId(levelId);
    }

    /**
     * Calendar numbers Sunday as 1 through Saturday as 7, and Locale.US puts the first weekday on
     * Sunday. The shift maps Monday to 1 and Saturday to 6, and Sunday becomes 0 and then 7.
     */
    private int getDayOfWeek(long currentTimeMillis){
        calendar.setTimeInMillis(currentTimeMillis);
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        // 星期一为1，星期天为7
        if(calendar.getFirstDayOfWeek() == Calendar.SUNDAY) {
            day -= 1;
            if (day == 0) {
                day = 7;
            }
        }
        return day;
    }

    /**
     * The last refresh time is written only after all resets. If a step throws, the next
     * tryRefresh still sees an old day and runs the full refresh again.
     */
    private void refresh(long newCanonicalTime) {
        final int day = getDayOfWeek(newCanonicalTime);

        //重置类型的游戏次数
        storage.clearLevelTypePlayedTimes();
        //重置类型开启状态
        refreshLevelTypeOpenness(newCanonicalTime, day);
        //重置飞机替换
        final int playerLevel = storage.getPlayerLevel();
        refreshBonusShips(playerLevel, day);

        //重置刷新时间
        storage.setLastRefreshTime(newCanonicalTime);
    }

    /**
     * Every stage gets its own draw, stored under its type and level index. Stages in the same
     * group can therefore receive different ships.
     */
    private void refreshBonusShips(int playerLevel, int day) {
        for (LevelDailyBean levelDailyBean : storage.levelDailyBeans().values()){
            final int level = storage.getLevelFromLevelId(levelDailyBean.getId());
            final int[] bonuses = getBonusPlane(levelDailyBean.getBuffGroup(), levelDailyBean.getPlaneNum(), playerLevel, day);
            storage.setLevelBonusPlanes(levelDailyBean.getStageType(), level, bonuses);
        }
    }

    /**
     * The first pass marks eligible group entries by player level range, weekday (0 means any day)
     * and VIP range. The weighted loop then picks until getPlaneNum ids are chosen or no eligible
     * weight remains, so the result can be shorter than requested.
     */
    private int[] getBonusPlane(int group, int getPlaneNum, int playerLevel, int day){
        final IntArray result = tmpArray;
        final BooleanArray usedId = tmpBooleanArray;
        usedId.clear();
        result.clear();
        int vipLevel = storage.getVipLevel();
        Array<ShipBonusBean> shipBonusBeans = shipBonusBeansGroupMap.get(group);
        //筛选出可用ShipBonus，筛选规则：
        //1.玩家等级在范围内
        //2.星期数为0或等于当天，为0表示始终可用
        //3.Vip等级在范围内
        for(ShipBonusBean bean : shipBonusBeans){
            if(bean.getMinLevel() <= playerLevel && bean.getMaxLevel() >= playerLevel){
                if (bean.getWeekNum() == 0 || bean.getWeekNum() == day){
                    usedId.add(bean.getMinVip() <= vipLevel && bean.getMaxVip() >= vipLevel);
                }else{
                    usedId.add(false);
                }
            }else{
                usedId.add(false);
            }
        }

        //按权重随机选取
        while (result.size < getPlaneNum){
            int weightSum = 0;
            for (int i = 0; i < shipBonusBeans.size; ++i) {
                ShipBonusBean bean = shipBonusBeans.get(i);
                if (usedId.get(i)) {
                    weightSum += bean.getWeight();
                }
            }
            // Without this stop, an exhausted group would loop forever, because nothing could be
            // added to result.
            if(weightSum == 0)
            {
                break;
            }
            int rand = storage.getRandomInt(weightSum);

            ShipBonusBean selected = null;
            int temp = 0;
            for (int i = 0; i < shipBonusBeans.size; ++i)
            {
                if (!usedId.get(i)) {
                    continue;
                }
                ShipBonusBean bean = shipBonusBeans.get(i);
                if ( (temp <= rand) && (rand < (temp + bean.getWeight()))) {
                    selected = bean;
                    result.add(selected.getId());
                    break;
                }
                temp += bean.getWeight();
            }

            // Every entry with the picked ship's plane id is disabled, including other bonuses for
            // the same plane. No plane appears twice among a stage's bonuses.
            for (int i = 0; i < shipBonusBeans.size; ++i) {
                ShipBonusBean bean = shipBonusBeans.get(i);
                if(bean.getPlaneId() == selected.getPlaneId()){
                    usedId.set(i, false);
                }
            }
        }

        return result.toArray();
    }


    /**
     * A type opens if any of its open-time entries is 0 (every day) or equals today's weekday,
     * using 1 for Monday through 7 for Sunday. Otherwise it is closed for the day.
     */
    private void refreshLevelTypeOpenness(long newCanonicalTime, int day) {
        for(Array<LevelDailyBean> levelDailyBeans : levelDailyBeansTypeMap.values()){
            final LevelDailyBean levelDailyBean = levelDailyBeans.first();
            final int[] openTimes = levelDailyBean.getOpenTime();
            boolean needOpen = false;
            for (int w : openTimes)
            {
                if( w==0 || w==day ){
                    needOpen = true;
                    break;
                }
            }

            storage.setLevelTypeOpenState(levelDailyBean.getStageType(),needOpen);
        }
    }


    /**
     * The variable year holds the day of year and day holds the calendar year. Comparing both
     * pairs means two times match only on the same UTC date.
     */
    private boolean isSameDay(long time1, long time2){
        calendar.setTimeInMillis(time1);
        final int year = calendar.get(Calendar.DAY_OF_YEAR);
        final int day = calendar.get(Calendar.YEAR);

        calendar.setTimeInMillis(time2);
        final int targetYear = calendar.get(Calendar.DAY_OF_YEAR);
        final int targetDay = calendar.get(Calendar.YEAR);

        return  year == targetYear && day == targetDay;
    }

    public Array<LevelDailyBean> getLevelBeans(int levelType){
        return levelDailyBeansTypeMap.get(levelType);
    }

    public  LevelDailyBean getLevelBean(int levelType, int levelIndex){
        final int levelId = storage.constructLevelId(levelType, levelIndex);
        return levelDailyBeans.get(levelId);
    }

    public int getLevelTypeEntranceItemId(int levelType){
        return levelDailyBeansTypeMap.get(levelType).first().getTicketId();
    }

    public long getLastRefreshTime() {
        return storage.getLastRefreshTime();
    }

    /**
     * The target is UTC midnight after the last refresh, not after now. A refresh at 10:30 on one
     * day targets 00:00 the next day, and a stale refresh yields 0.
     */
    public long getNextRefreshRemainingTime(){
        final long lastRefreshTime = storage.getLastRefreshTime();
        final long currentTime = storage.getCurrentTime();

        calendar.setTimeInMillis(lastRefreshTime);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long needCurrentTime = calendar.getTimeInMillis();

        return Math.max(0, needCurrentTime - currentTime);
    }



    /**
     * Persistence and environment seam: the type/level arguments are stage type and level index,
     * and getRandomInt must return values in [0, bound).
     */
    interface Storage{

        ArrayMap<Integer, ShipBonusBean> shipBonusBeans();
        ArrayMap<Integer, LevelDailyBean> levelDailyBeans();
        boolean isCurrentTimeCanonical();
        long getCurrentTime();
        long getLastRefreshTime();
        void setLastRefreshTime(long lastRefreshTime);
        void setLevelTypePlayedTimes(int type, int playedTimes);
        int getLevelTypePlayedTimes(int type);
        void setLevelBonusPlanes(int type, int level, int[] bonusPlanes);
        int[] getLevelBonusPlanes(int type, int level);
        void setMaxUnlockedLevel(int type, int maxUnlockedLevel);
        int getMaxUnlockedLevel(int type);
        void setLevelTypeOpenState(int type, boolean open);
        boolean getLevelTypeOpenState(int type);
        void clearLevelTypePlayedTimes();
        int getPlayerLevel();
        int getLevelFromLevelId(int levelId);
        int getVipLevel();
        int getRandomInt(int bound);
        int constructLevelId(int levelType, int levelIndex);
        int getMaxPlayedLevel(int type);
        void setMaxPlayedLevel(int type, int maxPlayedLevel);
    }

    /**
     * Stores daily state in per-type arrays on the setting data, mapping 1-based stage type and
     * level index to slots with a -1 offset.
     */
    static public class SettingDataStorage implements Storage{

        @Override
        public ArrayMap<Integer, ShipBonusBean> shipBonusBeans() {
            return Assets.instance.shipBonusBeans;
        }

        @Override
        public ArrayMap<Integer, LevelDailyBean> levelDailyBeans() {
            return Assets.instance.levelDailyBeans;
        }

        @Override
        public boolean isCurrentTimeCanonical() {
            return WebTime.isOnline();
        }

        @Override
        public long getCurrentTime() {
            return WebTime.getNowTime();
        }

        @Override
        public long getLastRefreshTime() {
            return data().lastRefreshTime;
        }

        @Override
        public void setLastRefreshTime(long lastRefreshTime){
            data().lastRefreshTime = lastRefreshTime;
        }

        @Override
        public void setLevelTypePlayedTimes(int type, int playedTimes){
            data().levelTypePlayedTimes[type - 1] =  playedTimes;
        }

        @Override
        public int getLevelTypePlayedTimes(int type){
            return data().levelTypePlayedTimes[type - 1];
        }

        @Override
        public void setLevelBonusPlanes(int type, int level, int[] bonusPlanes){
            data().levelBonusPlanes[type - 1][level - 1] = bonusPlanes;
        }

        @Override
        public int[] getLevelBonusPlanes(int type, int level){
            return data().levelBonusPlanes[type - 1][level - 1];
        }

        @Override
        public void setMaxUnlockedLevel(int type, int maxUnlockedLevel){
            // This array is indexed by type directly, with no -1 offset as in the other fields.
            // The highest type wraps to slot 0, which no other type uses.
            data().levelMaxUnlocked[type % data().levelMaxUnlocked.length] = maxUnlockedLevel;
            SyncQueue.changeOther();
        }

        @Override
        public int getMaxUnlockedLevel(int type) {
            return data().levelMaxUnlocked[type % data().levelMaxUnlocked.length];
        }

        @Override
        public void setLevelTypeOpenState(int type, boolean open){
            data().levelOpenState[type - 1] = (open ? 1:0);
        }

        @Override
        public boolean getLevelTypeOpenState(int type){
            return (data().levelOpenState[type - 1] != 0);
        }

        @Override
        public void clearLevelTypePlayedTimes(){
            Arrays.fill(data().levelTypePlayedTimes, 0);
        }

        @Override
        public int getPlayerLevel(){
            return Configuration.settingData.getPlayerLevel();
        }

        @Override
        public int getLevelFromLevelId(int levelId){
            return Configuration.settingData.LevelIdToLevel(levelId);
        }

        @Override
        public int getVipLevel(){
            return Configuration.settingData.getVIP();
        }

        @Override
        public int getRandomInt(int bound){
            // MathUtils.random(int) is inclusive of its argument, so passing bound - 1 gives 0 to
            // bound - 1, as getBonusPlane requires.
            return MathUtils.random(bound - 1);
        }

        @Override
        public int constructLevelId(int levelType, int levelIndex) {
            // The difficulty index comes first and the zero-based type second, matching the -1
            // offset used for the other per-type fields.
            return Configuration.settingData.difToLevelId(levelIndex, levelType - 1, GameInfo.LevelType.daily);
        }

        @Override
        public int getMaxPlayedLevel(int type){
            return data().maxPlayedLevel[type - 1];
        }

        @Override
        public void setMaxPlayedLevel(int type, int maxPlayedLevel){
            data().maxPlayedLevel[type - 1] = maxPlayedLevel;
        }

        protected Data data() {
            return Configuration.settingData.getDailyLevelData();
        }


        /**
         * Sized for 10 stage types and 20 levels per type; bonus arrays stay null until the first
         * refresh fills them.
         */
        public static class Data{
            long        lastRefreshTime;
            public int[]       levelMaxUnlocked = new int[10];
            int[]       levelTypePlayedTimes = new int[10];
            int[][][]   levelBonusPlanes  = new int[10][20][];
            int[]       levelOpenState = new int[10];
            int[]       maxPlayedLevel = new int[10];
        }
    }

    public static void create() {
        instance = new DailyLevelManager(new SettingDataStorage());
    }

    public static DailyLevelManager getInstance() {
        return instance;
    }
}
