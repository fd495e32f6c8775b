/*
 * Each handler strips its own host prefix from the request path and re-reads the apps file on
 * every request. Accepted forms go into synchronized lists, and the getters copy those lists under
 * each list's lock. Rejected requests (404, 400) are not recorded. A click's count is the number
 * of earlier recorded clicks with the same ref_ad plus one, so the second click on an app answers
 * clicks 2.
 */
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
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the two servers of the "more games" screen (com.pelmerex.unityplugin), run on
 * LocalServers:
 * - api.examplesvc.example: the config POST of ApiManager.load_config (pid, is_update, device_id),
 *   answered with {"data": "<{"ad_list": [...]}>"} listing the apps of the given file except the
 *   asking app, their icon and banner URLs pointing back at /api.examplesvc.example/images/, which
 *   serves the PNG files beside the apps file.
 * - api.moregame.example: the click tracking POST of MoreGameActivity (pid, ref_ad, device_id, lc,
 *   lg, position, type_position), recorded and answered with {"data": "<{"ref_ad", "clicks"}>"}.
 * The apps file: {"apps": [{"app_id", "name", "icon": file, "banner": file or "", "relation"?}]}.
 */
public class MoreGameApiStandIn {
	public static final String CONFIG_HOST = "api.examplesvc.example";
	public static final String TRACKING_HOST = "api.moregame.example";
	private static final String API_PATH = "/api/v3/users/info";

	private final File appsFile;
	private final List<Map<String, String>> configRequests = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private final List<Map<String, String>> clicks = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	public MoreGameApiStandIn(File appsFile) {
		this.appsFile = appsFile;
	}

	/** Starts LocalServers if needed and serves both hosts there. */
	public MoreGameApiStandIn start() throws IOException {
		LocalServers.start(0);
		LocalServers.addContext(CONFIG_HOST, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				handleConfigHost(exchange);
			}
		});
		LocalServers.addContext(TRACKING_HOST, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				handleTracking(exchange);
			}
		});
		return this;
	}

	/** The form fields of every config request so far. */
	public List<Map<String, String>> getConfigRequests() {
		synchronized (configRequests) {
			return new ArrayList<Map<String, String>>(configRequests);
		}
	}

	/** The form fields of every click reported so far. */
	public List<Map<String, String>> getClicks() {
		synchronized (clicks) {
			return new ArrayList<Map<String, String>>(clicks);
		}
	}

	private void handleConfigHost(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(CONFIG_HOST.length() + 1);
		if (path.startsWith("/images/") && "GET".equals(exchange.getRequestMethod())) {
			File image = new File(appsFile.getParentFile(), path.substring("/images/".length()));
			if (image.getName().isEmpty() || !image.isFile()) {
				send(exchange, 404, "no such image");
				return;
			}
			exchange.getResponseHeaders().set("Content-Type", "image/png");
			send(exchange, 200, Files.readAllBytes(image.toPath()));
			return;
		}
		if (!path.equals(API_PATH) || !"POST".equals(exchange.getRequestMethod())) {
			send(exchange, 404, "not found");
			return;
		}
		Map<String, String> form = readForm(exchange);
		String pid = form.get("pid");
		if (pid == null || pid.isEmpty()) {
			send(exchange, 400, "pid missing");
			return;
		}
		configRequests.add(form);
		String images = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/" + CONFIG_HOST + "/images/";
		JsonValue adList = new JsonValue(JsonValue.ValueType.array);
		for (JsonValue app = readApps().child; app != null; app = app.next) {
			if (app.getString("app_id").equals(pid)) {
				continue;
			}
			JsonValue item = new JsonValue(JsonValue.ValueType.object);
			item.addChild("app_id", new JsonValue(app.getString("app_id")));
			item.addChild("name", new JsonValue(app.getString("name")));
			item.addChild("icon", new JsonValue(images + app.getString("icon")));
			String banner = app.getString("banner", "");
			item.addChild("banner", new JsonValue(banner.isEmpty() ? "" : images + banner));
			if (app.has("relation")) {
				item.addChild("relation", new JsonValue(app.getString("relation")));
			}
			adList.addChild(item);
		}
		JsonValue data = new JsonValue(JsonValue.ValueType.object);
		data.addChild("ad_list", adList);
		sendData(exchange, data);
	}

	private void handleTracking(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(TRACKING_HOST.length() + 1);
		if (!path.equals(API_PATH) || !"POST".equals(exchange.getRequestMethod())) {
			send(exchange, 404, "not found");
			return;
		}
		Map<String, String> form = readForm(exchange);
		String refAd = form.get("ref_ad");
		if (form.get("pid") == null || refAd == null) {
			send(exchange, 400, "pid or ref_ad missing");
			return;
		}
		boolean listed = false;
		for (JsonValue app = readApps().child; app != null; app = app.next) {
			listed |= app.getString("app_id").equals(refAd);
		}
		if (!listed) {
			send(exchange, 404, "unknown app " + refAd);
			return;
		}
		int count = 1;
		synchronized (clicks) {
			for (Map<String, String> click : clicks) {
				if (refAd.equals(click.get("ref_ad"))) {
					count++;
				}
			}
			clicks.add(form);
		}
		JsonValue data = new JsonValue(JsonValue.ValueType.object);
		data.addChild("ref_ad", new JsonValue(refAd));
		data.addChild("clicks", new JsonValue(count));
		sendData(exchange, data);
	}

	private JsonValue readApps() {
		return new JsonReader().parse(new String(readFile(), StandardCharsets.UTF_8)).get("apps");
	}

	private byte[] readFile() {
		try {
			return Files.readAllBytes(appsFile.toPath());
		} catch (IOException e) {
			throw new RuntimeException("cannot read " + appsFile, e);
		}
	}

	private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = exchange.getRequestBody();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			body.write(buffer, 0, n);
		}
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	/** The answer both servers give: the data object as JSON text under "data". */
	private static void sendData(HttpExchange exchange, JsonValue data) throws IOException {
		JsonValue answer = new JsonValue(JsonValue.ValueType.object);
		answer.addChild("data", new JsonValue(data.toJson(JsonWriter.OutputType.json)));
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		send(exchange, 200, answer.toJson(JsonWriter.OutputType.json).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String text) throws IOException {
		send(exchange, status, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
