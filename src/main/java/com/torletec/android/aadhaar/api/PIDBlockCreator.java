/*
 * Builds the XML request strings for OTP, auth/KYC and BFD calls, each carrying a device
 * signature. The auth and BFD builders first build a PID or RBD block and have the AUA data
 * creators encrypt it with the supplied certificate. They then Base64-encode the session key, the
 * encrypted block and the HMAC into the request object. Every public method then calls
 * buildDeviceData, signs the returned Base64 text with an ECDSA key loaded from an embedded
 * keystore, and wraps data and signature in a DeviceSignature. Each method serializes through
 * toXml, keeps no state between calls, and must finish the signature before the request itself is
 * serialized.
 */
package com.torletec.android.aadhaar.api;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.torletec.android.aadhaar.xsd.BfdData;
import com.torletec.android.aadhaar.xsd.ECSUidaiAuthKycRequestData;
import com.torletec.android.aadhaar.xsd.ECSUidaiBfdRequestData;
import com.torletec.android.aadhaar.xsd.ECSUidaiOtpRequestData;
import com.torletec.security.DeviceData;
import com.torletec.security.DeviceSignature;
import com.torletec.security.SignVerifyUtils;

import in.gov.valberio.auth.device.helper.AuthAUADataCreator;
import in.gov.valberio.auth.device.helper.BfdAUADataCreator;
import in.gov.valberio.auth.device.helper.Encrypter;
import in.gov.valberio.auth.device.helper.PidCreator;
import in.gov.valberio.auth.device.helper.RbdCreator;
import in.gov.valberio.auth.device.model.AuthDataFromDeviceToAUA;
import in.gov.valberio.auth.device.model.BFDDataFromDeviceToAUA;
import in.gov.valberio.auth.device.model.DeviceCollectedAuthData;
import in.gov.valberio.auth.device.model.DeviceCollectedBfdData;
import in.gov.valberio.authentication.uid_auth_request._1.DataType;
import in.gov.valberio.authentication.uid_auth_request_data._1.BioMetricType;
import in.gov.valberio.authentication.uid_auth_request_data._1.BiometricPosition;
import in.gov.valberio.authentication.uid_auth_request_data._1.Pid;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.stream.XMLStreamException;

import org.simpleframework.xml.convert.ConvertException;
import org.simpleframework.xml.core.PersistenceException;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;
import org.simpleframework.xml.stream.NodeException;
import org.spongycastle.util.encoders.Base64;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds only static methods and no fields, so each call builds its own creators, keys and
 * timestamps independently of other calls.
 */
public class PIDBlockCreator {
    /**
     * Does no PID encryption: the caller's six strings are copied straight into the request, and
     * only the device signature is computed here.
     */
    public static String createOTPRequestData(final Context applicationContext,
                                              final String app_id, final String udc,
                                              String aadhaar, String terminal_id, String channel, String versionOTP) throws IOException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, SignatureException, UnrecoverableKeyException, CertificateException, XMLStreamException, ConvertException, PersistenceException, NodeException, XmlPullParserException {

        ECSUidaiOtpRequestData otpRequestData = new ECSUidaiOtpRequestData();
        otpRequestData.setAppId(app_id);
        otpRequestData.setChannel(channel);
        otpRequestData.setOtpVersion(versionOTP);
        otpRequestData.setTerminalId(terminal_id);
        otpRequestData.setUid(aadhaar);
        otpRequestData.setUdc(udc);

        // The value returned is Base64 text of the DeviceData XML, and it is this encoded text,
        // not the raw XML, whose bytes are signed next, so a verifier must check the signature
        // against the exact string stored in DeviceSignature.
        String deviceData = buildDeviceData(applicationContext);

        // The keystore bytes and its password are Base64-decoded from embedded constants on every
        // call and handed to SignVerifyUtils with the algorithm name SHA256withECDSA, the same
        // name written into DeviceData as the auth type.
        byte[] sign = SignVerifyUtils.sign(new ByteArrayInputStream(Base64.decode("KEYSTORE_BASE64_PLACEHOLDER".getBytes())), new String(Base64.decode("KEYSTORE_PASSWORD_BASE64_PLACEHOLDER".getBytes())), deviceData.getBytes(), "SHA256withECDSA");

        DeviceSignature signature = new DeviceSignature();
        signature.setDeviceData(deviceData);
        signature.setSignature(new String(Base64.encode(sign)));
        // The signature travels doubly encoded: DeviceSignature holds Base64 device data plus a
        // Base64 signature, that object is serialized to XML, and the XML is Base64-encoded again
        // before being set on the request.
        otpRequestData.setDeviceSignature(new String(Base64.encode(toXml(signature).getBytes())));

        // Any serialization failure surfaces from toXml as a PersistenceException naming the
        // request class.
        return toXml(otpRequestData);
    }


