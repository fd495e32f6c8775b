/*
 * Turns item ids into grants on the player's SettingData and on the timed-item and energy
 * managers. An id found in the random-item table is first resolved to one concrete id by weighted
 * sampling, so callers get back a Result with the id and count really granted. The id range
 * decides where a grant goes: plane, drone and plane-skin ranges go to SettingData ownership,
 * 50001–59999 goes to timed items, and any other id becomes a prop count. isObtainable checks
 * ownership over similar ranges, so reward lists can swap owned items for fallback rewards before
 * they are granted.
 */
package com.quavivex.utils;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.IntSet;
import com.quavivex.assets.SettingData;
import com.quavivex.loader.beans.RewardBean;
import com.quavivex.managers.EnergyManager;
import com.quavivex.managers.RewardsManager;
import com.quavivex.managers.SpecialEventManager;
import com.quavivex.managers.TimedItemManager;

/**
 * Obtains items. Item ids may be replaced by fallback ids or resolved from random items,
 * so the real item id and amount obtained are returned.
 */
public class ItemObtainer {
    /**
     * Immutable record of what was granted; for a random item, id is the resolved item and not the
     * random id passed in.
     */
    public static class Result {
        public final int id;
        public final int count;

        public Result(int id, int count) {
            this.id = id;
            this.count = count;
        }
    }

    /**
     * Parallel arrays: weights[i] is the relative chance of itemIds[i], so both must have the same
     * length.
     */
    private static class RandomData {
        public final int[]itemIds;
        public final int[] weights;

        public RandomData(int[] itemIds, int[] weights) {
            this.itemIds = itemIds;
            this.weights = weights;
        }
    }

    private static final WeightedSampler weightedSampler = new WeightedSampler();
    /**
     * Adapts libGDX MathUtils to the sampler; MathUtils.random(bound - 1) is inclusive, so it
     * yields a value in 0..bound-1.
     */
    private static class Random implements WeightedSampler.Randomness {
        @Override
        public int getRandomInt(int bound) {
            return MathUtils.random(bound - 1);
        }
    }

    /**
     * Random ids in this set ignore the spread argument of getRandomItemSpread and resolve to one
     * item that carries the whole count.
     */
    private final static IntSet NO_SPREAD_RANDOM_ITEMS = new IntSet();
    private final static IntMap<RandomData> RANDOM_ITEMS_MAP = new IntMap<>();
    static {
        // Random item id -> possible item ids and their weights.
        RANDOM_ITEMS_MAP.put(30001, new RandomData(new int[]{83, 84, 85, 86, 87, 88, 89, 90, 91, 92}, new int[]{12, 12, 12, 12, 12, 12, 8, 8, 6, 6}));
        RANDOM_ITEMS_MAP.put(30002, new RandomData(new int[]{66, 67, 68, 69}, new int[]{1, 1, 1, 1}));
        // Same items and equal weights as 30002; the two entries differ in that 30003 is marked
        // no-spread just below.
        RANDOM_ITEMS_MAP.put(30003, new RandomData(new int[]{66, 67, 68, 69}, new int[]{100, 100, 100, 100}));
        NO_SPREAD_RANDOM_ITEMS.add(30003);
        RANDOM_ITEMS_MAP.put(30004, new RandomData(
                new int[]{83, 84, 85, 86, 87, 88, 89, 90},
                new int[]{100,  100,   100,  100,  50,   50,   25,  25 }));
        NO_SPREAD_RANDOM_ITEMS.add(30004);
        RANDOM_ITEMS_MAP.put(30005, new RandomData(
                new int[]{86, 87, 88, 89, 90, 91, 92},
                new int[]{100,  100,  100,  100,  100,  100,  100}));
        NO_SPREAD_RANDOM_ITEMS.add(30005);
    }

    private static final WeightedSampler.Randomness randomness = new Random();

    /**
     * Returns true when the item is already owned or its event is unlocked, which is when a
     * fallback replaces it; ids outside 10001–59999, and ids in that span that no branch below
     * matches, give false.
     */
    public static boolean isObtainable(int itemId, SettingData settingData) {
        if (!isFallbackable(itemId))
            return false;
        if (itemId >= 10001 && itemId < 10100) {
            return settingData.checkPlaneOwned(itemId - 10000);
        }
        if (itemId >= 10101 && itemId < 10200) {
            return settingData.checkDroneOwned(itemId - 10100);
        }
        if (itemId >= 20101 && itemId < 21099) {
            // Plane skin ids encode plane and skin: 20305 gives plane (20305 - 20000) / 100 = 3
            // and skin 20305 % 100 + 1 = 6.
            return settingData.checkPlaneSkinOwner((itemId - 20000) / 100, itemId%100 + 1);
        }
        if (itemId >= 40000 && itemId <= 49999) {
            int eventId = SpecialEventManager.getInstance().getEventIdFromPropId(itemId);
            // When no event maps to the prop id, control falls through to the later checks, which
            // return false for this range.
            if (eventId != -1)
                return SpecialEventManager.getInstance().isEventUnlocked(eventId);
        }
        // Checks plane ownership with plane = itemId - 50006, so 50007 checks plane 1.
        if (itemId >= 50007 && itemId <= 50016) {
            return settingData.checkPlaneOwned(itemId - 50006);
        }
        return false;
    }

