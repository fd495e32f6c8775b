package com.quavivex.utils;

/**
 * The setting that points every server the game talks to at another address: with the system property
 * {@code galaxy.server} set (e.g. {@code http://127.0.0.1:8765}), {@code https://host/path} becomes
 * {@code http://127.0.0.1:8765/host/path}. Unset, URLs are left as they are.
 */
public final class ServerUrls {

	public static final String PROPERTY = "galaxy.server";

	private ServerUrls() {
	}

	public static String of(String url) {
		String server = System.getProperty(PROPERTY);
		if (server == null || server.isEmpty()) {
			return url;
		}
		return server + "/" + url.substring(url.indexOf("://") + 3);
	}
}
