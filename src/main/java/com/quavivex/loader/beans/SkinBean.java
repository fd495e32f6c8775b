/*
 * Holds one skin entry: id, icon and name strings, the shipORdrone value, owner id, a count, item
 * id, access type and spend. Getters only read the package-private fields.
 */
package com.quavivex.loader.beans;

public class SkinBean {

	int id;
	String icon;
	String name;
	int shipORdrone;
	int owner_id;
	int num;
	int item_id;
	int access_type;
	int spend;
	
	public int getId() {
		return id;
	}
	
	public String getIcon() {
		return icon;
	}
	
	public String getName() {
		return name;
	}
	
	public int getShipORdrone() {
		return shipORdrone;
	}
	
	public int getOwner_id() {
		return owner_id;
	}
	
	public int getNum() {
		return num;
	}

	public int getAccess_type() {
		return access_type;
	}
	
	public int getItem_id() {
		return item_id;
	}
	
	public int getSpend() {
		return spend;
	}
}
