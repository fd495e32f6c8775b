package com.quavivex.utils;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;

public class CocosUtil {

	protected Group scene;

	/**
	 * TOP, BOTTOM and CENTER index both this array and GROUP_NAME, so the three must keep the same
	 * order.
	 */
	protected Group[] groups; // 0 is top, 1 is bottom, 2 is center
	protected String[] GROUP_NAME = {"top", "bottom", "center"};

	protected int TOP = 0;
	protected int BOTTOM = 1;
	protected int CENTER = 2;

	{
		groups = new Group[3];
	}

	public Actor findActor(String name) {
		if (scene != null) {
			return scene.findActor(name);
		}
		return null;
	}


	/**
	 * Unlike the one-argument form, this needs scene to be set. The touchable state is changed as
	 * a side effect.
	 */
	public Actor findActor(String name, Touchable touchable) {
		Actor actor = scene.findActor(name);
		if (actor != null) {
			actor.setTouchable(touchable);
		}
		return actor;
	}

	/** Finds the actor by name in group and, if found, sets its touchable state. */
	public static <T extends Actor> T findActor(Group group, String name, Touchable touchable) {
		T actor = group.findActor(name);
		if (actor != null) actor.setTouchable(touchable);
		return actor;
	}

	/** Gives the pane's flick-scroll gesture a tap rectangle of these half sizes (flick scroll must be on). */
	public static void setFlickScrollTapRectangle(ScrollPane pane, float halfWidth, float halfHeight) {
		for (EventListener listener : pane.getListeners())
			if (listener instanceof ActorGestureListener)
				((ActorGestureListener) listener).getGestureDetector().setTapRectangleSize(halfWidth, halfHeight);
	}

	/**
	 * Turns transform off on every call, before returning the group.
	 */
	public Group getScene() {
		scene.setTransform(false);
		return scene;
	}


	protected void disableTransform() {
		scene.setTransform(false);
	}
}
