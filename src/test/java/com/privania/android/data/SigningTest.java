/*
 * Checks API request signing against the local server. A signed GET of a live-event URI succeeds
 * with a BASIC signature whose headers stay the same across calls. A copy with its signature value
 * replaced is refused, and the app writes 0 under sgn_fbk. After that, a fresh request signs with
 * md5. The requests run in sequence and share mResult, so the refused request must come before the
 * md5 one.
 */
package com.privania.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.android.volley.Request;
import com.privania.android.Privania;
import com.privania.android.db.events.MatchEventsContract;
import com.privania.android.network.ApiError;
import com.privania.android.network.PrivaniaApiRequest;
import com.privania.android.signing.SignatureType;
import com.privania.android.testing.AppTesting;
import com.privania.android.utils.SecureStore;

import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SigningTest {

	/**
	 * Holds whatever the last request's listener delivered: a JSONObject on success or an ApiError
	 * on failure.
	 */
	private Object mResult;

	/**
	 * The anonymous subclass changes only the outgoing header. When tamper is true, the regex
	 * swaps the word characters after ssv_signature= for "0bad", e.g. "ssv_signature=ab12" becomes
	 * "ssv_signature=0bad", and every other part stays as signed.
	 */
	private PrivaniaApiRequest request(boolean tamper) {
		Uri uri = MatchEventsContract.liveEventUriById("5101");
		return new PrivaniaApiRequest(SignatureType.BASIC, Request.Method.GET, uri, o -> mResult = o, e -> mResult = e) {
			@Override
			public Map getHeaders() {
				Map h = super.getHeaders();
				if (tamper)
					h.put("X-Privania-Authorization", ((String) h.get("X-Privania-Authorization")).replaceAll("ssv_signature=\\w+", "ssv_signature=0bad"));
				return h;
			}
		};
	}

	/**
	 * Clears mResult first, so an answer left from an earlier request cannot end the wait early.
	 */
	private Object send(PrivaniaApiRequest r) {
		mResult = null;
		Privania.getRequestQueue().add(r);
		assertTrue(AppTesting.runUntil(() -> mResult != null));
		return mResult;
	}

	@After
	public void reset() {
		AppTesting.reset();
	}

	@Test
	public void wrongSignatureIsRefusedAndNextRequestsSignWithFallback() {
		// There is no @Before, so the test resets here to start from a fresh session and request
		// queue.
		AppTesting.reset();
		AppTesting.startServer();
		PrivaniaApiRequest good = request(false);
		assertTrue(send(good) instanceof JSONObject);
		String auth = (String) good.getHeaders().get("X-Privania-Authorization");
		assertTrue(auth, auth.contains("ssv_type=basic"));
		// A second getHeaders call returns the same value, which shows the header is computed once
		// per request and not re-signed.
		assertEquals("signed once", auth, good.getHeaders().get("X-Privania-Authorization"));
		assertTrue(good.getHeaders().containsKey("X-Privania-Client-Version"));

		Object refused = send(request(true));
		assertEquals(10008, ((ApiError) refused).getStatusCode());
		// Reading with default -1 distinguishes a stored 0 from an absent key.
		assertEquals(0, SecureStore.getInt(RuntimeEnvironment.getApplication(), "sgn_fbk", -1));

		PrivaniaApiRequest md5 = request(false);
		assertTrue(send(md5) instanceof JSONObject);
		assertTrue(((String) md5.getHeaders().get("X-Privania-Authorization")).contains("ssv_type=md5"));
	}
}
