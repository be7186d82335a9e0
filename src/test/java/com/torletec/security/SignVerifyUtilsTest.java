/*
 * Round-trips a signature. A fresh 256-bit EC key and its self-signed certificate go into a
 * password-protected PKCS12 store, SignVerifyUtils.sign signs bytes with the key from that store,
 * and verifyData checks the signature using only the certificate's encoding.
 */
package com.torletec.security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.junit.Test;

public class SignVerifyUtilsTest {

    @Test
    public void signsWithAKeyStoreAndVerifiesWithItsCertificate() throws Exception {
        KeyPair keys = KeysMadeHere.keyPair("EC", 256);
        X509Certificate certificate = KeysMadeHere.certificate(keys, "SHA256withECDSA", new Date(System.currentTimeMillis() + 86_400_000L));
        byte[] data = "PERldmljZURhdGEvPg==".getBytes();

        byte[] signature = SignVerifyUtils.sign(new ByteArrayInputStream(KeysMadeHere.pkcs12(keys, certificate, "secret")),
                "secret", data, "SHA256withECDSA");

        assertTrue(SignVerifyUtils.verifyData(new ByteArrayInputStream(certificate.getEncoded()), "SHA256withECDSA", data, signature));
        // Flipping the lowest bit of the first byte must make verifyData return false rather than
        // throw.
        data[0] ^= 1;
        assertFalse("changed data must not verify",
                SignVerifyUtils.verifyData(new ByteArrayInputStream(certificate.getEncoded()), "SHA256withECDSA", data, signature));
    }
}
