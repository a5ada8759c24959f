/*
 * Copies of config.ThemeColors constants, with header and dialog text sharing the main text
 * colour. A change in config needs this class recompiled too.
 */
package theme;

/** The skin colours under the names the direct-link set-up page uses (see config.ThemeColors). */
public class ThemeColors {

    public static final int textColor = config.ThemeColors.textColor;
    public static final int headerTextColor = config.ThemeColors.textColor;
    public static final int dialogTextColor = config.ThemeColors.textColor;
    public static final int accentColor = config.ThemeColors.accentColor;
    public static final int backgroundColor = config.ThemeColors.backgroundColor;
}
