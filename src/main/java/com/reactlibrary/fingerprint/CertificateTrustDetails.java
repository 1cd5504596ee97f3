/*
 * An immutable set of four strings that identifies a server chain: the leaf public-key pin, the
 * leaf CN, the Base64 root certificate and the root CN. Equality over all four fields lets a
 * stored entry match a freshly built one. toJSONObject and constructFromJSONObject convert it to
 * and from JSON keyed by the CredentailTrustDetailsProperties names.
 */
package com.reactlibrary.fingerprint;

import org.json.JSONException;
import org.json.JSONObject;

public class CertificateTrustDetails implements JSONable {
    private final String publicKey;
    private final String cn;
    private final String serverCACert;
    private final String serverCN;

    public CertificateTrustDetails(String publicKey, String cn, String serverCACert, String serverCN) {
        this.publicKey = publicKey;
        this.cn = cn;
        this.serverCACert = serverCACert;
        this.serverCN = serverCN;
    }

    @Override
    public boolean equals(Object obj) {
        // All four strings must match exactly; the first comparison uses this object's fields.
        return (obj instanceof CertificateTrustDetails)
                && cn.equals(((CertificateTrustDetails) obj).cn)
                && publicKey.equals(((CertificateTrustDetails) obj).publicKey)
                && serverCACert.equals(((CertificateTrustDetails) obj).serverCACert)
                && serverCN.equals(((CertificateTrustDetails) obj).serverCN);
    }

    @Override
    public int hashCode() {
        // Null fields are skipped rather than adding 0, so with only cn set the result is 31 * 17
        // + cn.hashCode() = 527 + cn.hashCode().
        int result = 17;

        if (cn != null) {
            result = 31 * result + cn.hashCode();
        }

        if (publicKey != null) {
            result = 31 * result + publicKey.hashCode();
        }

        if (serverCACert != null) {
            result = 31 * result + serverCACert.hashCode();
        }

        if (serverCN != null) {
            result = 31 * result + serverCN.hashCode();
        }

        return result;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put(CredentailTrustDetailsProperties.PUBLIC_KEY.toString(), publicKey);
        jsonObject.put(CredentailTrustDetailsProperties.CN.toString(), cn);
        jsonObject.put(CredentailTrustDetailsProperties.SERVER_CA_CERT.toString(), serverCACert);
        jsonObject.put(CredentailTrustDetailsProperties.SERVER_CN.toString(), serverCN);

        return jsonObject;
    }

    public void fromJSONObject(JSONObject jsonObject) throws JSONException {
        // The fields are final, so this always throws; use constructFromJSONObject instead.
        throw new JSONException("Do not use this method.");
    }

    public static CertificateTrustDetails constructFromJSONObject(JSONObject jsonObject) throws JSONException {
        // optString turns a missing key into an empty string, so partial JSON still builds an
        // object.
        String publicKey = jsonObject.optString(CredentailTrustDetailsProperties.PUBLIC_KEY.toString());
        String cn  = jsonObject.optString(CredentailTrustDetailsProperties.CN.toString());
        String serverCACertBytes= jsonObject.optString(CredentailTrustDetailsProperties.SERVER_CA_CERT.toString());
        String rootCN = jsonObject.optString(CredentailTrustDetailsProperties.SERVER_CN.toString());

        return new CertificateTrustDetails(publicKey, cn, serverCACertBytes, rootCN);
    }

    public String getPublicKey() {
        return this.publicKey;
    }

    public String getCn() {
        return this.cn;
    }

}
