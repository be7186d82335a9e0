// Stand-in for the device-side auth-data library (in.gov.valberio.auth.device), which no registry
// serves: written here from its callers in PIDBlockCreator, with only the members they use.
package in.gov.valberio.auth.device.model;

import in.gov.valberio.authentication.common.types._1.FingerPosition;

import java.util.List;

/**
 * What the device collected for one best-finger detection: the ID number and one record per
 * captured finger.
 */
public class DeviceCollectedBfdData {

    private final String uid;
    private final List<BiometricData> biometrics;

    public DeviceCollectedBfdData(String uid, List<BiometricData> biometrics) {
        this.uid = uid;
        this.biometrics = biometrics;
    }

    public String getUid() {
        return uid;
    }

    public List<BiometricData> getBiometrics() {
        return biometrics;
    }

    /** One finger: its position, its template and the template's NFIQ quality. */
    public static class BiometricData {

        private final FingerPosition position;
        private final byte[] template;
        private final int nfiq;

        public BiometricData(FingerPosition position, byte[] template, int nfiq) {
            this.position = position;
            this.template = template;
            this.nfiq = nfiq;
        }

        public FingerPosition getPosition() {
            return position;
        }

        public byte[] getTemplate() {
            return template;
        }

        public int getNfiq() {
            return nfiq;
        }
    }
}
