// Stand-in for the device-side auth-data library (in.gov.valberio.auth.device), which no registry
// serves: written here from its callers in PIDBlockCreator, with only the members they use.
package in.gov.valberio.auth.device.helper;

import in.gov.valberio.auth.device.model.SessionKeyDetails;

import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import org.simpleframework.xml.core.PersistenceException;
import org.simpleframework.xml.core.Persister;

/**
 * What the two AUA-data creators share: a session key per block (or one kept for all blocks when
 * reuseSessionKey is set), the block's XML, and that key encrypted for the server.
 */
abstract class AUADataCreator {

    protected final Encrypter encrypter;
    private final boolean reuseSessionKey;
    private byte[] sessionKey;

    AUADataCreator(Encrypter encrypter, boolean reuseSessionKey) {
        this.encrypter = encrypter;
        this.reuseSessionKey = reuseSessionKey;
    }

    protected byte[] nextSessionKey() throws NoSuchAlgorithmException {
        if (sessionKey == null || !reuseSessionKey) {
            sessionKey = encrypter.generateSessionKey();
        }
        return sessionKey;
    }

    protected SessionKeyDetails sessionKeyDetails(byte[] sessionKey) throws InvalidKeyException, NoSuchAlgorithmException {
        return new SessionKeyDetails(encrypter.encryptUsingPublicKey(sessionKey));
    }

    protected static byte[] toXml(Object block) throws PersistenceException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            new Persister().write(block, stream, "UTF-8");
        } catch (Exception e) {
            throw new PersistenceException(e, "Cannot write %s", block.getClass().getName());
        }
        return stream.toByteArray();
    }
}
