/*
 * Walks the help's card groups on the program MainMenuTest.start runs. For each of five groups it
 * opens the first card page and steps right through sizes[g] pages, checking each shown card's
 * type against kinds[g]. Group 2's variants and group 4's elementType must count up with the page.
 * After each group, two backs and a DOWN reach the next group, and two more backs at the end
 * return to the main menu.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The help's five card lists name cards by id (cards.txt's order): each page shows a card of its list's kind. */
public class HelpCardsTest {
    @Test
    public void eachCardListOpensCardsOfItsKind() throws Exception {
        MainMenuTest.start();
        MidpDevice.key(0);
        LevelSelectScreen help = (LevelSelectScreen) MidpDevice.screen();
        MidpDevice.key(Canvas.DOWN);
        MidpDevice.key(Canvas.FIRE); // the card groups
        int[][] kinds = { { 3, 4 }, { 2 }, { 0 }, { 1 }, { 5 } };
        int[] sizes = { 6, 2, 3, 9, 12 };
        for (int g = 0; g < 5; g++) {
            MidpDevice.key(Canvas.FIRE);
            MidpDevice.key(Canvas.FIRE);
            // Group g's card pages are help state 16 + g.
            assertEquals(16 + g, MainMenuTest.field(help, "state"));
            for (int i = 0; i < sizes[g]; i++) {
                Chain card = Battle.catalog[MainMenuTest.field(MidpDevice.get(help, LevelSelectScreen.class, "sidePanel"), "index")];
                // A kind list of one entry is compared with itself, while {3, 4} accepts either
                // type.
                assertTrue(card.type == kinds[g][0] || card.type == kinds[g][kinds[g].length - 1]);
                if (g == 2)
                    assertEquals("kill, dodge, heal", i, ((SkillEffect) card).variant);
                if (g == 4)
                    assertEquals(i, ((ArrayEntry) card).elementType);
                MidpDevice.key(Canvas.RIGHT);
            }
            MidpDevice.key(-1);
            MidpDevice.key(-1);
            MidpDevice.key(Canvas.DOWN);
        }
        MidpDevice.key(-1);
        MidpDevice.key(-1);
        assertTrue(MidpDevice.screen() instanceof MainMenuScreen);
    }
}
