/*
 * Holds one level of a skin upgrade: skin id, level, a show string, a float stronger value, and
 * item id and spend arrays. The arrays are returned without copying.
 */
package com.quavivex.loader.beans;

public class SkinUpgradeBean {

	private int id;
	private int skin_id;
	private int level;
	private String show;
	private float stronger;
	private int[] item_id;
	private int[] spend;
	
	public int getId() {
		return id;
	}
	
	public int getSkinId() {
		return skin_id;
	}
	
	public int getLevel() {
		return level;
	}
	
	public float getStronger() {
		return stronger;
	}
	
	public String getShow() {
		return show;
	}
	
	public int[] getItemId() {
		return item_id;
	}
	
	public int[] getSpend() {
		return spend;
	}
}
