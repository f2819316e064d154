/*
 * Stand-in for the Vimeo service, which cannot be reached here: a small HTTP server on loopback.
 * It answers the OAuth-signed search call (refusing an unsigned one), the player config of each
 * video and the thumbnails, all computed from videos.json beside it. start() points the app at it
 * through the system properties wakemeupcast.vimeo.search and wakemeupcast.vimeo.config.
 */
package standin.vimeo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class VimeoServer {

	private final HttpServer mServer;
	private final String mBase;
	private final List<Map<String, Object>> mVideos;
	private final byte[] mThumbnail;

	private VimeoServer() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
		mVideos = new Gson().fromJson(new InputStreamReader(VimeoServer.class.getResourceAsStream("videos.json"), StandardCharsets.UTF_8),
				new TypeToken<List<Map<String, Object>>>() {}.getType());
		try (InputStream in = VimeoServer.class.getResourceAsStream("thumbnail.png")) {
			mThumbnail = in.readAllBytes();
		}
		mServer.createContext("/api/rest/v2", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				search(exchange);
			}
		});
		mServer.createContext("/video/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				config(exchange);
			}
		});
		mServer.createContext("/thumbnails/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// Every thumbnail URL gets the same image, whatever its id or size.
				send(exchange, 200, "image/png", mThumbnail);
			}
		});
	}

	/** Starts a server on a free loopback port and points the app's two Vimeo URLs at it. */
	public static VimeoServer start() throws IOException {
		VimeoServer server = new VimeoServer();
		server.mServer.start();
		System.setProperty("wakemeupcast.vimeo.search", server.mBase
				+ "/api/rest/v2?format=json&method=vimeo.videos.search&page=1&per_page=30&full_response=1&query=%s&sort=relevant");
		System.setProperty("wakemeupcast.vimeo.config", server.mBase + "/video/%s/config");
		return server;
	}

	public void stop() {
		mServer.stop(0);
	}

	/** Videos whose title holds every word of the query, in any case. */
	private void search(HttpExchange exchange) throws IOException {
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		// Only the form of the header is checked and the signature itself is never verified,
		// whereas Vimeo rejects a bad one.
		if (authorization == null || !authorization.startsWith("OAuth ") || !authorization.contains("oauth_consumer_key=")
				|| !authorization.contains("oauth_signature=")) {
			send(exchange, 401, "text/plain", "OAuth signature required".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String query = "";
		for (String param : exchange.getRequestURI().getRawQuery().split("&")) {
			if (param.startsWith("query=")) {
				query = URLDecoder.decode(param.substring(6), "UTF-8");
			}
		}
		List<String> words = Arrays.asList(query.toLowerCase(Locale.ROOT).trim().split("\\s+"));
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		// page, per_page and sort are ignored, so every match comes back in the order of
		// videos.json, with no paging.
		for (Map<String, Object> video : mVideos) {
			String title = ((String) video.get("title")).toLowerCase(Locale.ROOT);
			boolean matches = true;
			for (String word : words) {
				matches &= title.contains(word);
			}
			if (matches) {
				Map<String, Object> item = new HashMap<String, Object>(video);
				List<Map<String, Object>> thumbnails = new ArrayList<Map<String, Object>>();
				for (int[] size : new int[][] {{100, 75}, {200, 150}, {640, 360}}) {
					Map<String, Object> thumbnail = new HashMap<String, Object>();
					thumbnail.put("width", size[0]);
					thumbnail.put("height", size[1]);
					thumbnail.put("_content", mBase + "/thumbnails/" + video.get("id") + "_" + size[0] + ".png");
					thumbnails.add(thumbnail);
				}
				item.put("thumbnails", map("thumbnail", thumbnails));
				found.add(item);
			}
		}
		Map<String, Object> videos = map("video", found);
		videos.put("total", found.size());
		sendJson(exchange, map("videos", videos));
	}

	/** /video/{id}/config: the playable files, HD among them where the video has it. */
	private void config(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().split("/");
		for (Map<String, Object> video : mVideos) {
			if (path.length == 4 && path[2].equals(video.get("id")) && path[3].equals("config")) {
				Map<String, Object> h264 = new HashMap<String, Object>();
				h264.put("mobile", file(video, "mobile", 480, 270));
				h264.put("sd", file(video, "sd", 640, 360));
				if (((Number) video.get("is_hd")).intValue() == 1) {
					h264.put("hd", file(video, "hd", ((Number) video.get("width")).intValue(), ((Number) video.get("height")).intValue()));
				}
				Map<String, Object> files = map("h264", h264);
				files.put("codecs", Arrays.asList("h264"));
				sendJson(exchange, map("request", map("files", files)));
				return;
			}
		}
		send(exchange, 404, "text/plain", "no such video".getBytes(StandardCharsets.UTF_8));
	}

	private Map<String, Object> file(Map<String, Object> video, String quality, int width, int height) {
		// No handler serves /play/, so this server answers these URLs with a 404, while Vimeo's
		// play the file.
		Map<String, Object> file = map("url", mBase + "/play/" + video.get("id") + "/" + quality + ".mp4");
		file.put("width", width);
		file.put("height", height);
		return file;
	}

	private static Map<String, Object> map(String key, Object value) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(key, value);
		return map;
	}

	private static void sendJson(HttpExchange exchange, Object body) throws IOException {
		send(exchange, 200, "application/json", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
