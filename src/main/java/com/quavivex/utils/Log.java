package com.quavivex.utils;

import com.badlogic.gdx.Gdx;

/**
 * Debug log of the game's own classes; goes to the libGDX application log.
 */
public class Log {

	public static void log(String tag, String msg) {
		if (Gdx.app != null) {
			Gdx.app.log(tag, msg);
		} else {
			System.out.println("[" + tag + "] " + msg);
		}
	}
}
