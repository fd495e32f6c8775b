/*
 * Keeps a shop of a fixed number of purchasable slots, each filled by a weighted random draw from
 * configured entries, and persists it through a Storage so it survives restarts. onLoaded must run
 * first: it either builds the first shop or reloads the saved one into the in-memory items array.
 * The getters for id, items and remaining time call checkShopCD, which replaces the shop once its
 * period has elapsed and keeps the start time aligned to period boundaries. Manual refreshes count
 * ad and diamond uses per day and regenerate items without moving the timer. Rarity is looked up
 * from item beans and cached in itemRarity.
 */
package com.quavivex.managers;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.TimeUtils;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.config.supplyshop.SupplyShopConfig;
import com.quavivex.loader.SupplyShopEntryLoader;
import com.quavivex.loader.SupplyShopSlotLoader;
import com.quavivex.loader.beans.SupplyShopEntryBean;
import com.quavivex.loader.beans.SupplyShopSlotBean;
import com.quavivex.utils.WeightedSampler;

public class SupplyShopManager {

    final static long REFRESH_CD = (long) 1000 * 60 * 60 * 24;;
    static final int[] DIAMOND_COSTS = new int[] {1, 2, 3, 4, 5};
    static final int[] DIAMOND_COSTS_B = new int[] {5, 10, 15, 20, 25};
    static final int TOTAL_ITEM_COUNT = 9;
    /**
     * Shop ids wrap back to 1 after this value, so 0 stays reserved for "no shop generated yet",
     * which onLoaded tests for.
     */
    final static int MAX_SHOP_ID = Integer.MAX_VALUE - 1;
    /**
     * Start-time policies for startNewShop: current time restarts the countdown, resume aligns it
     * to the last period boundary, no-refresh leaves it unchanged.
     */
    private final static int TIME_POLICY_CURRENT_TIME = 1;
    private final static int TIME_POLICY_RESUME_FROM_LAST_TIME = 2;
    private final static int TIME_POLICY_NO_REFRESH = 0;
    private final long refreshCD;
    private final int[] diamondCosts;
    private final Storage storage;
    private final RandomnessConverter randomness;
    private final WeightedSampler weightedSampler;
    /**
     * Reused buffer returned by calculateWeights; its contents are overwritten on every call.
     */
    private final IntArray tmpArray;
    private final long adRefreshCd;
    private final int totalItemCount;
    private Item[] items;
    private IntIntMap itemRarity;

    private static SupplyShopManager instance;

    @SuppressWarnings("UnusedDeclaration")
    public static void create() {
        instance = new SupplyShopManager(
                new SettingDataStorage(),
                new TrueRandomness(),
                Assets.instance.gameConfig.getSupplyShopConfig()
        );
    }

    public static SupplyShopManager getInstance() {
        return instance;
    }

    /**
     * Uses TOTAL_ITEM_COUNT slots, which matches the array size in SettingDataStorage.Data.
     */
    SupplyShopManager(Storage storage, Randomness randomness, SupplyShopConfig config) {
        this(storage, randomness, config, TOTAL_ITEM_COUNT);
    }

    /**
     * The Randomness is wrapped so WeightedSampler can call it while the slot id is passed along
     * through the converter's id field.
     */
    SupplyShopManager(Storage storage, Randomness randomness,
                      SupplyShopConfig config, int totalItemCount) {
        this.totalItemCount = totalItemCount;
        this.refreshCD = config.getRefreshTime();
        this.diamondCosts = config.getRefreshDiamondCost();
        this.adRefreshCd = config.getAdRefreshCoolingDownTime();

        this.storage = storage;
        this.randomness = new RandomnessConverter(randomness);
        weightedSampler = new WeightedSampler();
        tmpArray = new IntArray();
        itemRarity = new IntIntMap();
    }

