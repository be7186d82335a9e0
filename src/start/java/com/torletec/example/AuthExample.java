/*
 * Walks through biometric authentication data end to end in one JUnit test. A freshly generated
 * RSA key pair and certificate play the server. The certificate's DER bytes feed the Encrypter
 * that encrypts the Pid block, and the private key then opens that block again for printing. A
 * second part serialises DeviceData to XML and signs its Base64 text with an EC key held in a
 * PKCS#12 store made on the spot. It then verifies the signature against the matching certificate.
 */
package com.torletec.example;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.torletec.security.DeviceData;
import com.torletec.security.KeysMadeHere;
import com.torletec.security.SignVerifyUtils;

import in.gov.valberio.auth.device.helper.AuthAUADataCreator;
import in.gov.valberio.auth.device.helper.Encrypter;
import in.gov.valberio.auth.device.helper.PidCreator;
import in.gov.valberio.auth.device.model.AuthDataFromDeviceToAUA;
import in.gov.valberio.auth.device.model.DeviceCollectedAuthData;
import in.gov.valberio.authentication.uid_auth_request._1.DataType;
import in.gov.valberio.authentication.uid_auth_request_data._1.BioMetricType;
import in.gov.valberio.authentication.uid_auth_request_data._1.BiometricPosition;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;
import org.simpleframework.xml.core.Persister;
import org.spongycastle.util.encoders.Base64;

/**
 * The README's example: the encrypted Pid block of a biometric authentication request, built with
 * the stand-in device auth-data library for a server certificate made here; then device data
 * signed with a device key store made here and verified with its certificate. Run it with
 * mvn -q test -Dtest=AuthExample -Dsurefire.failIfNoSpecifiedTests=false
 */
public class AuthExample {

    @Test
    public void run() throws Exception {
        // 365 days at 86,400,000 ms each is 31,536,000,000 ms, beyond int range, hence the long
        // literal; both certificates expire at that time.
        Date inAYear = new Date(System.currentTimeMillis() + 365L * 86_400_000L);
        KeyPair server = KeysMadeHere.keyPair("RSA", 2048);
        X509Certificate serverCertificate = KeysMadeHere.certificate(server, "SHA256withRSA", inAYear);

        DeviceCollectedAuthData collected = new DeviceCollectedAuthData();
        collected.setUid("999941057058");
        // A single FMR biometric of four fixed bytes at an unknown position is what PidCreator
        // turns into the Pid XML.
        collected.setBiometrics(Collections.singletonList(new DeviceCollectedAuthData.BiometricData(
                BiometricPosition.UNKNOWN, BioMetricType.FMR, new byte[] {1, 2, 3, 4})));
        AuthDataFromDeviceToAUA aua = new AuthAUADataCreator(new Encrypter(new ByteArrayInputStream(serverCertificate.getEncoded())), false)
                .prepareAUAData(collected.getUid(), PidCreator.createXmlPid(collected), DataType.X);
        // The session key value is passed with the encrypted Pid to decrypt, together with the
        // server's private key.
        byte[] key = aua.getSessionKeyDetails().getSkeyValue();
        System.out.println("ci   " + aua.getCertificateIdentifier());
        System.out.println("key  " + Base64.toBase64String(key));
        System.out.println("pid  " + Base64.toBase64String(aua.getEncryptedPid()));
        System.out.println("hmac " + Base64.toBase64String(aua.getEncrytpedHmac()));
        System.out.println("the Pid as the server opens it:\n" + new String(KeysMadeHere.decrypt(server.getPrivate(), key, aua.getEncryptedPid()), UTF_8));

        DeviceData deviceData = new DeviceData();
        deviceData.setDeviceAuthType("SHA256withECDSA");
        deviceData.setDeviceId("031234567890123");
        deviceData.setTimestamp("16-12-2026 10:00:00");
        StringWriter xml = new StringWriter();
        new Persister().write(deviceData, xml);
        // The bytes signed and verified are the Base64 text of the XML, not the XML itself;
        // verifyData must receive this same array.
        byte[] signed = Base64.encode(xml.toString().getBytes(UTF_8));

        KeyPair device = KeysMadeHere.keyPair("EC", 256);
        X509Certificate deviceCertificate = KeysMadeHere.certificate(device, "SHA256withECDSA", inAYear);
        // The password given here must match the one that sign uses to open the store.
        byte[] keyStore = KeysMadeHere.pkcs12(device, deviceCertificate, "changeit");
        byte[] signature = SignVerifyUtils.sign(new ByteArrayInputStream(keyStore), "changeit", signed, "SHA256withECDSA");
        System.out.println("device data " + new String(signed, UTF_8));
        System.out.println("signature   " + Base64.toBase64String(signature));
        // Verification needs only the DER-encoded certificate, without the key store or its
        // password.
        System.out.println("verified    " + SignVerifyUtils.verifyData(new ByteArrayInputStream(deviceCertificate.getEncoded()),
                "SHA256withECDSA", signed, signature));
    }
}
