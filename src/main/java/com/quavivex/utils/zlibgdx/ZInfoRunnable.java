/*
 * A Runnable that also exposes two untyped values for the caller to read.
 */
package com.quavivex.utils.zlibgdx;

public interface ZInfoRunnable extends Runnable {
	public Object getInfo1 ();
	public Object getInfo2 ();
}
