/*
 * Adjusts item lists in which ids[0] and counts[0] are the target item and its required count, and
 * commonItemId names an item that can cover a shortfall. Only index 0 changes, apart from the
 * common item entry that getConsumedItem appends.
 */
package com.quavivex.utils;

import com.quavivex.assets.SettingData;

public class CommonItemUtils {
	/**
	 * If enough is owned, the input arrays themselves are returned. Otherwise copies come back
	 * with counts[0] set to the owned amount when common items cover the gap, or else to the need
	 * minus the common count: need 10, own 3, common 4 gives 6.
	 */
	public static Pair<int[], int[]> getNotEnoughHintItems(final int[] ids, final int[] counts, final int commonItemId, SettingData settingData) {
		int targetId = ids[0];
		int targetCount = counts[0];
		int selfValue = settingData.getProp(targetId);
		if (selfValue >= targetCount) {
			return new Pair<>(ids, counts);
		}
		int commonCount = settingData.getProp(commonItemId);
		if (selfValue + commonCount >= targetCount) {
			int[] newIds = ids.clone();
			int[] newCounts = counts.clone();
			newCounts[0] = selfValue;
			return new Pair<>(newIds, newCounts);
		} else {
			int[] newIds = ids.clone();
			int[] newCounts = counts.clone();
			newCounts[0] = targetCount - commonCount;
			return new Pair<>(newIds, newCounts);
		}
	}

	/***
	 * 目标道具不足时，用通用道具补足差额
	 */
	public static Pair<int[], int[]> getConsumedItem(int[] ids, int[] counts, final int commonItemId, SettingData settingData) {
		int targetId = ids[0];
		int targetCount = counts[0];
		int selfValue = settingData.getProp(targetId);
		if (selfValue < targetCount) {
			// Example: need 10 and own 3 gives counts[0] 3 and a new last entry, commonItemId with
			// count 7; if enough is owned, the input arrays come back as they are.
			int[] newIds = new int[ids.length + 1];
			int[] newCounts = new int[counts.length + 1];
			System.arraycopy(ids, 0, newIds, 0, ids.length);
			System.arraycopy(counts, 0, newCounts, 0, counts.length);
			newCounts[0] = settingData.getProp(targetId);
			newIds[newIds.length - 1] = commonItemId;
			newCounts[newCounts.length - 1] = targetCount - selfValue;
			ids = newIds;
			counts = newCounts;
		}
		return new Pair<>(ids, counts);
	}
}
