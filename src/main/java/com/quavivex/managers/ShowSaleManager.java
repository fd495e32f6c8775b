/*
 * Decides when the beginner or normal sale should be shown, returning a sale type or -1 from event
 * hooks. Sale state is delegated to SaleManager. Its own counters live in the UserData taken from
 * Configuration.settingData: failures per calendar day, the last beginner reminder time, and which
 * sale types the player has opened. Unlocking or refreshing a sale clears that type's visited
 * flag.
 */
package com.quavivex.managers;

import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.loader.SaleLoader;
import com.quavivex.loader.beans.SaleBean;
import com.quavivex.utils.WebTime;

import java.util.Calendar;

public class ShowSaleManager {

	public static final int NO_TYPE = -1;

	public static final int TYPE_BEGINNER_SALE = 0;

	public static final int TYPE_NORMAL_SALE = 1;

	private final SaleManager mSaleManager;

	private static ShowSaleManager instance;

	private final UserData mUserData;

	private final SaleLoader.SaleBeans mSaleBeans;

	private final int mBeginnerSaleId;

	public static final String[] TITLE = { "STARTER PACK", "SPECIAL SALE" };

	/**
	 * Uses the last type-0 bean in the order values() yields them as the beginner sale, and throws
	 * if none exists.
	 */
	private ShowSaleManager(SaleManager mSaleManager) {
		super();
		this.mSaleManager = mSaleManager;
		this.mUserData = Configuration.settingData.getShowSaleManagerUserData();
		mSaleBeans = Assets.instance.saleBeans;
		int tmpBeginnerSaleId = -1;
		for (SaleBean saleBean : mSaleBeans.values()) {
			if (saleBean.getType() == TYPE_BEGINNER_SALE) {
				tmpBeginnerSaleId = saleBean.getId();
			}
		}
		if (tmpBeginnerSaleId == -1) {
			throw new RuntimeException("no beginner sale");
		}
		mBeginnerSaleId = tmpBeginnerSaleId;
	}

	private final Calendar mCalendar = Calendar.getInstance();

	public static class UserData {
		private boolean beginnerSaleFirstDeadShowed = false;
		private long lastTimeBeginnerSaleLevelFinish = 0L;
		private long todayFirstTimeUserFailed = 0L;
		private int todayUserFailed = 0;
		/**
		 * Indexed by sale type; set when the player opens a sale from the menu, cleared when it is
		 * unlocked or refreshed.
		 */
		private boolean[] visitedSale = new boolean[10];
	}

	public static ShowSaleManager getInstance() {
		if (instance == null) {
			instance = new ShowSaleManager(SaleManager.getInstance());
		}
		return instance;
	}

	public void onMenuScreenInited() {
		unlockSale(mBeginnerSaleId, TYPE_BEGINNER_SALE);
	}

	private boolean unlockSale(int saleId, int saleType) {
		if (mSaleManager.unlockSale(saleId)) {
			mUserData.visitedSale[saleType] = false;
			return true;
		}
		return false;
	}

	private boolean refreshSale(int saleType) {
		if (mSaleManager.refreshSale(saleType)) {
			mUserData.visitedSale[saleType] = false;
			return true;
		}
		return false;
	}

	/**
	 * Both checks run for their side effects; a beginner result wins over a normal one.
	 */
	public int onLevelFinished(boolean cleared, int levelId) {
		int normalSaleResult = onLevelFinishedNormalSale(cleared, levelId);
		int beginnerSaleResult = onLevelFinishedBeginnerSale(cleared);
		if (beginnerSaleResult != -1) {
			return beginnerSaleResult;
		}
		if (normalSaleResult != -1) {
			return normalSaleResult;
		}
		return -1;
	}

