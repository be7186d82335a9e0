package in.gov.valberio.authentication.common.types._1;

import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * The type of geographical location
 */
@Namespace(reference = "http://www.valberio.gov.in/authentication/common/types/1.0")
@Root(name = "LocationType")
public enum LocationType {

    /**
     * Geo code - (Latitude longitude)
     */
    G,

    /**
     * Pin Code.
     */
    P;

    /**
     * The value is the constant's own name, so it is always "G" or "P".
     */
    public String value() {
        return name();
    }

    /**
     * Case-sensitive lookup by name; unknown text throws IllegalArgumentException and null throws
     * NullPointerException.
     */
    public static LocationType fromValue(String v) {
        return valueOf(v);
    }

}
