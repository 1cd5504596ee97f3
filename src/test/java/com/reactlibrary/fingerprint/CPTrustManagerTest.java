/*
 * Tests CPTrustManager directly with the localhost certificate from LocalHttpsServer's store, with
 * no network involved. Each test first gives SManager a Robolectric context, since SManager holds
 * the trusted list that the tests add to or plant. After checkServerTrusted throws
 * CertificateException, the failure is read back from Reasons. The tests cover pinned hosts that
 * refuse a foreign key even once the user trusts it, a trusted list that cannot be read, and the
 * parsing of printed reason sets together with the certIsValid rule.
 */
package com.reactlibrary.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.reactlibrary.LocalHttpsServer;
import com.reactlibrary.storage.EncryptionHelper;
import com.reactlibrary.storage.SManager;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.EnumSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CPTrustManagerTest {

    @Test
    public void pinnedHostsRefuseAnotherKeyEvenWhenTheUserTrustsIt() throws Exception {
        SManager.INSTANCE.setContext(new ReactApplicationContext(RuntimeEnvironment.getApplication()));
        // A one-element chain holding only the server's self-signed certificate.
        X509Certificate[] chain = {
                (X509Certificate) LocalHttpsServer.keyStore().getCertificate("localhost")};
        // The localhost key matches neither pinned host, so UNEXPECTED_CERT must be among the
        // reasons read right after each throw.
        for (String pinnedHost : new String[]{"relay-prd.vendor.example", "gateway.vendor.example"}) {
            try {
                new CPTrustManager(pinnedHost).checkServerTrusted(chain, "RSA");
                fail(pinnedHost + " took a certificate with another key");
            } catch (CertificateException expected) {
                assertTrue(Reasons.INSTANCE.getReasons().contains(TRUST_FAILED_REASONS.UNEXPECTED_CERT));
            }
            // The certificate described by the failure is put on the user's trusted list, so the
            // check below tests whether user trust can get past a pin.
            SManager.INSTANCE.addTrusted(Reasons.INSTANCE.getCertificate());
        }
        try {
            // Even with the certificate trusted, the pinned host still refuses it.
            new CPTrustManager("gateway.vendor.example").checkServerTrusted(chain, "RSA");
            fail("a trusted certificate passed the pin");
        } catch (CertificateException expected) {
            assertTrue(Reasons.INSTANCE.getReasons().contains(TRUST_FAILED_REASONS.UNEXPECTED_CERT));
        }
    }

    @Test
    public void aTrustedListThatCannotBeReadTrustsNoOtherCertificate() throws Exception {
        ReactApplicationContext reactContext = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        SManager.INSTANCE.setContext(reactContext);
        // Plants an encrypted trusted list whose one entry is a bare string rather than a
        // certificate description.
        reactContext.getSharedPreferences("Storage", Context.MODE_PRIVATE).edit()
                .putString("Storage_Trusted", new EncryptionHelper().encryptMsg("[\"localhost\"]")).commit();
        // The context is set again after the write, so any list SManager loads from it is the
        // planted one.
        SManager.INSTANCE.setContext(reactContext);
        X509Certificate[] chain = {
                (X509Certificate) LocalHttpsServer.keyStore().getCertificate("localhost")};
        try {
            // The refusal must include NOT_TRUSTED_BY_USER, since the planted entry counts as no
            // trusted certificate.
            new CPTrustManager("localhost").checkServerTrusted(chain, "RSA");
            fail("a certificate that no one trusts was accepted");
        } catch (CertificateException expected) {
            assertTrue(Reasons.INSTANCE.getReasons().contains(TRUST_FAILED_REASONS.NOT_TRUSTED_BY_USER));
        }
    }

    @Test
    public void reasonsParseFromTheirPrintedSetAndDecideValidity() {
        EnumSet<TRUST_FAILED_REASONS> reasons = EnumSet.of(
                TRUST_FAILED_REASONS.CA_NOT_IN_OS_CERTS_DB, TRUST_FAILED_REASONS.NOT_TRUSTED_BY_USER);
        // A set printed by EnumSet.toString, as "[A, B]", must parse back to an equal set.
        assertEquals(reasons, CPTrustManager.reasonSetFromString(reasons.toString()));
        // Of the three names given, the expected result keeps only NOT_TRUSTED_BY_USER.
        assertEquals(EnumSet.of(TRUST_FAILED_REASONS.NOT_TRUSTED_BY_USER),
                CPTrustManager.reasonSetFromString("[NOT_TRUSTED_BY_USER, NO_SUCH_REASON, GW_CERT_EXPIRED]"));
        assertTrue(CPTrustManager.reasonSetFromString("[]").isEmpty());

        // A null reason string counts as valid.
        assertTrue(CPTrustManager.certIsValid(null));
        // NOT_TRUSTED_BY_USER and CERT_HASHED_WITH_MD5 leave the certificate valid, while each of
        // the next three reasons on its own makes it invalid.
        assertTrue(CPTrustManager.certIsValid("[NOT_TRUSTED_BY_USER, CERT_HASHED_WITH_MD5]"));
        assertFalse(CPTrustManager.certIsValid("[CA_NOT_IN_OS_CERTS_DB]"));
        assertFalse(CPTrustManager.certIsValid("[GW_CN_DIFFERENT_FROM_HOST]"));
        assertFalse(CPTrustManager.certIsValid("[GW_CERT_EXPIRED]"));
    }
}
