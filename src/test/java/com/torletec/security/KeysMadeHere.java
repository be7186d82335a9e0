package com.torletec.security;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.x509.X509V3CertificateGenerator;

/** Keys, self-signed certificates and PKCS12 stores made on the spot for the tests and the example. */
public final class KeysMadeHere {

    static {
        Security.addProvider(new BouncyCastleProvider());
    }

    private KeysMadeHere() {
    }

    public static KeyPair keyPair(String algorithm, int bits) throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm);
        generator.initialize(bits);
        return generator.generateKeyPair();
    }

    /** A self-signed certificate of the keys, valid from a day ago until notAfter. */
    @SuppressWarnings("deprecation")
    public static X509Certificate certificate(KeyPair keys, String signatureAlgorithm, Date notAfter) throws GeneralSecurityException {
        X500Principal name = new X500Principal("CN=made here");
        X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
        generator.setSerialNumber(BigInteger.valueOf(System.nanoTime()));
        generator.setIssuerDN(name);
        generator.setSubjectDN(name);
        generator.setNotBefore(new Date(System.currentTimeMillis() - 86_400_000L));
        generator.setNotAfter(notAfter);
        generator.setPublicKey(keys.getPublic());
        generator.setSignatureAlgorithm(signatureAlgorithm);
        return generator.generate(keys.getPrivate(), BouncyCastleProvider.PROVIDER_NAME);
    }

    /** A PKCS12 store with the private key and its certificate under one alias, as keytool -genkeypair makes. */
    public static byte[] pkcs12(KeyPair keys, Certificate certificate, String password) throws GeneralSecurityException, IOException {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("device", keys.getPrivate(), password.toCharArray(), new Certificate[] {certificate});
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        store.store(bytes, password.toCharArray());
        return bytes.toByteArray();
    }

    /** What the server does: opens the session key with its private key, then the IV-prefixed AES/GCM data. */
    public static byte[] decrypt(PrivateKey privateKey, byte[] encryptedSessionKey, byte[] ivAndSealed) throws GeneralSecurityException {
        Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
        rsa.init(Cipher.DECRYPT_MODE, privateKey);
        Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(rsa.doFinal(encryptedSessionKey), "AES"),
                new GCMParameterSpec(128, Arrays.copyOf(ivAndSealed, 12)));
        return aes.doFinal(ivAndSealed, 12, ivAndSealed.length - 12);
    }
}
