/*
 * Parses a failure-reason set written in the bracketed, comma-separated form that EnumSet.toString
 * gives back into an EnumSet. For example, "[GW_CERT_EXPIRED, UNEXPECTED_CERT]" gives both
 * constants. Null, empty or two-character input gives an empty set. An unknown name stops parsing,
 * and the set keeps only the names read before it.
 */
package com.reactlibrary.fingerprint;

import java.util.EnumSet;

public enum TRUST_FAILED_REASONS {
	GW_CN_CHANGED, CA_NOT_IN_OS_CERTS_DB, NOT_TRUSTED_BY_USER, CERT_HASHED_WITH_MD5, GW_FINGERPRINT_CHANGED, GW_CN_DIFFERENT_FROM_HOST, GW_CERT_EXPIRED,
	GW_BLACK_LISTED, UNEXPECTED_CERT;
	public static String TAG = TRUST_FAILED_REASONS.class.getCanonicalName();


	public static EnumSet<TRUST_FAILED_REASONS> reasonSetFromString(String reasonString) {
		EnumSet<TRUST_FAILED_REASONS> reasonSet = EnumSet.noneOf(TRUST_FAILED_REASONS.class);
		if (reasonString != null && reasonString.length() > 2) {
			try {
				String onlyCSS = reasonString.substring(1);
				onlyCSS = onlyCSS.substring(0, onlyCSS.length() - 1);
				String[] reasons = onlyCSS.split(",");
				for (String current : reasons) {
					reasonSet.add(TRUST_FAILED_REASONS.valueOf(current.trim()));
				}
			} catch (Exception e) {
			}
		}
		return reasonSet;
	}
}
