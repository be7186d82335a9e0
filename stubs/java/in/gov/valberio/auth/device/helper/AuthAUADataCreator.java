// Stand-in for the device-side auth-data library (in.gov.valberio.auth.device), which no registry
// serves: written here from its callers in PIDBlockCreator, with only the members they use.
package in.gov.valberio.auth.device.helper;

import in.gov.valberio.auth.device.model.AuthDataFromDeviceToAUA;
import in.gov.valberio.authentication.uid_auth_request._1.DataType;
import in.gov.valberio.authentication.uid_auth_request_data._1.Pid;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import org.simpleframework.xml.core.PersistenceException;

/**
 * Encrypts a Pid block for the server: the Pid's XML and its SHA-256 digest (the HMAC) under a
 * session key, and the session key under the server certificate's public key.
 */
public class AuthAUADataCreator extends AUADataCreator {

    public AuthAUADataCreator(Encrypter encrypter, boolean reuseSessionKey) {
        super(encrypter, reuseSessionKey);
    }

    /**
     * @param uid the ID number the Pid belongs to; it is not part of the encrypted block
     * @param dataType only X (XML) is written here
     */
    public AuthDataFromDeviceToAUA prepareAUAData(String uid, Pid pid, DataType dataType)
            throws InvalidKeyException, NoSuchAlgorithmException, PersistenceException {
        if (dataType != DataType.X) {
            throw new IllegalArgumentException("Only XML Pid data (X) is supported, not " + dataType);
        }
        byte[] pidXml = toXml(pid);
        byte[] sessionKey = nextSessionKey();
        return new AuthDataFromDeviceToAUA(encrypter.getCertificateIdentifier(), sessionKeyDetails(sessionKey),
                encrypter.encryptUsingSessionKey(sessionKey, pidXml),
                encrypter.encryptUsingSessionKey(sessionKey, encrypter.generateHash(pidXml)));
    }
}
