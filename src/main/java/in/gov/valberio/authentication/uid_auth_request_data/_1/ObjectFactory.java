package in.gov.valberio.authentication.uid_auth_request_data._1;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.Namespace;

/**
 * Factory for the authentication request data objects.
 */
@Namespace(reference = "http://www.valberio.gov.in/authentication/uid-auth-request-data/1.0")
@Default
public class ObjectFactory {

    /**
     * Creates a new instance of {@link Pi }.
     */
    public Pi createPi() {
        // Each method returns a fresh instance with no shared state. Fields start null, so
        // defaults come only from getters such as Demo.getLang and Pfa.getMv.
        return new Pi();
    }

    /**
     * Creates a new instance of {@link Bios }.
     */
    public Bios createBios() {
        return new Bios();
    }

    /**
     * Creates a new instance of {@link Demo }.
     */
    public Demo createDemo() {
        return new Demo();
    }

    public Bio createBio() {
        return new Bio();
    }

    public Pfa createPfa() {
        return new Pfa();
    }

    public Pv createPv() {
        return new Pv();
    }

    public Pid createPid() {
        return new Pid();
    }

    public Pa createPa() {
        return new Pa();
    }

}
