/*
 * Holds one supply shop entry: the item given and its count, the item consumed and its count, and
 * two int arrays, weight_split_points and item_weights. Array getters return the stored arrays
 * without copying them or checking that their lengths match.
 */
package com.quavivex.loader.beans;

public class SupplyShopEntryBean {
    private int id;
    private int item_id;
    private int item_num;
    private int consume_item_id;
    private int consume_item_num;
    private int[] weight_split_points;
    private int[] item_weights;
    
    public int getId() {
    	return id;
    }
    
    public int getItemId() {
    	return item_id;
    }
    
    public int getItemNum() {
    	return item_num;
    }
    
    public int getConsumeItemId() {
    	return consume_item_id;
    }
    
    public int getConsumeItemNum() {
    	return consume_item_num;
    }
    
    public int[] getWeightSplitPoints() {
    	return weight_split_points;
    }
    
    public int[] getItemWeights() {
    	return item_weights;
    }
}
