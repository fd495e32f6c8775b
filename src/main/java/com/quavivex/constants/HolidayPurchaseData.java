/*
 * Maps holiday purchase order ids to the items and counts each purchase grants, plus begin and end
 * times, in a static IntMap built when the class loads. Each SaleInfo pairs itemIds with
 * itemCounts by index, so the two arrays for an entry must have the same length.
 */
package com.quavivex.constants;

import com.badlogic.gdx.utils.IntMap;

/**
 * 存储节假日礼包的内容
 */
public class HolidayPurchaseData {

    public static final int INDEPENDENCE_DAY_PURCHASE_ID = 801;
    public static final int LABOR_DAY_PURCHASE_ID = 802;

    public static final int[] INDEPENDENCE_DAY_ITEM_IDS = {36, 21, 2, 1};
    public static final int[] INDEPENDENCE_DAY_ITEM_COUNTS = {15, 25, 20, 50000};

    public static final int[] LABOR_DAY_ITEM_IDS = {2};
    public static final int[] LABOR_DAY_ITEM_COUNTS = {900};


    public static final int[] LABOR_DAY_ITEM_IDS_B = {2};
    public static final int[] LABOR_DAY_ITEM_COUNTS_B = {9000};

    public static IntMap<SaleInfo> saleInfos = new IntMap<>();

    static {
        // Begin and end are both 0 for this entry, while orders 803 and 804 carry nonzero values.
        saleInfos.put(INDEPENDENCE_DAY_PURCHASE_ID, new SaleInfo(INDEPENDENCE_DAY_ITEM_IDS, INDEPENDENCE_DAY_ITEM_COUNTS, 0, 0));
        // Order 802 takes the _B arrays, so it grants 9000 of item 2 rather than the 900 in
        // LABOR_DAY_ITEM_COUNTS.
        saleInfos.put(LABOR_DAY_PURCHASE_ID, new SaleInfo(LABOR_DAY_ITEM_IDS_B, LABOR_DAY_ITEM_COUNTS_B, 0, 0));
        int orderId = 803;
        // Orders 803 and 804 share the same begin time but have different end times.
        saleInfos.put(orderId, new SaleInfo(new int[]{2, 1, 6, 7}, new int[]{10, 100, 10, 10}, 1668769831, 1669086625));

        orderId = 804;
        saleInfos.put(orderId, new SaleInfo(new int[]{83, 1, 6, 7}, new int[]{40, 100, 10, 10}, 1668769831, 1669173025));
    }

    /**
     * The constructor keeps the array references it is given without copying them. The fields are
     * final, but the array contents can still change.
     */
    public static class SaleInfo {
        public final int[] itemIds;
        public final int[] itemCounts;
        public final long beginTime;
        public final long endTime;

        public SaleInfo(int[] itemIds, int[] itemCounts, long beginTime, long endTime) {
            this.itemIds = itemIds;
            this.itemCounts = itemCounts;
            this.beginTime = beginTime;
            this.endTime = endTime;
        }
    }


}
