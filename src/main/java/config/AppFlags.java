/*
 * Mutable static switches, all false until something sets them. Several names overlap in meaning,
 * but each field stands alone, so setting one sets no other.
 */
package config;

/** The skin's switches between alternative looks and layouts; off is the plain look. */
public class AppFlags {

    public static boolean lightTheme;
    public static boolean darkTheme;
    public static boolean altTheme;
    public static boolean classicTheme;
    public static boolean highlightTheme;
    public static boolean tintTheme;
    public static boolean tintEmptyIcon;
    public static boolean customLayout;
    public static boolean useAltColors;
    public static boolean useAltLayout;
    public static boolean useAlternateLayout;
    public static boolean useAltSetupFlow;
    public static boolean showDeviceHeaderName;
}
