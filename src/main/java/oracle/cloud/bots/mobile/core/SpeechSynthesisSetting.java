package oracle.cloud.bots.mobile.core;

import java.util.Locale;

/**
 * The SpeechSynthesisSetting class represents speech synthesis voice preferences.
 */
public class SpeechSynthesisSetting {

    public Locale language;
    /**
     * Null when built with the locale-only constructor. Neither field has a setter, so both change
     * only through direct field access.
     */
    public String name;

    /**
     * Creates the SpeechSynthesisSetting class with the locale.
     *
     * @param language Locale
     */
    public SpeechSynthesisSetting(Locale language) {
        this.language = language;
    }

    /**
     * Getter method for the locale.
     *
     * @return Locale
     */
    public Locale getLanguage() {
        return language;
    }

    /**
     * Getter method for the name.
     *
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * Creates the SpeechSynthesisSetting class with the locale and name.
     *
     * @param language Locale
     * @param name     name
     */
    public SpeechSynthesisSetting(Locale language, String name) {
        this.language = language;
        this.name = name;
    }
}
