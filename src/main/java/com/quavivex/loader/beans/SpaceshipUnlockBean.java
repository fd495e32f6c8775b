/*
 * Holds unlock data for one spaceship: name, stage, a float cash value, item id and spend arrays,
 * grade, type1max and type2max, cp, SKU id, pieces_prop_id, and the long try_reset_cd. Only
 * getters are defined, and arrays come back as the stored references, so edits by callers change
 * this bean.
 */
package com.quavivex.loader.beans;

public class SpaceshipUnlockBean {
	int spaceship_id;
	String name;
	int stage;
	float cash;
	int[] item_id;
	int[] spend;
	int grade;
    int type1max;
    int type2max;
    int cp; 
    int sku_id;
    int pieces_prop_id;
    long try_reset_cd;

    
    public int getSpaceship_id() {
    	return spaceship_id;
    }
    
    public String getName() {
    	return name;
    }
    
    public int getStage() {
    	return stage;
    }
    
    public float getCash() {
    	return cash;
    }
    
    public int[] getItem_id() {
    	return item_id;
    }
    
    public int[] getSpend() {
    	return spend;
    }
    
    public int getGrade() {
    	return grade;
    }
    
    public int getType1max() {
    	return type1max;
    }
    
    public int getType2max() {
    	return type2max;
    }
    
    public int getCp() { return cp; }

    public int getSkuId() { return sku_id; }

    public int getPiecesPropId() {return pieces_prop_id;}

    public long getTryResetCd() {return try_reset_cd;}
}
