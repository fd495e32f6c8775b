/*
 * Picks random rewards from groups of reward definitions and turns them into item results.
 * setRewardBeans indexes the beans by group id, and it must run before getRewardBean or getReward,
 * which read that index. getReward keeps the beans whose level and VIP ranges fit the values read
 * from Storage. It fills the quota from guaranteed beans first and then from the rest, drawing by
 * weight through Sampler without replacement. Scratch arrays are reused by every getReward call,
 * and only a fresh result array leaves it.
 */
package com.quavivex.managers;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.BooleanArray;
import com.badlogic.gdx.utils.IntMap;
import com.quavivex.assets.Configuration;
import com.quavivex.loader.RewardLoader;
import com.quavivex.loader.beans.RewardBean;
import com.quavivex.utils.ItemObtainer;
import com.quavivex.utils.WeightedSampler;

import java.util.ArrayList;
import java.util.Iterator;

public class RewardsManager {

	/**
	 * Scratch lists reused by getReward: candidates of the current pass, eligibility flags
	 * parallel to the group list, and beans chosen so far.
	 */
	private final Array<RewardBean> tmpRewardBean;
	private final BooleanArray tmpFiltered;
	private final Array<RewardBean> tmpSelected;

	private final WeightedSampler weightedSampler;
	private final Storage storage;
	/**
	 * Maps a group id to that group's beans, in the order values() yields them; null until
	 * setRewardBeans runs.
	 */
	private IntMap<ArrayList<RewardBean>> beansMap;

	private static RewardsManager instance;

	public interface RewardFilter {
		public boolean isValid(RewardBean rewardBean);
	}

	RewardsManager(Storage storage) {
		this.storage = storage;
		this.tmpFiltered = new BooleanArray();
		this.tmpRewardBean = new Array<RewardBean>(false, 16);
		this.tmpSelected = new Array<RewardBean>();
		this.weightedSampler = new WeightedSampler();
	}

	/**
	 * Builds a new index on each call, so beans from an earlier call are dropped.
	 */
	public void setRewardBeans(RewardLoader.RewardBeans rewardBeans) {
		beansMap = new IntMap<ArrayList<RewardBean>>();
		for (RewardBean rewardBean : rewardBeans.values()) {
			int id = rewardBean.getGroupId();
			ArrayList<RewardBean> arrayList = beansMap.get(id);
			if (arrayList == null) {
				arrayList = new ArrayList<RewardBean>();
				beansMap.put(id, arrayList);
			}
			arrayList.add(rewardBean);
		}
	}

	/**
	 * Level and VIP bounds are inclusive at both ends; the optional filter is consulted only when
	 * those bounds pass.
	 */
	private boolean checkBean(RewardBean rewardBean, int playerLevel, int vip, RewardFilter rewardFilter) {
		boolean ok = playerLevel <= rewardBean.getMaxLevel() && playerLevel >= rewardBean.getMinLevel()
				&& vip <= rewardBean.getMaxVip() && vip >= rewardBean.getMinVip();
		if (ok && rewardFilter != null) {
			ok = rewardFilter.isValid(rewardBean);
		}
		return ok;
	}

	/**
	 * Lists every bean of the group the current player qualifies for, with no sampling and no
	 * custom filter.
	 */
	public Array<RewardBean> getRewardBean(int groupId) {
		ArrayList<RewardBean> arrayList = beansMap.get(groupId);
		Array<RewardBean> result = new Array<RewardBean>();
		final int playerLevel = storage.getPlayerLevel();
		final int vip = storage.getVip();
		for (RewardBean rewardBean : arrayList) {
			if (checkBean(rewardBean, playerLevel, vip, null)) {
				result.add(rewardBean);
			}
		}
		return result;
	}

	public Array<Result> getReward(int groupId, boolean doObtainItem) {
		return getReward(groupId, doObtainItem, null);
	}

	public Array<Result> getReward(int groupId, boolean doObtainItem, RewardFilter rewardFilter) {

		ArrayList<RewardBean> arrayList = beansMap.get(groupId);

		if (arrayList.size() == 0) {
			return new Array<Result>();
		}

		// The group's first bean sets how many rewards to hand out for the whole group.
		final int numberNeedToGet = arrayList.get(0).getRewardNum();
		final int playerLevel = storage.getPlayerLevel();
		final int vip = storage.getVip();

		tmpFiltered.clear();
		for (RewardBean rewardBean : arrayList) {
			tmpFiltered.add(checkBean(rewardBean, playerLevel, vip, rewardFilter));
		}

		tmpSelected.clear();
		// Pass 0 takes guaranteed beans, pass 1 the others. For example, needing 3 with one
		// eligible guaranteed bean: pass 0 has 1 < 3 candidates and takes it; pass 1 has 5
		// candidates, which is not below the 2 still needed, so two are drawn by weight.
		for (int pass = 0; pass < 2; pass++) {
			tmpRewardBean.clear();
			boolean aimGuarantee = pass == 0;
			for (int i = 0; i < arrayList.size(); i++) {
				RewardBean rewardBean = arrayList.get(i);
				if (tmpFiltered.items[i] && rewardBean.isGuarantee() == aimGuarantee) {
					tmpRewardBean.add(rewardBean);
				}
			}
			if (tmpRewardBean.size < numberNeedToGet - tmpSelected.size) {
				// not enough candidates: take all of them
				tmpSelected.addAll(tmpRewardBean);
			} else {
				// With exactly as many candidates as still needed, the sampler draws all of them
				// in random order; it removes each drawn bean from tmpRewardBean.
				Sampler sampler = new Sampler(tmpRewardBean);
				while (sampler.hasNext() && tmpSelected.size < numberNeedToGet) {
					tmpSelected.add(sampler.next());
				}
			}
		}

		Array<Result> result = new Array<Result>(tmpSelected.size);
		for (RewardBean rewardBean : tmpSelected) {
			result.add(convertRewardBeanToResult(rewardBean, doObtainItem));
		}
		return result;
	}