    /**
     * A stored id of 0 means no shop exists yet, so one is generated with its countdown starting
     * now; otherwise the saved slots are read back. items stays null until this runs.
     */
    public void onLoaded() {
        if (storage.getCurrentShopId() == 0) {
            startNewShop(TIME_POLICY_CURRENT_TIME, storage.getCurrentTime());
        } else {
            items = loadShopItems();
        }

    }

    public long getLastAdRefreshTime() {
        return storage.getLastAdRefreshTime();
    }

    public long getAdRefreshCD() {
        return adRefreshCd;
    }

    /**
     * Ad refreshes record their time as well as the count so the ad cooldown can be measured from
     * it; both kinds regenerate items under the no-refresh policy, so the current countdown keeps
     * running.
     */
    public void refresh(boolean ad) {
        if (ad) {
            storage.setTodayAdRefreshedTimes(storage.getTodayAdRefreshedTimes() + 1);
            storage.setLastAdRefreshTime(storage.getCurrentTime());
        } else {
            storage.setTodayDiamondRefreshedTimes(storage.getTodayDiamondRefreshedTimes() + 1);
        }
        startNewShop(TIME_POLICY_NO_REFRESH, storage.getCurrentTime());
    }

    /**
     * The daily diamond refresh count indexes the cost table, clamped to its last entry: with
     * costs {1, 2, 3} and 5 refreshes today the cost is 3.
     */
    public int getRefreshDiamondCost() {
        int diamondRefreshedTimes = storage.getTodayDiamondRefreshedTimes();
        if (diamondRefreshedTimes >= diamondCosts.length) {
            return diamondCosts[diamondCosts.length - 1];
        } else {
            return diamondCosts[diamondRefreshedTimes];
        }
    }

    public int getCurrentShopId() {
        checkShopCD();
        return storage.getCurrentShopId();
    }

    public Item[] getCurrentItems() {
        checkShopCD();
        return items;
    }

    /**
     * checkShopCD runs first so elapsed time is at most refreshCD, giving a non-negative result in
     * milliseconds as long as the clock does not go backwards; e.g. a 86,400,000 ms period with
     * 3,600,000 ms elapsed leaves 82,800,000.
     */
    public long getCurrentShopRemainingTime() {
        checkShopCD();
        long currentTime = storage.getCurrentTime();
        long startTime = storage.getCurrentShopStartTime();
        return refreshCD - (currentTime - startTime);
    }

    public int getTodayAdRefreshedTimes() {
        return storage.getTodayAdRefreshedTimes();
    }

    /**
     * Only the daily counters are reset; the last ad refresh time is kept, so the ad cooldown
     * carries across days.
     */
    public void onNewDayBegun() {
        storage.setTodayAdRefreshedTimes(0);
        storage.setTodayDiamondRefreshedTimes(0);
    }

    /**
     * Marks both the in-memory copy and storage so a reload keeps the purchase; index must lie
     * within the slot range.
     */
    public void onItemPurchased(int index) {
        items[index].purchased = true;
        storage.setItemPurchased(index, true);
    }

    private void checkShopCD() {
        long currentTime = storage.getCurrentTime();

        // Strictly greater, so at exactly refreshCD elapsed the old shop remains with zero time
        // left.
        if (currentTime - storage.getCurrentShopStartTime() > refreshCD) {
            startNewShop(TIME_POLICY_RESUME_FROM_LAST_TIME, currentTime);
        }
    }

    /**
     * The id is advanced and items are generated and stored before the start time is touched, so
     * the resume policy still reads the previous shop's start time.
     */
    private void startNewShop(int policy, long time) {
        int id = storage.getCurrentShopId();
        ++id;
        if (id > MAX_SHOP_ID) id = 1;
        storage.setCurrentShopId(id);
        storeShopItems(items = generateNewShopItems());

        if (policy == TIME_POLICY_CURRENT_TIME) {
            storage.setCurrentShopStartTime(time);
        } else if (policy == TIME_POLICY_RESUME_FROM_LAST_TIME) {
            long shopStartTime = storage.getCurrentShopStartTime();
            // Drops whole elapsed periods and keeps the leftover: with a period of 100, start 0
            // and time 250, the new start is 250 - 50 = 200, so 50 remains rather than a full
            // period.
            long newStartTime = time - (time - shopStartTime) % refreshCD;
            storage.setCurrentShopStartTime(newStartTime);
        }
    }

