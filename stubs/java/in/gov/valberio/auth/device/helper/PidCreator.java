// Stand-in for the device-side auth-data library (in.gov.valberio.auth.device), which no registry
// serves: written here from its callers in PIDBlockCreator, with only the members they use.
package in.gov.valberio.auth.device.helper;

import in.gov.valberio.auth.device.model.DeviceCollectedAuthData;
import in.gov.valberio.authentication.uid_auth_request_data._1.Bio;
import in.gov.valberio.authentication.uid_auth_request_data._1.Bios;
import in.gov.valberio.authentication.uid_auth_request_data._1.Demo;
import in.gov.valberio.authentication.uid_auth_request_data._1.Pfa;
import in.gov.valberio.authentication.uid_auth_request_data._1.Pid;
import in.gov.valberio.authentication.uid_auth_request_data._1.Pv;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.spongycastle.util.encoders.Base64;

/**
 * Builds the Pid block from what the device collected, stamped with the current time: the
 * address (with its language) as Demo, each capture as a Bio with its bytes in Base64, and the
 * one-time PIN as Pv. Parts that were not collected are left out.
 */
public final class PidCreator {

    private PidCreator() {
    }

    public static Pid createXmlPid(DeviceCollectedAuthData data) {
        Pid pid = new Pid();
        pid.setTs(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
        pid.setVer("1.0");
        if (data.getFullAddress() != null && !data.getFullAddress().isEmpty()) {
            Pfa pfa = new Pfa();
            pfa.setAv(data.getFullAddress());
            Demo demo = new Demo();
            demo.setLang(data.getLanguage());
            demo.setPfa(pfa);
            pid.setDemo(demo);
        }
        if (data.getBiometrics() != null && !data.getBiometrics().isEmpty()) {
            Bios bios = new Bios();
            for (DeviceCollectedAuthData.BiometricData biometric : data.getBiometrics()) {
                Bio bio = new Bio();
                bio.setType(biometric.getType());
                bio.setPosh(biometric.getPosition());
                bio.setValue(Base64.toBase64String(biometric.getData()));
                bios.getBio().add(bio);
            }
            pid.setBios(bios);
        }
        if (data.getDynamicPin() != null) {
            Pv pv = new Pv();
            pv.setOtp(data.getDynamicPin());
            pid.setPv(pv);
        }
        return pid;
    }
}
