package oracle.cloud.bots.mobile.core;

/**
 * The ShareMenuItem class represents the share menu items.
 */
public enum ShareMenuItem {

    /**
     * <p>value: "camera"</p>
     */
    CAMERA("camera"),

    /**
     * <p>value: "visual"</p>
     */
    VISUAL("visual"),

    /**
     * <p>value: "audio"</p>
     */
    AUDIO("audio"),

    /**
     * <p>value: "file"</p>
     */
    FILE("file");

    /**
     * Lower-case name of the item. The builder's default set holds all four items.
     */
    public String value;

    ShareMenuItem(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
