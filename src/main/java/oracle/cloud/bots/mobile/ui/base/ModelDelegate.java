package oracle.cloud.bots.mobile.ui.base;

import oracle.cloud.bots.mobile.ui.util.AppPreferences;

/**
 * Model delegate
 */
public class ModelDelegate {

    private AppPreferences preferences;

    /**
     * Empty constructor
     */
    public ModelDelegate() {
    }

    /**
     * Constructor for initializing preferences
     *
     * @param preferences
     */
    public ModelDelegate(AppPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * returns boolean value for a key
     *
     * @param key
     * @param defaultValue
     * @return
     */
    public boolean getFlag(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * Sets boolean value for a key
     *
     * @param key
     * @param value
     */
    public void setFlag(String key, boolean value) {
        preferences.setBoolean(key, value);
    }
}
