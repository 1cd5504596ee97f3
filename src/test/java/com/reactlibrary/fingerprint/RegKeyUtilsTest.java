/*
 * Checks that RegKeyUtils splits an activation key at its hyphen into an ID and an OTP and derives
 * single and double proofs from them, and that keys lacking either part are rejected.
 */
package com.reactlibrary.fingerprint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegKeyUtilsTest {

    @Test
    public void activationKeySplitsIntoIdOtpAndProof() throws Exception {
        char[] key = "ABCD-1234".toCharArray();
        assertArrayEquals("ABCD".toCharArray(), RegKeyUtils.extractActivationIDFromKey(key));
        assertArrayEquals("1234".toCharArray(), RegKeyUtils.extractActivationOTPFromKey(key));
        // Base64 of SHA-1("ABCD1234"), with the line break of Base64.DEFAULT
        assertEquals("4zG3JhfioCtqjZ8kBl0aKTtvmbs=\n", RegKeyUtils.extractActivationProofFromKey(key));
        // the same, hashed twice
        assertEquals("FcO8UxXvD4TR+B2+2cBSZYs5saE=\n", RegKeyUtils.extractDoubleSigningActivationProofFromKey(key));

        // Each of these has no hyphen or an empty side of it, and each must throw
        // IllegalArgumentException.
        for (String malformed : new String[]{"ABCD1234", "-1234", "ABCD-"}) {
            try {
                RegKeyUtils.extractActivationProofFromKey(malformed.toCharArray());
                fail(malformed + " was taken as an activation key");
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
