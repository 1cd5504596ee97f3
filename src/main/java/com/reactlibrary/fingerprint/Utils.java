/*
 * Holds a log tag and the SHA-1 and SHA-256 digest algorithm names.
 */
package com.reactlibrary.fingerprint;

public class Utils {

	private static final String TAG = Utils.class.getSimpleName();
	public static final String SHA1_ALG = "SHA1";
	public static final String SHA256_ALG = "SHA-256";
}
