/*
 * Stand-in for the app's API servers, which cannot be had here: the program's base
 * (https://api.scoreapp.example, database/tables/BaseContract) and the older base
 * (http://api-v3.matchfeed.example/v3, api/entities/Base), the latter under the path prefix /v3.
 * A small HTTP server on 127.0.0.1 that computes every answer from a JSON data file and the request.
 * Usage: java -cp <classes>:<gson jar> server.Main PORT [datafile]  (default stubs/server/sample-data.json)
 * The app reaches it with -Dprivania.api.url=http://127.0.0.1:PORT -Dprivania.api.v3.url=http://127.0.0.1:PORT/v3
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class Main {

	/** The secret both sides sign with (signing/BasicSignedRequest). */
	static final String SECRET = System.getProperty("privania.api.secret", "API_SECRET_PLACEHOLDER");

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: server.Main PORT [datafile]");
			System.exit(2);
		}
		start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/server/sample-data.json");
		System.out.println("privania server stand-in on http://127.0.0.1:" + args[0] + " (older base: /v3)");
	}

	/** Starts the server on 127.0.0.1:port with the given data file (tests start it in-process). */
	public static HttpServer start(int port, String dataFile) throws Exception {
		Data data = new Data(dataFile);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", ex -> handle(data, ex));
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.start();
		return server;
	}

	static void handle(Data data, HttpExchange ex) throws IOException {
		int status = 200;
		JsonObject out;
		Req r = null;
		try {
			r = new Req(ex);
			synchronized (data) {
				out = !r.path.isEmpty() && r.path.get(0).equals("v3") ? Old.answer(data, r.shift()) : Api.answer(data, r);
			}
		} catch (Fail f) {
			status = f.status;
			out = Data.o("error", Data.o("code", f.code, "message", f.getMessage(), "url", r == null ? "" : r.url));
		} catch (RuntimeException e) {
			e.printStackTrace();
			status = 500;
			out = Data.o("error", Data.o("code", 500, "message", String.valueOf(e), "url", r == null ? "" : r.url));
		}
		byte[] body = out.toString().getBytes(StandardCharsets.UTF_8);
		System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	/** An error answer: HTTP status and the API's own code, sent as {error:{code,message,url}}. */
	static class Fail extends RuntimeException {
		final int status, code;

		Fail(int status, int code, String message) {
			super(message);
			this.status = status;
			this.code = code;
		}
	}

	/** One request: method, decoded path segments, query, body (JSON or form), headers. */
	static class Req {
		final String method, url, rawBody;
		List<String> path = new ArrayList<>();
		final Map<String, String> query = new HashMap<>();
		final Map<String, String> body = new LinkedHashMap<>();
		JsonObject json = new JsonObject();
		final HttpExchange ex;

		Req(HttpExchange ex) throws IOException {
			this.ex = ex;
			method = ex.getRequestMethod().toUpperCase();
			String host = ex.getRequestHeaders().getFirst("Host");
			url = "http://" + (host == null ? "127.0.0.1" : host) + ex.getRequestURI();
			for (String s : ex.getRequestURI().getRawPath().split("/"))
				if (!s.isEmpty()) path.add(dec(s));
			parseForm(ex.getRequestURI().getRawQuery(), query);
			rawBody = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String t = rawBody.trim();
			if (t.startsWith("{")) {
				// String values as they are; others as their JSON text (what org.json's getString gives)
				json = JsonParser.parseString(t).getAsJsonObject();
				for (Map.Entry<String, JsonElement> e : json.entrySet())
					body.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
			} else {
				parseForm(t, body);
				for (Map.Entry<String, String> e : body.entrySet()) json.addProperty(e.getKey(), e.getValue());
			}
		}

		Req shift() {
			path = path.subList(1, path.size());
			return this;
		}

		String seg(int i) {
			return i < path.size() ? path.get(i) : "";
		}

		String header(String name) {
			return ex.getRequestHeaders().getFirst(name);
		}

		String q(String key, String def) {
			String v = query.get(key);
			return v == null || v.isEmpty() ? def : v;
		}

		int qi(String key, int def) {
			try {
				return Integer.parseInt(q(key, String.valueOf(def)));
			} catch (NumberFormatException e) {
				return def;
			}
		}

		/** A body value, or a query value (the older base's GETs). */
		String param(String key) {
			String v = body.get(key);
			return v != null ? v : query.get(key);
		}

		static void parseForm(String s, Map<String, String> into) {
			if (s == null || s.isEmpty()) return;
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) into.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
			}
		}

		static String dec(String s) {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		}
	}

	/**
	 * Checks X-Privania-Authorization as signing/* builds it: the ssv_* fields, method, URI, access token and
	 * the body fields named in ssv_params, then the secret; "basic" is SHA-1, "md5" MD5, "nonexx" unsigned.
	 * A mismatch is the signature error 10008. A request without the header passes unchecked.
	 */
	static void checkSignature(Req r) {
		String h = r.header("X-Privania-Authorization");
		if (h == null) return;
		Map<String, String> p = new HashMap<>();
		for (String kv : h.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) p.put(kv.substring(0, i), kv.substring(i + 1));
		}
		String type = p.getOrDefault("ssv_type", "");
		if (type.equals("nonexx")) return;
		StringBuilder s = new StringBuilder()
			.append("ssv_type=").append(type)
			.append("ssv_timestamp=").append(p.get("ssv_timestamp"))
			.append("ssv_nonce=").append(p.get("ssv_nonce"))
			.append("_method=").append(r.method)
			.append("_uri=").append(r.url);
		String token = r.header("X-Privania-Access-Token");
		if (token != null) s.append("access_token=").append(token);
		for (String name : p.getOrDefault("ssv_params", "").split(","))
			if (!name.isEmpty()) s.append(name).append('=').append(r.body.getOrDefault(name, ""));
		s.append("ssv_secret=").append(SECRET);
		// the app's hex digests read the text as UTF-8 or (AppUtils.sha1) as ISO-8859-1: either is taken
		String alg = type.equals("md5") ? "MD5" : type.equals("basic") ? "SHA-1" : null, got = p.get("ssv_signature");
		if (alg == null || !hex(alg, s.toString(), StandardCharsets.UTF_8).equals(got) && !hex(alg, s.toString(), StandardCharsets.ISO_8859_1).equals(got))
			throw new Fail(400, 10008, "Invalid request signature (" + type + ")");
	}

	static String hex(String algorithm, String s, java.nio.charset.Charset cs) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance(algorithm).digest(s.getBytes(cs)))
				b.append(String.format("%02x", x));
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static JsonArray arr(Iterable<? extends JsonElement> items) {
		JsonArray a = new JsonArray();
		for (JsonElement e : items) a.add(e);
		return a;
	}
}
