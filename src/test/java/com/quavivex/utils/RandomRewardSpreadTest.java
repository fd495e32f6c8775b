/*
 * Checks ItemObtainer.getRandomItemSpread over many random rounds. Item 30001 with a count of 8
 * must split all 8 across distinct plane pieces, in at most FinishPresenter.MAX_RANDOM_ITEM_COUNT
 * results. Items 30004 and 30003, the daily levels' bonuses, must give all 8 to a single plane or
 * drone piece. A non-random item must raise an AssertionError.
 */
package com.quavivex.utils;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntSet;
import com.quavivex.mvps.finish.FinishPresenter;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The finish dialog turns a random reward (a random plane or drone piece) into real items with
 * ItemObtainer.getRandomItemSpread, spread over at most FinishPresenter.MAX_RANDOM_ITEM_COUNT slots; the daily
 * levels' bonuses rest on it.
 */
public class RandomRewardSpreadTest {
	/**
	 * The item ids each pool is allowed to yield; any result outside its pool fails the test.
	 */
	private static final IntSet PLANE_PIECES = set(83, 84, 85, 86, 87, 88, 89, 90, 91, 92);
	private static final IntSet DRONE_PIECES = set(66, 67, 68, 69);

	@Test
	public void aSpreadRewardGivesAllItsCountOverAtMostTheSpreadDistinctItemsOfItsPool() {
		// Results are random, so 200 rounds give the splitting a chance to show repeated or
		// out-of-pool ids.
		for (int round = 0; round < 200; round++) {
			Array<ItemObtainer.Result> results = ItemObtainer.getRandomItemSpread(30001, 8, FinishPresenter.MAX_RANDOM_ITEM_COUNT);
			assertTrue(results.size >= 1 && results.size <= FinishPresenter.MAX_RANDOM_ITEM_COUNT);
			int total = 0;
			IntSet ids = new IntSet();
			for (ItemObtainer.Result result : results) {
				assertTrue(PLANE_PIECES.contains(result.id));
				assertTrue(result.count > 0);
				// IntSet.add returns false for an id already present, so a repeated id fails with
				// "each item once".
				assertTrue("each item once", ids.add(result.id));
				total += result.count;
			}
			// However the count is split, for example 5 and 3, the parts must sum to the 8
			// requested.
			assertEquals(8, total);
		}
	}

	@Test
	public void theRandomPiecesBonusesOfTheDailyLevelsGoWholeToOneItem() {
		for (int round = 0; round < 100; round++) {
			Array<ItemObtainer.Result> planes = ItemObtainer.getRandomItemSpread(30004, 8, FinishPresenter.MAX_RANDOM_ITEM_COUNT);
			// Exactly one result, carrying the whole count of 8.
			assertEquals(1, planes.size);
			assertTrue(PLANE_PIECES.contains(planes.first().id));
			assertEquals(8, planes.first().count);
			Array<ItemObtainer.Result> drones = ItemObtainer.getRandomItemSpread(30003, 8, FinishPresenter.MAX_RANDOM_ITEM_COUNT);
			assertEquals(1, drones.size);
			assertTrue(DRONE_PIECES.contains(drones.first().id));
			assertEquals(8, drones.first().count);
		}
	}

	/**
	 * Item 1 is not a random item, so the call must throw an AssertionError.
	 */
	@Test(expected = AssertionError.class)
	public void onlyRandomItemsSpread() {
		ItemObtainer.getRandomItemSpread(1, 100, FinishPresenter.MAX_RANDOM_ITEM_COUNT);
	}

	/**
	 * Builds an IntSet from the given ids.
	 */
	private static IntSet set(int... ids) {
		IntSet set = new IntSet();
		set.addAll(ids);
		return set;
	}
}
