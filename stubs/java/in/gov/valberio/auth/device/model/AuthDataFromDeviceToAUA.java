// Stand-in for the device-side auth-data library (in.gov.valberio.auth.device), which no registry
// serves: written here from its callers in PIDBlockCreator, with only the members they use.
package in.gov.valberio.auth.device.model;

/**
 * What the device hands on for an authentication's Pid block: the block and its HMAC, both encrypted with a
 * session key, that session key encrypted for the server, and the identifier of the server
 * certificate used.
 */
public class AuthDataFromDeviceToAUA {

    private final String certificateIdentifier;
    private final SessionKeyDetails sessionKeyDetails;
    private final byte[] encryptedPid;
    private final byte[] encryptedHmac;

    public AuthDataFromDeviceToAUA(String certificateIdentifier, SessionKeyDetails sessionKeyDetails,
            byte[] encryptedPid, byte[] encryptedHmac) {
        this.certificateIdentifier = certificateIdentifier;
        this.sessionKeyDetails = sessionKeyDetails;
        this.encryptedPid = encryptedPid;
        this.encryptedHmac = encryptedHmac;
    }

    public String getCertificateIdentifier() {
        return certificateIdentifier;
    }

    public SessionKeyDetails getSessionKeyDetails() {
        return sessionKeyDetails;
    }

    public byte[] getEncryptedPid() {
        return encryptedPid;
    }

    /** The name's spelling is the one its callers use. */
    public byte[] getEncrytpedHmac() {
        return encryptedHmac;
    }
}
