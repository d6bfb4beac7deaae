package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Theme and UI configuration singleton.
 *
 * Loads the theme XML descriptor from the JAR
 * and holds all color/key-code constants for the UI.
 */
public final class ThemeConfig {

    /** The theme background image. */
    public static Image menuBarImage;

    // --- Menu bar colors ---
    /** Menu bar background color (ARGB packed). */
    public static int menuBarColor = 0xFF805439;
    /** Menu bar font color. */
    public static int menuBarFontColor = 0xFFFFFFFF;

    // --- Menu item colors ---
    /** Normal menu item background. */
    public static int menuItemBgColor = 0xFF784B30;
    /** Menu item border color. */
    public static int menuItemBorderColor = 0xFF000000;
    /** Menu item font color. */
    public static int menuItemFontColor = 0xFFFFFFFF;
    /** Focused (highlighted) menu item background. */
    public static int menuItemFocusBgColor = 0xFFFFCC00;
    /** Disabled menu item font color. */
    public static int menuItemUnableFontColor = 0xFF000000;

    // --- Key codes (from theme XML) ---
    /** Custom left-soft-key code. Read from keyCode node. */
    public static int leftSoftKeyCode = -6;
    /** Custom right-soft-key code. Read from keyCode node. */
    public static int rightSoftKeyCode = -7;
    /** Up navigation key. Read from keyCode/up node. */
    public static int upKeyCode = -1;
    /** Down navigation key. Read from keyCode/down node. */
    public static int downKeyCode = -2;
    /** Left navigation key. Read from keyCode/left node. */
    public static int leftKeyCode = -3;
    /** Right navigation key. Read from keyCode/right node. */
    public static int rightKeyCode = -4;
    /** Fire (select) key. Read from keyCode/fire node. */
    public static int fireKeyCode = -5;

    // --- Digit key codes ---
    public static int digit0KeyCode = 48; // '0'
    public static int digit1KeyCode = 49; // '1'
    public static int digit2KeyCode = 50; // '2'
    public static int digit3KeyCode = 51; // '3'
    public static int digit4KeyCode = 52; // '4'
    public static int digit5KeyCode = 53; // '5'
    public static int digit6KeyCode = 54; // '6'
    public static int digit7KeyCode = 55; // '7'
    public static int digit8KeyCode = 56; // '8'
    public static int digit9KeyCode = 57; // '9'
    /** Star key code. '*'. */
    public static int starKeyCode = 42;
    /** Hash key code. '#'. */
    public static int hashKeyCode = 35;

    // --- Singleton ---
    /** Singleton instance. */
    public static ThemeConfig instance = new ThemeConfig();

    // --- Constructor ---

    /** Private constructor — use instance. */
    private ThemeConfig() {}

    // --- Methods ---

    /**
     * Loads the theme configuration from an XML file in the JAR.
     *
     * Reads menu bar colors, menu item colors, and key codes.
     *
     * @param xmlPath classpath path to the theme XML
     */
    public final void load(String xmlPath) throws IOException {
        // Every node read below is required: a missing child or non-hex text throws during load,
        // leaving the fields set so far already changed.
        TreeNode root = TreeReader.read(getClass().getResourceAsStream(xmlPath), 3);
        TreeNode theme = null;
        // trim() never returns null, so only the length test decides whether an image is loaded;
        // an empty bgImage title clears the background.
        String imgPath = (theme = root.getChild("menubar")).getChild("bgImage").getTitle().trim();

        if (imgPath != null && imgPath.length() > 0) {
            menuBarImage = Image.createImage(imgPath);
        } else {
            menuBarImage = null;
        }

        // Colors are hex without alpha; OR-ing 0xFF000000 forces full opacity, e.g. "805439"
        // becomes 0xFF805439.
        menuBarColor = Integer.parseInt(
            theme.getChild("bgColor").getTitle().trim(), 16) | 0xFF000000;
        menuBarFontColor = Integer.parseInt(
            theme.getChild("fontColor").getTitle().trim(), 16) | 0xFF000000;

        theme = root.getChild("menuitem");
        menuItemBgColor = Integer.parseInt(
            theme.getChild("bgColor").getTitle().trim(), 16) | 0xFF000000;
        menuItemBorderColor = Integer.parseInt(
            theme.getChild("borderColor").getTitle().trim(), 16) | 0xFF000000;
        menuItemFontColor = Integer.parseInt(
            theme.getChild("fontColor").getTitle().trim(), 16) | 0xFF000000;
        menuItemFocusBgColor = Integer.parseInt(
            theme.getChild("focusBgColor").getTitle().trim(), 16) | 0xFF000000;
        menuItemUnableFontColor = Integer.parseInt(
            theme.getChild("unableFontColor").getTitle().trim(), 16) | 0xFF000000;

        theme = root.getChild("keyCode");
        // Key codes are parsed as hex, not decimal, so a '0' key of 48 must be written as "30" in
        // the XML, and negative codes as "-6".
        leftSoftKeyCode = Integer.parseInt(
            theme.getChild("leftSoftKeyCode").getTitle().trim(), 16);
        rightSoftKeyCode = Integer.parseInt(
            theme.getChild("rightSoftKeyCode").getTitle().trim(), 16);
        upKeyCode = Integer.parseInt(
            theme.getChild("up").getTitle().trim(), 16);
        downKeyCode = Integer.parseInt(
            theme.getChild("down").getTitle().trim(), 16);
        leftKeyCode = Integer.parseInt(
            theme.getChild("left").getTitle().trim(), 16);
        rightKeyCode = Integer.parseInt(
            theme.getChild("right").getTitle().trim(), 16);
        fireKeyCode = Integer.parseInt(
            theme.getChild("fire").getTitle().trim(), 16);
        // Digit, star and hash nodes are named by the character itself, so the XML needs children
        // literally called "0" to "9", "*" and "#".
        digit0KeyCode = Integer.parseInt(
            theme.getChild("0").getTitle().trim(), 16);
        digit1KeyCode = Integer.parseInt(
            theme.getChild("1").getTitle().trim(), 16);
        digit2KeyCode = Integer.parseInt(
            theme.getChild("2").getTitle().trim(), 16);
        digit3KeyCode = Integer.parseInt(
            theme.getChild("3").getTitle().trim(), 16);
        digit4KeyCode = Integer.parseInt(
            theme.getChild("4").getTitle().trim(), 16);
        digit5KeyCode = Integer.parseInt(
            theme.getChild("5").getTitle().trim(), 16);
        digit6KeyCode = Integer.parseInt(
            theme.getChild("6").getTitle().trim(), 16);
        digit7KeyCode = Integer.parseInt(
            theme.getChild("7").getTitle().trim(), 16);
        digit8KeyCode = Integer.parseInt(
            theme.getChild("8").getTitle().trim(), 16);
        digit9KeyCode = Integer.parseInt(
            theme.getChild("9").getTitle().trim(), 16);
        starKeyCode = Integer.parseInt(
            theme.getChild("*").getTitle().trim(), 16);
        hashKeyCode = Integer.parseInt(
            theme.getChild("#").getTitle().trim(), 16);
    }
}
