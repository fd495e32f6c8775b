/*
 * Per-frame boss skill step, polled through isFinish to learn when it ends.
 */
package com.quavivex.objects.boss;

public interface BossSkillAction {
	void act(float deltaTime);
	
	/**
	 * 有的action可以永远执行，也有的action是一个发射过程，可以被关闭
	 */
	boolean isFinish();
}
