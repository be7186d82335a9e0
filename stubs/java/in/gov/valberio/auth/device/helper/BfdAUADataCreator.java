// Stand-in for the device-side auth-data library (in.gov.valberio.auth.device), which no registry
// serves: written here from its callers in PIDBlockCreator, with only the members they use.
package in.gov.valberio.auth.device.helper;

import in.gov.valberio.auth.device.model.BFDDataFromDeviceToAUA;
import in.gov.valberio.authentication.uid_bfd_request._1.DataType;
import in.gov.valberio.authentication.uid_bfd_request_data._1.Rbd;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import org.simpleframework.xml.core.PersistenceException;

/**
 * Encrypts an Rbd block for the server: the Rbd's XML and its SHA-256 digest (the HMAC) under a
 * session key, and the session key under the server certificate's public key.
 */
public class BfdAUADataCreator extends AUADataCreator {

    public BfdAUADataCreator(Encrypter encrypter, boolean reuseSessionKey) {
        super(encrypter, reuseSessionKey);
    }

    /**
     * @param uid the ID number the Rbd belongs to; it is not part of the encrypted block
     * @param dataType X (XML), the only kind there is
     */
    public BFDDataFromDeviceToAUA prepareAUAData(String uid, Rbd rbd, DataType dataType)
            throws InvalidKeyException, NoSuchAlgorithmException, PersistenceException {
        byte[] rbdXml = toXml(rbd);
        byte[] sessionKey = nextSessionKey();
        return new BFDDataFromDeviceToAUA(encrypter.getCertificateIdentifier(), sessionKeyDetails(sessionKey),
                encrypter.encryptUsingSessionKey(sessionKey, rbdXml),
                encrypter.encryptUsingSessionKey(sessionKey, encrypter.generateHash(rbdXml)));
    }
}
