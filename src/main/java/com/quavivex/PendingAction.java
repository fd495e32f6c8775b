package com.quavivex;

/**
 * What a rewarded video pays out once it has been watched. The launcher holds the action while the
 * video plays; it is none otherwise.
 */
public enum PendingAction {
	none,
	revive,
	energy,
	spin,
	battleSpin,
	finishGold,
	cleanUpBossCD,
	resetSkin,
	adsSmallChest,
	adsMiddleChest,
	adsSuperChest,
	adsPieces,
	shop201
}
