/*
 * Base Volley request that sends a JSON object body and signs its headers lazily. Callers fill the
 * body with putBodyParam. Volley's first getHeaders call then runs sign, which picks a signature
 * scheme from a stored fallback level, builds the plain headers and lets a SignedRequest add its
 * signature headers into that same map, which is kept and returned from then on. Body params must
 * be added before that first getHeaders call, because the signer records the body's keys when it
 * is created. Subclasses supply parsing, and successful results go straight to the listener.
 */
package com.privania.android.network;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.privania.android.Privania;
import com.privania.android.SessionManager;
import com.privania.android.signing.SignatureType;
import com.privania.android.signing.SignedRequest;
import com.privania.android.utils.AppUtils;
import com.privania.android.utils.SecureStore;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saját implementáció a Privania API hívásokhoz.
 * Fő body típus itt JSON lesz, ezt kezeli le, amin belül kell parsolni.
 *
 * Sikeres értelmezés esetén átadja listener-nek.
 */
public abstract class BaseApiRequest extends Request {

    private static final String contentType = String.format("application/json; charset=%s", "utf-8");
    private Request.Priority priority = Request.Priority.NORMAL;

    /**
     * Set after the first sign call, so later header reads reuse the same signature, timestamp and
     * nonce.
     */
    private boolean signed = false;
    private final String httpMethod;
    private final Response.Listener listener;
    private final Uri uri;
    private final JSONObject body;
    private final SignatureType signatureType;
    /**
     * Header map built in sign and filled in place by the signer; it is null until sign has run.
     */
    private Map signedHeaders;

    public BaseApiRequest(SignatureType signatureType, int method, Uri uri, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, uri.toString(), errorListener);

        // Maps Volley's int method to the verb string that goes into the signature; any method not
        // listed here is named GET.
        switch (method) {
            case Method.POST:
                httpMethod = "POST";
                break;
            case Method.PUT:
                httpMethod = "PUT";
                break;
            case Method.DELETE:
                httpMethod = "DELETE";
                break;
            case Method.GET:
            case Method.DEPRECATED_GET_OR_POST:
            default:
                // Default GET
                httpMethod = "GET";
        }

        this.listener = listener;
        this.uri = uri;

        // JSON body; csak akkor kér le vele a Volley, ha nem üres.
        body = new JSONObject();

        this.signatureType = signatureType;
    }

    @Override
    public String getBodyContentType() {
        return contentType;
    }

    @Override
    protected void deliverResponse(Object o) {
        listener.onResponse(o);
    }

    @Override
    public byte[] getBody() {
        byte[] body = null;
        try {
            // An empty object yields null, so no body is sent; one param such as {"a":1} gives the
            // UTF-8 bytes of that text.
            if (this.body.length() > 0) {
                body = this.body.toString().getBytes("utf-8");
            }
        } catch (UnsupportedEncodingException e) {
            VolleyLog.d(
                "Unsupported Encoding while trying to get the bytes of %s using %s",
                "nincsbody", "utf-8");
        }
        return body;
    }

    @Override
    public Request.Priority getPriority() {
        return priority;
    }

    public void setPriority(Request.Priority priority) {
        this.priority = priority;
    }

    public void sign() {
        if (!signed) {
            // Fallback level read from SecureStore: -1 (unset) runs a self-check of the hash
            // helpers, 0 forces MD5, and 1 or more forces no signature. The level is raised by
            // PrivaniaApiRequest after signature errors.
            SignatureType signatureTypeFinal = signatureType;
            int signatureFallback = SecureStore.getInt(Privania.getAppContext(), "sgn_fbk", -1);
            if (signatureFallback < 0) {
                // Ellenőrzünk aláírás típust
                if (!"fbe96842727a6dd7134c4782291f15469a76ba3b".equals(AppUtils.sha1("sha1__teszt_800205"))) {
                    signatureTypeFinal = SignatureType.MD5_SIGNATURE;
                    if (!"3dc0dbe0607aa316bb1a92263589f4d6".equals(AppUtils.md5("sha1__teszt_800205"))) {
                        signatureTypeFinal = SignatureType.NONE;
                    }
                }
            } else {
                if (signatureFallback == 0) {
                    signatureTypeFinal = SignatureType.MD5_SIGNATURE;
                } else if (signatureFallback >= 1) {
                    signatureTypeFinal = SignatureType.NONE;
                }
            }

            // The header map is assigned to signedHeaders before the signer gets it, so the
            // headers the signer adds are the ones getHeaders returns.
            SignedRequest signedRequest = SignedRequest.create(signatureTypeFinal, httpMethod, uri, signedHeaders = buildHeaders(), body);
            signedRequest.applyHeaders();

            signed = true;
        }
    }

    /**
     * A JSONException is swallowed, so a failed put leaves the body as it was.
     */
    public void putBodyParam(String key, int value) {
        try {
            body.put(key, value);
        } catch (JSONException e) {
            // Do nothing.
        }
    }

    public void putBodyParam(String key, String value) {
        try {
            body.put(key, value);
        } catch (JSONException e) {
            // Do nothing.
        }
    }

    /**
     * Starts from a mutable copy of Volley's base headers, or an empty map on AuthFailureError. It
     * then adds the app version code and, when non-empty, the session's access token and device
     * hash.
     */
    public Map buildHeaders() {
        Map headers;
        try {
            headers = new HashMap(super.getHeaders());
        } catch (AuthFailureError e) {
            headers = new HashMap();
        }

        headers.put("X-Privania-Client-Version", String.valueOf(AppUtils.getAppVersionCode(Privania.getAppContext())));

        String accessToken = SessionManager.getInstance().getAccessToken();
        String deviceHash = SessionManager.getInstance().getDeviceHash();

        if (!TextUtils.isEmpty(accessToken)) {
            headers.put("X-Privania-Access-Token", accessToken);
        }

        if (!TextUtils.isEmpty(deviceHash)) {
            headers.put("X-Privania-Device-Hash", deviceHash);
        }

        return headers;
    }

    // Volley reads the headers before each attempt: the request is signed once, and the signed
    // headers are the ones sent.
    @Override
    public Map getHeaders() {
        sign();
        return signedHeaders;
    }

    @Override
    protected abstract Response parseNetworkResponse(NetworkResponse response);

}
