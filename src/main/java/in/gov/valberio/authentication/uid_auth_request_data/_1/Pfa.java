package in.gov.valberio.authentication.uid_auth_request_data._1;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * Personal Feature Address for Demographic Authentication
 */
@Namespace(reference = "http://www.valberio.gov.in/authentication/uid-auth-request-data/1.0")
@Root(name = "Pfa")
public class Pfa {

    /**
     * Address Value
     */
    @Attribute(name = "av", required = false)
    protected String av;
    /**
     * Matching Value for Return Values in Address Matching
     */
    @Attribute(name = "mv", required = false)
    protected Integer mv;  // its Default value is 100.
    /**
     * Match strategy for use by Server
     */
    @Attribute(name = "ms", required = false)
    protected MatchingStrategy ms; // its default value is MatchingStrategy.E
    /**
     * Address Match Value
     */
    @Attribute(name = "lmv", required = false)
    protected Integer lmv;
    /**
     * Address Attribute Value
     */
    @Attribute(name = "lav", required = false)
    protected String lav;

    /**
     * Gets the value of the mv property.
     *
     * @return possible object is
     * int
     */
    public int getMv() {
        // The null check guards the unboxing to int. An absent mv reads as 100 here, while the
        // field stays null and is not written out.
        if (mv == null) {
            return 100;
        } else {
            return mv;
        }
    }

    /**
     * Sets the value of the mv property.
     *
     * @param value allowed object is
     *              {@link Integer }
     */
    public void setMv(Integer value) {
        // Passing null brings back the default of 100 in getMv.
        this.mv = value;
    }

    /**
     * Gets the value of the ms property.
     *
     * @return possible object is
     * {@link MatchingStrategy }
     */
    public MatchingStrategy getMs() {
        // Falls back to exact matching when ms is absent. As with mv, this default lives only in
        // the getter, so a null field is never serialized as E.
        if (ms == null) {
            return MatchingStrategy.E;
        } else {
            return ms;
        }
    }

    /**
     * Sets the value of the ms property.
     *
     * @param value allowed object is
     *              {@link MatchingStrategy }
     */
    public void setMs(MatchingStrategy value) {
        this.ms = value;
    }

    /**
     * Gets the value of the av property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getAv() {
        return av;
    }

    /**
     * Sets the value of the av property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setAv(String value) {
        this.av = value;
    }

    /**
     * Gets the value of the lmv property.
     *
     * @return possible object is
     * {@link Integer }
     */
    public Integer getLmv() {
        // Unlike mv, lmv has no default and may return null; unboxing it to int without a check
        // throws NullPointerException.
        return lmv;
    }

    /**
     * Sets the value of the lmv property.
     *
     * @param value allowed object is
     *              {@link Integer }
     */
    public void setLmv(Integer value) {
        this.lmv = value;
    }

    /**
     * Gets the value of the lav property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getLav() {
        return lav;
    }

    /**
     * Sets the value of the lav property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setLav(String value) {
        this.lav = value;
    }

}
