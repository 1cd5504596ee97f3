/*
 * Encrypts and decrypts strings with AES/CBC. The instance key comes from PBKDF2-HMAC-SHA1 (1000
 * iterations, 256 bits) over a stored device id joined with the Android ID, salted with a random
 * salt kept in the "Salts" preferences. encryptMsg and decryptMsg build that key lazily through
 * initAFDefaultKey, which reads the context from SManager.INSTANCE, so setContext must have run
 * first. Ciphertext travels as URL-safe Base64 of the IV, a colon, then URL-safe Base64 of the
 * ciphertext. The device id is a random UUID stored with its SHA-1 hex in the "Storage"
 * preferences and cached in a static field for the process.
 */
package com.reactlibrary.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A Class used for encrypting and decrypting messages .
 * It uses AES encryption and the PBKDF2WithHmacSHA1 algorithm is used for
 * generating the key used for encryption.
 */

public class EncryptionHelper {
    private static final String TAG = EncryptionHelper.class.getSimpleName();
    private static final int ENCRYPTED_MSG_POSITION = 1;
    // variable used to define position of the encrypted message within the
    // array that is being returned
    private static final int IV_POSITION = 0;
    // variable used to define position of the IV within the array for encrypted
    // messages
    private static final String AES_CIPHER = "AES/CBC/PKCS5Padding";
    // string used for defining the algorithm that is being used for encryption
    // and decryption of messages
    private static final int AES_256 = 32;
    /**
     * Valid AES key lengths in bytes; fixKeyIfNeeded passes keys of exactly these sizes through
     * unchanged.
     */
    private static final int AES_192 = 24;
    private static final int AES_128 = 16;
    /**
     * 32 bytes times 8 gives 256, the bit length PBEKeySpec needs.
     */
    private static final int AES_256_BITS = AES_256 * 8;
    /**
     * Neither Base64 alphabet contains ':' or ';', so the colon separator between IV and
     * ciphertext can never appear inside an encoded part.
     */
    private final static int BASE64_FLAGS = Base64.URL_SAFE | Base64.NO_WRAP;
    // variable used to define a flag for Base64 encoder
    private static final int ITERATION_COUNTER = 1000;
    // variable used to define an iteration counter for PBKDF2WithHmacSHA1
    // algorithm
    private static final String SHA1_ALG = "SHA1";
    /**
     * Shared by IV generation and salt generation.
     */
    private static final SecureRandom sRandom = new SecureRandom();
    /**
     * Preferences file that maps a salt tag to its Base64 salt.
     */
    public static final String SALTS_FILE = "Salts";
    private static final String DEFAULT_KTAG_SALT = "default";
    /**
     * Key inside the "Storage" file; SManager.clearTrusted clears that whole file, which removes
     * this entry as well.
     */
    public static final String DEVICE_ID_KEY = "DeviceID";
    private static final String STORAGE_NAME = "Storage";
    /**
     * Process-wide cache, set when an id is generated or when a stored id passes its hash check;
     * it stays null otherwise.
     */
    private static String _deviceId = null;

    protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();
    /**
     * Per-instance derived key, so each new EncryptionHelper derives the key again through PBKDF2
     * on its first call.
     */
    private volatile byte[] mAFDefaultKey = null;


    public EncryptionHelper() {
    }


    /**
     * Returns null when the message is malformed or decryption fails, for example when the derived
     * key no longer matches the one used to encrypt.
     */
    public String decryptMsg(String pMsg) throws InvalidKeySpecException, NoSuchAlgorithmException {
        if (mAFDefaultKey == null) {
            initAFDefaultKey();
        }
        return decryptMsgWithKey(pMsg, mAFDefaultKey);
    }

    public String encryptMsg(String pMsg) throws InvalidKeySpecException, NoSuchAlgorithmException {
        if (mAFDefaultKey == null) {
            initAFDefaultKey();
        }
        return encryptMsgWithKey(pMsg, mAFDefaultKey);
    }

