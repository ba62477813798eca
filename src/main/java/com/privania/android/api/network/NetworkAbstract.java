/*
 * Subclasses send every request through one private execute method. It merges the instance's
 * parameters with the call's own, encodes them once, and then either appends them to the URL or
 * writes them as the body. It applies the stored headers and the timeouts and returns a stream.
 * Any exception thrown along the way comes out as a NetworkException, so callers catch that one
 * type.
 */
package com.privania.android.api.network;

import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Plain HTTP over HttpURLConnection. Parameters added with addParam stay on every later call of
 * the instance: GET and DELETE send them in the query string, POST and PUT as a form body. Each
 * execute method returns the response body (the error body for an HTTP error status); the caller
 * closes it with closeStream.
 */
public abstract class NetworkAbstract {

	/**
	 * Used for both the connect and the read timeout, so a stalled server can hold one call for up
	 * to 30 s in each phase.
	 */
	private static final int TIMEOUT_MS = 30000;

	/**
	 * A LinkedHashMap keeps insertion order, so the encoded string lists parameters in the order
	 * they were added. Putting an existing key again replaces its value but keeps its first
	 * position.
	 */
	private final Map<String, String> mParams = new LinkedHashMap<String, String>();
	private final Map<String, String> mHeaders = new HashMap<String, String>();

	public void addParam(String key, String value) {
		mParams.put(key, value);
	}

	public void addParams(Map<String, String> params) {
		mParams.putAll(params);
	}

	public void addRequestHeader(String name, String value) {
		mHeaders.put(name, value);
	}

	protected InputStream executeGet(String url) {
		return execute("GET", url, null);
	}

	protected InputStream executePost(String url, Map<String, String> params) {
		return execute("POST", url, params);
	}

	protected InputStream executePut(String url, Map<String, String> params) {
		return execute("PUT", url, params);
	}

	protected InputStream executeDelete(String url, Map<String, String> params) {
		return execute("DELETE", url, params);
	}

	public void closeStream(Closeable stream) {
		try {
			if (stream != null) {
				stream.close();
			}
		} catch (Exception e) {
		}
	}

	private InputStream execute(String method, String url, Map<String, String> params) {
		// The instance parameters are copied first, so a per-call parameter with the same key
		// overrides it for this request only and mParams stays unchanged.
		final Map<String, String> all = new LinkedHashMap<String, String>(mParams);
		if (params != null) {
			all.putAll(params);
		}
		final boolean hasBody = "POST".equals(method) || "PUT".equals(method);
		try {
			final String query = encode(all);
			if (!hasBody && query.length() > 0) {
				// Uses & when the URL already has a query: base?lang=en plus id=7 gives
				// base?lang=en&id=7.
				url += (url.indexOf('?') < 0 ? "?" : "&") + query;
			}
			final HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(method);
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			for (Map.Entry<String, String> h : mHeaders.entrySet()) {
				conn.setRequestProperty(h.getKey(), h.getValue());
			}
			if (hasBody) {
				final byte[] body = query.getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(body.length);
				final OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			// An error status that has a body is returned just like a success, so the caller must
			// tell them apart by content. A status of 400 or more with no error body throws
			// instead.
			if (conn.getResponseCode() >= 400) {
				final InputStream error = conn.getErrorStream();
				if (error == null) {
					throw new NetworkException("HTTP " + conn.getResponseCode() + ": " + url, false, conn.getResponseCode());
				}
				return error;
			}
			return conn.getInputStream();
		} catch (NetworkException e) {
			throw e;
		} catch (Exception e) {
			throw new NetworkException("Network request failed: " + method + " " + url, false, e);
		}
	}

	private static String encode(Map<String, String> params) throws Exception {
		final StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			// A key mapped to null is sent neither in the URL nor in the body.
			if (e.getValue() == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		return sb.toString();
	}
}
