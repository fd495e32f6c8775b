/*
 * Holds one weighted ship bonus entry inside a group: a plane id, a DPS increase, level and VIP
 * ranges, and a week number. The fields are private with no setters, so each getter returns 0 for
 * a field that was never set.
 */
package com.quavivex.loader.beans;

public class ShipBonusBean {

	private int id;
	private int group_id;
	private int weight;
	private int plane_id;
	private int dps_up;
	private int min_level;
	private int max_level;
	private int week_num;
	private int min_vip;
	private int max_vip;
	
	public int getGroupId() {
		return group_id;
	}
	
	public int getId() {
		return id;
	}
	
	public int getWeight() {
		return weight;
	}
	
	public int getPlaneId() {
		return plane_id;
	}
	
	public int getDpsUp() {
		return dps_up;
	}
	
	public int getMinLevel() {
		return min_level;
	}
	
	public int getMaxLevel() {
		return max_level;
	}
	
	public int getWeekNum() {
		return week_num;
	}
	
	public int getMinVip() {
		return min_vip;
	}
	
	public int getMaxVip() {
		return max_vip;
	}
}
