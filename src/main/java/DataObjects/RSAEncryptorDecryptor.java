/*
 * Loads an RSA public key from the app asset "publicKey" into a static field, which encryptString
 * then passes, along with the text, to AsymmetricCryptography.encryptText. The constructor must
 * run before encryptString because only the constructor assigns publicKey. A failed load is only
 * logged, which leaves the previous key in place, or null if none was ever loaded.
 */
package DataObjects;

import android.app.Activity;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class RSAEncryptorDecryptor {

    /**
     * Shared by all instances; each constructor call replaces it.
     */
    private static PublicKey publicKey;

    public static PublicKey getPublic(Activity act)
            throws IOException, NoSuchAlgorithmException, InvalidKeySpecException {
        InputStream in = act.getAssets().open("publicKey");
        byte[] encodedPublicKey = new byte[in.available()];
        in.read(encodedPublicKey);
        in.close();
        // The asset bytes are read as an X.509 SubjectPublicKeyInfo encoding, the form that
        // KeyFactory takes for an RSA public key spec.
        X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(encodedPublicKey);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(pubKeySpec);
    }

    public RSAEncryptorDecryptor(Activity act) {
        try{
            publicKey = getPublic(act);
        }catch (Exception e){
            Log.e("Error: ", e.getLocalizedMessage());
        }
    }

    public static String encryptString(String serialVO) throws UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{
        AsymmetricCryptography ac = new AsymmetricCryptography();
        return ac.encryptText(serialVO, publicKey);
    }

}
