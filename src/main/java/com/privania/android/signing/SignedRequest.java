/*
 * Base signer shared by the signature schemes. The constructor fixes ssv_type, the timestamp, the
 * nonce and the body key list. Each subclass's applyHeaders reads these values, may add
 * ssv_signature, and writes into the header map passed in, which the caller keeps using. create
 * picks the subclass from a SignatureType.
 */
package com.privania.android.signing;

import android.net.Uri;

import com.privania.android.utils.AppUtils;
import com.privania.android.utils.RandomStringGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * HTTP kérések aláírásáért felelős absztrakt objektum.
 */
public abstract class SignedRequest {

    private final Map params = new HashMap();
    protected final List paramNames = new ArrayList();
    protected final String method;
    protected final Uri uri;
    protected final Map headers;
    protected final JSONObject body;

    public SignedRequest(String method, Uri uri, Map headers, JSONObject body) {
        this.method = method;
        this.uri = uri;
        this.headers = headers;
        this.body = body;

        // getSignatureType runs here, before any subclass constructor body, so implementations
        // must return a value that needs no subclass fields.
        params.put("ssv_type", this.getSignatureType());
        params.put("ssv_timestamp", String.valueOf(AppUtils.currentTimeSeconds()));
        // The timestamp is in seconds, and each instance gets a new 32-character nonce from
        // RandomStringGenerator.
        params.put("ssv_nonce", new RandomStringGenerator(32).nextString());

        // A Body JSON elemeiezt számba veszi, és base aláíráshoz tartozó hozzáfűzés.
        StringBuilder bodyParamNames = new StringBuilder();
        // Records keys in the body's iteration order, which the basic signer reuses. Keys a and b
        // give ssv_params "a,b", and an empty body gives "".
        for (Iterator iter = body.keys(); iter.hasNext();) {
            String param = (String) iter.next();
            paramNames.add(param);

            bodyParamNames.append(param);
            if (iter.hasNext()) {
                bodyParamNames.append(",");
            }
        }
        params.put("ssv_params", bodyParamNames.toString());
    }

    protected final String getParam(String key) {
        return (String) params.get(key);
    }

    protected final void setParam(String key, String value) {
        params.put(key, value);
    }

    /**
     * Joins params as key=value pairs with "&", values unencoded. HashMap gives no fixed order, so
     * the result may look like "ssv_nonce=...&ssv_type=md5&...".
     */
    protected final String buildQueryString() {
        StringBuilder queryStringBuilder = new StringBuilder();
        for (Iterator iter = params.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry param = (Map.Entry) iter.next();
            queryStringBuilder.append((String) param.getKey()).append("=").append((String) param.getValue());
            if (iter.hasNext()) {
                queryStringBuilder.append("&");
            }
        }
        return queryStringBuilder.toString();
    }

    /* Factory */
    public static SignedRequest create(SignatureType signatureType, String method, Uri uri, Map headers, JSONObject body) {
        SignedRequest signedRequest;

        // A null signatureType throws NullPointerException at this switch; BASIC selects the SHA-1
        // signer.
        switch (signatureType) {
            case MD5_SIGNATURE:
                signedRequest = new Md5SignedRequest(method, uri, headers, body);
                break;
            case NONE:
                signedRequest = new NoneSignedRequest(method, uri, headers, body);
                break;
            case BASIC:
            default:
                signedRequest = new BasicSignedRequest(method, uri, headers, body);
                break;
        }

        return signedRequest;
    }

    /* Abstract methods */
    protected abstract String getSignatureType();

    public abstract void applyHeaders();
}