    /**
     * Rarity is not written here; loadShopItems recomputes it from the item beans.
     */
    private void storeShopItems(Item[] items) {
        for (int i = 0; i < items.length; i++) {
            Item item = items[i];
            storage.setItemId(i, item.itemId);
            storage.setItemNum(i, item.itemNum);
            storage.setConsumeItemId(i, item.consumeItemId);
            storage.setConsumeItemNum(i, item.consumeItemNum);
            storage.setItemPurchased(i, item.purchased);
        }
    }

    private Item[] loadShopItems() {
        Item[] loadedItems = new Item[totalItemCount];
        for (int i = 0; i < totalItemCount; i++) {
            loadedItems[i] = new Item();
            loadedItems[i].itemId = storage.getItemId(i);
            loadedItems[i].itemNum = storage.getItemNum(i);
            loadedItems[i].consumeItemId = storage.getConsumeItemId(i);
            loadedItems[i].consumeItemNum = storage.getConsumeItemNum(i);
            loadedItems[i].purchased = storage.isItemPurchased(i);
            loadedItems[i].rarity = getItemRarity(loadedItems[i].itemId);
        }
        return loadedItems;
    }

    /**
     * -1 marks a cache miss, so a rarity below 0 from the beans would be fetched again on every
     * call.
     */
    private int getItemRarity(int itemId) {
        int rarity = itemRarity.get(itemId, -1);
        if (rarity < 0) {
            rarity = storage.getItemRarityFromBean(itemId);
            itemRarity.put(itemId, rarity);
        }
        return rarity;
    }

    /**
     * For each entry of the slot, picks the weight whose split point is the largest one reached by
     * the player's obtained count, with split point 0 always reached. With split points {0, 3, 10}
     * and 5 obtained, indices 0 and 1 qualify and index 1 wins. Weights are added in entryIds
     * order, so a sampled index maps straight back to the entry id.
     */
    private IntArray calculateWeights(SupplyShopSlotBean slotBean) {
        tmpArray.clear();
        tmpArray.ensureCapacity(slotBean.getEntryIds().length);
        SupplyShopEntryLoader.SupplyShopEntryBeans entryBeans = storage.getEntryBeans();
        for (int entryId : slotBean.getEntryIds()) {
            SupplyShopEntryBean entryBean = entryBeans.get(entryId);
            int[] splitPoints = entryBean.getWeightSplitPoints();
            int[] weights = entryBean.getItemWeights();
            int itemObtainedCounts = storage.getItemObtainedCount(entryBean.getItemId());

            int bestEntry = -1;

            for (int i = 0; i < splitPoints.length; i++) {
                int splitPoint = splitPoints[i];
                if (splitPoint == 0 || itemObtainedCounts >= splitPoint) {
                    if (bestEntry == -1 || splitPoints[bestEntry] < splitPoint)
                        bestEntry = i;
                }
            }
            // No split point is 0 and the obtained count is below all of them, so the entry has no
            // usable weight.
            if (bestEntry == -1) {
                throw new AssertionError("get weights for entry failed, entryId: " + entryId + " itemObtained " + itemObtainedCounts);
            }
            tmpArray.add(weights[bestEntry]);
        }
        return tmpArray;
    }

