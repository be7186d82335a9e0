package in.gov.valberio.authentication.uid_auth_request_data._1;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * Biometric data (Bio) collection
 */
@Namespace(reference = "http://www.valberio.gov.in/authentication/uid-auth-request-data/1.0")
@Root(name = "Bios")
public class Bios {

    /**
     * Inline means each Bio sits directly under Bios with no wrapping list element.
     */
    @ElementList(inline = true, name = "Bio")
    protected List<Bio> bio;

    /**
     * Gets the value of the bio property.
     * <p>
     * Returns the live list, creating it when it is not set yet,
     * so items can be added directly:
     * <pre>
     *    getBio().add(newItem);
     * </pre>
     */
    public List<Bio> getBio() {
        // Creates the list on first use so callers can add to it directly; after setBio(null) the
        // next call starts a fresh empty list.
        if (bio == null) {
            bio = new ArrayList<Bio>();
        }
        return this.bio;
    }

    public void setBio(List<Bio> bios) {
        this.bio = bios;
    }

}
