/*
 * One palette held as compile-time int constants, with many aliases resolving to a few base
 * values. javac copies these values into every class that reads them, so after a change those
 * classes must be rebuilt as well.
 */
package config;

/**
 * The skin's colours (ARGB): dark text on light pages, one blue accent for links, highlights and
 * buttons. The other colour holders name these same values.
 */
public class ThemeColors {

    public static final int textColor = 0xFF212121;
    /**
     * primaryText and TEXT_PRIMARY are aliases of textColor.
     */
    public static final int primaryText = textColor;
    public static final int TEXT_PRIMARY = textColor;
    public static final int secondaryText = 0xFF616161;
    public static final int TEXT_SECONDARY = secondaryText;
    public static final int tertiaryText = 0xFF757575;
    public static final int contentTextColor = 0xFF424242;

    /**
     * Every name from here through cancelColor resolves to this one value, so changing accentColor
     * recolours all of them.
     */
    public static final int accentColor = 0xFF1565C0;
    public static final int themeColor = accentColor;
    public static final int highlightColor = accentColor;
    public static final int customHighlight = accentColor;
    public static final int HIGHLIGHT = accentColor;
    public static final int TINT_PRIMARY = accentColor;
    public static final int iconTint = accentColor;
    public static final int cancelColor = accentColor;

    /**
     * normalColor feeds none of the button colours below, which start from the accent.
     */
    public static final int normalColor = 0xFF546E7A;
    public static final int pressedColor = 0xFF0D47A1;

    /**
     * Buttons use the accent when normal and pressedColor when pressed; the BUTTON_ and gradient
     * names reuse these two values.
     */
    public static final int buttonNormalColor = accentColor;
    public static final int buttonPressedColor = pressedColor;
    public static final int BUTTON_NORMAL = buttonNormalColor;
    public static final int BUTTON_PRESSED = buttonPressedColor;
    public static final int buttonTextColor = 0xFFFFFFFF;
    public static final int buttonText = buttonTextColor;
    public static final int gradientStart = buttonNormalColor;
    public static final int gradientEnd = buttonPressedColor;

    /** Tab texts: the checked tab sits on the theme colour, the others on the page. */
    public static final int textHighlightColor = buttonTextColor;
    /**
     * Unchecked tab text uses the page text colour, and textDefaultColor is an alias of it.
     */
    public static final int textNormalColor = textColor;
    public static final int textDefaultColor = textNormalColor;

    /**
     * pageBackground is an alias of backgroundColor; the fallback and header backgrounds are
     * separate values.
     */
    public static final int backgroundColor = 0xFFFFFFFF;
    public static final int pageBackground = backgroundColor;
    public static final int fallbackBackground = 0xFFF5F5F5;
    public static final int headerBackground = 0xFFECEFF1;
}