    /**
     * Biometric variant: pidData is sent as one biometric record of the given type at position
     * UNKNOWN, and the request subtype is taken from bioMetricType.toString().
     */
    public static String createXMLPidAuthData(final Context applicationContext,
                                              final String app_id, final String action,
                                              InputStream uidaiCertificateStream, final String aadhaar,
                                              BioMetricType bioMetricType, byte[] pidData,
                                              String terminal_id, String fdc, String idc,
                                              String lot, String lov, String udc) throws IOException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, SignatureException, UnrecoverableKeyException, CertificateException, XMLStreamException, ConvertException, PersistenceException, NodeException, XmlPullParserException {

        // The Encrypter is built from the caller's certificate stream, and the resulting
        // certificate identifier and encrypted session key returned later come from that
        // certificate.
        AuthAUADataCreator authAUADataCreator = new AuthAUADataCreator(new Encrypter(uidaiCertificateStream), false);

        DeviceCollectedAuthData dcad = new DeviceCollectedAuthData();
        dcad.setUid(aadhaar);
        // Language is left null and the address empty, so the uid and the biometric record are the
        // only caller data placed in the PID.
        dcad.setLanguage(null);
        dcad.setFullAddress("");
        final List<DeviceCollectedAuthData.BiometricData> biometrics = new ArrayList<>();
        // The list always holds exactly one entry; several captures need several calls.
        biometrics.add(new DeviceCollectedAuthData.BiometricData(BiometricPosition.UNKNOWN, bioMetricType, pidData));
        dcad.setBiometrics(biometrics);


        // This Pid instance is both encrypted below and read again for its timestamp, so the pidTs
        // sent in the request matches the timestamp inside the encrypted block.
        Pid pid = PidCreator.createXmlPid(dcad);

        // DataType.X asks for the XML form of the PID, which is why the request's pid type is the
        // literal "X" below; the result carries the encrypted PID, encrypted HMAC, session key and
        // certificate identifier.
        AuthDataFromDeviceToAUA authDataFromDeviceToAUA =
                authAUADataCreator.prepareAUAData(dcad.getUid(), pid, DataType.X);

        ECSUidaiAuthKycRequestData ecsUidaiAuthKycRequestData = new ECSUidaiAuthKycRequestData();
        ecsUidaiAuthKycRequestData.setAppId(app_id);
        ecsUidaiAuthKycRequestData.setAction(action);
        ecsUidaiAuthKycRequestData.setUid(aadhaar);
        ecsUidaiAuthKycRequestData.setCi(authDataFromDeviceToAUA.getCertificateIdentifier());
        // Binary outputs of the encryption step are converted to Base64 strings so they can sit in
        // XML attributes or elements.
        ecsUidaiAuthKycRequestData.setKey(Base64.toBase64String(authDataFromDeviceToAUA.getSessionKeyDetails().getSkeyValue()));
        ecsUidaiAuthKycRequestData.setPidType("X");
        ecsUidaiAuthKycRequestData.setPid(Base64.toBase64String(authDataFromDeviceToAUA.getEncryptedPid()));
        ecsUidaiAuthKycRequestData.setHmac(Base64.toBase64String(authDataFromDeviceToAUA.getEncrytpedHmac()));
        ecsUidaiAuthKycRequestData.setPidTs(pid.getTs());

        ecsUidaiAuthKycRequestData.setTerminalId(terminal_id);
        ecsUidaiAuthKycRequestData.setFdc(fdc);
        ecsUidaiAuthKycRequestData.setIdc(idc);
        ecsUidaiAuthKycRequestData.setLot(lot);
        ecsUidaiAuthKycRequestData.setLov(lov);
        ecsUidaiAuthKycRequestData.setUdc(udc);
        ecsUidaiAuthKycRequestData.setSubType(bioMetricType.toString());

        // Device data is built after the request fields, so its timestamp reflects signing time
        // rather than capture time.
        String deviceData = buildDeviceData(applicationContext);

        byte[] sign = SignVerifyUtils.sign(new ByteArrayInputStream(Base64.decode("KEYSTORE_BASE64_PLACEHOLDER".getBytes())), new String(Base64.decode("KEYSTORE_PASSWORD_BASE64_PLACEHOLDER".getBytes())), deviceData.getBytes(), "SHA256withECDSA");

        DeviceSignature signature = new DeviceSignature();
        signature.setDeviceData(deviceData);
        signature.setSignature(new String(Base64.encode(sign)));
        ecsUidaiAuthKycRequestData.setDeviceSignature(new String(Base64.encode(toXml(signature).getBytes())));

        return toXml(ecsUidaiAuthKycRequestData);
    }

