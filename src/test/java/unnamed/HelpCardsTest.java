package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The help's five card lists name cards by id (cards.txt's order): each page shows a card of its list's kind. */
public class HelpCardsTest {
    @Test
    public void eachCardListOpensCardsOfItsKind() throws Exception {
        MainMenuTest.start();
        MainMenuTest.key(0);
        LevelSelectScreen help = (LevelSelectScreen) MainMenuTest.screen();
        MainMenuTest.key(Canvas.DOWN);
        MainMenuTest.key(Canvas.FIRE); // the card groups
        int[][] kinds = { { 3, 4 }, { 2 }, { 0 }, { 1 }, { 5 } };
        int[] sizes = { 6, 2, 3, 9, 12 };
        for (int g = 0; g < 5; g++) {
            MainMenuTest.key(Canvas.FIRE);
            MainMenuTest.key(Canvas.FIRE);
            assertEquals(16 + g, MainMenuTest.field(help, "state"));
            for (int i = 0; i < sizes[g]; i++) {
                Chain card = Battle.catalog[MainMenuTest.field(MainMenuTest.get(help, LevelSelectScreen.class, "sidePanel"), "index")];
                assertTrue(card.type == kinds[g][0] || card.type == kinds[g][kinds[g].length - 1]);
                if (g == 2)
                    assertEquals("kill, dodge, heal", i, ((SkillEffect) card).variant);
                if (g == 4)
                    assertEquals(i, ((ArrayEntry) card).elementType);
                MainMenuTest.key(Canvas.RIGHT);
            }
            MainMenuTest.key(-1);
            MainMenuTest.key(-1);
            MainMenuTest.key(Canvas.DOWN);
        }
        MainMenuTest.key(-1);
        MainMenuTest.key(-1);
        assertTrue(MainMenuTest.screen() instanceof MainMenuScreen);
    }
}
