package config;

/** Build options of the app; off is the plain path. */
public class AppConfig {

    /** Devices that report MQTT support sign into the IoT account first. */
    public static boolean mqttSupported;
    /** Back on the Wi-Fi set-up page pops the page instead of going to the failed step. */
    public static boolean directBackPopsStack;
}
