package com.quavivex.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Mobs fly in along their appear path with a PathTracker and bosses move along theirs; a path that
 * does not cycle ends where it ends.
 */
public class PathTrackerTest {
	@Test
	public void aPointThatReachedTheEndOfItsPathStaysThereThroughAShortFrame() {
		PathTracker tracker = new PathTracker(null, new float[]{0, 0, 100, 0}, 100, 0, null);
		tracker.updatePosition(0.6f);
		tracker.updatePosition(0.5f);
		assertEquals(100, tracker.getPositionX(), 0);
		tracker.updatePosition(0.1f);
		assertEquals(100, tracker.getPositionX(), 0);
	}
}
