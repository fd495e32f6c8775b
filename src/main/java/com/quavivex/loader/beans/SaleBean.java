/*
 * Holds one sale offer: id, type, an ad flag, unlock level, item id and item count arrays, a
 * duration, and the price, original price, discount text and icon paths as strings. Array getters
 * return the stored arrays, so a caller that edits one changes this bean.
 */
package com.quavivex.loader.beans;

public class SaleBean {

	int id;
	int type;
	boolean noAd;
	int unlock_level;
	int[] item_id;
	int[] item_num;
	int duration;
	String discount_text;
	String original_price;
	String price;
	String[] icon_address;
	
	public int getId() {
		return id;
	}
	
	public int getType() {
		return type;
	}
	
	public boolean isNoAd() {
		return noAd;
	}
	
	public int getUnlockLevel() {
		return unlock_level;
	}
	
	public int[] getItemId() {
		return item_id;
	}
	
	public int[] getItemNum() {
		return item_num;
	}
	
	public int getDuration() {
		return duration;
	}
	
	public String getDiscountText() {
		return discount_text;
	}
	
	public String getOriginalPrice() {
		return original_price;
	}
	
	public String getPrice() {
		return price;
	}
	
	public String[] getIconAddress() {
		return icon_address;
	}
}