    /**
     * OTP variant of the auth/KYC builder: no biometrics are added, the OTP goes into the PID as
     * its dynamic pin, and the subtype is fixed to "OTP".
     */
    public static String createXMLPidAuthData(final Context applicationContext,
                                              final String app_id, final String action,
                                              InputStream uidaiCertificateStream, final String aadhaar,
                                              String otp, String terminal_id, String fdc, String idc,
                                              String lot, String lov, String udc) throws IOException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, SignatureException, UnrecoverableKeyException, CertificateException, XMLStreamException, ConvertException, PersistenceException, NodeException, XmlPullParserException {

        AuthAUADataCreator authAUADataCreator = new AuthAUADataCreator(new Encrypter(uidaiCertificateStream), false);

        DeviceCollectedAuthData dcad = new DeviceCollectedAuthData();
        dcad.setUid(aadhaar);
        dcad.setLanguage(null);
        dcad.setFullAddress("");
        dcad.setDynamicPin(otp);
        // The PID here carries the uid and dynamic pin; apart from that the encryption and field
        // mapping match the biometric overload.
        Pid pid = PidCreator.createXmlPid(dcad);

        AuthDataFromDeviceToAUA authDataFromDeviceToAUA =
                authAUADataCreator.prepareAUAData(dcad.getUid(), pid, DataType.X);

        ECSUidaiAuthKycRequestData ecsUidaiAuthKycRequestData = new ECSUidaiAuthKycRequestData();
        ecsUidaiAuthKycRequestData.setAppId(app_id);
        ecsUidaiAuthKycRequestData.setAction(action);
        ecsUidaiAuthKycRequestData.setUid(aadhaar);
        ecsUidaiAuthKycRequestData.setCi(authDataFromDeviceToAUA.getCertificateIdentifier());
        ecsUidaiAuthKycRequestData.setKey(Base64.toBase64String(authDataFromDeviceToAUA.getSessionKeyDetails().getSkeyValue()));
        ecsUidaiAuthKycRequestData.setPidType("X");
        ecsUidaiAuthKycRequestData.setPid(Base64.toBase64String(authDataFromDeviceToAUA.getEncryptedPid()));
        ecsUidaiAuthKycRequestData.setHmac(Base64.toBase64String(authDataFromDeviceToAUA.getEncrytpedHmac()));
        ecsUidaiAuthKycRequestData.setPidTs(pid.getTs());

        ecsUidaiAuthKycRequestData.setTerminalId(terminal_id);
        ecsUidaiAuthKycRequestData.setFdc(fdc);
        ecsUidaiAuthKycRequestData.setIdc(idc);
        ecsUidaiAuthKycRequestData.setLot(lot);
        ecsUidaiAuthKycRequestData.setLov(lov);
        ecsUidaiAuthKycRequestData.setUdc(udc);
        ecsUidaiAuthKycRequestData.setSubType("OTP");

        // Writes the PID timestamp to standard output on every call.
        System.out.println("PID TS: " + pid.getTs());

        String deviceData = buildDeviceData(applicationContext);

        byte[] sign = SignVerifyUtils.sign(new ByteArrayInputStream(Base64.decode("KEYSTORE_BASE64_PLACEHOLDER".getBytes())), new String(Base64.decode("KEYSTORE_PASSWORD_BASE64_PLACEHOLDER".getBytes())), deviceData.getBytes(), "SHA256withECDSA");

        DeviceSignature signature = new DeviceSignature();
        signature.setDeviceData(deviceData);
        signature.setSignature(new String(Base64.encode(sign)));
        ecsUidaiAuthKycRequestData.setDeviceSignature(new String(Base64.encode(toXml(signature).getBytes())));

        return toXml(ecsUidaiAuthKycRequestData);
    }


