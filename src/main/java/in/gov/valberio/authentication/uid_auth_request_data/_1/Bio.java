package in.gov.valberio.authentication.uid_auth_request_data._1;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * Biometric data
 */
@Namespace(prefix = "", reference = "http://www.valberio.gov.in/authentication/uid-auth-request-data/1.0")
@Root(name = "Bio")
public class Bio {

    /**
     * Biometric Type
     */
    @Attribute(name = "type")
    protected BioMetricType type;
    /**
     * Position of Finger or Iris
     */
    @Attribute(name = "posh")
    protected BiometricPosition posh;
    /**
     * Maps the element's text content rather than an attribute, so the biometric data is carried
     * between the Bio tags as a string.
     */
    @Text
    protected String value;

    /**
     * Gets the value of the value property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Gets the value of the type property.
     *
     * @return possible object is
     * {@link BioMetricType }
     */
    public BioMetricType getType() {
        // type and posh are both required attributes, so a parsed Bio always has both; they are
        // null only before being set in code.
        return type;
    }

    /**
     * Sets the value of the type property.
     *
     * @param value allowed object is
     *              {@link BioMetricType }
     */
    public void setType(BioMetricType value) {
        this.type = value;
    }

    /**
     * Gets the value of the posh property.
     *
     * @return possible object is
     * {@link BiometricPosition }
     */
    public BiometricPosition getPosh() {
        return posh;
    }

    /**
     * Sets the value of the posh property.
     *
     * @param value allowed object is
     *              {@link BiometricPosition }
     */
    public void setPosh(BiometricPosition value) {
        this.posh = value;
    }

}
