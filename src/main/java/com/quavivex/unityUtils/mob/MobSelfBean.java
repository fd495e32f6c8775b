package com.quavivex.unityUtils.mob;

/**
 * A mob's own attack (a dive or a charge), read by MobSelfBeanLoader. Same layout as
 * MobBulletBean plus info2.
 */
public class MobSelfBean {
	int type;
	float speedMult;
	float beginTime;
	float[] loopTime;
	float info1;
	float info2;

	public int getType() {
		return type;
	}

	public float getSpeedMult() {
		return speedMult;
	}

	public float getBeginTime() {
		return beginTime;
	}

	/**
	 * {min, max} seconds between two attacks.
	 */
	public float[] getLoopTime() {
		return loopTime;
	}

	public float getInfo1() {
		return info1;
	}

	public float getInfo2() {
		return info2;
	}
}
