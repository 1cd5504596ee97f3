/*
 * An enum singleton that holds the latest trust-check reasons and certificate details.
 * CPTrustManager writes them during each check, and the fetch error path reads them. The plain
 * fields are shared by all threads, so a reader sees whichever check wrote last.
 */
package com.reactlibrary.fingerprint;

import java.util.EnumSet;

import org.json.JSONArray;

public enum Reasons {

    INSTANCE;

    private EnumSet<TRUST_FAILED_REASONS> reasons;
    private CertificateTrustDetails certificateTrustDetails;

    Reasons (){

    }

    public void setReasons(EnumSet<TRUST_FAILED_REASONS> enumReasons) {
        this.reasons = enumReasons;
    }

    public void setCertificate(CertificateTrustDetails certificateTrustDetails) {
        this.certificateTrustDetails = certificateTrustDetails;
    }

    public EnumSet<TRUST_FAILED_REASONS> getReasons() {
        return this.reasons;
    }

    public CertificateTrustDetails getCertificate() {
        return this.certificateTrustDetails;
    }

    public JSONArray getReasonsAsJsonArray() {
        JSONArray jsonArray = new JSONArray();
        if(reasons != null) {
            for(TRUST_FAILED_REASONS enumReason : reasons) {
                jsonArray.put(enumReason.toString());
            }
            return jsonArray;
        }
        // Null means no check has stored reasons yet, while a passed check gives an empty array;
        // reasons appear in declaration order.
        return null;
    }

}
