/*
 * Describes one depot price entry with an average pay limit, a String price and a limit ratio.
 */
package com.quavivex.config.supplydepot;

public class SupplyDepotPriceItem {
    private int id;
    private float averagePayLimit;
    private String price;
    private float limitRatio;

    /**
     * The no-argument constructor presets price to "9.99", which stays unless something later
     * replaces it.
     */
    SupplyDepotPriceItem() {
        price = "9.99";
    }

    public int getId() {
        return id;
    }

    public float getAveragePayLimit() {
        return averagePayLimit;
    }

    public String getPrice() {
        return price;
    }

    public float getLimitRatio() {
        return limitRatio;
    }
}
