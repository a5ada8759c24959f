/*
 * Gives the far-field Alexa page its colours by copying each one from config.ThemeColors.
 */
package appconfig;

/** The skin colours under the names the far-field Alexa page uses (see config.ThemeColors). */
public class ThemeColors {

    public static final int themeColor = config.ThemeColors.themeColor;
    public static final int accentColor = config.ThemeColors.accentColor;
    /**
     * Each field holds the value config.ThemeColors had when this class was initialised;
     * secondaryColor comes from secondaryText.
     */
    public static final int secondaryColor = config.ThemeColors.secondaryText;
    public static final int contentTextColor = config.ThemeColors.contentTextColor;
    public static final int buttonNormalColor = config.ThemeColors.buttonNormalColor;
    public static final int buttonPressedColor = config.ThemeColors.buttonPressedColor;
    public static final int buttonTextColor = config.ThemeColors.buttonTextColor;
    public static final int pageBackgroundColor = config.ThemeColors.pageBackground;
    /**
     * The alternative background is config's fallbackBackground, next to pageBackground above.
     */
    public static final int altPageBackgroundColor = config.ThemeColors.fallbackBackground;
}
