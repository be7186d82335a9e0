package in.gov.valberio.authentication.uid_auth_request_data._1;

import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * Personal Identity Data of the demographic block. No code here fills in any of its values, so it carries none.
 */
@Namespace(reference = "http://www.valberio.gov.in/authentication/uid-auth-request-data/1.0")
@Root(name = "Pi")
public class Pi {
}
