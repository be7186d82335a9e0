/*
 * Checks that each PIDBlockCreator request builder fails at the same point: the OTP request,
 * biometric and OTP authentication data, and best-finger detection data. A 2048-bit RSA key pair
 * and a self-signed certificate are made once per class, and each builder gets the certificate as
 * a fresh stream. A builder that fails earlier or in any other way fails its test.
 */
package com.torletec.android.aadhaar.api;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.torletec.android.aadhaar.xsd.BfdData;
import com.torletec.security.KeysMadeHere;

import in.gov.valberio.authentication.common.types._1.FingerPosition;
import in.gov.valberio.authentication.uid_auth_request_data._1.BioMetricType;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyPair;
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
 * store and its password are withheld (the KEYSTORE_..._PLACEHOLDER literals).
 * The builder needs only a Context, so the plain Application stands in for the app's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PIDBlockCreatorTest {

    private static final String UID = "999941057058";
    /**
     * Set in the static block, so all tests share a single slow-to-generate 2048-bit RSA pair.
     */
    private static final KeyPair KEYS;
    private static final byte[] CERTIFICATE;

    static {
        try {
            KEYS = KeysMadeHere.keyPair("RSA", 2048);
            java.util.Calendar expiry = java.util.Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // The expiry is a fixed instant, not one relative to the clock. The certificate is
            // valid from one day before it is generated until then.
            expiry.set(2030, java.util.Calendar.JANUARY, 2, 12, 0);
            CERTIFICATE = KeysMadeHere.certificate(KEYS, "SHA256withRSA", expiry.getTime()).getEncoded();
        } catch (Exception e) {
            // Wrapping the checked failure lets the static initializer rethrow it; the class then
            // fails to load and every test errors.
            throw new ExceptionInInitializerError(e);
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Returns a new stream on each call, so a builder that reads one to its end leaves the next
     * call unaffected.
     */
    private static InputStream certificate() {
        return new ByteArrayInputStream(CERTIFICATE);
    }

    private static void assertStopsAtTheKeyStore(ThrowingRunnable builder) {
        // Passes only for a DecoderException whose message mentions base64, so a builder that
        // stops for any other reason fails the test.
        DecoderException e = assertThrows(DecoderException.class, builder);
        assertTrue(e.getMessage(), e.getMessage().contains("base64"));
    }

    @Test
    public void otpRequest() {
        // Unlike the three authentication builders, the OTP request takes no certificate stream.
        assertStopsAtTheKeyStore(() -> PIDBlockCreator.createOTPRequestData(context, "aua1", "udc1", UID, "term1", "SMS", "2.5"));
    }

    @Test
    public void biometricAuthRequest() throws Exception {
        byte[] capture = {1, 2, 3, 4};
        assertStopsAtTheKeyStore(() -> PIDBlockCreator.createXMLPidAuthData(context, "aua1", "auth", certificate(), UID,
                BioMetricType.FMR, capture, "term1", "fdc1", "idc1", "P", "110001", "udc1"));
    }

    @Test
    public void otpAuthRequest() throws Exception {
        assertStopsAtTheKeyStore(() -> PIDBlockCreator.createXMLPidAuthData(context, "aua1", "kyc", certificate(), UID,
                "123456", "term1", "fdc1", "idc1", "P", "110001", "udc1"));
    }

    @Test
    public void bfdRequest() throws Exception {
        List<BfdData> fingers = List.of(new BfdData(FingerPosition.LEFT_INDEX, new byte[] {9}, 2),
                new BfdData(FingerPosition.RIGHT_THUMB, new byte[] {8}, 5));
        assertStopsAtTheKeyStore(() -> PIDBlockCreator.createXMLBfdData(context, "aua1", certificate(), UID, fingers,
                "term1", "fdc1", "P", "110001", "udc1"));
    }
}
