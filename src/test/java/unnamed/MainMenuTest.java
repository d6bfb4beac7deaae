/*
 * Runs one program, started once in start, through tests sorted by name, so each test begins on
 * the screen the last one left. Test a reruns startApp and expects the saved character and the
 * menu. Test b checks the menu cursor and soft keys and walks help back to the menu, and test c
 * exits. The field and softKey helpers read private values through MidpDevice.get.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.MidpDevice.*;


import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The program as GameMidlet starts it on a headless device, driven by key presses: start, menu, help, exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest {
    static GameCanvas canvas;

    @BeforeClass
    public static void start() throws Exception {
        startProgram();
        canvas = GameCanvas.getInstance();
    }

    /**
     * Reads an Integer field declared on the object's own class.
     */
    static int field(Object o, String name) throws Exception {
        return ((Integer) get(o, o.getClass(), name)).intValue();
    }

    /**
     * Follows the screen's children to the MenuBar on the given side, then to that Button's text.
     */
    static String softKey(Widget3 screen, String side) throws Exception {
        return (String) get(get(get(screen, Widget3.class, "children"), MenuBar.class, side), Button.class, "text");
    }

    @Test
    public void aFirstStartAsksForTheCharacterAndARestartWithItSavedOpensTheMenu() throws Exception {
        // startProgram named Ann in the box the first start showed, whose 确定 saved her
        Widget3 first = screen();
        // Clearing the midlet and the local player makes startApp run as a fresh start. The
        // character must therefore come from the save made on the first start.
        Battle.midlet = null;
        Battle.localPlayer = null;
        java.lang.reflect.Method startApp = MIDlet.class.getDeclaredMethod("startApp");
        startApp.setAccessible(true);
        startApp.invoke(MIDletBridge.getCurrentMIDlet());
        assertEquals("Ann", Battle.localPlayer.host.name);
        assertTrue(screen() instanceof MainMenuScreen);
        assertNotSame(first, screen());
        assertSame(canvas, Battle.lcdDisplay.getCurrent());
    }

    @Test
    public void aMenuOfSevenWhoseCursorWrapsWithExitAndHelpOnTheSoftKeys() throws Exception {
        MainMenuScreen menu = (MainMenuScreen) screen();
        assertEquals(7, field(menu, "itemCount"));
        assertEquals(0, field(menu, "selected"));
        key(Canvas.UP);
        // The cursor wraps over seven items: UP from 0 gives 6, and two DOWNs from 6 give 0, then
        // 1.
        assertEquals(6, field(menu, "selected"));
        key(Canvas.DOWN);
        key(Canvas.DOWN);
        assertEquals(1, field(menu, "selected"));
        assertEquals("帮助", softKey(menu, "leftCommand"));
        assertEquals("退出", softKey(menu, "rightCommand"));
    }

    @Test
    public void bHelpStepsThroughItsPagesAndBackGoesToTheMenu() throws Exception {
        key(0);
        LevelSelectScreen help = (LevelSelectScreen) screen();
        key(Canvas.DOWN);
        key(Canvas.DOWN);
        key(Canvas.FIRE); // the camps
        key(Canvas.FIRE); // the heroes of the first camp
        key(Canvas.DOWN);
        key(Canvas.FIRE); // the page of hero 1
        assertEquals(9, field(help, "state"));
        assertEquals(1, field(help, "index"));
        key(Canvas.RIGHT);
        assertEquals(2, field(help, "index"));
        key(Canvas.LEFT);
        key(Canvas.LEFT);
        key(Canvas.LEFT);
        // Pages wrap too: three LEFTs from index 2 go 1, 0, then 6.
        assertEquals(6, field(help, "index"));
        // Each of the three backs stays in help until state 0, and only the fourth returns to the
        // menu.
        for (int i = 0; i < 3; i++) {
            key(-1);
            assertSame(help, screen());
        }
        assertEquals(0, field(help, "state"));
        key(-1);
        assertTrue(screen() instanceof MainMenuScreen);
    }

    @Test
    public void cExitAsksFirstAndEndsTheProgramWhenConfirmed() throws Exception {
        Widget3 menu = screen();
        // Back opens the confirm dialog, and a second back cancels it. Back then key 0 confirms,
        // so the running MIDlet is no longer Battle.midlet.
        key(-1);
        assertTrue(screen() instanceof ConfirmDialog);
        key(-1);
        assertSame(menu, screen());
        key(-1);
        key(0);
        assertNotSame(Battle.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