    /**
     * BFD builder: each BfdData entry is copied into a biometric record with its finger position,
     * template and NFIQ value; a null list throws NullPointerException in the loop, while an empty
     * list produces an RBD with no records.
     */
    public static String createXMLBfdData(final Context applicationContext,
                                          final String app_id,
                                          InputStream uidaiCertificateStream, final String aadhaar,
                                          List<BfdData> bfdData,
                                          String terminal_id, String fdc,
                                          String lot, String lov, String udc) throws IOException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, SignatureException, UnrecoverableKeyException, CertificateException, XMLStreamException, ConvertException, PersistenceException, NodeException, XmlPullParserException {


        final List<DeviceCollectedBfdData.BiometricData> bfdDataList = new ArrayList<>();

        for (BfdData data : bfdData) {
            bfdDataList.add(new DeviceCollectedBfdData.BiometricData(data.getFingerPosition(), data.getTemplate(), data.getNfiq()));
        }

        DeviceCollectedBfdData dcbd = new DeviceCollectedBfdData(aadhaar, bfdDataList);
        // RbdCreator builds the RBD XML from the collected data and BfdAUADataCreator encrypts it;
        // the DataType here comes from the BFD request package, not the auth one used above.
        BFDDataFromDeviceToAUA bfdDataFromDeviceToAUA = new BfdAUADataCreator(new Encrypter(uidaiCertificateStream), false)
                .prepareAUAData(dcbd.getUid(), RbdCreator.createXmlRbd(dcbd), in.gov.valberio.authentication.uid_bfd_request._1.DataType.X);

        ECSUidaiBfdRequestData data = new ECSUidaiBfdRequestData();
        data.setAppId(app_id);
        // "X" matches the XML DataType chosen for the RBD encryption.
        data.setRbdType("X");
        data.setUid(aadhaar);
        data.setCi(bfdDataFromDeviceToAUA.getCertificateIdentifier());
        data.setKey(Base64.toBase64String(bfdDataFromDeviceToAUA.getSessionKeyDetails().getSkeyValue()));
        data.setRbd(Base64.toBase64String(bfdDataFromDeviceToAUA.getEncryptedRbd()));
        data.setHmac(Base64.toBase64String(bfdDataFromDeviceToAUA.getEncrytpedHmac()));

        // Unlike the auth request, the BFD request carries no action, idc or subtype.
        data.setTerminalId(terminal_id);

        data.setFdc(fdc);
        data.setLot(lot);
        data.setLov(lov);
        data.setUdc(udc);

        String deviceData = buildDeviceData(applicationContext);

        byte[] sign = SignVerifyUtils.sign(new ByteArrayInputStream(Base64.decode("KEYSTORE_BASE64_PLACEHOLDER".getBytes())), new String(Base64.decode("KEYSTORE_PASSWORD_BASE64_PLACEHOLDER".getBytes())), deviceData.getBytes(), "SHA256withECDSA");

        DeviceSignature signature = new DeviceSignature();
        signature.setDeviceData(deviceData);
        signature.setSignature(new String(Base64.encode(sign)));
        data.setDeviceSignature(new String(Base64.encode(toXml(signature).getBytes())));

        return toXml(data);
    }

