/*
 * Holds a decoded drop entry: a type int and a percent int.
 */
package com.quavivex.unityUtils.mob;

public class MobDropBean {
	int percent;
	int type;
	
	public int getType() {
		return type;
	}
	
	public int getPercent() {
		return percent;
	}
}
