/*
 * Gives one shared wrapper for reading and writing boolean settings in a private SharedPreferences
 * file. getInstance creates it on first use and returns that same object afterwards.
 */
package oracle.cloud.bots.mobile.ui.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The chat screen's own settings (bot audio response, notification sound), kept in one
 * SharedPreferences file.
 */
public class AppPreferences {

    public static final String PREFERENCES_NAME = "odaas_preferences";
    public static AppPreferences instance;
    public final SharedPreferences preferences;

    public AppPreferences(Context context) {
        // The application context is used so the instance never holds on to the activity passed
        // in.
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized AppPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferences(context);
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void setBoolean(String key, boolean value) {
        // apply writes to disk in the background, but getBoolean sees the new value at once.
        preferences.edit().putBoolean(key, value).apply();
    }
}
