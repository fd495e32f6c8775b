/*
 * Holds one decoded time-axis event: a time, an HP range, a phase and its skill groups.
 */
package com.quavivex.unityUtils.boss;

public class BossTimeEvent {
	BossSkillGroup[] bossSkillGroups;
	float time = 0f;
	float hpLowerLimit = 0f;
	/**
	 * These defaults show only on instances not filled by decode, which overwrites every field.
	 */
	float hpUpperLimit = 1f;
	int phase = 0;
	
	public float getTime() {
		return time;
	}
	
	public float getHpLowerLimit() {
		return hpLowerLimit;
	}
	
	public float getHpUpperLimit() {
		return hpUpperLimit;
	}

	public BossSkillGroup[] getBossSkillGroups() {
		return bossSkillGroups;
	}
	
	public int getPhase() {
		return phase;
	}
}
