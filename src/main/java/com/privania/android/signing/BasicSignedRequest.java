/*
 * Signs a request with a SHA-1 digest over a fixed concatenation of the signing params, HTTP
 * method, URI, access token, body values and a secret. The result is written into the shared
 * header map as the X-Privania-Authorization query string.
 */
package com.privania.android.signing;

import android.net.Uri;

import com.privania.android.SessionManager;
import com.privania.android.utils.AppUtils;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BasicSignedRequest extends SignedRequest {

    public BasicSignedRequest(String method, Uri uri, Map headers, JSONObject body) {
        super(method, uri, headers, body);
    }

    @Override
    protected String getSignatureType() {
        return "basic";
    }

    @Override
    public void applyHeaders() {
        // Access Token header hozzáadása, ha a felhasználó be van jelentkezve
        if (SessionManager.getInstance().isLoggedIn()) {
            // Overwrites any token buildHeaders put. Because the token is read back from the map
            // below, a token placed there without a login is still signed.
            headers.put("X-Privania-Access-Token", SessionManager.getInstance().getAccessToken());
        }

        // Az aláírandó string összeállítása.
        StringBuilder stringToSign = new StringBuilder()
            .append("ssv_type").append("=").append(this.getParam("ssv_type"))
            .append("ssv_timestamp").append("=").append(this.getParam("ssv_timestamp"))
            .append("ssv_nonce").append("=").append(this.getParam("ssv_nonce"))
            .append("_method").append("=").append(method)
            .append("_uri").append("=").append(uri.toString());

        // Access Token hozzáfűzés; ha meg volt adva.
        String accessToken = (String) headers.get("X-Privania-Access-Token");
        if (accessToken != null) {
            stringToSign.append("access_token").append("=").append(accessToken);
        }

        // A body paraméter nevek alapján hozzákapcsoljuk a body tartalmát.
        for (Iterator<String> iter = paramNames.iterator(); iter.hasNext(); ) {
            String param = iter.next();
            stringToSign.append(param).append("=");
            try {
                stringToSign.append(body.getString(param));
            } catch (JSONException e) {
                stringToSign.append("");
            }
        }

        // Aláírás eltárolása, és request headerbe helyezése.
        this.setParam("ssv_signature",
            this.computeSignature(stringToSign.append("ssv_secret").append("=").append("API_SECRET_PLACEHOLDER")));

        // ssv_signature is stored in params first, so this header carries it along with type,
        // timestamp, nonce and ssv_params.
        headers.put("X-Privania-Authorization", this.buildQueryString());
    }

    /**
     * Subclasses override only this method to change the digest over the same string.
     */
    protected String computeSignature(StringBuilder stringToSign) {
        return AppUtils.sha1(stringToSign.toString());
    }

}
