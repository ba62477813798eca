/*
 * Adds only the access token, when the user is logged in, and an X-Privania-Authorization header
 * with type, timestamp, nonce and body key list. No ssv_signature is included, because nothing is
 * hashed. It is selected at fallback level 1 or above.
 */
package com.privania.android.signing;

import android.net.Uri;

import com.privania.android.SessionManager;

import java.util.Map;

import org.json.JSONObject;

public class NoneSignedRequest extends SignedRequest {

    public NoneSignedRequest(String method, Uri uri, Map headers, JSONObject body) {
        super(method, uri, headers, body);
    }

    @Override
    protected String getSignatureType() {
        return "nonexx";
    }

    @Override
    public void applyHeaders() {
        // Access Token header hozzáadása, ha a felhasználó be van jelentkezve
        if (SessionManager.getInstance().isLoggedIn()) {
            headers.put("X-Privania-Access-Token", SessionManager.getInstance().getAccessToken());
        }

        headers.put("X-Privania-Authorization", this.buildQueryString());
    }

}
