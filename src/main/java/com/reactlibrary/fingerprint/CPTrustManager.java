/*
 * Decides whether a server certificate chain is accepted for one host and records why it is not.
 * The chain is first checked against the system trust store, and only if that fails are hostname,
 * MD5 and validity reasons added. Pinned hosts must then present one of the fixed leaf public-key
 * pins. Any remaining failures can be overridden when SManager reports that the user trusted these
 * exact details. The chain's details and the final reasons are written to the Reasons singleton
 * for the fetch error path, and the static helpers parse a stored reason string back into a set
 * and judge validity from it.
 */
package com.reactlibrary.fingerprint;

import android.util.Base64;

import androidx.annotation.Nullable;

import com.reactlibrary.storage.SManager;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.EnumSet;

import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.StrictHostnameVerifier;
import org.json.JSONException;

public class CPTrustManager implements X509TrustManager {
    private static final String CRASHLYTICS_URL = "crashlytics.com";
    private static final String CN_VALUE_IDENTIFIER = "CN=";
    private static final String RMD_SERVER_CN = "relay.vendor.example";
    private static final String RMD_SERVER_CN_PRD = "relay-prd.vendor.example";
    private static final String RMD_SERVER_CN_STG = "relay-stg.vendor.example";
    private static final String RMD_SERVER_LEAF_CERT_PUBLIC_KEY = "OMX75PYeu23hsNootApZFxxuU2ZhwP40JnzkOtyDTnw=";
    private static final String CLOUDIA_SERVER_CN = "gateway.vendor.example";
    private static final String CLOUDIA_SERVER_LEAF_CERT_PUBLIC_KEY = "khf+TDbBi1AJuZ8iFn0786KjP5S7ROf4qnvwdukAyZs=";
    private static final String RMD_SERVER_SUBDOMAIN_CERT_PUBLIC_KEY = "G9+rmmV9LvJf9UC++Tiw+3iAjuX5W2Ed+DL09YnVcLg=";
    private static final String UNTRUSTED_SIGNING_ALG = "MD5";
    /**
     * The host this connection is for; it is used for hostname verification and to choose which
     * pins apply.
     */
    private String currentHost;

    @Nullable
    private static final X509TrustManager mSystemTrustManager = getSystemTrustManager();

    public CPTrustManager(String host) {
        currentHost = host;
    }

    private byte[] getRootCertificateBytes(X509Certificate[] chain) throws CertificateException {
        // Treats the last certificate in the chain as the root; an empty chain throws
        // ArrayIndexOutOfBoundsException.
        return chain[chain.length -1].getEncoded();
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Not Implemented - Relevant only to the Server Authentication
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        String tmpFingerPrint = CertificateUtils.calculatePinLeaf(chain);
        // parseDN returns the text after "CN=" from the first matching comma-separated part, e.g.
        // "CN=relay.vendor.example, O=X" gives "relay.vendor.example", or null when the subject
        // has no CN.
        String tmpCN = RegKeyUtils.parseDN(chain[0].getSubjectDN().getName(), CN_VALUE_IDENTIFIER);
        // Base64.DEFAULT inserts line breaks, so this value, unlike the NO_WRAP pin, contains
        // them.
        String tmpChainCertBytes = Base64.encodeToString(getRootCertificateBytes(chain), Base64.DEFAULT);
        String tmpCAChainCertCN = RegKeyUtils.parseDN(chain[chain.length -1].getSubjectDN().getName() , CN_VALUE_IDENTIFIER);
        CertificateTrustDetails tmpDetails = new CertificateTrustDetails(tmpFingerPrint, tmpCN, tmpChainCertBytes, tmpCAChainCertCN);
        // The details are recorded before checking and the reasons after, both in the shared
        // Reasons singleton that the fetch error path reads.
        Reasons.INSTANCE.setCertificate(tmpDetails);
        EnumSet<TRUST_FAILED_REASONS> trustEnumSet = checkServer(chain, authType, tmpDetails);
        Reasons.INSTANCE.setReasons(trustEnumSet);
        // Any reason left in the set fails the handshake. An empty set, including one cleared by
        // the user's trust, accepts the chain.
        if (!trustEnumSet.isEmpty()) {
            throw new CertificateException("Server certificate is not trusted: " + trustEnumSet);
        }
    }

