/*
 * Older names bound to ThemeColors constants. As static final ints with constant values, they are
 * copied into the classes that use them when those classes compile.
 */
package config;

/** The skin colours under the names the older screens use (see ThemeColors). */
public class AppConfig2 {

    public static final int textColor = ThemeColors.textColor;
    public static final int labelTextColor = ThemeColors.contentTextColor;
    public static final int accentColor = ThemeColors.accentColor;
    /**
     * Link text takes cancelColor, which has the same value as the accent.
     */
    public static final int linkTextColor = ThemeColors.cancelColor;
    public static final int iconTintColor = ThemeColors.iconTint;
    public static final int buttonNormalColor = ThemeColors.buttonNormalColor;
    public static final int buttonPressedColor = ThemeColors.buttonPressedColor;
    /**
     * The gradient ends are the button's normal and pressed colours.
     */
    public static final int buttonColorStart = ThemeColors.buttonNormalColor;
    public static final int buttonColorEnd = ThemeColors.buttonPressedColor;
    public static final int buttonTextColor = ThemeColors.buttonTextColor;
}
