package in.gov.valberio.authentication.uid_auth_request_data._1;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * Personal Identity Data block: the demographic, biometric and PIN/OTP data of one
 * authentication, stamped with the time it was collected.
 */
@Namespace(reference = "http://www.valberio.gov.in/authentication/uid-auth-request-data/1.0")
@Root(name = "Pid")
public class Pid {

    /**
     * Demographic Data
     */
    @Element(name = "Demo", required = false)
    protected Demo demo;
    /**
     * Biometric Data
     */
    @Element(name = "Bios", required = false)
    protected Bios bios;
    /**
     * PIN and OTP Values
     */
    @Element(name = "Pv", required = false)
    protected Pv pv;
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

    public String getTs() {
        return ts;
    }

    public void setTs(String value) {
        this.ts = value;
    }

    public void setVer(String value) {
        this.ver = value;
    }

    public void setDemo(Demo value) {
        this.demo = value;
    }

    public void setBios(Bios value) {
        this.bios = value;
    }

    public void setPv(Pv value) {
        this.pv = value;
    }

}
