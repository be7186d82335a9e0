// Stand-in for the device-side auth-data library (in.gov.valberio.auth.device), which no registry
// serves: written here from its callers in PIDBlockCreator, with only the members they use.
package in.gov.valberio.auth.device.model;

/**
 * The session key of one encrypted block, itself encrypted with the server certificate's public
 * key.
 */
public class SessionKeyDetails {

    private final byte[] skeyValue;

    public SessionKeyDetails(byte[] skeyValue) {
        this.skeyValue = skeyValue;
    }

    public byte[] getSkeyValue() {
        return skeyValue;
    }
}
