package com.quavivex.exception;

/**
 * Thrown where the game's own data or state is inconsistent.
 */
public class ZybRuntimeException extends RuntimeException {

	public ZybRuntimeException(String message) {
		super(message);
	}
}
