package com.quavivex.desktop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the file download servers (storage.example: the asset package of AssetPackageData;
 * downloads.example: the test stages of StageTask), run on LocalServers. A GET of /<host>/<path>
 * answers the file <folder>/<host>/<path>: 200 with the whole file, or 206 with the part a
 * "Range: bytes=from-[to]" header asks for (the resumable downloader), 416 past the end, 404 when
 * there is no such file. The served files are made by the package build (stubs/downloads/).
 */
public class DownloadServerStandIn {
	public static final String[] HOSTS = {"storage.example", "downloads.example"};
	private static final Pattern RANGE = Pattern.compile("^bytes=(\\d+)-(\\d*)$");

	private final File folder;
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	public DownloadServerStandIn(File folder) {
		this.folder = folder.getAbsoluteFile();
	}

	/** Starts LocalServers if needed and serves both hosts there. */
	public DownloadServerStandIn start() throws IOException {
		LocalServers.start(0);
		for (final String host : HOSTS) {
			LocalServers.addContext(host, new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					serve(exchange);
				}
			});
		}
		return this;
	}

	/** "<path> <Range header or ->" of every request so far. */
	public List<String> getRequests() {
		synchronized (requests) {
			return new ArrayList<String>(requests);
		}
	}

	private void serve(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String range = exchange.getRequestHeaders().getFirst("Range");
			requests.add(path + " " + (range == null ? "-" : range));
			File file = new File(folder, path).getCanonicalFile();
			if (!"GET".equals(exchange.getRequestMethod()) || !file.getPath().startsWith(folder.getCanonicalPath() + File.separator)
					|| !file.isFile()) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			long length = file.length();
			long from = 0;
			long to = length - 1;
			int status = 200;
			Matcher matcher = range == null ? null : RANGE.matcher(range.trim());
			if (matcher != null && matcher.matches()) {
				from = Long.parseLong(matcher.group(1));
				if (!matcher.group(2).isEmpty()) {
					to = Math.min(to, Long.parseLong(matcher.group(2)));
				}
				if (from >= length || from > to) {
					exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
					exchange.sendResponseHeaders(416, -1);
					return;
				}
				status = 206;
				exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
			}
			exchange.getResponseHeaders().set("Content-Type", file.getName().endsWith(".json") ? "application/json" : "application/octet-stream");
			exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
			exchange.sendResponseHeaders(status, to - from + 1);
			try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
				in.seek(from);
				byte[] buffer = new byte[16 * 1024];
				long left = to - from + 1;
				while (left > 0) {
					int read = in.read(buffer, 0, (int) Math.min(buffer.length, left));
					if (read < 0) {
						break;
					}
					out.write(buffer, 0, read);
					left -= read;
				}
			}
		} finally {
			exchange.close();
		}
	}
}
