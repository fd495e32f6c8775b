/*
 * Holds decoded bullet timing for a mob: type, speed multiplier, begin time, loop times and info1.
 */
package com.quavivex.unityUtils.mob;

public class MobBulletBean {
	float beginTime;
	/**
	 * Decode overwrites this -1 default.
	 */
	float info1 = -1f;
	float[] loopTime;
	float speedMult;
	int type;
	
	public int getType() {
		return type;
	}

	public float getSpeedMult() {
		return speedMult;
	}

	public float getBeginTime() {
		return beginTime;
	}

	public float[] getLoopTime() {
		return loopTime;
	}
	
	public float getInfo1() {
		return info1;
	}
}
