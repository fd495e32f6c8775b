package com.quavivex.desktop;

import com.badlogic.gdx.Gdx;
import com.quavivex.UserEventTracker;
import com.quavivex.managers.DDNAManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the analytics services of the phone build (the remote-config analytics behind
 * DDNAManager, the first-days tracker behind gaLog and the user event tracker). It records every
 * event in memory and in the log, and answers every engagement request with no parameters, so the
 * A/B tests and remote settings keep their defaults.
 */
public class AnalyticsStandIn implements DDNAManager.Analytics, UserEventTracker {
	private final String userId;
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	public AnalyticsStandIn(String userId) {
		this.userId = userId;
	}

	/** Every event recorded so far, as "name params". */
	public List<String> getEvents() {
		synchronized (events) {
			return new ArrayList<String>(events);
		}
	}

	void record(String name, Object params) {
		String event = name + " " + params;
		events.add(event);
		Gdx.app.log("Analytics", event);
	}

	@Override
	public void recordEvent(String name, Map<String, Object> params) {
		record(name, params);
	}

	@Override
	public void requestEngagement(String decisionPoint, Map<String, Object> params, DDNAManager.EngagementListener listener) {
		record("engagement:" + decisionPoint, params);
		listener.onCompleted(true, "{\"parameters\":{}}");
	}

	@Override
	public String getUserId() {
		return userId;
	}

	@Override
	public void logUserAction(String action, String value) {
		record("userAction:" + action, value);
	}

	@Override
	public void logEvent(String name, Map<String, String> params) {
		record("userEvent:" + name, params);
	}

	@Override
	public void logError(String id, String message, String source) {
		record("userError:" + id, source + ": " + message);
	}
}
