package com.quavivex.constants;

/**
 * Launcher tables for boss data that carries no launchers of its own, indexed by boss skin id.
 * Every skin fires from three bones of its skeleton, gun1 in the middle and gun2/gun3 on the
 * wings. Where a skeleton lacks such a bone, the position is used instead: an offset from the boss
 * centre in percent of its width and height (the boss faces down, so the guns sit below).
 */
public class BossConstant {
	public static final int SKIN_COUNT = 40;

	public static final String[][] boneName = new String[SKIN_COUNT][];
	/**
	 * "action:layer" names in boss_weapon.json, e.g. "fire:up"; an empty name means no weapon
	 * animation for that launcher.
	 */
	public static final String[][] boneAnimationName = new String[SKIN_COUNT][];
	public static final float[][][] baseLauncherPosition = new float[SKIN_COUNT][][];

	static {
		for (int i = 0; i < SKIN_COUNT; i++) {
			boneName[i] = new String[]{"gun1", "gun2", "gun3"};
			boneAnimationName[i] = new String[]{"", "", ""};
			baseLauncherPosition[i] = new float[][]{{0, -30}, {-30, -15}, {30, -15}};
		}
	}
}
