/*
 * Builds and checks request envelopes. The payload is AES-encrypted with a fresh random key, and
 * that key is RSA-encrypted with the embedded public key. A hash of the ciphertext is
 * AES-encrypted with a key returned by the native get method, and verifySign undoes these steps.
 * appContext stays null until setAppContext runs, and every public method passes it to the native
 * key lookup.
 */
package client.android.com.wejob.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import java.util.UUID;

public class ParamsBuilder {

    private static Context appContext;

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static String signRequest(String content) {
        // Only decrypts content with the key from native code; no hashing or signing happens here.
        return AesCipher.decrypt(get(appContext), content);
    }

    public static Pair<String, Pair<String, String>> buildParams(String data) {
        // Removing the dashes leaves 32 hex characters, and the first 16 form a new key for each
        // call.
        String AESKey = UUID.randomUUID().toString().replaceAll("-", "").substring(0, 16);
        String encryptedData = AesCipher.encrypt(AESKey, data);
        String dataHash = FileHasher.hash(encryptedData);
        String encryptedSign = AesCipher.encrypt(get(appContext), dataHash);
        // The result is (sign, (encrypted key, encrypted data)), the same three values verifySign
        // takes in that order.
        return new Pair<>(
                encryptedSign,
                new Pair<>(encryptWithPublicKey(AESKey), encryptedData)
        );
    }

    public static String verifySign(String sign, String key, String encryptedData) {
        String dataHash = FileHasher.hash(encryptedData);
        // The sign is checked against the ciphertext hash before any payload decryption, and a
        // mismatch throws SecurityException.
        if (!TextUtils.equals(AesCipher.decrypt(get(appContext), sign), dataHash)) {
            throw new SecurityException("The sign invalid");
        }
        return AesCipher.decrypt(decryptWithPublicKey(key), encryptedData);
    }

    public static native String get(Context context);

    /**
     * Both RSA helpers print the exception and return an empty string instead of throwing, so
     * callers get no error signal.
     */
    private static String encryptWithPublicKey(String content) {
        try {
            return Base64Codec.encode(RsaCipher.encryptByPublicKey(content.getBytes(), rsaPublicKey));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String decryptWithPublicKey(String encryptedData) {
        try {
            return new String(RsaCipher.decryptByPublicKey(Base64Codec.decode(encryptedData), rsaPublicKey));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    static {
        // Runs when the class initializes, so the native library is loaded before any static
        // method can call get.
        System.loadLibrary("native-lib");
    }

    private static final String rsaPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvq49m7BDr2WYRLkXXaBkYCpIWx935EoakTr3NWUbf67AVqD4tMJZfPvUaqr8BuxNgyUW/nXi+y+SXHx6XYIESw7MyM7nfWU43Y6EuL9QXP9qFAEXjCDJ9JWsPj6n4QlVlMOc1vi9ihi01PiFwwLLO39vfckDKy/WAQynk5SkPQZBpEJhdvnWIbzKMYr8Jsb1ai+Ug2nngCzTzG49l4U4GpJ0m66JhU7cLKrT1/1k8NmXHppJ+kXyEOrLjPLYkWQi+5XwNBc8YCqoBj7z8Sy2pYg32JAdHLFr+ogtdjMM+3K9g3YSyOz9oSw7VjSj0EeRe4bv62JLzof8X51cVeG0YQIDAQAB";
}
