/*
 * Field names whose toString() values serve as map and JSON keys.
 */
package com.reactlibrary.fingerprint;

public enum  CredentailTrustDetailsProperties {
    PUBLIC_KEY, CN, SERVER_CA_CERT, SERVER_CN
}
