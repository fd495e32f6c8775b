/*
 * Describes one pack with a normal and a bulk reward group, and a normal and a bulk price. Nothing
 * outside create assigns the private fields, so they are zero unless filled that way or from
 * outside.
 */
package com.quavivex.config.packs;

public class PackItem {
    private int id;
    private int propId;
    private int rewardGroupId;
    private int bulkRewardGroupId;
    private int price;
    private int bulkPurchasePrice;

    public int getId() {
        return id;
    }

    public int getPropId() {
        return propId;
    }

    public int getRewardGroupId() {
        return rewardGroupId;
    }

    public int getBulkRewardGroupId() {
        return bulkRewardGroupId;
    }

    public int getPrice() {
        return price;
    }

    public int getBulkPurchasePrice() {
        return bulkPurchasePrice;
    }

    /**
     * Package-private factory that copies each argument into the field of the same name; only
     * classes in com.quavivex.config.packs can call it.
     */
    static PackItem create(int id, int propId, int rewardGroupId, int bulkRewardGroupId, int price, int bulkPurchasePrice) {
        PackItem t = new PackItem();

        t.id = id;
        t.propId = propId;
        t.rewardGroupId = rewardGroupId;
        t.bulkRewardGroupId = bulkRewardGroupId;
        t.price = price;
        t.bulkPurchasePrice = bulkPurchasePrice;

        return t;
    }
}
