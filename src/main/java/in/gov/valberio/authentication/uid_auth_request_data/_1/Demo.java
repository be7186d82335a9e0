package in.gov.valberio.authentication.uid_auth_request_data._1;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * Demographic Data
 */
@Namespace(reference = "http://www.valberio.gov.in/authentication/uid-auth-request-data/1.0")
@Root(name = "Demo")
public class Demo {

    /**
     * Personal Identity Data
     */
    @Element(name = "Pi", required = false)
    protected Pi pi;
    /**
     * Personal Address Data
     */
    @Element(name = "Pa", required = false)
    protected Pa pa;
    /**
     * Personal Feature Address Data
     */
    @Element(name = "Pfa", required = false)
    protected Pfa pfa;
    /**
     * Demo language code, "23" when not set
     */
    @Attribute(name = "lang", required = false)
    protected String lang;

    /**
     * Gets the value of the pi property.
     *
     * @return possible object is
     * {@link Pi }
     */
    public Pi getPi() {
        // Pi, Pa and Pfa are all optional elements, so any of them may be null after reading and
        // must be checked before use.
        return pi;
    }

    /**
     * Sets the value of the pi property.
     *
     * @param value allowed object is
     *              {@link Pi }
     */
    public void setPi(Pi value) {
        this.pi = value;
    }

    /**
     * Gets the value of the pa property.
     *
     * @return possible object is
     * {@link Pa }
     */
    public Pa getPa() {
        return pa;
    }

    /**
     * Sets the value of the pa property.
     *
     * @param value allowed object is
     *              {@link Pa }
     */
    public void setPa(Pa value) {
        this.pa = value;
    }

    /**
     * Gets the value of the pfa property.
     *
     * @return possible object is
     * {@link Pfa }
     */
    public Pfa getPfa() {
        return pfa;
    }

    /**
     * Sets the value of the pfa property.
     *
     * @param value allowed object is
     *              {@link Pfa }
     */
    public void setPfa(Pfa value) {
        this.pfa = value;
    }

    /**
     * Gets the value of the lang property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getLang() {
        // The "23" fallback is seen only by Java callers. The field itself stays null, so a Demo
        // without lang is written with no lang attribute.
        if (lang == null) {
            return "23";
        } else {
            return lang;
        }
    }

    /**
     * Sets the value of the lang property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setLang(String value) {
        // Passing null brings back the "23" fallback in getLang.
        this.lang = value;
    }

}
