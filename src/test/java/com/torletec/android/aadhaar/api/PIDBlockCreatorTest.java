package com.torletec.android.aadhaar.api;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.torletec.android.aadhaar.xsd.BfdData;
import com.torletec.security.KeysMadeHere;

import in.gov.valberio.auth.device.helper.AuthAUADataCreator;
import in.gov.valberio.auth.device.helper.BfdAUADataCreator;
import in.gov.valberio.auth.device.helper.Encrypter;
import in.gov.valberio.auth.device.helper.PidCreator;
import in.gov.valberio.auth.device.helper.RbdCreator;
import in.gov.valberio.auth.device.model.AuthDataFromDeviceToAUA;
import in.gov.valberio.auth.device.model.BFDDataFromDeviceToAUA;
import in.gov.valberio.auth.device.model.DeviceCollectedAuthData;
import in.gov.valberio.auth.device.model.DeviceCollectedBfdData;
import in.gov.valberio.authentication.common.types._1.FingerPosition;
import in.gov.valberio.authentication.uid_auth_request._1.DataType;
import in.gov.valberio.authentication.uid_auth_request_data._1.BioMetricType;
import in.gov.valberio.authentication.uid_auth_request_data._1.BiometricPosition;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.spongycastle.util.encoders.DecoderException;

/**
 * Each builder runs through encryption and device data up to signing, where it stops: the key
 * store and its password are withheld (the KEYSTORE_..._PLACEHOLDER literals). What it encrypts
 * is checked by joining the library the same way and decrypting with the certificate's key.
 * The builder needs only a Context, so the plain Application stands in for the app's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PIDBlockCreatorTest {

    private static final String UID = "999941057058";
    private static final KeyPair KEYS;
    private static final byte[] CERTIFICATE;

    static {
        try {
            KEYS = KeysMadeHere.keyPair("RSA", 2048);
            java.util.Calendar expiry = java.util.Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            expiry.set(2030, java.util.Calendar.JANUARY, 2, 12, 0);
            CERTIFICATE = KeysMadeHere.certificate(KEYS, "SHA256withRSA", expiry.getTime()).getEncoded();
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    private static InputStream certificate() {
        return new ByteArrayInputStream(CERTIFICATE);
    }

    private static void assertStopsAtTheKeyStore(ThrowingRunnable builder) {
        DecoderException e = assertThrows(DecoderException.class, builder);
        assertTrue(e.getMessage(), e.getMessage().contains("base64"));
    }

    /** Opens a block as the server would and checks its certificate identifier and HMAC. */
    private static String open(String ci, byte[] skey, byte[] block, byte[] hmac) throws Exception {
        assertEquals("20300102", ci);
        byte[] xml = KeysMadeHere.decrypt(KEYS.getPrivate(), skey, block);
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(xml), KeysMadeHere.decrypt(KEYS.getPrivate(), skey, hmac));
        return new String(xml, UTF_8);
    }

    private static String openPid(DeviceCollectedAuthData collected) throws Exception {
        AuthDataFromDeviceToAUA data = new AuthAUADataCreator(new Encrypter(certificate()), false)
                .prepareAUAData(collected.getUid(), PidCreator.createXmlPid(collected), DataType.X);
        return open(data.getCertificateIdentifier(), data.getSessionKeyDetails().getSkeyValue(), data.getEncryptedPid(), data.getEncrytpedHmac());
    }

    @Test
    public void otpRequest() {
        assertStopsAtTheKeyStore(() -> PIDBlockCreator.createOTPRequestData(context, "aua1", "udc1", UID, "term1", "SMS", "2.5"));
    }

    @Test
    public void biometricAuthRequest() throws Exception {
        byte[] capture = {1, 2, 3, 4};
        assertStopsAtTheKeyStore(() -> PIDBlockCreator.createXMLPidAuthData(context, "aua1", "auth", certificate(), UID,
                BioMetricType.FMR, capture, "term1", "fdc1", "idc1", "P", "110001", "udc1"));

        DeviceCollectedAuthData collected = new DeviceCollectedAuthData();
        collected.setUid(UID);
        collected.setFullAddress("");
        collected.setBiometrics(Collections.singletonList(
                new DeviceCollectedAuthData.BiometricData(BiometricPosition.UNKNOWN, BioMetricType.FMR, capture)));
        String pid = openPid(collected);
        assertTrue(pid, pid.contains("<Bio type=\"FMR\" posh=\"UNKNOWN\">AQIDBA==</Bio>"));
    }

    @Test
    public void otpAuthRequest() throws Exception {
        assertStopsAtTheKeyStore(() -> PIDBlockCreator.createXMLPidAuthData(context, "aua1", "kyc", certificate(), UID,
                "123456", "term1", "fdc1", "idc1", "P", "110001", "udc1"));

        DeviceCollectedAuthData collected = new DeviceCollectedAuthData();
        collected.setUid(UID);
        collected.setFullAddress("");
        collected.setDynamicPin("123456");
        String pid = openPid(collected);
        assertTrue(pid, pid.contains("<Pv otp=\"123456\"/>"));
    }

    @Test
    public void bfdRequest() throws Exception {
        List<BfdData> fingers = List.of(new BfdData(FingerPosition.LEFT_INDEX, new byte[] {9}, 2),
                new BfdData(FingerPosition.RIGHT_THUMB, new byte[] {8}, 5));
        assertStopsAtTheKeyStore(() -> PIDBlockCreator.createXMLBfdData(context, "aua1", certificate(), UID, fingers,
                "term1", "fdc1", "P", "110001", "udc1"));

        DeviceCollectedBfdData collected = new DeviceCollectedBfdData(UID, List.of(
                new DeviceCollectedBfdData.BiometricData(FingerPosition.LEFT_INDEX, new byte[] {9}, 2),
                new DeviceCollectedBfdData.BiometricData(FingerPosition.RIGHT_THUMB, new byte[] {8}, 5)));
        BFDDataFromDeviceToAUA data = new BfdAUADataCreator(new Encrypter(certificate()), false).prepareAUAData(UID,
                RbdCreator.createXmlRbd(collected), in.gov.valberio.authentication.uid_bfd_request._1.DataType.X);
        String rbd = open(data.getCertificateIdentifier(), data.getSessionKeyDetails().getSkeyValue(), data.getEncryptedRbd(), data.getEncrytpedHmac());
        assertTrue(rbd, rbd.matches("(?s).*<Bio pos=\"LEFT_INDEX\" nfiq=\"2\">CQ==</Bio>\\s*<Bio pos=\"RIGHT_THUMB\" nfiq=\"5\">CA==</Bio>.*"));
    }
}
