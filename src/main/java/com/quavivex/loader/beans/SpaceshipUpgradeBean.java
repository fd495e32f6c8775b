/*
 * Holds one upgrade step for a spaceship: its type and level, a float stronger value, an int show
 * value, the unlockStage, item id and spend arrays, a float cp and an order value. Getters return
 * fields unchanged, and arrays by reference.
 */
package com.quavivex.loader.beans;

public class SpaceshipUpgradeBean {

	int id;
	int spaceship_id;
	int type;
	int level;
	float stronger;
	int show;
	int unlockStage;
	int[] item_id;
	int[] spend;
    float cp;
    int order;

    public int getId() {
    	return id;
    }
    
    public int getSpaceship_id() {
    	return spaceship_id;
    }
    
    public int getType() {
    	return type;
    }
    
    public int getLevel(){
    	return level;
    }
    
    public float getStronger() {
    	return stronger;
    }
    
    public int getShow() {
    	return show;
    }
    
    public int getUnlockStage() {
    	return unlockStage;
    }
    
    public int[] getItem_id() {
    	return item_id;
    }
    
    public int[] getSpend() {
    	return spend;
    }

    public float getCp() { return  cp; }

    public int getOrder() { return  order;}
}
