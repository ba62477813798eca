/*
 * Builds the same signing string as the SHA-1 scheme but digests it with MD5 and tags ssv_type
 * "md5". It is chosen when the fallback level is 0 or the SHA-1 self-check fails.
 */
package com.privania.android.signing;

import android.net.Uri;

import com.privania.android.utils.AppUtils;

import java.util.Map;

import org.json.JSONObject;

public class Md5SignedRequest extends BasicSignedRequest {

    public Md5SignedRequest(String method, Uri uri, Map headers, JSONObject body) {
        super(method, uri, headers, body);
    }

    @Override
    protected String getSignatureType() {
        return "md5";
    }

    @Override
    protected String computeSignature(StringBuilder stringToSign) {
        return AppUtils.md5(stringToSign.toString());
    }

}