	/**
	 * The count is uniform over minNum to maxNum inclusive. When doObtainItem is set, the id and
	 * count returned by ItemObtainer replace the bean's item id and that count.
	 */
	private Result convertRewardBeanToResult(RewardBean rewardBean, boolean doObtainItem) {
		int num = MathUtils.random(rewardBean.getMinNum(), rewardBean.getMaxNum());
		if (doObtainItem) {
			final ItemObtainer.Result obtainResult = ItemObtainer.getSingleItemResult(rewardBean.getItemId(), num);
			return new Result(rewardBean, obtainResult.id, obtainResult.count);
		} else {
			return new Result(rewardBean, num);
		}
	}

	/*
	 * Below are some util methods
	 * for converting Results and RewardBeans to ItemPair
	 */
	public static ItemPair generateItemPairFromBean(Array<RewardBean> rewardBeans) {
		// Counts use each bean's minNum rather than a random amount; both arrays keep the beans'
		// order.
		ItemPair value = new ItemPair();
		value.itemIds = new int[rewardBeans.size];
		value.itemCounts = new int[rewardBeans.size];
		for (int i = 0; i < rewardBeans.size; i++) {
			value.itemIds[i] = rewardBeans.get(i).getItemId();
			value.itemCounts[i] = rewardBeans.get(i).getMinNum();
		}
		return value;
	}

	public static ItemPair generateItemPairFromResult(Array<Result> results) {
		ItemPair value = new ItemPair();
		value.itemIds = new int[results.size];
		value.itemCounts = new int[results.size];
		for (int i = 0; i < results.size; i++) {
			value.itemIds[i] = results.get(i).itemId;
			value.itemCounts[i] = results.get(i).count;
		}
		return value;
	}

	/**
	 * Weighted draw without replacement that consumes the array it is given; total holds the sum
	 * of the weights still in it.
	 */
	private static class Sampler {
		private final Array<RewardBean> beans;
		private int total;

		Sampler(Array<RewardBean> beans) {
			this.beans = beans;
			for (RewardBean rewardBean : beans) {
				total += rewardBean.getRewardWeight();
			}
		}

		public boolean hasNext() {
			return beans.size > 0;
		}

		public RewardBean next() {
			if (beans.size == 0) {
				throw new IndexOutOfBoundsException();
			}
			if (beans.size == 1) {
				RewardBean value = beans.pop();
				return value;
			}
			// pick is uniform over 0 to total-1 and lands in the bean whose running weight sum
			// first exceeds it. Weights 2, 5, 3 give total 10; pick 6 passes 2, then 7 exceeds it,
			// so the second bean is taken and total drops to 5.
			int pick = MathUtils.random(total - 1);
			int count = 0;
			Iterator<RewardBean> iterator = beans.iterator();
			while (iterator.hasNext()) {
				RewardBean value = iterator.next();
				count += value.getRewardWeight();
				if (pick < count) {
					iterator.remove();
					total -= value.getRewardWeight();
					return value;
				}
			}
			throw new AssertionError();
		}

	}

	public static class Result {

		public final int rewardId;
		public final int itemId;
		public final int cardType;
		public final int count;

		Result(RewardBean rewardBean, int count) {
			this.rewardId = rewardBean.getId();
			this.itemId = rewardBean.getItemId();
			this.count = count;
			this.cardType = rewardBean.getCardType();
		}

		Result(RewardBean rewardBean, int itemId, int count) {
			this.rewardId = rewardBean.getId();
			this.itemId = itemId;
			this.count = count;
			this.cardType = rewardBean.getCardType();
		}

		public Result(int rewardId, int itemId, int count, int cardType) {
			this.rewardId = rewardId;
			this.itemId = itemId;
			this.count = count;
			this.cardType = cardType;
		}

	}

	public static class ItemPair {
		public int[] itemIds;
		public int[] itemCounts;
	}

	interface Storage {
		int getPlayerLevel();

		int getVip();
	}

	static class SettingDataStorage implements Storage {

		@Override
		public int getPlayerLevel() {
			return Configuration.settingData.getPlayerLevel();
		}

		@Override
		public int getVip() {
			return Configuration.settingData.getVIP();
		}

	}

	/**
	 * Created on first call, reading level and VIP from Configuration.settingData.
	 */
	public static RewardsManager getInstance() {
		if (instance == null) {
			instance = new RewardsManager(new SettingDataStorage());
		}
		return instance;
	}

}