    private EnumSet<TRUST_FAILED_REASONS> checkServer(X509Certificate[] chain, String authType, CertificateTrustDetails certificateTrustDetails) {
        EnumSet<TRUST_FAILED_REASONS> trustEnumSet = EnumSet.noneOf(TRUST_FAILED_REASONS.class);
        try {
            // System-store failures come first; the pin and user-trust steps below either add to
            // them or clear them.
            trustEnumSet = checkCertificate(currentHost, authType, chain);

            boolean isNotRmdServer = getIsNotRmdServerLeafCertPublicKey(certificateTrustDetails);
            boolean isNotCloudia = getIsNotCloudiaLeafCertPublicKey(certificateTrustDetails);

            // A pinned host that presents an unpinned leaf key is refused at once, before user
            // trust is consulted and whatever the system check found, unless the leaf CN contains
            // crashlytics.com.
            if (isNotRmdServer && !certificateTrustDetails.getCn().contains(CRASHLYTICS_URL)) {
                trustEnumSet.add(TRUST_FAILED_REASONS.UNEXPECTED_CERT);
                return trustEnumSet;
            }

            if(isNotCloudia && !certificateTrustDetails.getCn().contains(CRASHLYTICS_URL)) {
                trustEnumSet.add(TRUST_FAILED_REASONS.UNEXPECTED_CERT);
                return trustEnumSet;
            }

            // A non-null result from isTrusted counts as the user having trusted exactly these
            // details.
            boolean certIsTrusted = SManager.INSTANCE.isTrusted(certificateTrustDetails) != null;
            // User trust matters only when the system checks failed. A match lets the method fall
            // through and return an empty set, which clears every reason.
            if (!trustEnumSet.isEmpty() && !certIsTrusted) {
                trustEnumSet.add(TRUST_FAILED_REASONS.NOT_TRUSTED_BY_USER);
                return trustEnumSet;
            }
        } catch (JSONException e) {
            // an unreadable trusted list trusts nothing that the checks above refused
            if (!trustEnumSet.isEmpty()) {
                trustEnumSet.add(TRUST_FAILED_REASONS.NOT_TRUSTED_BY_USER);
            }
            return trustEnumSet;
        }
        // Reached when nothing failed or when the user trusted the chain; both mean accept.
        return EnumSet.noneOf(TRUST_FAILED_REASONS.class);
    }

    private boolean getIsNotRmdServerLeafCertPublicKey(CertificateTrustDetails certificateTrustDetails) {
        // Example: for host relay-stg.vendor.example with a leaf pin equal to neither RMD
        // constant, this yields true. A host containing none of the three names yields false, so
        // pinning never applies there.
        return   (currentHost.contains(RMD_SERVER_CN) || currentHost.contains(RMD_SERVER_CN_STG)
                || currentHost.contains(RMD_SERVER_CN_PRD)) && !RMD_SERVER_LEAF_CERT_PUBLIC_KEY.equals(certificateTrustDetails.getPublicKey())
                && !RMD_SERVER_SUBDOMAIN_CERT_PUBLIC_KEY.equals(certificateTrustDetails.getPublicKey());
    }

    private boolean getIsNotCloudiaLeafCertPublicKey(CertificateTrustDetails certificateTrustDetails) {
        // Same rule for hosts containing the gateway name, with a single accepted pin.
        return currentHost.contains(CLOUDIA_SERVER_CN) && !CLOUDIA_SERVER_LEAF_CERT_PUBLIC_KEY.equals(certificateTrustDetails.getPublicKey());
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // No issuers are advertised; all checking happens in checkServerTrusted.
        return new X509Certificate[0];
    }

