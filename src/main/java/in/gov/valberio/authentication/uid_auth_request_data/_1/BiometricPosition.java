package in.gov.valberio.authentication.uid_auth_request_data._1;

import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * Position of the finger or iris that a Bio record was taken from.
 */
@Namespace(reference = "http://www.valberio.gov.in/authentication/uid-auth-request-data/1.0")
@Root(name = "BiometricPosition")
public enum BiometricPosition {

    /**
     * Position not known
     */
    UNKNOWN

}
