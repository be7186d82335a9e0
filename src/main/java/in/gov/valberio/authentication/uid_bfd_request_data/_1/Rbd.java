package in.gov.valberio.authentication.uid_bfd_request_data._1;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * Request data of a best-finger detection: one Bio record per captured finger, stamped with the
 * time they were collected.
 */
@Namespace(reference = "http://www.valberio.gov.in/authentication/uid-bfd-request-data/1.0")
@Root(name = "Rbd")
public class Rbd {

    /**
     * Inline means each Bio sits directly under Rbd with no wrapping list element.
     */
    @ElementList(inline = true, name = "Bio")
    protected List<Bio> bio;
    /**
     * Time the data was collected
     */
    @Attribute(name = "ts")
    protected String ts;
    /**
     * Version of the block
     */
    @Attribute(name = "ver")
    protected String ver;

    /**
     * Returns the live list, creating it when it is not set yet, so items can be added directly.
     */
    public List<Bio> getBio() {
        if (bio == null) {
            bio = new ArrayList<Bio>();
        }
        return this.bio;
    }

    public void setTs(String value) {
        this.ts = value;
    }

    public void setVer(String value) {
        this.ver = value;
    }

}
