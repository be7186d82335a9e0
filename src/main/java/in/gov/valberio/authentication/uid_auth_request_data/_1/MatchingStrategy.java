/*
 * Match strategies E, P and F, written as their constant names; Pfa.getMs() falls back to E when
 * none is set.
 */
package in.gov.valberio.authentication.uid_auth_request_data._1;

import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Namespace(reference = "http://www.valberio.gov.in/authentication/uid-auth-request-data/1.0")
@Root(name = "MatchingStrategy")
public enum MatchingStrategy {

    /**
     * Exact Search
     */
    E,

    /**
     * Partial Search
     */
    P,

    /**
     * Fuzzy Search
     */
    F;

    public String value() {
        return name();
    }

    /**
     * Unlike UsesFlag, this lookup is case-sensitive, so "e" throws IllegalArgumentException.
     */
    public static MatchingStrategy fromValue(String v) {
        return valueOf(v);
    }

}
