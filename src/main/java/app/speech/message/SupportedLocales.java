/*
 * Exposes a fixed, read-only list of four lower-case locale tags alongside the constants it
 * inherits.
 */
package app.speech.message;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import oracle.cloud.bots.mobile.core.GenericConstants;

public class SupportedLocales extends GenericConstants {
    public static final List<String> supportedLocales = Collections.unmodifiableList(Arrays.asList("en-us","fr-fr","es-es","pt-br"));
}
