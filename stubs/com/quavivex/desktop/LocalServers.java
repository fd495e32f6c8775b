package com.quavivex.desktop;

import com.quavivex.utils.ServerUrls;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the hosts the code names: one HTTP server on this machine (127.0.0.1) with a
 * context per host, "/<host>/". start() points ServerUrls (the galaxy.server setting) at it, so
 * https://host/path reaches the context of host.
 */
public final class LocalServers {
	private static HttpServer server;

	private LocalServers() {
	}

	/** Starts the server once (port 0 picks a free one) and returns its url. */
	public static synchronized String start(int port) throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r, "local-server");
					thread.setDaemon(true);
					return thread;
				}
			}));
			server.start();
			System.setProperty(ServerUrls.PROPERTY, url());
		}
		return url();
	}

	/** Serves "/host/..." with handler, in place of an earlier handler of that host. */
	public static synchronized void addContext(String host, HttpHandler handler) {
		String path = "/" + host + "/";
		try {
			server.removeContext(path);
		} catch (IllegalArgumentException notThere) {
			// first handler of this host
		}
		server.createContext(path, handler);
	}

	public static synchronized String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
			System.clearProperty(ServerUrls.PROPERTY);
		}
	}
}
