// Stand-in for the device-side auth-data library (in.gov.valberio.auth.device), which no registry
// serves: written here from its callers in PIDBlockCreator, with only the members they use.
package in.gov.valberio.auth.device.model;

/**
 * What the device hands on for a best-finger detection's Rbd block: the block and its HMAC, both encrypted with a
 * session key, that session key encrypted for the server, and the identifier of the server
 * certificate used.
 */
public class BFDDataFromDeviceToAUA {

    private final String certificateIdentifier;
    private final SessionKeyDetails sessionKeyDetails;
    private final byte[] encryptedRbd;
    private final byte[] encryptedHmac;

    public BFDDataFromDeviceToAUA(String certificateIdentifier, SessionKeyDetails sessionKeyDetails,
            byte[] encryptedRbd, byte[] encryptedHmac) {
        this.certificateIdentifier = certificateIdentifier;
        this.sessionKeyDetails = sessionKeyDetails;
        this.encryptedRbd = encryptedRbd;
        this.encryptedHmac = encryptedHmac;
    }

    public String getCertificateIdentifier() {
        return certificateIdentifier;
    }

    public SessionKeyDetails getSessionKeyDetails() {
        return sessionKeyDetails;
    }

    public byte[] getEncryptedRbd() {
        return encryptedRbd;
    }

    /** The name's spelling is the one its callers use. */
    public byte[] getEncrytpedHmac() {
        return encryptedHmac;
    }
}
