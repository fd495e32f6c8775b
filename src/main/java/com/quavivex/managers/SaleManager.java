/*
 * Tracks, for each sale type, which sale is current, when its timer started and whether it was
 * bought, plus the set of sale ids ever unlocked. unlockSale starts a sale once per id, and
 * refreshSale restarts an expired sale that was not bought. isOnSale and getRemainingMillisecond
 * derive their state from the stored start time, the bean's duration and WebTime. All state goes
 * through DataStorage, whose default implementation writes into arrays of
 * Configuration.settingData indexed by type.
 */
package com.quavivex.managers;

import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.loader.SaleLoader;
import com.quavivex.loader.beans.SaleBean;
import com.quavivex.network.SyncQueue;
import com.quavivex.utils.WebTime;

public class SaleManager {

	private static SaleManager instance;
	private final DataStorage mStorage;

	public static SaleManager getInstance() {
		if (instance == null) {
			instance = new SaleManager(new SettingDataStorage());
		}
		return instance;
	}

	private SaleManager(DataStorage storage) {
		mStorage = storage;
	}

	/**
	 * Returns false for an id already unlocked. Otherwise the sale becomes current for its type,
	 * its purchase flag is cleared and its clock starts now.
	 */
	public boolean unlockSale(int saleId) {
		if (mStorage.isSaleUnlocked(saleId)) {
			return false;
		}
		final SaleBean saleBean = getSaleBeans().get(saleId);
		final int type = saleBean.getType();
		mStorage.setSaleUnlocked(saleId);
		mStorage.setCurrentSaleId(type, saleId);
		mStorage.setSalePurchased(type, false);
		mStorage.setSaleStartTime(type, WebTime.getNowTime());
		return true;
	}

	protected SaleLoader.SaleBeans getSaleBeans() {
		return Assets.instance.saleBeans;
	}

	/**
	 * Restarts the clock only when a sale is current for the type (a stored id of 0 means none),
	 * its time has run out and it was not bought.
	 */
	public boolean refreshSale(int type) {
		if (mStorage.getCurrentSaleId(type) == 0) {
			return false;
		}
		if (isOnSale(type)) {
			return false;
		}
		if (mStorage.isSalePurchased(type)) {
			return false;
		}
		mStorage.setSaleStartTime(type, WebTime.getNowTime());
		return true;
	}

	public boolean isOnSale(int type) {
		return mStorage.getCurrentSaleId(type) != 0 && !mStorage.isSalePurchased(type)
				&& getRemainingMillisecond(type) > 0L;
	}

	/**
	 * Duration is stored in seconds, and the result goes negative after expiry. For example, a
	 * 3600 s sale started 1,000,000 ms ago leaves 3,600,000 - 1,000,000 = 2,600,000 ms.
	 */
	public long getRemainingMillisecond(int type) {
		final int currentSaleId = mStorage.getCurrentSaleId(type);
		if (currentSaleId == 0) {
			return 0L;
		}
		final SaleBean saleBean = getSaleBeans().get(currentSaleId);
		final long currentTime = WebTime.getNowTime();
		final long beginTime = mStorage.getSaleStartTime(type);
		final long duration = saleBean.getDuration() * 1000L;
		return duration - (currentTime - beginTime);
	}

	public long getSaleBeginTime(int type) {
		return mStorage.getSaleStartTime(type);
	}

	public int getCurrentSaleId(int type) {
		return mStorage.getCurrentSaleId(type);
	}

	public SaleBean getCurrentSaleBean(int type) {
		return getSaleBeans().get(mStorage.getCurrentSaleId(type));
	}

	public void markSalePurchased(int type) {
		mStorage.setSalePurchased(type, true);
	}

	interface DataStorage {
		public void setSaleUnlocked(int saleId);

		public boolean isSaleUnlocked(int saleId);

		public void setSaleStartTime(int type, long time);

		public long getSaleStartTime(int type);

		public void setSalePurchased(int type, boolean purchased);

		public boolean isSalePurchased(int type);

		public void setCurrentSaleId(int type, int saleId);

		public int getCurrentSaleId(int type);
	}

	/**
	 * Each type indexes the settingData arrays directly, so a type must be a valid index of those
	 * arrays.
	 */
	private static class SettingDataStorage implements DataStorage {

		public static final int BEGIN_ID = 500;

		@Override
		public void setSaleUnlocked(int saleId) {
			Configuration.settingData.getUnlockedSale().add(saleId);
		}

		@Override
		public boolean isSaleUnlocked(int saleId) {
			return Configuration.settingData.getUnlockedSale().contains(saleId);
		}

		@Override
		public void setSaleStartTime(int type, long time) {
			Configuration.settingData.getSaleStartTime()[type] = time;
		}

		@Override
		public long getSaleStartTime(int type) {
			return Configuration.settingData.getSaleStartTime()[type];
		}

		@Override
		public void setSalePurchased(int type, boolean purchased) {
			// Only marking a purchase, not clearing one, queues a sync through
			// SyncQueue.changeOther.
			Configuration.settingData.getSalePurchased()[type] = purchased;
			if (purchased) {
				SyncQueue.changeOther();
			}
		}

		@Override
		public boolean isSalePurchased(int type) {
			return Configuration.settingData.getSalePurchased()[type];
		}

		@Override
		public void setCurrentSaleId(int type, int saleId) {
			Configuration.settingData.getCurrentSaleId()[type] = saleId;
		}

		@Override
		public int getCurrentSaleId(int type) {
			return Configuration.settingData.getCurrentSaleId()[type];
		}

	}

}