	private int onLevelFinishedNormalSale(boolean cleared, int levelId) {
		if (cleared) {
			for (SaleBean saleBean : mSaleBeans.values()) {
				if (saleBean.getUnlockLevel() == levelId
						&& saleBean.getType() == TYPE_NORMAL_SALE) {
					if (unlockSale(saleBean.getId(), saleBean.getType())) {
						return TYPE_NORMAL_SALE;
					}
				}
			}
		} else {
			// Failures are counted per calendar day in the calendar's default time zone. The
			// initial timestamp of 0 falls on a different day, so the first failure starts the
			// count at 1.
			mCalendar.setTimeInMillis(mUserData.todayFirstTimeUserFailed);
			int theDayFirstTimeFailed = mCalendar.get(Calendar.DAY_OF_YEAR);
			int theYearFirstTimeFailed = mCalendar.get(Calendar.YEAR);
			long now = WebTime.getNowTime();
			mCalendar.setTimeInMillis(now);
			int theDay = mCalendar.get(Calendar.DAY_OF_YEAR);
			int theYear = mCalendar.get(Calendar.YEAR);
			if (theDayFirstTimeFailed == theDay && theYearFirstTimeFailed == theYear) {
				mUserData.todayUserFailed++;
				// Only the second failure of a day triggers a refresh, so the third and later
				// failures do not show the sale again.
				if (mUserData.todayUserFailed == 2) {
					refreshSale(TYPE_NORMAL_SALE);
					if (mSaleManager.isOnSale(TYPE_NORMAL_SALE)) {
						return TYPE_NORMAL_SALE;
					}
				}
			} else {
				mUserData.todayUserFailed = 1;
				mUserData.todayFirstTimeUserFailed = now;
			}
		}
		return -1;
	}

	/**
	 * Shows the beginner sale when the daily reward is claimed on a different calendar day from
	 * the one its clock started on.
	 */
	public int onDailyRewardClaimed() {
		if (mSaleManager.isOnSale(TYPE_BEGINNER_SALE)) {
			long time = mSaleManager.getSaleBeginTime(TYPE_BEGINNER_SALE);
			mCalendar.setTimeInMillis(time);
			int theDay = mCalendar.get(Calendar.DAY_OF_YEAR);
			int theYear = mCalendar.get(Calendar.YEAR);
			mCalendar.setTimeInMillis(WebTime.getNowTime());
			int theDayReward = mCalendar.get(Calendar.DAY_OF_YEAR);
			int theYearReward = mCalendar.get(Calendar.YEAR);
			if (theDay != theDayReward || theYear != theYearReward) {
				return TYPE_BEGINNER_SALE;
			}
		}
		return -1;
	}

	private int onLevelFinishedBeginnerSale(boolean cleared) {
		// The first failure during the beginner sale shows it once ever. Otherwise, with under 3
		// hours (10,800,000 ms) left, it is shown at most once per 30 minutes (1,800,000 ms),
		// whether or not the level was cleared.
		if (!cleared && mSaleManager.isOnSale(TYPE_BEGINNER_SALE)
				&& !mUserData.beginnerSaleFirstDeadShowed) {
			mUserData.beginnerSaleFirstDeadShowed = true;
			return TYPE_BEGINNER_SALE;
		} else if (mSaleManager.isOnSale(TYPE_BEGINNER_SALE)
				&& mSaleManager.getRemainingMillisecond(TYPE_BEGINNER_SALE) < 10800000L) {
			long now = WebTime.getNowTime();
			if (now - mUserData.lastTimeBeginnerSaleLevelFinish > 1800000L) {
				mUserData.lastTimeBeginnerSaleLevelFinish = now;
				return TYPE_BEGINNER_SALE;
			}
		}
		return -1;
	}

	public void onUserClickedMenuScreenSale(int saleType) {
		mUserData.visitedSale[saleType] = true;
	}

	/**
	 * The beginner sale takes priority over the normal sale for the menu icon.
	 */
	public int getMenuScreenSaleIconType() {
		if (mSaleManager.isOnSale(TYPE_BEGINNER_SALE)) {
			return TYPE_BEGINNER_SALE;
		}
		if (mSaleManager.isOnSale(TYPE_NORMAL_SALE)) {
			return TYPE_NORMAL_SALE;
		}
		return NO_TYPE;
	}

	public boolean haveSaleVisited(int saleType) {
		return mUserData.visitedSale[saleType];
	}

}
