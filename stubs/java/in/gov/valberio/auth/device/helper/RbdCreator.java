// Stand-in for the device-side auth-data library (in.gov.valberio.auth.device), which no registry
// serves: written here from its callers in PIDBlockCreator, with only the members they use.
package in.gov.valberio.auth.device.helper;

import in.gov.valberio.auth.device.model.DeviceCollectedBfdData;
import in.gov.valberio.authentication.uid_bfd_request_data._1.Bio;
import in.gov.valberio.authentication.uid_bfd_request_data._1.Rbd;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.spongycastle.util.encoders.Base64;

/**
 * Builds the Rbd block of a best-finger detection, stamped with the current time: one Bio per
 * finger, in the order collected, with its position, NFIQ and Base64 template.
 */
public final class RbdCreator {

    private RbdCreator() {
    }

    public static Rbd createXmlRbd(DeviceCollectedBfdData data) {
        Rbd rbd = new Rbd();
        rbd.setTs(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
        rbd.setVer("1.0");
        // Taken before the loop, so that no fingers still give an Rbd with an empty list.
        List<Bio> fingers = rbd.getBio();
        for (DeviceCollectedBfdData.BiometricData finger : data.getBiometrics()) {
            Bio bio = new Bio();
            bio.setPos(finger.getPosition());
            bio.setNfiq(finger.getNfiq());
            bio.setValue(Base64.toBase64String(finger.getTemplate()));
            fingers.add(bio);
        }
        return rbd;
    }
}
