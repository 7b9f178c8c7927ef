/*
 * Stand-in for the school's gateway, written from this app's callers: a small HTTP server on the
 * loopback that takes the encrypted posts of DEConnectionManager and DEVolleyQueue, answers them
 * from GatewayServices, serves the media its answers hand out and keeps the uploads. Not the
 * school's server; nothing here talks to an outside host.
 */
package com.zalrato.stubs.gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zalrato.common.cripto.DECriptonico;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class GatewayServer {
	private static final String SEED = "stubs/gateway/com/zalrato/stubs/gateway/seed.json";
	private static final Pattern DAY = Pattern.compile("@(-?\\d+)( \\d\\d:\\d\\d)?");
	private static final Map<String, byte[]> files = new ConcurrentHashMap<>();
	private static final AtomicInteger uploads = new AtomicInteger();
	private static HttpServer server;
	private static GatewayServices services;
	private static String baseUrl;

	private GatewayServer() {
	}

	/** Starts on a free loopback port with a fresh store; returns the base URL "http://127.0.0.1:PORT/". */
	public static String start() throws Exception {
		return start(0);
	}

	public static synchronized String start(int port) throws Exception {
		if (server != null) return baseUrl;
		System.setProperty("java.awt.headless", "true");
		DECriptonico.prepare();
		services = new GatewayServices((JSONObject) resolve(new JSONObject(seed())));
		files.clear();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", GatewayServer::handle);
		server.start();
		baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		return baseUrl;
	}

	public static synchronized void stop() {
		if (server != null) server.stop(0);
		server = null;
	}

	/** Runs the stand-in as a program: optional argument is the port (default 8089). */
	public static void main(String[] args) throws Exception {
		String url = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("Stand-in gateway: " + url + "services/gateway.php (run the app with -Dzalrato.gateway=" + url + ")");
	}

	private static String seed() throws Exception {
		try (InputStream in = GatewayServer.class.getResourceAsStream("seed.json")) {
			return new String(in != null ? in.readAllBytes() : Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8);
		}
	}

	/** Seed dates are written relative to today: "@N" is today plus N days, "@N hh:mm" a timestamp. */
	private static Object resolve(Object value) throws Exception {
		if (value instanceof JSONObject) {
			JSONObject json = (JSONObject) value;
			for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
				String key = keys.next();
				json.put(key, resolve(json.get(key)));
			}
		} else if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			for (int i = 0; i < array.length(); i++) array.put(i, resolve(array.get(i)));
		} else if (value instanceof String) {
			Matcher m = DAY.matcher((String) value);
			if (m.matches()) {
				LocalDate day = LocalDate.now().plusDays(Integer.parseInt(m.group(1)));
				return m.group(2) == null ? day.toString().replace("-", "") : day + m.group(2) + ":00";
			}
		}
		return value;
	}

	/** Media paths are kept relative ("media/..."); the answers carry them under the address the caller used. */
	private static Object relink(Object value, String from, String to) throws Exception {
		if (value instanceof JSONObject) {
			JSONObject json = (JSONObject) value, result = new JSONObject();
			for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
				String key = keys.next();
				result.put(key, relink(json.get(key), from, to));
			}
			return result;
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value, result = new JSONArray();
			for (int i = 0; i < array.length(); i++) result.put(relink(array.get(i), from, to));
			return result;
		}
		if (value instanceof String && ((String) value).startsWith(from)) return to + ((String) value).substring(from.length());
		return value;
	}

	/** The stand-in's store as the app's calls left it, for tests to check what was written. */
	public static JSONObject store() {
		return services.store();
	}

	static int nextUpload() {
		return uploads.incrementAndGet();
	}

	/** Stored bytes of an upload, a generated stand-in file for media the store names, or null for an unknown path. */
	static byte[] media(String path) throws Exception {
		byte[] stored = files.get(path);
		if (stored != null) return stored;
		synchronized (services) {
			if (!services.store().toString().replace("\\/", "/").contains("\"media/" + path + "\"")) return null;
		}
		String ext = path.replaceAll(".*\\.", "").toLowerCase();
		if (ext.matches("png|jpe?g|gif")) {
			BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
			Color color = new Color(path.hashCode() | 0x404040);
			for (int x = 0; x < 96; x++) for (int y = 0; y < 96; y++) image.setRGB(x, y, (x / 12 + y / 12) % 2 == 0 ? color.getRGB() : color.darker().getRGB());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, ext.equals("png") || ext.equals("gif") ? "png" : "jpg", out);
			return out.toByteArray();
		}
		String text = ext.equals("pdf") ? "%PDF-1.4\n% " + path + "\n%%EOF\n" : ext.equals("html") ? "<html><body><h1>" + path + "</h1></body></html>" : path;
		return text.getBytes(StandardCharsets.UTF_8);
	}

	private static void handle(HttpExchange exchange) {
		try {
			String path = exchange.getRequestURI().getPath().substring(1), method = exchange.getRequestMethod();
			String host = exchange.getRequestHeaders().getFirst("Host"), base = host == null ? baseUrl : "http://" + host + "/";
			byte[] body = exchange.getRequestBody().readAllBytes(), answer;
			String type = "application/octet-stream";
			if (method.equals("GET") && path.startsWith("media/") && (answer = media(path.substring(6))) != null) {
				type = path.endsWith(".png") ? "image/png" : path.matches(".*\\.jpe?g") ? "image/jpeg" : path.endsWith(".pdf") ? "application/pdf"
						: path.endsWith(".html") ? "text/html" : type;
			} else if (path.equals("upload") || path.startsWith("upload/")) {
				answer = upload(exchange, path, body, base);
				type = "application/json";
			} else if (method.equals("POST")) {
				answer = DECriptonico.encryptByteArray(gateway(DECriptonico.decryptByteArray(body), base));
			} else {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				exchange.sendResponseHeaders(500, -1);
			} catch (Exception alreadySent) {
				// The answer had already started; closing the exchange ends it.
			}
		} finally {
			exchange.close();
		}
	}

	/**
	 * Takes the bytes of an upload: to a "filePath" handed out by uploadService.getUploadURLs, or to
	 * the image storage address (DEServiceCallerImageSet), where the stored name is the upload hash.
	 */
	private static byte[] upload(HttpExchange exchange, String path, byte[] body, String base) throws Exception {
		String name = path.startsWith("upload/uploads/") ? path.substring(7) : null;
		if (name == null) {
			String query = exchange.getRequestURI().getQuery() == null ? "" : exchange.getRequestURI().getQuery();
			Matcher m = Pattern.compile("(?:^|&)name=([^&]+)").matcher(query);
			StringBuilder hash = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(body)) hash.append(String.format("%02x", b));
			name = m.find() ? m.group(1) : "images/" + hash + ".jpg";
		}
		files.put(name, body);
		return GatewayServices.o("name", name, "mediaLink", base + "media/" + name).toString().getBytes(StandardCharsets.UTF_8);
	}

	/** One gateway call: {"class", "method", "parameters"} in, {"response", "serviceError", "data"} out. */
	private static byte[] gateway(byte[] request, String base) throws Exception {
		JSONObject call = new JSONObject(new String(request, StandardCharsets.UTF_8)), error = GatewayServices.o("code", "", "message", "",
				"details", "", "solution", "");
		JSONObject parameters = (JSONObject) relink(call.optJSONObject("parameters") == null ? new JSONObject() : call.getJSONObject("parameters"), base, "");
		Object data;
		try {
			data = services.call(call.optString("class") + "." + call.optString("method"), parameters);
		} catch (Exception e) {
			// Faults carry a code DEServiceError maps; anything else is input the stand-in cannot read.
			data = new JSONObject();
			error.put("code", e instanceof GatewayServices.Fault ? ((GatewayServices.Fault) e).code : "ER99").put("message", String.valueOf(e.getMessage()))
					.put("details", call.optString("class") + "." + call.optString("method"));
			if (!(e instanceof GatewayServices.Fault)) e.printStackTrace();
		}
		JSONObject answer = GatewayServices.o("response", error.getString("code").isEmpty(), "serviceError", error, "data",
				relink(relink(data, "media/", base + "media/"), "upload/", base + "upload/"));
		return answer.toString().getBytes(StandardCharsets.UTF_8);
	}
}
