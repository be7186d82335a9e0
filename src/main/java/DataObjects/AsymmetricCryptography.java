package DataObjects;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class AsymmetricCryptography {
    private Cipher cipher;

    public AsymmetricCryptography() throws NoSuchAlgorithmException,
            NoSuchPaddingException {
        cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
    }

    /**
     * Encrypt a text using public key. The result is encrypted BASE64 encoded
     * text
     *
     * @param text The original unencrypted text
     * @param key  The public key
     * @return Encrypted text
     * @throws java.io.UnsupportedEncodingException
     * @throws InvalidKeyException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     */
    public String encryptText(String text, PublicKey key)
            throws UnsupportedEncodingException, InvalidKeyException,
            BadPaddingException, IllegalBlockSizeException {
        this.cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")),Base64.NO_WRAP);
    }
}