    /**
     * @return Base64 encoded device data
     */
    private static String buildDeviceData(Context applicationContext) throws IOException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException, XMLStreamException, ConvertException, PersistenceException, NodeException, XmlPullParserException {
        // Device id is the telephony device id when one is returned, otherwise a synthetic id
        // built from Build fields, followed in both cases by ANDROID_ID with no separator.
        final StringBuilder deviceIdBuilder = new StringBuilder();
        final TelephonyManager telephonyManager = ((TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE));
        // A missing TelephonyManager is treated the same as a null device id, sending control to
        // the synthetic branch.
        String deviceID = telephonyManager != null ? telephonyManager.getDeviceId() : null;
        if (deviceID == null) {
            // Fallback is "03" followed by thirteen digits, each the length modulo 10 of one Build
            // string; for example a BRAND of length 12 contributes 2 and a MODEL of length 7
            // contributes 7, giving a 15-character id.
            deviceIdBuilder.append("03").append(Build.BOARD.length() % 10).append(Build.BRAND.length() % 10).append(Build.CPU_ABI.length() % 10).append(Build.DEVICE.length() % 10).append(Build.DISPLAY.length() % 10).append(Build.HOST.length() % 10).append(Build.ID.length() % 10).append(Build.MANUFACTURER.length() % 10).append(Build.MODEL.length() % 10).append(Build.PRODUCT.length() % 10).append(Build.TAGS.length() % 10).append(Build.TYPE.length() % 10).append(Build.USER.length() % 10);
        } else {
            deviceIdBuilder.append(deviceID);
        }

        // ANDROID_ID is appended only when non-null; without it the id is just the telephony or
        // synthetic part.
        String androidId = Settings.Secure.getString(applicationContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId != null) {
            deviceIdBuilder.append(androidId);
        }

        // The pattern gives two-digit day and month, four-digit year and 24-hour time in the
        // device's default time zone, with no zone marker in the text.
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        final DeviceData deviceData = new DeviceData();
        deviceData.setDeviceAuthType("SHA256withECDSA");
        deviceData.setDeviceId(deviceIdBuilder.toString());
        deviceData.setTimestamp(simpleDateFormat.format(new Date()));

        // Returns Base64 of the XML rather than the XML itself, and callers sign these encoded
        // bytes.
        return new String(Base64.encode(toXml(deviceData).getBytes()));

    }

    /**
     * Serializes any Simple XML annotated object with a fixed prolog, writing UTF-8 bytes and
     * decoding them with the platform default charset, which on Android is UTF-8.
     */
    private static String toXml(Object obj) throws IOException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException, XMLStreamException, ConvertException, PersistenceException, NodeException, XmlPullParserException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The Format string replaces the Persister's default XML declaration with this standalone
        // UTF-8 prolog.
        Format format = new Format("<?xml version=\"1.0\" encoding= \"UTF-8\" standalone=\"yes\" ?>");
        try {
            new Persister(format).write(obj, stream, "UTF-8");
        } catch (Exception e) {
            throw new PersistenceException(e, "Cannot write %s", obj.getClass().getName());
        }
        return new String(stream.toByteArray());
    }

}
