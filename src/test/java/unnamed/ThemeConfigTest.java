/*
 * Loads the shipped theme.xml into ThemeConfig's static fields and checks a sample of the colours
 * and key codes it sets.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The shipped theme read through ThemeConfig and its XML reader. */
public class ThemeConfigTest {
    @Test
    public void theShippedThemeSetsColoursAndHexKeyCodes() throws Exception {
        // Zeroing the fields first means each assertion proves that load wrote the value, rather
        // than that it was already there.
        ThemeConfig.menuBarColor = 0;
        ThemeConfig.menuItemFocusBgColor = 0;
        ThemeConfig.leftSoftKeyCode = 0;
        ThemeConfig.digit0KeyCode = 0;
        ThemeConfig.starKeyCode = 0;
        ThemeConfig.hashKeyCode = 0;
        ThemeConfig.instance.load("/theme.xml");
        assertNull(ThemeConfig.menuBarImage);
        assertEquals(0xFF805439, ThemeConfig.menuBarColor);
        assertEquals(0xFFFFCC00, ThemeConfig.menuItemFocusBgColor);
        assertEquals(-6, ThemeConfig.leftSoftKeyCode);
        // Key codes compare equal to their characters, so the theme's hex codes decode to those
        // characters' code points.
        assertEquals('0', ThemeConfig.digit0KeyCode);
        assertEquals('*', ThemeConfig.starKeyCode);
        assertEquals('#', ThemeConfig.hashKeyCode);
    }
}
