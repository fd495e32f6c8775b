/*
 * Holds decoded bullet modifiers for splitting, scaling, rotation and bounce, each group with its
 * own enabled flag. Every field has a public read-only getter.
 */
package com.quavivex.unityUtils.boss;

public class BulletEffects {
	/**
	 * Fields are listed alphabetically, but the stream order is set in BulletEffectsLoader, which
	 * groups them as split, scale, rotation, bounce. Reordering the fields here does not change
	 * the format.
	 */
	boolean bounceEnabled;
	int bounceTimes;
	float fromAngle;
	float fromScale;
	boolean rotationEnabled;
	float rotationSpeed;
	boolean scaleEnabled;
	float scaleSpeed;
	boolean splitEnabled;
	int splitedBulletCount;
	int splitedBulletSkinId;
	float splitedBulletSpeed;
	float toAngle;
	float toScale;
	
	public boolean isSplitEnabled() {
		return splitEnabled;
	}

	public int getSplitedBulletSkinId() {
		return splitedBulletSkinId;
	}

	public int getSplitedBulletCount() {
		return splitedBulletCount;
	}

	public float getFromAngle() {
		return fromAngle;
	}

	public float getToAngle() {
		return toAngle;
	}

	public float getSplitedBulletSpeed() {
		return splitedBulletSpeed;
	}
	
	public boolean isScaleEnabled() {
		return scaleEnabled;
	}

	public float getFromScale() {
		return fromScale;
	}

	public float getToScale() {
		return toScale;
	}

	public float getScaleSpeed() {
		return scaleSpeed;
	}

	public boolean isRotationEnabled() {
		return rotationEnabled;
	}
	
	public float getRotationSpeed() {
		return rotationSpeed;
	}
	
	public boolean isBounceEnabled() {
		return bounceEnabled;
	}
	
	public int getBounceTimes() {
		return bounceTimes;
	}
}