    /**
     * Slot ids are 1-based and placed at slotId - 1; array positions with no matching slot bean
     * stay null. Purchased starts false for every new item.
     */
    private Item[] generateNewShopItems() {
        Item[] shopItems = new Item[totalItemCount];
        SupplyShopSlotLoader.SupplyShopSlotBeans slotBeans = storage.getSlotBeans();
        SupplyShopEntryLoader.SupplyShopEntryBeans entryBeans = storage.getEntryBeans();
        for (SupplyShopSlotBean slotBean: slotBeans.values()) {
            int slotId = slotBean.getId();
            Item item = new Item();
            shopItems[slotId - 1] = item;

            // Set before sampling so the Randomness receives the id of the slot being drawn.
            randomness.id = slotId;

            IntArray weights = calculateWeights(slotBean);
            int entryIndex = weightedSampler.sample(weights.items, weights.size, randomness);

            SupplyShopEntryBean entryBean = entryBeans.get(slotBean.getEntryIds()[entryIndex]);
            item.itemId = entryBean.getItemId();
            item.itemNum = entryBean.getItemNum();
            item.consumeItemId = entryBean.getConsumeItemId();
            item.consumeItemNum = entryBean.getConsumeItemNum();
            item.rarity = getItemRarity(item.itemId);
        }
        return shopItems;
    }

    public static class Item {
        public int itemId;
        public int itemNum;
        public int consumeItemId;
        public int consumeItemNum;
        public int rarity;
        public boolean purchased;
    }

    /**
     * Index arguments are slot positions 0 to item count - 1; times are in the unit of
     * getCurrentTime.
     */
    interface Storage {

        int getConsumeItemId(int i);
        int getConsumeItemNum(int i);
        void setConsumeItemId(int i, int id);
        void setConsumeItemNum(int i, int num);

        void setCurrentShopId(int id);
        void setItemId(int i, int id);
        void setItemNum(int i, int num);
        void setItemPurchased(int i, boolean purchased);
        void setItemRarity(int i, int rarity);
        void setCurrentShopStartTime(long time);
        void setTodayAdRefreshedTimes(int times);
        void setLastAdRefreshTime(long time);
        void setTodayDiamondRefreshedTimes(int times);

        int getCurrentShopId();
        int getItemId(int i);
        int getItemNum(int i);
        boolean isItemPurchased(int i);
        int getItemRarity(int i);
        long getCurrentTime();
        long getCurrentShopStartTime();
        int getTodayAdRefreshedTimes();
        long getLastAdRefreshTime();
        int getTodayDiamondRefreshedTimes();

        int getItemObtainedCount(int itemId);
        SupplyShopEntryLoader.SupplyShopEntryBeans getEntryBeans();
        SupplyShopSlotLoader.SupplyShopSlotBeans getSlotBeans();
        int getItemRarityFromBean(int itemId);

    }

    public static class SettingDataStorage implements Storage {
        @Override
        public SupplyShopEntryLoader.SupplyShopEntryBeans getEntryBeans() {
            return Assets.instance.supplyShopEntryBeans;
        }

        @Override
        public SupplyShopSlotLoader.SupplyShopSlotBeans getSlotBeans() {
            return Assets.instance.supplyShopSlotBeans;
        }

        @Override
        public int getCurrentShopId() {
            return data().currentShopId;
        }

        /**
         * Fetched from the settings each call, so no reference to the data object is held.
         */
        protected Data data() {
            return Configuration.settingData.getSupplyShopData();
        }

        @Override
        public void setCurrentShopId(int id) {
            data().currentShopId = id;
        }

        @Override
        public void setItemId(int i, int id) {
            data().itemIds[i] = id;
        }

        @Override
        public void setItemNum(int i, int num) {
            data().itemNums[i] = num;
        }

        @Override
        public void setConsumeItemId(int i, int id) {
            data().consumeItemIds[i] = id;
        }

        @Override
        public void setConsumeItemNum(int i, int num) {
            data().consumeItemNums[i] = num;
        }

        @Override
        public void setItemPurchased(int i, boolean purchased) {
            data().purchased[i] = purchased;
        }

        @Override
        public void setItemRarity(int i, int rarity) {
            data().rarity[i] = rarity;
        }

        @Override
        public int getItemId(int i) {
            return data().itemIds[i];
        }

