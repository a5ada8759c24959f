/*
 * Switches the far-field Alexa page reads to choose between its looks; all start off.
 */
package appconfig;

/** The far-field Alexa page's switches between alternative looks; off is the plain look. */
public class AppFlags {

    public static boolean useBackHeaderStyle;
    public static boolean useAltTheme;
    public static boolean useDeviceImages;
}