    /**
     * Fills the output arrays index by index; every array is read at the same index, so the
     * fallback and output arrays must be at least as long as itemIds. A fallback id of 0 or less
     * keeps the original item even if it is owned.
     */
    public static void combineItemIdsWithFallbacks(
            int[] itemIds, int[] counts, int[] fallbackIds, int[] fallbackCounts,
            int[] returnItemIds, int[] returnItemCounts, SettingData settingData) {
        for (int i = 0; i<itemIds.length; i++) {
            int id = itemIds[i];
            int fallbackId = fallbackIds[i];
            if (isObtainable(id, settingData) && fallbackId > 0) {
                returnItemIds[i] = fallbackId;
                returnItemCounts[i] = fallbackCounts[i];
            } else {
                returnItemIds[i] = itemIds[i];
                returnItemCounts[i] = counts[i];
            }
        }
    }

    // Directly add the item and count doing, without random bean results.
    private static void obtainItemInternal(int itemId, int count, SettingData settingData) {
        // Planes.
        if (itemId >= 10001 && itemId < 10100) {
            settingData.obtainPlane(itemId - 10000);
        }
        // Drones.
        else if (itemId >= 10101 && itemId < 10200) {
            settingData.obtainDrone(itemId - 10100);
        }
        // Plane skins.
        else if (itemId >= 20101 && itemId < 21099) {
            settingData.obtainPlaneSkin((itemId - 20000) / 100, itemId%100 + 1);
        }
        // Timed Items.
        else if (itemId >= 50001 && itemId <= 59999) {
            // This one id is credited to the energy manager as unlimited-energy duration, with
            // count passed as that duration, and is not stored as a timed item.
            if (itemId == 50025) {
                EnergyManager.getInstance().addUnlimitedEnergyDuration(count);
            } else {
                TimedItemManager.getInstance().addItem(itemId, count);
            }
        } else {
            // Any id outside the ranges above is stored as a prop count, including a random id
            // passed here without resolving it first.
            settingData.addProp(itemId, count);
        }
    }

    // Return the Items received due to items received.
    public static Result obtainItem(int itemId, int count, SettingData settingData) {
        // Resolution happens before granting, so the returned Result matches what was actually
        // added.
        Result result = getSingleItemResult(itemId, count);
        obtainItemInternal(result.id, result.count, settingData);
        return result;
    }

    public static Result getSingleItemResult(int itemId, int count) {
        RandomData randomData = RANDOM_ITEMS_MAP.get(itemId);
        if (randomData == null) {
            return new Result(itemId, count);
        } else {
            // One index is sampled and the whole count goes to the chosen item, so this path never
            // splits a count across items.
            int index = weightedSampler.sample(randomData.weights, randomData.weights.length, randomness);
            int randomItemId = randomData.itemIds[index];
            return new Result(randomItemId, count);
        }
    }

    /**
     * Both arrays are read at the same index, so count must be at least as long as itemId; each
     * entry is resolved and granted on its own.
     */
    public static Result[] obtainItems(int[] itemId, int[] count, SettingData settingData) {
        Result[] results = new Result[itemId.length];
        for (int i = 0; i<itemId.length; i++) {
            results[i] = obtainItem(itemId[i], count[i], settingData);
        }
        return results;
    }

    public static boolean isRandomItem(int itemId) {
        return RANDOM_ITEMS_MAP.get(itemId) != null;
    }

    /**
     * Splits expectedCount of a random item across up to spread entries, each tied to a sampled
     * item. A non-random id throws AssertionError.
     */
    public static Array<Result> getRandomItemSpread(int itemId, int expectedCount, int spread) {
        RandomData randomData = RANDOM_ITEMS_MAP.get(itemId);
        if (randomData == null) {
            throw new AssertionError("item " + itemId + " is not a random item.");
        }

        if (NO_SPREAD_RANDOM_ITEMS.contains(itemId)) {
            Array<Result> results = new Array<>(1);
            results.add(getSingleItemResult(itemId, expectedCount));
            return results;
        }

        // Draws spread item indexes, one per slot, before the count is dealt out.
        int[] indexes = weightedSampler.sampleN(randomData.weights, randomData.weights.length, spread, randomness);
        int[] spreadResults = new int[spread];
        // Randomly distribute the amount of items.
        for (int i = 0; i<expectedCount; i++) {
            // Each unit goes to a uniformly chosen slot, so the slots always sum to expectedCount;
            // for example, expectedCount 5 with spread 3 might give slots 2, 0 and 3.
            spreadResults[MathUtils.random(spread - 1)]++;
        }
        Array<Result> results = new Array<>(spread);
        for (int i = 0; i < spread; i++) {
            // Slots that received nothing are dropped, so the array can hold fewer than spread
            // entries.
            if (spreadResults[i] <= 0) continue;
            int id = randomData.itemIds[indexes[i]];
            results.add(new Result(id, spreadResults[i]));
        }
        return results;
    }

    /**
     * Ids are granted as given, with no random resolution; a random id reaching this loop would be
     * stored as a prop count.
     */
    public static void obtainRewardResults(Array<RewardsManager.Result> rewardsResults, SettingData settingData) {
        for (RewardsManager.Result result : rewardsResults) {
            obtainItemInternal(result.itemId, result.count, settingData);
        }
    }

    /**
     * True only if every bean's item is already owned or unlocked; an empty array gives true.
     */
    public static boolean isRewardBeansObtainable(Array<RewardBean> rewardBeans, SettingData settingData) {
        for (RewardBean bean : rewardBeans) {
            if (!isObtainable(bean.getItemId(), settingData)) return false;
        }
        return true;
    }

    /**
     * Marks the span 10001–59999 inside which owned items may be replaced; isObtainable returns
     * false for anything outside it.
     */
    public static boolean isFallbackable(int itemId) {
        return itemId >= 10001 && itemId < 60000;
    }
}
