/*
 * Signing schemes that SignedRequest.create maps to signer classes.
 */
package com.privania.android.signing;

public enum SignatureType {
    BASIC,
    MD5_SIGNATURE,
    NONE
}
