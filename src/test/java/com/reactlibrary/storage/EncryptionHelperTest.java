/*
 * Checks EncryptionHelper's keyed encryption. A message round-trips under its key, and a fixed
 * message decrypts to known text. A wrong key or malformed input gives null instead of throwing.
 */
package com.reactlibrary.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EncryptionHelperTest {
    private static final byte[] KEY = "right-key".getBytes(StandardCharsets.UTF_8);
    /** "trusted list" under KEY (stretched to 32 bytes) with the IV 00 01 .. 0F. */
    private static final String FIXED_MESSAGE = "AAECAwQFBgcICQoLDA0ODw==:ODG6uoXV4XIMh_vH3q0pnQ==";

    @Test
    public void messagesRoundTripUnderTheirKeyOnly() throws Exception {
        String encrypted = EncryptionHelper.encryptMsgWithKey("[{\"CN\":\"localhost\"}]", KEY);
        assertEquals("[{\"CN\":\"localhost\"}]", EncryptionHelper.decryptMsgWithKey(encrypted, KEY));
        assertEquals("trusted list", EncryptionHelper.decryptMsgWithKey(FIXED_MESSAGE, KEY));

        assertNull(EncryptionHelper.decryptMsgWithKey(FIXED_MESSAGE, "wrong-key".getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void malformedMessagesDecryptToNull() throws Exception {
        // First a message with no IV part before a colon, then one whose ciphertext is cut short;
        // both must decrypt to null.
        assertNull(EncryptionHelper.decryptMsgWithKey("ODG6uoXV4XIMh_vH3q0pnQ==", KEY));
        assertNull(EncryptionHelper.decryptMsgWithKey("AAECAwQFBgcICQoLDA0ODw==:ODG6uoXV", KEY));
    }
}
