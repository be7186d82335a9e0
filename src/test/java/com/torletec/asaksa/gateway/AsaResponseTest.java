/*
 * Reads the gateway's XML replies into the authentication, OTP and best-finger detection response
 * classes with Simple XML's Persister. It also checks that a reply lacking its error flag is
 * rejected with ValueRequiredException.
 */
package com.torletec.asaksa.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.core.ValueRequiredException;

public class AsaResponseTest {

    private final Persister persister = new Persister();

    @Test
    public void readsTheGatewayReplies() throws Exception {
        AsaAuthResponse auth = persister.read(AsaAuthResponse.class, "<AuthResponse><clientId>aua1</clientId>"
                + "<transactionId>t1</transactionId><asaReferenceNumber>r1</asaReferenceNumber><error>false</error>"
                + "<statusCode>000</statusCode><statusDescription>ok</statusDescription><responseData>UmVz</responseData></AuthResponse>");
        assertEquals("t1", auth.getTransactionId());
        assertFalse(auth.isError());
        assertEquals("UmVz", auth.getResponseData());

        AsaOtpResponse otp = persister.read(AsaOtpResponse.class,
                "<OtpResponse><clientId>aua1</clientId><transactionId>t2</transactionId><error>true</error><statusCode>E1</statusCode></OtpResponse>");
        assertTrue(otp.isError());
        assertEquals("E1", otp.getStatusCode());
        // responseData is absent from this reply, so the field stays null instead of failing the
        // read.
        assertNull(otp.getResponseData());

        AsaBfdResponse bfd = persister.read(AsaBfdResponse.class,
                "<BfdResponse><clientId>aua1</clientId><transactionId>t3</transactionId><error>false</error></BfdResponse>");
        assertEquals("t3", bfd.getTransactionId());
    }

    @Test(expected = ValueRequiredException.class)
    public void aReplyWithoutItsErrorFlagIsRefused() throws Exception {
        // Only clientId and transactionId are present, and the read must fail with
        // ValueRequiredException. The OTP and best-finger replies above also leave out elements
        // yet read successfully.
        persister.read(AsaAuthResponse.class, "<AuthResponse><clientId>aua1</clientId><transactionId>t1</transactionId></AuthResponse>");
    }
}
