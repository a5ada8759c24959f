package config;

/** Build options of the app; off is the plain path. */
public class AppConfig {

    /** Devices that report MQTT support sign into the IoT account first. */
    public static boolean mqttSupported;
    /** Back on the Wi-Fi set-up page pops the page instead of going to the failed step. */
    public static boolean directBackPopsStack;
    /** The speaker family the app sets up: 1 (RIFF) and 2 (CHORUS) name a model, 0 none. */
    public static int deviceType = 1;
}
