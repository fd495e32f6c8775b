/*
 * Holds a decoded boss time axis; its package-private fields are set by same-package code.
 */
package com.quavivex.unityUtils.boss;

public class BossTimeAxis {
	BossTimeEvent[] bossTimeEvents;
	int hideFlags;
	String name;
	
	public BossTimeEvent[] getBossTimeEvents() {
		return bossTimeEvents;
	}
}