    @Nullable
    private static X509TrustManager getSystemTrustManager() {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Using null here initialises the TMF with the default trust store
            trustManagerFactory.init((KeyStore) null);

            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            return (X509TrustManager) trustManagers[0];
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            return null;
        }
    }

    public static EnumSet<TRUST_FAILED_REASONS> reasonSetFromString(String reasonsString) {
        EnumSet<TRUST_FAILED_REASONS> trustEnumSet = EnumSet.noneOf(TRUST_FAILED_REASONS.class);
        // Expects the EnumSet.toString form, e.g. "[CA_NOT_IN_OS_CERTS_DB, GW_CERT_EXPIRED]": the
        // brackets are stripped, the text is split on commas and each name is trimmed. Null input
        // or "[]" gives an empty set.
        if (reasonsString != null && reasonsString.length() > 2) {
            try {
                String reasonsStringWithoutBrackets = reasonsString.substring(1, reasonsString.length() - 1);
                String[] enumStrings = reasonsStringWithoutBrackets.split(",");
                for (String enumStr : enumStrings) {
                    trustEnumSet.add(TRUST_FAILED_REASONS.valueOf(enumStr.trim()));
                }
            } catch (Exception e) {
                // An unknown name stops parsing and keeps the names read before it, e.g.
                // "[GW_CERT_EXPIRED, FOO]" gives {GW_CERT_EXPIRED}.
                return trustEnumSet;
            }

        }
        return trustEnumSet;
    }

    public static boolean certIsValid(String enumReasonsStr) {
        if (enumReasonsStr == null) {
            // No reason string means no recorded failure, so the certificate counts as valid.
            return true;
        }
        EnumSet<TRUST_FAILED_REASONS> trustFailedReasons = reasonSetFromString(enumReasonsStr);
        // Only these three reasons make it invalid, e.g. "[CERT_HASHED_WITH_MD5,
        // NOT_TRUSTED_BY_USER]" still returns true.
        return !(trustFailedReasons.contains(TRUST_FAILED_REASONS.CA_NOT_IN_OS_CERTS_DB)
                || trustFailedReasons.contains(TRUST_FAILED_REASONS.GW_CN_DIFFERENT_FROM_HOST)
                || trustFailedReasons.contains(TRUST_FAILED_REASONS.GW_CERT_EXPIRED));
    }

    /**
     * The extra checks run only when the system store rejects the chain, so a chain the system
     * accepts yields an empty set even if it is signed with MD5.
     */
    public static EnumSet<TRUST_FAILED_REASONS> checkCertificate(String host, String authType, X509Certificate[] certificates) {
        EnumSet<TRUST_FAILED_REASONS> trustEnumSet = EnumSet.noneOf(TRUST_FAILED_REASONS.class);
        try {
            if(mSystemTrustManager != null) {
                mSystemTrustManager.checkServerTrusted(certificates, authType);
            }
        } catch (CertificateException e) {
            trustEnumSet.add(TRUST_FAILED_REASONS.CA_NOT_IN_OS_CERTS_DB);
            try {
                StrictHostnameVerifier hostnameVerifier = new StrictHostnameVerifier();
                // Verifies the host against the leaf certificate; StrictHostnameVerifier throws
                // SSLException on a mismatch.
                hostnameVerifier.verify(host, certificates[0]);
            } catch (SSLException e1) {
                trustEnumSet.add(TRUST_FAILED_REASONS.GW_CN_DIFFERENT_FROM_HOST);
            }

            for(X509Certificate cert : certificates){
                // A substring match on the algorithm name, e.g. MD5withRSA, applied to every
                // certificate in the chain.
                if ( cert.getSigAlgName().contains(UNTRUSTED_SIGNING_ALG)) {
                    trustEnumSet.add(TRUST_FAILED_REASONS.CERT_HASHED_WITH_MD5);

                }
            }

            for(X509Certificate cert : certificates){
                try{
                    cert.checkValidity();
                } catch (Exception ex) {
                    // Expired and not-yet-valid certificates both map to GW_CERT_EXPIRED; other
                    // exceptions add nothing.
                    if (ex instanceof CertificateExpiredException || ex instanceof CertificateNotYetValidException) {
                        trustEnumSet.add(TRUST_FAILED_REASONS.GW_CERT_EXPIRED);
                    }
                }
            }
        }

        return trustEnumSet;
    }
}
