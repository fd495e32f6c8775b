/*
 * Spins a plane as a skill action. Speed ramps linearly from 0 to rSpeed per second over rUpTime
 * and holds for rNormalTime. A one-second action then turns the plane back the shortest way to a
 * whole turn, and the action reports finished.
 */
package com.quavivex.objects.boss;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quavivex.objects.baseObject.BasePlane;

public class BossRotateAction implements BossSkillAction {
	private BasePlane plane;
	private float rSpeed;
	private float rUpTime;
	private float rNormalTime;
	private float time;
	private boolean finish;


	public BossRotateAction(BasePlane plane, float rSpeed, float rUpTime, float rNormalTime) {
		this.plane = plane;
		this.rSpeed = rSpeed;
		this.rUpTime = rUpTime;
		this.rNormalTime = rNormalTime;
		time = 0;
	}

	@Override
	public void act(float deltaTime) {
		time += deltaTime;
		if (time < rUpTime) {
			float normalSpeed = (time / rUpTime);
			plane.rotateBy(rSpeed * deltaTime * normalSpeed);
			return;
		}
		if (time > rUpTime && time < rUpTime + rNormalTime) {
			plane.rotateBy(rSpeed * deltaTime * 1);
			return;
		}
		// 校准角度，所有boss回到初始位置
		float rotateBy;
		// Rotation 350 gives +10; 100 gives 260, then -100; -90 keeps its sign under %, giving
		// 450, then 90.
		float rotation = plane.getRotation() % 360;
		rotateBy = 360 - rotation;
		while (rotateBy > 180) {
			rotateBy = rotateBy - 360;
		}
		plane.addAction(Actions.rotateBy(rotateBy, 1));
		finish = true;
	}

	@Override
	public boolean isFinish() {
		return finish;
	}

}
