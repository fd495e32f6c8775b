/*
 * Holds one decoded mob definition: stats, spawn delay and positions, dead-bullet ids, an optional
 * boss time axis, bullet, self, drop and extra-drop settings, and a template id. MobBeanLoader
 * fills the package-private fields, and public getters read them. For arrays and nested beans, the
 * getters return the stored references.
 */
package com.quavivex.unityUtils.mob;

import com.quavivex.unityUtils.ExtraDropBean;
import com.quavivex.unityUtils.boss.BossTimeAxis;

public class MobBean {
	boolean ally;
	boolean appearDead;
	boolean appearInvincible;
	BossTimeAxis bossTimeAxis;
	int cycleType;
	int[] deadBullet;
	float delay;
	ExtraDropBean extraDropBean;
	int hp;
	int id;
	boolean interchange;
	MobBulletBean mobBulletBean;
	MobDropBean mobDropBean;
	MobSelfBean mobSelfBean;
	float[] pDelays;
	boolean pauseBulletWhileAttacking;
	float[] position;
	int skin;
	int speed;
	int templateId;
	/**
	 * Only this field has an initializer. Decode overwrites it, so the 0 default shows only on
	 * beans created without decoding.
	 */
	float deadBoomDamage = 0f; //死亡爆炸伤害
	
	public int getId() {
		return id;
	}
	
	public int getSkin() {
		return skin;
	}

	public int getHp() {
		return hp;
	}

	public int getSpeed() {
		return speed;
	}

	public int getCycleType() {
		return cycleType;
	}

	public boolean isAppearDead() {
		return appearDead;
	}

	public boolean isAppearInvincible() {
		return appearInvincible;
	}

	public boolean isInterchange() {
		return interchange;
	}
	
	public int[] getDeadBullet() {
		return deadBullet;
	}
	
	public float getDelay() {
		return delay;
	}
	
	public float [] getPosition() {
		return position;
	}
	
	public BossTimeAxis getBossTimeAxis() {
		return bossTimeAxis;
	}

	public MobBulletBean getMobBulletBean() {
		return mobBulletBean;
	}
	
	public MobSelfBean getMobSelfBean() {
		return mobSelfBean;
	}
	
	public MobDropBean getMobDropBean() {
		return mobDropBean;
	}

	public int getTemplateId() {
		return templateId;
	}
	
	public boolean isAlly() {
		return ally;
	}
	
	/**
	 * Exposes pDelays under a longer name.
	 */
	public float[] getPositionDelays() {
		return pDelays;
	}

	public ExtraDropBean getExtraDropBean() {
		return extraDropBean;
	}

	public float getDeadBoomDamage() {
		return deadBoomDamage;
	}
	public boolean isPauseBulletWhileAttacking() {
		return pauseBulletWhileAttacking;
	}
}
