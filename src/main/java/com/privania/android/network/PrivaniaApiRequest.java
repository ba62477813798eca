/*
 * Concrete API request that turns responses into JSON objects and errors into ApiError values.
 * Successful bodies are parsed, any newer server API version found in them is stored, and the
 * object is delivered with cache headers from the response. Errors that carry a server response
 * are parsed for an error object. They are then checked for a signature failure, which raises the
 * fallback level read by BaseApiRequest.sign on later requests, and for a cookie-policy case that
 * suppresses analytics logging.
 */
package com.privania.android.network;

import android.net.Uri;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.android.gms.analytics.HitBuilders;
import com.privania.android.Privania;
import com.privania.android.signing.SignatureType;
import com.privania.android.utils.AppUtils;
import com.privania.android.utils.SecureStore;
import com.privania.android.utils.SettingsStore;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saját implementáció a Privania API hívásokhoz.
 */
public class PrivaniaApiRequest extends BaseApiRequest {

    public PrivaniaApiRequest(SignatureType signatureType, int method, Uri uri, Response.Listener listener, Response.ErrorListener errorListener) {
        super(signatureType, method, uri, listener, errorListener);
    }

    @Override
    protected Response parseNetworkResponse(NetworkResponse response) {
        Response apiResponse;

        try {
            // Decodes with the charset from the response headers; a body that is not a JSON object
            // throws JSONException and becomes a ParseError.
            String responseBody = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            JSONObject jsonResponse = new JSONObject(responseBody);

            // Megpróbálja frissíteni az API verzió adatot.
            try {
                // Looks for {"version":{"ANDROID":n}}. With n = 12 and a current value of 10, 12
                // is stored, while 10 or less stores nothing. A failure here is only logged, so a
                // bad version field does not fail the response.
                if (jsonResponse.has("version")) {
                    JSONObject versionObject = jsonResponse.getJSONObject("version");
                    if (versionObject.has("ANDROID")) {
                        int version = versionObject.getInt("ANDROID");
                        // Csak akkor mentjük el a verziót, ha újabb, mint a jelenlegi fut.
                        if (version > AppUtils.getApiVersion(Privania.getAppContext())) {
                            SettingsStore.putInt(Privania.getAppContext(), "app_v_api", version);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("PRIVANIA", "Nem sikerült menteni a verziót API-ból. ", e);
            }

            apiResponse = Response.success(jsonResponse, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            apiResponse = Response.error(new ParseError(e));
        } catch (JSONException je) {
            apiResponse = Response.error(new ParseError(je));
        }
        return apiResponse;
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        ApiError apiError = new ApiError(volleyError);
        // With no network response there is no body to parse, so status 0 marks this case and
        // nothing is sent to analytics.
        if (volleyError.networkResponse == null) {
            // Hálózati hiba (timeout, kapcsolat nem létezik stb.)
            apiError.setUrl(this.getUrl());
            apiError.setStatusCode(0);
            apiError.setMessage("Hiba a Privania API request/response futtatása közben! [" + volleyError.getMessage() + "]");
        } else {
            // Privania API-tól jött vissza - próbál meg beparsz-olni
            try {
                String responseBody = new String(volleyError.networkResponse.data, HttpHeaderParser.parseCharset(volleyError.networkResponse.headers));
                JSONObject errorObject = new JSONObject(responseBody);

                // Expects {"error":{"code":...,"message":...,"url":...}}, where missing fields
                // default to -1, "-" and this request's URL. A body without "error" is thrown into
                // the same fallback path as unparsable JSON.
                if (errorObject.has("error")) {
                    errorObject = errorObject.getJSONObject("error");
                    apiError.setStatusCode(errorObject.optInt("code", -1));
                    apiError.setMessage(errorObject.optString("message", "-"));
                    apiError.setUrl(errorObject.optString("url", this.getUrl()));
                } else {
                    throw new JSONException("Hibas az API hiba valasz tartalma; Nincs error mezo");
                }

            } catch (NullPointerException | UnsupportedEncodingException | JSONException e) {
                // Nem sikerült beparszolni az API hiba üzenetet.
                String errName;
                // The fallback sets status 0 and builds the message from the exception kind, the
                // Volley error class and both messages, as in "Belso hiba; JSONException (...) -
                // ...".
                if (e instanceof NullPointerException) {
                    errName = "NullPointerException";
                } else if (e instanceof UnsupportedEncodingException) {
                    errName = "UnsupportedEncodingException";
                } else {
                    errName = "JSONException";
                }

                apiError.setStatusCode(0);
                apiError.setMessage("Belso hiba; " + errName + " (" + volleyError.getClass().getName() +
                    " - volleyE: " + volleyError.getMessage() + ") - " + e.getMessage());
                apiError.setUrl(this.getUrl());
            }

            // A false result returns the error without logging; otherwise the error is logged to
            // analytics with the request URL.
            if (!regenerateSignatureOnNeeded(apiError)) {
                return apiError;
            }

            Privania.getAnalytics().logError(Privania.getAppContext(), "API hiba - " + apiError.getMessage(), this.getUrl());
        }

        return apiError;
    }

    /**
     * Aláírási hiba (10008) esetén a következő tartalék aláírás típust állítja be.
     * @param apiError
     * @return false, ha a hibát nem kell naplózni (10004, el nem fogadott cookie szabályzat mellett)
     */
    private boolean regenerateSignatureOnNeeded(ApiError apiError) {
        // Signature error
        if (apiError.getStatusCode() == 10008) {
            // An unset level (-1) becomes 0, so successive 10008 errors move it -1 → 0 (MD5) → 1
            // (no signature) → 2, where it stays. The analytics label is built before the cap, so
            // it can read 3 while 2 is stored.
            int fallback = SecureStore.getInt(Privania.getAppContext(), "sgn_fbk", -1) + 1;

            HitBuilders.EventBuilder hitBuilder = new HitBuilders.EventBuilder("API request", "Failure");
            hitBuilder.setLabel("Fallback signature set to: " + fallback);

            Privania.getAnalytics().sendEvent(Privania.getAppContext(), hitBuilder, null, null);

            // A tartalék aláírás index legfeljebb 2 lehet.
            if (fallback > 2) {
                fallback = 2;
            }

            // The new level only affects requests signed after this point; requests already signed
            // keep their headers.
            SecureStore.putInt(Privania.getAppContext(), "sgn_fbk", fallback);
        } else if (apiError.getStatusCode() == 10004) {
            // For 10004, logging is skipped only while the cookie-policy flag is false; every
            // other status returns true.
            if (!SettingsStore.getBoolean(Privania.getAppContext(), "ckie_prcy_ok", false)) {
                // A cookie szabályzat még nincs elfogadva; ezt a hibát nem naplózzuk.
                return false;
            }
        }
        return true;
    }
    
}