        @Override
        public int getItemNum(int i) {
            return data().itemNums[i];
        }

        @Override
        public int getConsumeItemId(int i) {
            return data().consumeItemIds[i];
        }

        @Override
        public int getConsumeItemNum(int i) {
            return data().consumeItemNums[i];
        }

        @Override
        public boolean isItemPurchased(int i) {
            return data().purchased[i];
        }

        @Override
        public int getItemRarity(int i) {
            return data().rarity[i];
        }

        @Override
        public long getCurrentTime() {
            // Milliseconds, so refreshCD and the ad cooldown are compared in milliseconds.
            return TimeUtils.millis();
        }

        @Override
        public void setCurrentShopStartTime(long time) {
            data().currentShopStartTime = time;
        }

        @Override
        public long getCurrentShopStartTime() {
            return data().currentShopStartTime;
        }

        @Override
        public int getTodayAdRefreshedTimes() {
            return data().todayAdRefreshedTimes;
        }

        @Override
        public void setTodayAdRefreshedTimes(int times) {
            data().todayAdRefreshedTimes = times;
        }

        @Override
        public void setLastAdRefreshTime(long time) {
            data().lastAdRefreshTime = time;
        }

        @Override
        public long getLastAdRefreshTime() {
            return data().lastAdRefreshTime;
        }

        @Override
        public int getTodayDiamondRefreshedTimes() {
            return data().todayDiamondRefreshedTimes;
        }

        @Override
        public void setTodayDiamondRefreshedTimes(int times) {
            data().todayDiamondRefreshedTimes = times;
        }

        @Override
        public int getItemObtainedCount(int itemId) {
            return Configuration.settingData.getItemGainCount(itemId);
        }

        @Override
        public int getItemRarityFromBean(int itemId) {
            return Assets.instance.itemBeans.get(itemId).getRarity();
        }

        /**
         * Every array has TOTAL_ITEM_COUNT elements, so slot indices must stay below that count.
         */
        public static class Data {
            public int currentShopId = 0;
            public int[] itemIds = new int[TOTAL_ITEM_COUNT];
            public int[] itemNums = new int[TOTAL_ITEM_COUNT];
            public int[] consumeItemIds = new int[TOTAL_ITEM_COUNT];
            public int[] consumeItemNums = new int[TOTAL_ITEM_COUNT];
            public int[] rarity = new int[TOTAL_ITEM_COUNT];
            public boolean[] purchased = new boolean[TOTAL_ITEM_COUNT];
            public long currentShopStartTime = 0;
            public int todayAdRefreshedTimes = 0;
            public int todayDiamondRefreshedTimes = 0;
            public long lastAdRefreshTime = 0;
        }

    }

    interface Randomness {
        /**
         * Get a uniform random int in range [0, bound)
         * @param bound exclusive upper bound
         * @param id id of the slot being sampled
         * @return number
         */
        int getInt(int bound, int id);
    }

    private static class TrueRandomness implements Randomness{
        @Override
        public int getInt(int bound, int id) {
            // MathUtils.random(n) is inclusive of n, so passing bound - 1 yields [0, bound) as the
            // contract requires; the slot id is ignored.
            return MathUtils.random(bound - 1);
        }
    }

    /**
     * Adapts the slot-aware Randomness to WeightedSampler's single-argument interface, using the
     * id the manager sets before each draw.
     */
    static class RandomnessConverter implements WeightedSampler.Randomness {

        private int id;

        private final Randomness randomness;

        private RandomnessConverter(Randomness randomness) {
            this.randomness = randomness;
        }

        @Override
        public int getRandomInt(int bound) {
            return randomness.getInt(bound, id);
        }
    }

    static class Config {
        final long refreshCD;
        final int itemCount;
        final int[] diamondCosts;

        Config(long refreshCD, int itemCount, int[] diamondCosts) {
            this.refreshCD = refreshCD;
            this.itemCount = itemCount;
            this.diamondCosts = diamondCosts;
        }
    }
}
