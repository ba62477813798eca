/*
 * Sends GET, POST, PUT and DELETE calls through the network base class and turns each response
 * body into a Gson JsonObject. The constructor attaches the api_key parameter and, when the
 * session holds a token, an access-token header, so both apply to every call made through one
 * instance. Each request method passes its stream to unmarshall, which parses it as UTF-8 and
 * closes it.
 */
package com.privania.android.api.network;

import android.net.Uri;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.privania.android.PrivaniaSession;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Map;

public class PrivaniaApiService extends NetworkAbstract {

	private static final Charset UTF_8_CHAR_SET = Charset.forName("UTF-8");
	private final JsonParser parser;

	public PrivaniaApiService() {
		super();
		this.parser = new JsonParser();
		addParam("api_key", "YOUR_API_KEY");
		String access_token = PrivaniaSession.getInstance().getAccessToken();
		if (access_token != null && !access_token.equals("")) {
			// An empty or null token sends no header.
			addRequestHeader("access-token", access_token);
		}
	}

	public JsonObject get(final Uri uri) {
		return unmarshall(executeGet(uri.toString()));
	}

	public JsonObject get(Uri uri, Map<String, String> parameters) {
		// A null or empty map is skipped, leaving the GET with only the parameters already added.
		if (parameters != null && parameters.size() > 0) {
			addParams(parameters);
		}
		return unmarshall(executeGet(uri.toString()));
	}

	public JsonObject post(Uri uri, Map<String, String> parameters) {
		return unmarshall(executePost(uri.toString(), parameters));
	}

	public JsonObject put(Uri uri, Map<String, String> parameters) {
		return unmarshall(executePut(uri.toString(), parameters));
	}

	public JsonObject delete(Uri uri, Map<String, String> parameters) {
		return unmarshall(executeDelete(uri.toString(), parameters));
	}

	protected JsonObject unmarshall(final InputStream content) {
		try {
			final JsonElement jsonElement = parser.parse(new InputStreamReader(content, UTF_8_CHAR_SET));

			// A JSON array or primitive root is rejected, since callers read named members.
			if (!jsonElement.isJsonObject()) {
				throw new NetworkException("The root must be a JsonObject!", false);
			}

			return jsonElement.getAsJsonObject();
		} catch (final Exception e) {
			throw new NetworkException("JSON response is not valid!", false);
		} finally {
			// Runs on success and failure alike, so the stream is closed either way.
			closeStream(content);
		}
	}
}
