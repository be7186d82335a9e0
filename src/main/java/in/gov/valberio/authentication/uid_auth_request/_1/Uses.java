package in.gov.valberio.authentication.uid_auth_request._1;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Aadhaar Authentication Usage
 */
@Root(name = "Uses")
public class Uses {

    /**
     * Permission to use Identity Information
     */
    @Attribute(name = "pi")
    protected UsesFlag pi;
    /**
     * Permission to use Personal Address
     */
    @Attribute(name = "pa")
    protected UsesFlag pa;
    /**
     * Permission to use Personal Feature Address
     */
    @Attribute(name = "pfa")
    protected UsesFlag pfa;
    /**
     * Permission to use Biometrics
     */
    @Attribute(name = "bio")
    protected UsesFlag bio;
    /**
     * Specifies Biometric Type to use, if bio="y"
     */
    @Attribute(name = "bt", required = false)
    protected String bt;
    /**
     * Permission to use Pin
     */
    @Attribute(name = "pin")
    protected UsesFlag pin;
    /**
     * Permission to use OTP
     */
    @Attribute(name = "otp")
    protected UsesFlag otp;

    /**
     * Gets the value of the pi property.
     *
     * @return possible object is
     * {@link UsesFlag }
     */
    public UsesFlag getPi() {
        // Every flag except bt is a required attribute, so reading fails when pi, pa, pfa, bio,
        // pin or otp is absent. The getters return null only on an object built in code and not
        // yet filled.
        return pi;
    }

    /**
     * Sets the value of the pi property.
     *
     * @param value allowed object is
     *              {@link UsesFlag }
     */
    public void setPi(UsesFlag value) {
        // Setters store what they are given, null included, with no check.
        this.pi = value;
    }

    /**
     * Gets the value of the pa property.
     *
     * @return possible object is
     * {@link UsesFlag }
     */
    public UsesFlag getPa() {
        return pa;
    }

    /**
     * Sets the value of the pa property.
     *
     * @param value allowed object is
     *              {@link UsesFlag }
     */
    public void setPa(UsesFlag value) {
        this.pa = value;
    }

    /**
     * Gets the value of the pfa property.
     *
     * @return possible object is
     * {@link UsesFlag }
     */
    public UsesFlag getPfa() {
        return pfa;
    }

    /**
     * Sets the value of the pfa property.
     *
     * @param value allowed object is
     *              {@link UsesFlag }
     */
    public void setPfa(UsesFlag value) {
        this.pfa = value;
    }

    /**
     * Gets the value of the bio property.
     *
     * @return possible object is
     * {@link UsesFlag }
     */
    public UsesFlag getBio() {
        return bio;
    }

    /**
     * Sets the value of the bio property.
     *
     * @param value allowed object is
     *              {@link UsesFlag }
     */
    public void setBio(UsesFlag value) {
        this.bio = value;
    }

    /**
     * Gets the value of the bt property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getBt() {
        // bt is the only optional attribute and reads back as null when absent. It is a free
        // string stored as given, and no check links it to the bio flag.
        return bt;
    }

    /**
     * Sets the value of the bt property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setBt(String value) {
        this.bt = value;
    }

    /**
     * Gets the value of the pin property.
     *
     * @return possible object is
     * {@link UsesFlag }
     */
    public UsesFlag getPin() {
        return pin;
    }

    /**
     * Sets the value of the pin property.
     *
     * @param value allowed object is
     *              {@link UsesFlag }
     */
    public void setPin(UsesFlag value) {
        this.pin = value;
    }

    /**
     * Gets the value of the otp property.
     *
     * @return possible object is
     * {@link UsesFlag }
     */
    public UsesFlag getOtp() {
        return otp;
    }

    /**
     * Sets the value of the otp property.
     *
     * @param value allowed object is
     *              {@link UsesFlag }
     */
    public void setOtp(UsesFlag value) {
        this.otp = value;
    }

}
