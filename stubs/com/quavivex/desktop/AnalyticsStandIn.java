package com.quavivex.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.quavivex.UserEventTracker;
import com.quavivex.managers.DDNAManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the analytics services of the phone build (the remote-config analytics behind
 * DDNAManager, the first-days tracker behind gaLog and the user event tracker). It records every
 * event in memory and in the log. It answers an engagement request with the parameters that the
 * JSON file named by the system property galaxy.engagements gives its decision point
 * ({"levelTest": {"levelTestBox": "TRUE", "levelVersion": 1}, ...}); with no file or no entry, with
 * none, so the A/B tests and remote settings keep their defaults.
 */
public class AnalyticsStandIn implements DDNAManager.Analytics, UserEventTracker {
	public static final String ENGAGEMENTS_PROPERTY = "galaxy.engagements";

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
		String file = System.getProperty(ENGAGEMENTS_PROPERTY);
		JsonValue parameters = file == null ? null
				: new JsonReader().parse(new FileHandle(file)).get(decisionPoint);
		listener.onCompleted(true, "{\"parameters\":" + (parameters == null ? "{}" : parameters.toJson(JsonWriter.OutputType.json)) + "}");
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
