package com.quavivex.desktop;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the game's server (GalaxyServerUtils), run on LocalServers. sync.example keeps the
 * progress each user id uploads: "sync_data" without overwrite creates a new user (200) or answers
 * the kept copy (201), with overwrite replaces it (202, or 204 for an unknown user); "sync_crystal"
 * sets the kept crystal count (202, or 204). redeem.example checks the codes of a file
 * ({"CODE": [[itemId, count], ...], ...}): "redeem" answers 300 with the code's items, 301 for an
 * unknown code, 302 when the player's device or Facebook id has used it; "redeem_confirm" marks it
 * used. With a store file the users and used codes outlast a restart.
 */
public class GameServerStandIn {
	public static final String SYNC_HOST = "sync.example";
	public static final String REDEEM_HOST = "redeem.example";
	/** Where the crystal count also sits in the kept "props" array (SettingData prop 2). */
	private static final int CRYSTAL_PROP = 2;

	private final JsonValue codes;
	private final File store;
	private final Map<String, String> users = new LinkedHashMap<String, String>();
	private final Map<String, Set<String>> usedCodes = new LinkedHashMap<String, Set<String>>();

	/** store may be null: then all is kept in memory only. */
	public GameServerStandIn(File codesFile, File store) throws IOException {
		this.codes = new JsonReader().parse(new String(Files.readAllBytes(codesFile.toPath()), StandardCharsets.UTF_8));
		this.store = store;
		if (store != null && store.isFile()) {
			JsonValue kept = new JsonReader().parse(new String(Files.readAllBytes(store.toPath()), StandardCharsets.UTF_8));
			for (JsonValue user : kept.get("users")) {
				users.put(user.name, user.toJson(JsonWriter.OutputType.json));
			}
			for (JsonValue code : kept.get("used")) {
				usedCodes.put(code.name, new LinkedHashSet<String>());
				for (JsonValue id : code) {
					usedCodes.get(code.name).add(id.asString());
				}
			}
		}
	}

	/** Starts LocalServers if needed and serves both hosts there. */
	public GameServerStandIn start() throws IOException {
		LocalServers.start(0);
		LocalServers.addContext(SYNC_HOST, new Handler());
		LocalServers.addContext(REDEEM_HOST, new Handler());
		return this;
	}

	/** The progress kept for userId as the JSON the client sent, or null. */
	public synchronized String getUserData(String userId) {
		return users.get(userId);
	}

	private class Handler implements HttpHandler {
		@Override
		public void handle(HttpExchange exchange) throws IOException {
			String answer;
			try {
				JsonValue request = new JsonReader().parse(readAll(exchange.getRequestBody()));
				answer = answer(request);
			} catch (RuntimeException badRequest) {
				answer = null;
			}
			byte[] body = (answer == null ? "" : answer).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(answer == null ? 400 : 200, body.length == 0 ? -1 : body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	private synchronized String answer(JsonValue request) throws IOException {
		String name = request.getString("request_name");
		if ("sync_data".equals(name)) {
			return syncData(request);
		} else if ("sync_crystal".equals(name)) {
			return syncCrystal(request);
		} else if ("redeem".equals(name)) {
			return redeem(request, false);
		} else if ("redeem_confirm".equals(name)) {
			return redeem(request, true);
		}
		return null;
	}

	private String syncData(JsonValue request) throws IOException {
		String userId = request.getString("userid");
		boolean overwrite = request.getBoolean("overwrite");
		String kept = users.get(userId);
		if (!overwrite && kept != null) {
			JsonValue data = new JsonReader().parse(kept);
			data.addChild("status", new JsonValue(201));
			return data.toJson(JsonWriter.OutputType.json);
		}
		if (overwrite && kept == null) {
			return status(204);
		}
		request.remove("request_name");
		request.remove("userid");
		request.remove("overwrite");
		request.remove("clientVersion");
		users.put(userId, request.toJson(JsonWriter.OutputType.json));
		save();
		return status(overwrite ? 202 : 200);
	}

	private String syncCrystal(JsonValue request) throws IOException {
		String userId = request.getString("userid");
		String kept = users.get(userId);
		if (kept == null) {
			return status(204);
		}
		JsonValue data = new JsonReader().parse(kept);
		long crystal = request.getLong("crystal");
		data.get("crystal").set(crystal, null);
		JsonValue props = data.get("props");
		if (props != null && props.size > CRYSTAL_PROP) {
			props.get(CRYSTAL_PROP).set(crystal, null);
		}
		users.put(userId, data.toJson(JsonWriter.OutputType.json));
		save();
		return status(202);
	}

	private String redeem(JsonValue request, boolean confirm) throws IOException {
		JsonValue items = codes.get(request.getString("redeemCode"));
		if (items == null) {
			return status(301);
		}
		// kept under the code's own name: the lookup ignores case
		String code = items.name;
		Set<String> usedBy = usedCodes.get(code);
		String userId = request.getString("userid", null);
		String fbId = request.getString("fbid", null);
		if (usedBy != null && (usedBy.contains(userId) || (fbId != null && usedBy.contains(fbId)))) {
			return status(302);
		}
		if (confirm) {
			if (usedBy == null) {
				usedBy = new LinkedHashSet<String>();
				usedCodes.put(code, usedBy);
			}
			usedBy.add(userId);
			if (fbId != null) {
				usedBy.add(fbId);
			}
			save();
			return status(300);
		}
		JsonValue answer = new JsonReader().parse("{\"status\":300}");
		answer.addChild("redeemItems", new JsonReader().parse(items.toJson(JsonWriter.OutputType.json)));
		return answer.toJson(JsonWriter.OutputType.json);
	}

	private static String status(int status) {
		return "{\"status\":" + status + "}";
	}

	private void save() throws IOException {
		if (store == null) {
			return;
		}
		StringBuilder json = new StringBuilder("{\"users\":{");
		String separator = "";
		for (Map.Entry<String, String> user : users.entrySet()) {
			json.append(separator).append(new JsonValue(user.getKey()).toJson(JsonWriter.OutputType.json)).append(':').append(user.getValue());
			separator = ",";
		}
		json.append("},\"used\":{");
		separator = "";
		for (Map.Entry<String, Set<String>> code : usedCodes.entrySet()) {
			json.append(separator).append(new JsonValue(code.getKey()).toJson(JsonWriter.OutputType.json)).append(":[");
			String idSeparator = "";
			for (String id : code.getValue()) {
				json.append(idSeparator).append(new JsonValue(id).toJson(JsonWriter.OutputType.json));
				idSeparator = ",";
			}
			json.append(']');
			separator = ",";
		}
		json.append("}}");
		store.getParentFile().mkdirs();
		Files.write(store.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			bytes.write(buffer, 0, n);
		}
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}
}
