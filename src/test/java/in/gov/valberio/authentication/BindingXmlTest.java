package in.gov.valberio.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import in.gov.valberio.authentication.common.types._1.FingerPosition;
import in.gov.valberio.authentication.otp._1.OtpRequest;
import in.gov.valberio.authentication.otp._1.OtpResponse;
import in.gov.valberio.authentication.uid_auth_request._1.Uses;
import in.gov.valberio.authentication.uid_auth_request._1.UsesFlag;
import in.gov.valberio.authentication.uid_auth_request_data._1.Bio;
import in.gov.valberio.authentication.uid_auth_request_data._1.BioMetricType;
import in.gov.valberio.authentication.uid_auth_request_data._1.BiometricPosition;
import in.gov.valberio.authentication.uid_auth_request_data._1.Bios;
import in.gov.valberio.authentication.uid_auth_request_data._1.Demo;
import in.gov.valberio.authentication.uid_auth_request_data._1.MatchingStrategy;
import in.gov.valberio.authentication.uid_auth_request_data._1.Pfa;
import in.gov.valberio.authentication.uid_auth_request_data._1.Pi;
import in.gov.valberio.authentication.uid_auth_request_data._1.Pid;
import in.gov.valberio.authentication.uid_auth_request_data._1.Pv;
import in.gov.valberio.authentication.uid_bfd_request_data._1.Rbd;
import in.gov.valberio.kyc.uid_kyc_request._1.RequestTransactionInfo;
import in.gov.valberio.kyc.uid_kyc_response._1.ResponseTransactionInfo;

import java.io.StringWriter;

import org.junit.Test;
import org.simpleframework.xml.core.Persister;

/** The binding types write the XML they describe and read back what they wrote. */
public class BindingXmlTest {

    private final Persister persister = new Persister();

    private String write(Object value) throws Exception {
        StringWriter xml = new StringWriter();
        persister.write(value, xml);
        return xml.toString();
    }

    private String roundTrip(Object value) throws Exception {
        String xml = write(value);
        assertEquals(xml, write(persister.read(value.getClass(), xml)));
        return xml;
    }

    @Test
    public void pid() throws Exception {
        Pfa pfa = new Pfa();
        pfa.setAv("12 Main Road");
        pfa.setMs(MatchingStrategy.P);
        Demo demo = new Demo();
        demo.setPi(new Pi());
        demo.setPfa(pfa);
        Bio bio = new Bio();
        bio.setType(BioMetricType.IIR);
        bio.setPosh(BiometricPosition.UNKNOWN);
        bio.setValue("AQID");
        Bios bios = new Bios();
        bios.getBio().add(bio);
        Pv pv = new Pv();
        pv.setOtp("123456");
        Pid pid = new Pid();
        pid.setTs("2026-12-16T10:00:00");
        pid.setVer("1.0");
        pid.setDemo(demo);
        pid.setBios(bios);
        pid.setPv(pv);

        String xml = roundTrip(pid);
        assertTrue(xml, xml.matches("(?s)<Pid ts=\"2026-12-16T10:00:00\" ver=\"1.0\" xmlns=\"http://www.valberio.gov.in/authentication/"
                + "uid-auth-request-data/1.0\">\\s*<Demo>\\s*<Pi/>\\s*<Pfa av=\"12 Main Road\" ms=\"P\"/>\\s*</Demo>\\s*"
                + "<Bios>\\s*<Bio type=\"IIR\" posh=\"UNKNOWN\">AQID</Bio>\\s*</Bios>\\s*<Pv otp=\"123456\"/>\\s*</Pid>"));
    }

    @Test
    public void rbdUsesAndOtpMessages() throws Exception {
        in.gov.valberio.authentication.uid_bfd_request_data._1.Bio finger = new in.gov.valberio.authentication.uid_bfd_request_data._1.Bio();
        finger.setPos(FingerPosition.RIGHT_RING);
        finger.setNfiq(3);
        finger.setValue("CQ==");
        Rbd rbd = new Rbd();
        rbd.setTs("2026-12-16T10:00:00");
        rbd.setVer("1.0");
        rbd.getBio().add(finger);
        assertTrue(roundTrip(rbd).contains("<Bio pos=\"RIGHT_RING\" nfiq=\"3\">CQ==</Bio>"));

        Uses uses = new Uses();
        uses.setPi(UsesFlag.n);
        uses.setPa(UsesFlag.n);
        uses.setPfa(UsesFlag.n);
        uses.setBio(UsesFlag.y);
        uses.setBt("FMR");
        uses.setPin(UsesFlag.n);
        uses.setOtp(UsesFlag.n);
        assertTrue(roundTrip(uses).contains("bio=\"y\""));

        OtpRequest request = new OtpRequest();
        request.setTransactionInfo(new RequestTransactionInfo());
        request.setSignedOtp("c2lnbmVk");
        assertTrue(roundTrip(request).matches("(?s)<OtpRequest>\\s*<TransactionInfo/>\\s*<SignedOtp>c2lnbmVk</SignedOtp>\\s*</OtpRequest>"));

        OtpResponse response = new OtpResponse();
        response.setTransactionInfo(new ResponseTransactionInfo());
        assertTrue(roundTrip(response).matches("(?s)<OtpResponse>\\s*<TransactionInfo/>\\s*</OtpResponse>"));
    }
}
