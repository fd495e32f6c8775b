/*
 * Callback that fires one boss shot.
 */
package com.quavivex.objects.boss;

public interface BossShoot {
	void shoot();
}
