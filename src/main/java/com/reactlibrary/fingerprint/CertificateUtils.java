/*
 * Computes the leaf pin: Base64 of the SHA-256 digest of the first certificate's encoded public
 * key.
 */
package com.reactlibrary.fingerprint;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;

public class CertificateUtils {

    private CertificateUtils() {
    }

    public static final String SHA256_ALG = "SHA-256";

    public static String calculatePinLeaf(X509Certificate[] chain) {
        String pinLeaf = null;
        try {
            MessageDigest digest = MessageDigest.getInstance(SHA256_ALG);
            byte[] publicKey = chain[0].getPublicKey().getEncoded();
            digest.update(publicKey, 0, publicKey.length);
            // NO_WRAP keeps line breaks out of the pin so it can equal the fixed pin strings; if
            // SHA-256 is unavailable, the method returns null.
            pinLeaf = Base64.encodeToString(digest.digest(), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return pinLeaf;
    }
}
