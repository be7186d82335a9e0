// Stand-in for the device-side auth-data library (in.gov.valberio.auth.device), which no registry
// serves: written here from its callers in PIDBlockCreator, with only the members they use.
package in.gov.valberio.auth.device.model;

import in.gov.valberio.authentication.uid_auth_request_data._1.BioMetricType;
import in.gov.valberio.authentication.uid_auth_request_data._1.BiometricPosition;

import java.util.List;

/**
 * What the device collected for one authentication: the ID number, an optional address and its
 * language, an optional one-time PIN, and the biometric captures.
 */
public class DeviceCollectedAuthData {

    private String uid;
    private String language;
    private String fullAddress;
    private String dynamicPin;
    private List<BiometricData> biometrics;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getFullAddress() {
        return fullAddress;
    }

    public void setFullAddress(String fullAddress) {
        this.fullAddress = fullAddress;
    }

    public String getDynamicPin() {
        return dynamicPin;
    }

    public void setDynamicPin(String dynamicPin) {
        this.dynamicPin = dynamicPin;
    }

    public List<BiometricData> getBiometrics() {
        return biometrics;
    }

    public void setBiometrics(List<BiometricData> biometrics) {
        this.biometrics = biometrics;
    }

    /** One capture: where it was taken, what kind it is and its bytes. */
    public static class BiometricData {

        private final BiometricPosition position;
        private final BioMetricType type;
        private final byte[] data;

        public BiometricData(BiometricPosition position, BioMetricType type, byte[] data) {
            this.position = position;
            this.type = type;
            this.data = data;
        }

        public BiometricPosition getPosition() {
            return position;
        }

        public BioMetricType getType() {
            return type;
        }

        public byte[] getData() {
            return data;
        }
    }
}
