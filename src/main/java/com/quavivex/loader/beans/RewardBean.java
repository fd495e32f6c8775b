/*
 * Read-only record of one reward row: group id, item id, an amount range, level and VIP ranges, a
 * weight, a card type and a guarantee flag. The fields are private and there is no constructor or
 * setter, so unset ints read 0 and the flag reads false.
 */
package com.quavivex.loader.beans;

public class RewardBean {

	private int id;
	private int reward_group_id;
	private int reward_num;
	private int item_id;
	private int min_num;
	private int max_num;
	private int min_level;
	private int max_level;
	private int min_vip;
	private int max_vip;
	private int reward_weight;
	private int card_type;
	private boolean guarantee;
	
	public int getGroupId() {
		return reward_group_id;
	}
	
	public int getId() {
		return id;
	}
	
	public int getRewardNum(){
		return reward_num;
	}
	
	public int getItemId() {
		return item_id;
	}
	
	public int getRewardWeight() {
		return reward_weight;
	}
	
	public int getMinNum() {
		return min_num;
	}
	
	public int getMaxNum() {
		return max_num;
	}
	
	public int getMinLevel() {
		return min_level;
	}
	
	public int getMaxLevel() {
		return max_level;
	}
	
	public int getMinVip() {
		return min_vip;
	}
	
	public int getMaxVip() {
		return max_vip;
	}
	
	public int getCardType() {
		return card_type;
	}
	
	public boolean isGuarantee() {
		return guarantee;
	}
}
