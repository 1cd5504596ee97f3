/*
 * Exercises RNSslPinningModule end to end under Robolectric against LocalHttpsServer. A new server
 * and module are made before each test, and the server is stopped after it. The helpers drive the
 * module as JavaScript would, passing option maps and a RecordingCallback and waiting for its
 * arguments: index 0 holds an error and index 1 a response. The tests check that the self-signed
 * certificate is refused with a JSON error that describes it, that handing that description to
 * addTrusted lets fetches through, and that the trusted list persists encrypted until
 * clearTrusted.
 */
package com.reactlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.reactlibrary.fingerprint.CredentailTrustDetailsProperties;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RNSslPinningModuleTest {
    private LocalHttpsServer server;
    private ReactApplicationContext reactContext;
    private RNSslPinningModule module;

    @Before
    public void setUp() throws Exception {
        server = new LocalHttpsServer();
        reactContext = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        module = new RNSslPinningModule(reactContext);
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Builds the options that JavaScript would pass, with timeoutInterval in milliseconds; the
     * module is a parameter so that a second instance can be driven too.
     */
    private Object[] fetch(RNSslPinningModule module, String url) throws InterruptedException {
        WritableMap opts = Arguments.createMap();
        opts.putString("method", "GET");
        WritableMap headers = Arguments.createMap();
        headers.putString("Accept", "text/plain");
        opts.putMap("headers", headers);
        opts.putInt("timeoutInterval", 10000);
        RecordingCallback callback = new RecordingCallback();
        module.fetch(url, opts, callback);
        return callback.await();
    }

    /** Fetches the server's page, which is refused, and returns the certificate that the error names. */
    private JSONObject refusedCertificate() throws Exception {
        // A refusal comes back as a JSON string in the first argument, with no response in the
        // second.
        Object[] result = fetch(module, server.url());
        assertNull(result[1]);
        JSONObject error = new JSONObject((String) result[0]);
        JSONArray reasons = error.getJSONArray("reasons");
        // The reasons must be exactly these two, in this order: the CA is not in the OS store and
        // the user has not trusted the certificate; any further reason would change the string and
        // fail the test.
        assertEquals("[\"CA_NOT_IN_OS_CERTS_DB\",\"NOT_TRUSTED_BY_USER\"]", reasons.toString());
        return error.getJSONObject("certificate");
    }

    private boolean addTrusted(JSONObject certificate) throws Exception {
        WritableMap fingerprint = Arguments.createMap();
        // Copies every field named by CredentailTrustDetailsProperties from the refused
        // certificate's description, so the fingerprint has the same shape as the error reported.
        for (CredentailTrustDetailsProperties property : CredentailTrustDetailsProperties.values()) {
            fingerprint.putString(property.toString(), certificate.getString(property.toString()));
        }
        RecordingCallback callback = new RecordingCallback();
        module.addTrusted(fingerprint, callback);
        // The first callback argument carries addTrusted's Boolean result.
        return (Boolean) callback.await()[0];
    }

    @Test
    public void fetchIsRefusedUntilTheUserTrustsTheCertificate() throws Exception {
        JSONObject certificate = refusedCertificate();
        assertEquals("localhost", certificate.getString("CN"));
        assertEquals("localhost", certificate.getString("SERVER_CN"));
        assertEquals(44, certificate.getString("PUBLIC_KEY").length());
        assertFalse(certificate.getString("SERVER_CA_CERT").isEmpty());

        assertTrue(addTrusted(certificate));

        Object[] result = fetch(module, server.url());
        assertNull(result[0]);
        ReadableMap response = (ReadableMap) result[1];
        // On success, the response map carries status, statusText, bodyString and headers.
        assertEquals(200, response.getInt("status"));
        assertEquals("OK", response.getString("statusText"));
        assertEquals(LocalHttpsServer.BODY, response.getString("bodyString"));
        // The JDK server sends header names with only the first letter upper-case, so Content-Type
        // arrives as Content-type.
        assertEquals("text/plain", response.getMap("headers").getString("Content-type"));

        // A string that is not a URL is reported through the error argument rather than thrown.
        result = fetch(module, "not a url");
        assertNotNull(result[0]);
        assertNull(result[1]);
    }

    @Test
    public void trustedListIsStoredEncryptedUntilCleared() throws Exception {
        assertTrue(addTrusted(refusedCertificate()));
        String stored = reactContext.getSharedPreferences("Storage", Context.MODE_PRIVATE)
                .getString("Storage_Trusted", null);
        // The certificate's CN does not appear in the stored text, which shows that the list is
        // not kept in plain form.
        assertFalse(stored.contains("localhost"));

        // A new module over the same context must load the stored list, so its first fetch has no
        // error.
        RNSslPinningModule restarted = new RNSslPinningModule(reactContext);
        assertNull(fetch(restarted, server.url())[0]);

        RecordingCallback cleared = new RecordingCallback();
        restarted.clearTrusted(cleared);
        // After clearTrusted reports true, the certificate is refused again with the same two
        // reasons.
        assertEquals(true, cleared.await()[0]);
        refusedCertificate();
    }
}