    /**
     * Returns null for empty text, an empty key or any cipher failure. Each call draws a fresh
     * random IV, so encrypting the same text twice gives different output. Text is turned into
     * bytes with the platform default charset, and decryptMsgWithKey decodes with that same
     * default.
     */
    @Nullable
    public static String encryptMsgWithKey(@NonNull String plain, @NonNull byte[] base)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        SecretKeySpec skeySpec;
        if (plain.isEmpty()) {
            return null;
        }

        if (base.length == 0) {
            return null;
        }

        // A key of another length is stretched to 32 bytes, so any non-empty byte array is usable.
        base = fixKeyIfNeeded(base);
        skeySpec = new SecretKeySpec(base, "AES");
        String encryptedString;
        try {
            Cipher cipher = Cipher.getInstance(AES_CIPHER);
            // AES has a 16-byte block, so the IV is 16 random bytes.
            byte[] iv = new byte[cipher.getBlockSize()];
            sRandom.nextBytes(iv);

            IvParameterSpec ivParams = new IvParameterSpec(iv);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParams);
            encryptedString = encodeToBase64String(cipher.doFinal(plain.getBytes()));
            // The IV goes in front of the ciphertext so that decryption can rebuild the same
            // IvParameterSpec.
            return encodeToBase64String(iv) + ":" + encryptedString;
        } catch (NoSuchAlgorithmException | SecurityException | IllegalBlockSizeException |
                 InvalidAlgorithmParameterException | NoSuchPaddingException | InvalidKeyException | BadPaddingException e) {

        }
        return null;
    }

    /**
     * Returns null for a null message, a message that does not split into exactly two
     * colon-separated parts, an empty key or any cipher failure such as bad padding from a wrong
     * key. Invalid Base64 or a ';' in the ciphertext part throws instead of returning null.
     */
    static String decryptMsgWithKey(String pMsg, @NonNull byte[] pKey)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        if (pMsg == null) {
            return null;
        }
        // String.split drops trailing empty parts, so "abc:" yields one part and returns null,
        // just as "a:b:c" yields three.
        String[] splitArr = pMsg.split(":");
        if (splitArr.length != 2) {
            return null;
        }
        if (pKey.length == 0) {
            return null;
        }
        // The same stretching as in encryption, so one input key always gives one AES key.
        pKey = fixKeyIfNeeded(pKey);
        SecretKeySpec skeySpec = new SecretKeySpec(pKey, "AES");
        final byte[] iv = decodeBase64StringToBytes(splitArr[IV_POSITION]);
        if (splitArr[ENCRYPTED_MSG_POSITION].contains(";")) {
            throw new IllegalArgumentException("value contains hmac, use decryptWithDI()");
        }

        final byte[] enc = decodeBase64StringToBytes(splitArr[ENCRYPTED_MSG_POSITION]);
        String pRetVal = null;

        try {
            // Key initialization parameters for decryption
            Cipher cipher = Cipher.getInstance(AES_CIPHER);
            IvParameterSpec ivParams = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParams);
            byte[] decrypted = cipher.doFinal(enc);
            pRetVal = new String(decrypted);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException |
                 IllegalBlockSizeException | BadPaddingException | InvalidKeyException e) {
        }
        return pRetVal;
    }

    /**
     * Precondition: base is non-empty, otherwise the modulo divides by zero; both callers check
     * this first. Example: a 20-byte key becomes 32 bytes, where positions 20 to 31 repeat bytes 0
     * to 11.
     */
    private static byte[] fixKeyIfNeeded(byte[] base) {
        if (!(base.length == AES_128 || base.length == AES_192 || base.length == AES_256)) {
            // repeat the given bytes to fill a 256-bit key
            byte[] newKey = new byte[AES_256];
            for (int i = 0; i < newKey.length; i++) {
                newKey[i] = base[i % base.length];
            }
            return newKey;
        }
        return base;
    }


    /**
     * Must use the same flags as decodeBase64StringToBytes, or stored values will not decode.
     */
    public static String encodeToBase64String(byte[] obj) {
        return Base64.encodeToString(obj, BASE64_FLAGS);
    }

    public static byte[] decodeBase64StringToBytes(String pStr) {
        return Base64.decode(pStr, BASE64_FLAGS);
    }

    /**
     * Uppercase, two characters per byte, so {0x0F, 0xA0} gives "0FA0"; null gives "".
     */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking stops sign extension: byte -96 becomes 160, giving high nibble 10 ('A') and
            // low nibble 0 ('0').
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }


    /**
     * Returns the 20-byte SHA-1 digest.
     */
    public static byte[] calcSHA1Hash(@NonNull byte[] bytes) throws NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance(SHA1_ALG);
        return messageDigest.digest(bytes);
    }

    /**
     * Returns a random device identifier for this application, generated on first use
     * and stored together with its SHA-1 hash. A stored value without a hash is returned as is;
     * a stored value whose hash does not match is not accepted.
     */
    public synchronized static String getDeviceIdAsString(Context pContext) {
        if (_deviceId != null) {
            return _deviceId;
        }
        SharedPreferences sharedPrefAF = pContext.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
        try {
            // No stored entry means first use: a new id is generated and cached.
            if (!sharedPrefAF.contains(DEVICE_ID_KEY)) {
                generateAndSaveDeviceId(sharedPrefAF);
            } else {
                String id = sharedPrefAF.getString(DEVICE_ID_KEY, "");
                // A plain value is returned without being cached, so later calls read preferences
                // again.
                if (!id.contains(":")) {
                    // stored without hash
                    return id;
                }

                // A stored value looks like "uuid:HEX". The UUID text has no colon, so the split
                // gives the id and its 40-character uppercase SHA-1 hex. A mismatch leaves
                // _deviceId null, and null is returned.
                String[] split = id.split(":");
                byte[] sha1Dig = calcSHA1Hash(split[0].getBytes());
                String sha1String = bytesToHex(sha1Dig);
                if (sha1String.equals(split[1])) {
                    _deviceId = split[0];
                }
            }
        } catch (NoSuchAlgorithmException e) {
        }
        return _deviceId;

    }

    /**
     * Sets the cache before the asynchronous apply() finishes, so the current process uses the new
     * id at once; the stored value uses the "uuid:HEX" form that getDeviceIdAsString checks.
     */
    private static void generateAndSaveDeviceId(@NonNull SharedPreferences pSharedPrefs)
            throws NoSuchAlgorithmException {
        UUID uuid = UUID.randomUUID();
        String rndStr = uuid.toString();
        byte[] sha1Dig = calcSHA1Hash(rndStr.getBytes());
        String shaHex = bytesToHex(sha1Dig);
        _deviceId = rndStr;
        rndStr = _deviceId + ":" + shaHex;
        pSharedPrefs.edit().putString(DEVICE_ID_KEY, rndStr).apply();
    }

    /**
     * Needs SManager to hold a context.
     */
    static void saveSaltToSharePreferences(final byte[] salt, final String saltTag) {
        String saltAsString = encodeToBase64String(salt);
        Context context = SManager.INSTANCE.getContext();
        SharedPreferences sharedPrefs = context.getSharedPreferences(SALTS_FILE, Context.MODE_PRIVATE);
        sharedPrefs.edit().putString(saltTag, saltAsString).apply();
    }

    /**
     * A missing tag makes getString return null, and the decode then throws a
     * NullPointerException, which is caught so the method returns null.
     */
    static byte[] getSaltFromSharePreferences(final String ktag) {
        Context context = SManager.INSTANCE.getContext();
        SharedPreferences sharedPrefs = context.getSharedPreferences(SALTS_FILE, Context.MODE_PRIVATE);
        String saltString = sharedPrefs.getString(ktag, null);
        byte[] res = null;
        try {
            res = decodeBase64StringToBytes(saltString);
        } catch (NullPointerException npe) {
        }

        return res;
    }


    /**
     * 32 random bytes, or null when the random source throws SecurityException.
     */
    static byte[] generateSalt() throws NoSuchAlgorithmException {
        byte[] salt = new byte[32];
        try {
            sRandom.nextBytes(salt);
        } catch (SecurityException e) {
            return null;
        }
        return salt;
    }

    /**
     * The password is the device id followed by the Android ID, and the salt is the stored default
     * salt. If any of these three changes, for example because preferences were cleared, the
     * derived key changes, and earlier ciphertext decrypts to null.
     */
    private void initAFDefaultKey() throws NoSuchAlgorithmException, InvalidKeySpecException {
        if (mAFDefaultKey == null) {
            byte[] defaultKtagSaltBag = EncryptionHelper.getSaltFromSharePreferences(DEFAULT_KTAG_SALT);
            // The first run creates and saves the salt, so later runs derive the same key.
            if (defaultKtagSaltBag == null) {
                defaultKtagSaltBag = generateSalt();
                saveSaltToSharePreferences(defaultKtagSaltBag, DEFAULT_KTAG_SALT);
            }

            String afClientSaltBag = EncryptionHelper.getDeviceIdAsString(SManager.INSTANCE.getContext());
            if (afClientSaltBag == null) {
                // fallback when no device id is available
                byte[] fallbackMachineId = this.getClass().getName().getBytes();
                byte[] machineXor = { (byte) 0xAB, (byte) 0xAD, (byte) 0x1D, (byte) 0xEA };
                for (int i = 0; i < fallbackMachineId.length; i++) {
                    fallbackMachineId[i] = (byte) (fallbackMachineId[i] ^ machineXor[i % machineXor.length]);
                }
                afClientSaltBag = new String(fallbackMachineId);
            }

            String androidId = Settings.Secure
                    .getString(SManager.INSTANCE.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            // Same fallback as above with a different four-byte pattern, used when the Android ID
            // is unavailable.
            if (androidId == null) {
                // androidId fallback
                byte[] fallbackMachineId = this.getClass().getName().getBytes();
                byte[] machineXor = { (byte) 0xAB, (byte) 0xAD, (byte) 0xC0, (byte) 0xDE };
                for (int i = 0; i < fallbackMachineId.length; i++) {
                    fallbackMachineId[i] = (byte) (fallbackMachineId[i] ^ machineXor[i % machineXor.length]);
                }
                androidId = new String(fallbackMachineId);
            }

            // Two threads can both derive the key. Both results are identical because the inputs
            // match, and volatile makes the stored array visible to every thread.
            synchronized (this) {
                mAFDefaultKey = createKTag((afClientSaltBag + androidId).toCharArray(), defaultKtagSaltBag);
            }
        }
    }

    /**
     * A null salt is replaced by a random one that is never saved, so that key cannot be rebuilt
     * later. A null base throws NullPointerException. The result is a 32-byte key, which
     * fixKeyIfNeeded leaves unchanged.
     */
    static byte[] createKTag(char[] base, byte[] salt)
            throws NoSuchAlgorithmException, InvalidKeySpecException, NullPointerException {
        if (salt == null) {
            salt = EncryptionHelper.generateSalt();
        }
        if (salt == null || base == null) {
            throw new NullPointerException(
                    "salt is null: " + (salt == null) + "base is null: " + (base == null));
        }
        PBEKeySpec pbekeySpec = new PBEKeySpec(base, salt, ITERATION_COUNTER, AES_256_BITS);
        SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        SecretKey secretKey = secretKeyFactory.generateSecret(pbekeySpec);
        return secretKey.getEncoded();
    }

}
