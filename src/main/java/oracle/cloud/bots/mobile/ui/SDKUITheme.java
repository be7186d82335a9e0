package oracle.cloud.bots.mobile.ui;

/**
 * This enum defines the theme for the Activity
 */
public enum SDKUITheme {
   /**
    * Only REDWOOD_DARK changes the style. DEFAULT and an unset theme both use the default style.
    */
   DEFAULT,
   REDWOOD_DARK;
}
