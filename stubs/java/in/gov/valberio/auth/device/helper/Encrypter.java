// Stand-in for the device-side auth-data library (in.gov.valberio.auth.device), which no registry
// serves: written here from its callers in PIDBlockCreator, with only the members they use.
package in.gov.valberio.auth.device.helper;

import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.TimeZone;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts for the server whose X.509 certificate it is given: AES-256 session keys, the data
 * under a session key (AES/GCM, the fresh 12-byte IV in front of the ciphertext), the session key
 * under the certificate's RSA public key (OAEP with SHA-256), and SHA-256 digests.
 */
public class Encrypter {

    private static final String SESSION_KEY_CIPHER = "AES/GCM/NoPadding";
    private static final String PUBLIC_KEY_CIPHER = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    private final X509Certificate certificate;
    private final SecureRandom random = new SecureRandom();

    public Encrypter(InputStream certificateStream) throws CertificateException {
        certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(certificateStream);
    }

    /** Names the certificate to the server: its expiry date, yyyyMMdd in UTC. */
    public String getCertificateIdentifier() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(certificate.getNotAfter());
    }

    public byte[] generateSessionKey() throws NoSuchAlgorithmException {
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(256, random);
        return generator.generateKey().getEncoded();
    }

    public byte[] encryptUsingPublicKey(byte[] data) throws InvalidKeyException, NoSuchAlgorithmException {
        return encrypt(PUBLIC_KEY_CIPHER, certificate.getPublicKey(), null, data);
    }

    public byte[] encryptUsingSessionKey(byte[] sessionKey, byte[] data) throws InvalidKeyException, NoSuchAlgorithmException {
        byte[] iv = new byte[IV_LENGTH];
        random.nextBytes(iv);
        byte[] sealed = encrypt(SESSION_KEY_CIPHER, new SecretKeySpec(sessionKey, "AES"), new GCMParameterSpec(TAG_BITS, iv), data);
        byte[] ivAndSealed = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
        System.arraycopy(sealed, 0, ivAndSealed, IV_LENGTH, sealed.length);
        return ivAndSealed;
    }

    public byte[] generateHash(byte[] data) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }

    private static byte[] encrypt(String transformation, Key key, AlgorithmParameterSpec parameters, byte[] data)
            throws InvalidKeyException, NoSuchAlgorithmException {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, key, parameters);
            return cipher.doFinal(data);
        } catch (NoSuchPaddingException | InvalidAlgorithmParameterException | IllegalBlockSizeException
                | BadPaddingException e) {
            // The paddings and parameters are fixed ones the platform has; only a public key too
            // short for OAEP can get here.
            throw new IllegalStateException("Cannot encrypt with " + transformation, e);
        }
    }
}
