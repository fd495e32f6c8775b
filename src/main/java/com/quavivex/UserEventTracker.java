package com.quavivex;

import java.util.Map;

/**
 * Player actions and errors reported to the platform's event log.
 */
public interface UserEventTracker {
	void logUserAction(String action, String value);

	void logEvent(String name, Map<String, String> params);

	void logError(String id, String message, String source);
}
