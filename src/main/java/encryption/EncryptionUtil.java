package encryption;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import pnb.com.pariwar.CircularUtils;

/**
 * AES/CBC encryption of stored preferences and request parameters. Key and IV are derived from
 * the app's fixed passphrase, so a value stored in one launch decrypts in the next and the
 * servers can decrypt what the app sends.
 */
public class EncryptionUtil {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /**
     * URL-safe Base64 without padding, so the result goes into a query unencoded.
     */
    public static String encrypt(String plainText) throws Exception {
        return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plainText.getBytes(StandardCharsets.UTF_8)),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /**
     * Reverses encrypt and encryptIdea.
     */
    public static String decrypt(String encryptedText) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(encryptedText, Base64.URL_SAFE)),
                StandardCharsets.UTF_8);
    }

    /**
     * The ideas portal's token: URL-safe Base64 with padding, which the caller maps back to the
     * standard alphabet.
     */
    public static String encryptIdea(String plainText) throws Exception {
        return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plainText.getBytes(StandardCharsets.UTF_8)),
                Base64.URL_SAFE | Base64.NO_WRAP);
    }

    private static Cipher cipher(int mode) throws Exception {
        byte[] passphrase = (CircularUtils.APP_NAME + CircularUtils.KEYSTORE_PASSWORD).getBytes(StandardCharsets.UTF_8);
        byte[] key = MessageDigest.getInstance("SHA-256").digest(passphrase);
        byte[] iv = MessageDigest.getInstance("MD5").digest(passphrase);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
