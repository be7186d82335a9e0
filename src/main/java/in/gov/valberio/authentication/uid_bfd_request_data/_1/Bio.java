package in.gov.valberio.authentication.uid_bfd_request_data._1;

import in.gov.valberio.authentication.common.types._1.FingerPosition;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * One finger of a best-finger detection: its position, its quality (NFIQ) and, as the element's
 * text, its Base64 template.
 */
@Namespace(reference = "http://www.valberio.gov.in/authentication/uid-bfd-request-data/1.0")
@Root(name = "Bio")
public class Bio {

    /**
     * Position of the finger
     */
    @Attribute(name = "pos")
    protected FingerPosition pos;
    /**
     * NFIQ quality of the capture
     */
    @Attribute(name = "nfiq")
    protected int nfiq;
    /**
     * Base64 template
     */
    @Text
    protected String value;

    public void setPos(FingerPosition value) {
        this.pos = value;
    }

    public void setNfiq(int value) {
        this.nfiq = value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
