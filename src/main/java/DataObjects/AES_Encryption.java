/*
 * Generates a random 256-bit AES key and a random 16-byte IV once per instance, then encrypts and
 * decrypts strings with AES/CBC/PKCS5Padding using that same pair. Ciphertext travels as Base64
 * without line breaks, so decrypt only recovers text produced with this instance's key and IV,
 * which getKey and getSalt expose as Base64. Every checked crypto failure is printed and turned
 * into a null result rather than thrown.
 */
package DataObjects;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

//Simple AES 256 bit encryption code using CBC Mode
public class AES_Encryption {

    /**
     * Set only by the constructor; if AES key generation is unavailable it stays null, and encrypt
     * and decrypt then fail at key.getEncoded(), which none of their catches handles.
     */
    private SecretKey key;
    /**
     * Sixteen bytes matches the AES block size that CBC needs for its IV; getSalt returns this
     * value Base64 encoded.
     */
    private byte[] IV = null;

    public AES_Encryption() {
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256);
            key = generator.generateKey();
            IV = new byte[16];
            SecureRandom random = new SecureRandom();
            random.nextBytes(IV);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    public String encrypt(String message) {
        String encryptedMessage = null;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKey tmp = new SecretKeySpec(key.getEncoded(), "AES");
            cipher.init(Cipher.ENCRYPT_MODE, tmp, new IvParameterSpec(IV));
            // UTF-8 bytes are padded up to the next multiple of 16, so a 5-byte message gives 16
            // bytes of ciphertext and a 16-byte one gives 32, which Base64 turns into 24 and 44
            // characters.
            byte[] encryptedData = cipher.doFinal(message.getBytes("UTF-8"));
            encryptedMessage = Base64.encodeToString(encryptedData, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encryptedMessage;
    }

    public String decrypt(String encryptedMessage) {
        byte[] encryptedData = null;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKey tmp = new SecretKeySpec(key.getEncoded(), "AES");
            cipher.init(Cipher.DECRYPT_MODE, tmp, new IvParameterSpec(IV));
            // Decoding must use NO_WRAP to mirror encrypt; a wrong key, IV or damaged input
            // usually ends in BadPaddingException and leaves encryptedData null.
            encryptedData = cipher.doFinal(Base64.decode(encryptedMessage.getBytes(), Base64.NO_WRAP));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        // Null here means decryption failed, so callers must check for it.
        return encryptedData == null ? null : new String(encryptedData);
    }

    public String getKey() {
        return Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP);
    }

    public String getSalt() {
        return Base64.encodeToString(IV, Base64.NO_WRAP);
    }
}
