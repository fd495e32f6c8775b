package com.quavivex.constants;

/**
 * Every product sold for real money. GOOD_ID, PRICE (USD) and TYPE are parallel; TYPE takes the
 * PurchaseManager.PURCHASE_TYPE_* values. The ids are the ones the data names:
 * 101-106 and 121 shop items (game_config shopConfig, spend type USD), 201-203 packages (packageConfig),
 * 301-306 sales (sale.csv, one per sale type), 401-403 supply depot prices (supplyDepotConfig),
 * 502-510 plane unlocks (SpaceshipUnlock.csv sku_id = 500 + plane id), 801-804 holiday sales
 * (holiday_sale.csv) and 901-903 event shop offers (special event shop).
 */
public class PurchaseConstant {
	public static final int[] GOOD_ID = {
			101, 102, 103, 104, 105, 106, 121,
			201, 202, 203,
			301, 302, 303, 304, 305, 306,
			401, 402, 403,
			502, 503, 504, 505, 506, 507, 508, 509, 510,
			801, 802, 803, 804,
			901, 902, 903
	};

	public static final float[] PRICE = {
			0.99f, 4.99f, 9.99f, 19.99f, 49.99f, 99.99f, 4.99f,
			0.99f, 4.99f, 9.99f,
			1.99f, 4.99f, 9.99f, 19.99f, 4.99f, 9.99f,
			2.99f, 4.99f, 9.99f,
			4.99f, 4.99f, 9.99f, 9.99f, 9.99f, 19.99f, 19.99f, 19.99f, 19.99f,
			4.99f, 9.99f, 4.99f, 9.99f,
			0.99f, 4.99f, 9.99f
	};

	public static final int[] TYPE = {
			1, 1, 1, 1, 1, 1, 1,
			7, 7, 7,
			2, 2, 2, 2, 2, 2,
			3, 3, 3,
			4, 4, 4, 4, 4, 4, 4, 4, 4,
			5, 5, 5, 5,
			6, 6, 6
	};
}
