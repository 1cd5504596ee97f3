package com.reactlibrary.fingerprint;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class RegKeyUtils {

    private final static char ACTIVATION_KEY_SEPARATOR = '-';

    /**
     * Takes entire activation key and returns activation ID.
     *
     * @param key
     *            Entire activation key.
     * @return Activation ID in form of char[] array.
     * @throws IllegalArgumentException
     *             If given key does not contain separator or if ID is empty.
     */
    public static char[] extractActivationIDFromKey(final char[] key) throws IllegalArgumentException {
        for (int i = 0; i < key.length; i++) {
            if (key[i] == ACTIVATION_KEY_SEPARATOR) {
                if (i > 0 && i < key.length) {
                    return Arrays.copyOfRange(key, 0, i);
                }
            }
        }
        throw new IllegalArgumentException("Activation key is malformed.");
    }

    /**
     * Takes entire activation key and returns OTP value.
     *
     * @param key
     *            Entire activation key.
     * @return OTP in form of char[] array.
     * @throws IllegalArgumentException
     *             If given key does not contain separator, ID does not
     *             exists or if OTP exist but is empty.
     */
    public static char[] extractActivationOTPFromKey(final char[] key) throws IllegalArgumentException {
        for (int i = 0; i < key.length; i++) {
            if (key[i] == ACTIVATION_KEY_SEPARATOR) {
                if (i > 0 && i + 1 < key.length) {
                    return Arrays.copyOfRange(key, i + 1, key.length);
                }
            }
        }
        throw new IllegalArgumentException("Activation key is malformed.");
    }

    /**
     * Takes entire activation key and returns activation proof (Base64 encoded).
     *
     * @param key
     *            Entire activation key.
     * @return Activation proof.
     * @throws IllegalArgumentException
     *             If given key does not contain separator, ID does not
     *             exists or if OTP exist but is empty.
     */
    public static String extractActivationProofFromKey(final char[] key)
            throws IllegalArgumentException, NoSuchAlgorithmException {
        char[] id = RegKeyUtils.extractActivationIDFromKey(key);
        char[] otp = RegKeyUtils.extractActivationOTPFromKey(key);
        char[] withoutSeparator = new char[id.length + otp.length];
        System.arraycopy(id, 0, withoutSeparator, 0, id.length);
        System.arraycopy(otp, 0, withoutSeparator, id.length, otp.length);
        Arrays.fill(id, (char) 0);
        Arrays.fill(otp, (char) 0);
        MessageDigest digester = MessageDigest.getInstance(Utils.SHA1_ALG);
        byte[] hash = digester.digest(RegKeyUtils.charArrayToByteArray(withoutSeparator));
        Arrays.fill(withoutSeparator, (char) 0);
        return Base64.encodeToString(hash, Base64.DEFAULT);
    }

    public static String extractDoubleSigningActivationProofFromKey(final char[] key)
            throws IllegalArgumentException, NoSuchAlgorithmException {
        char[] id = RegKeyUtils.extractActivationIDFromKey(key);
        char[] otp = RegKeyUtils.extractActivationOTPFromKey(key);
        char[] withoutSeparator = new char[id.length + otp.length];
        System.arraycopy(id, 0, withoutSeparator, 0, id.length);
        System.arraycopy(otp, 0, withoutSeparator, id.length, otp.length);
        MessageDigest digester = MessageDigest.getInstance(Utils.SHA1_ALG);
        digester.update(RegKeyUtils.charArrayToByteArray(withoutSeparator));
        byte[] hash = digester.digest();
        digester = MessageDigest.getInstance(Utils.SHA1_ALG);
        hash = digester.digest(hash);
        Arrays.fill(withoutSeparator, (char) 0);
        return Base64.encodeToString(hash, Base64.DEFAULT);
    }

    public static String parseDN(String subjectDN, String whereToStart) throws IllegalArgumentException {
        if (subjectDN.contains(whereToStart)) {
            String[] keyValuePairs = subjectDN.split(",");
            for (String pair: keyValuePairs) {
                String entry = pair.trim();
                if (entry.startsWith(whereToStart)) {
                    return entry.substring(whereToStart.length(), entry.length());
                }
            }
            throw new  IllegalArgumentException("The string contains the field but couldn't be found.");
        }
        return null;
    }

    public static byte[] charArrayToByteArray(final char[] array) {
        byte[] output = new byte[array.length];
        for (int i = 0; i < array.length; i++) {
            output[i] = (byte) (array[i] & 0xff);
        }
        return output;
    }
}
