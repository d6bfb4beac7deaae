/*
 * Drives the UI framework's widgets directly on a headless device and checks what reaches a
 * recording listener. Each test builds a fresh Screen, sends it soft-key, arrow and pointer events
 * or dialog calls, and asserts on the log that handle fills or on GameCanvas.currentScreen. Bar
 * messages, tips and dialogs live in static fields or shared instances, so some tests first set
 * the static fields they read.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;

/** The UI framework on a headless MicroEmulator device: canvas, menu bar, dialogs and labels. */
public class FrameworkTest {
    /** A screen that records the commands it is handed. */
    static final class Screen extends Widget3 implements Callback {
        /**
         * Each dispatch adds two elements, the button and then its source, so n dispatched
         * commands leave 2n entries.
         */
        final Vector handled = new Vector();

        /**
         * Covers the whole canvas and makes itself the listener, so the commands the widget
         * dispatches arrive in handle.
         */
        Screen() {
            super(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            listener = this;
        }

        protected void paintContent(Graphics g) {
        }

        public void handle(Button button, Widget3 source) {
            handled.addElement(button);
            handled.addElement(source);
        }
    }

    @BeforeClass
    public static void device() throws Exception {
        // Runs once before all tests: the device comes up first, then the shared canvas that later
        // tests fetch again with getInstance.
        MidpDevice.display();
        GameCanvas.getInstance();
    }

    @Test
    public void aSecondLeftCommandMakesAPopupWhoseSelectedRowIsDispatched() {
        Screen screen = new Screen();
        Button first = new Button("first", 1, false, false);
        Button second = new Button("second", 2, false, false);
        screen.addButton(first, true);
        screen.addButton(second, true);
        int left = ThemeConfig.leftSoftKeyCode;
        // With two left commands, the soft key opens a popup instead of dispatching, so nothing is
        // logged yet.
        screen.handleKeyRelease(left, 0, false);
        assertTrue(screen.handled.isEmpty());
        // DOWN moves the popup's selection to the second row, which the next left release
        // dispatches.
        screen.handleKeyPress(0, Canvas.DOWN, true);
        screen.handleKeyRelease(left, 0, false);
        assertSame(second, screen.handled.elementAt(0));
        assertSame(screen, screen.handled.elementAt(1));
    }

    @Test
    public void aLeftMenuCutToOneCommandRunsItAndTheRightSoftKeyKeepsItsOwn() {
        Screen screen = new Screen();
        Button first = new Button("first", 1, false, false);
        Button second = new Button("second", 2, false, false);
        Button exit = new Button("exit", 3, true, false);
        screen.addButton(exit, false);
        screen.addButton(first, true);
        screen.addButton(second, true);
        // Removing second leaves a single left command, which the left soft key then runs at once,
        // with no popup.
        screen.removeButton(second, true);
        screen.handleKeyRelease(ThemeConfig.leftSoftKeyCode, 0, false);
        screen.handleKeyRelease(ThemeConfig.rightSoftKeyCode, 0, false);
        // Two dispatches of two entries each: first sits at index 0 and exit at index 2.
        assertEquals(4, screen.handled.size());
        assertSame(first, screen.handled.elementAt(0));
        assertSame(exit, screen.handled.elementAt(2));
    }

    @Test
    public void aRowWithASubmenuOpensItAndItsRowIsDispatched() {
        Screen screen = new Screen();
        Button settings = new Button("settings", 1, false, true);
        Button sound = new Button("sound", 2, false, false);
        settings.addSubItem(sound);
        screen.addButton(settings, true);
        screen.addButton(new Button("other", 3, false, false), true);
        screen.handleKeyRelease(ThemeConfig.leftSoftKeyCode, 0, false);
        // FIRE on the settings row opens the sub item list that addSubItem gave it, instead of
        // dispatching settings itself.
        screen.handleKeyRelease(0, Canvas.FIRE, true);
        assertTrue(settings.isOpen());
        screen.handleKeyRelease(0, Canvas.FIRE, true);
        assertSame(sound, screen.handled.elementAt(0));
        assertFalse(settings.isOpen());
    }

    @Test
    public void aTapOnASoftKeyLabelDispatchesItsCommand() {
        Screen screen = new Screen();
        Button exit = new Button("exit", 1, true, false);
        screen.addButton(exit, false);
        // The press and the release both land one pixel inside the label's top-left corner.
        screen.handlePointerPress(exit.x + 1, exit.y + 1);
        screen.handlePointerRelease(exit.x + 1, exit.y + 1);
        assertSame(exit, screen.handled.elementAt(0));
    }

    @Test
    public void theOppositeSoftKeyClosesThePopupWithoutACommand() {
        Screen screen = new Screen();
        screen.addButton(new Button("a", 1, false, false), false);
        screen.addButton(new Button("b", 2, false, false), false);
        Button single = new Button("single", 3, true, false);
        screen.addButton(single, true);
        // Two right commands make the right soft key open a popup, and the left key then closes it
        // without dispatching anything.
        screen.handleKeyRelease(ThemeConfig.rightSoftKeyCode, 0, false);
        screen.handleKeyRelease(ThemeConfig.leftSoftKeyCode, 0, false);
        assertTrue(screen.handled.isEmpty());
        screen.handleKeyRelease(ThemeConfig.leftSoftKeyCode, 0, false);
        assertSame(single, screen.handled.elementAt(0));
    }

    @Test
    public void barMessagesRunOneAfterTheOtherAndTipsFollowWhenNoneRuns() {
        Screen screen = new Screen();
        screen.addButton(new Button("x", 1, true, false), true);
        screen.open();
        MenuBar.currentMessage = null;
        // The second message waits until the first has run its course; it does not replace it.
        screen.setText("first");
        screen.setText("second");
        assertEquals("first", MenuBar.currentMessage);
        BoundingBox dirty = new BoundingBox();
        // RenderConfig.updateAll is called up to 500 times, which is enough for the first message
        // to end and the queued one to start.
        for (int i = 0; i < 500 && "first".equals(MenuBar.currentMessage); i++) {
            RenderConfig.updateAll(dirty, 0L);
        }
        assertEquals("second", MenuBar.currentMessage);
        for (int i = 0; i < 500 && MenuBar.currentMessage != null; i++) {
            RenderConfig.updateAll(dirty, 0L);
        }
        assertNull(MenuBar.currentMessage);
        // Both tip arrays hold the one tip, so the rotation task shows it whichever array it
        // reads.
        Battle.keyTips = Battle.pointerTips = new String[] { "tip" };
        new TipRotationTask().run();
        assertEquals("tip", MenuBar.currentMessage);
    }

    @Test
    public void textBlockKeepsItsFirstLineShortForTheTag() throws Exception {
        FontRegistry.register("test", new byte[18 * 4], 12);
        Battle.bitmapFont = BitmapFont.load("test");
        TextBlock block = new TextBlock(54 + 36);
        // The layout values repeat 0, 18, 36, 54 three times, twelve glyphs in all. Wrapped as 3,
        // 7 and 2, they give 16 for the first line plus 12 + 1 for each of the other two lines, 42
        // in total.
        block.layout(0, new int[] { 0, 18, 36, 54, 0, 18, 36, 54, 0, 18, 36, 54 });
        // The first line holds 3 glyphs (36 px), the next ones 7 (86 px): 3, 7 and 2.
        assertEquals(16 + 2 * (12 + 1), block.height);
    }

    @Test
    public void textLabelTakesTheSizeOfItsText() {
        Font font = Font.getDefaultFont();
        TextLabel label = new TextLabel("ab", font, 0);
        assertEquals(font.stringWidth("ab"), label.width);
        assertEquals(font.getHeight(), label.height);
        // For several lines, the width is the widest line and the height is three font heights
        // plus 2 px between lines; a 12 px font would give 14 * 3 - 2 = 40.
        label = new TextLabel("a\nbbb\ncc", font, 0, 1000);
        assertEquals(font.stringWidth("bbb"), label.width);
        assertEquals((font.getHeight() + 2) * 3 - 2, label.height);
        label.setText(null);
        assertEquals(0, label.width);
        assertEquals(0, label.height);
    }

    @Test
    public void confirmDialogGivesItsButtonToTheListenerThroughTheCanvas() {
        GameCanvas canvas = GameCanvas.getInstance();
        Screen screen = new Screen();
        screen.open();
        // The dialog is bound to screen, which receives the dialog's buttons.
        ConfirmDialog dialog = ConfirmDialog.getInstance(screen);
        dialog.setMessage("sure?");
        assertSame(dialog, canvas.currentScreen);
        assertEquals("sure?", dialog.messageLabel.text);
        // Key events go through the canvas to the dialog on top; the right soft key gives
        // cancelButton, with the dialog as its source.
        canvas.keyPressed(ThemeConfig.rightSoftKeyCode);
        canvas.keyReleased(ThemeConfig.rightSoftKeyCode);
        assertSame(ConfirmDialog.cancelButton, screen.handled.elementAt(0));
        assertSame(dialog, screen.handled.elementAt(1));
        dialog.hide();
        assertSame(screen, canvas.currentScreen);
    }

    @Test
    public void loadingTipShowsTheNextTipAndGoesBackWhenItsTimeIsUp() {
        GameCanvas canvas = GameCanvas.getInstance();
        Screen screen = new Screen();
        screen.open();
        Battle.tips = new String[] { "one", "two" };
        LoadingTipScreen tip = LoadingTipScreen.getInstance();
        // Each showTip call moves to the next tip and wraps around: the second call shows "two"
        // and the third goes back to "one".
        tip.showTip(60000L, "wait", null);
        tip.showTip(60000L, "wait", null);
        assertEquals("two", LoadingTipScreen.tipText);
        tip.showTip(60000L, "wait", null);
        assertEquals("one", LoadingTipScreen.tipText);
        assertSame(tip, canvas.currentScreen);
        // A time 61 s past now is beyond the 60 s given to showTip, so the tip closes and the
        // screen returns.
        tip.update(new BoundingBox(), System.currentTimeMillis() + 61000L);
        assertSame(screen, canvas.currentScreen);
    }

    @Test
    public void aDialogOpenedAgainOverAnotherLeavesItsOldPlace() {
        GameCanvas canvas = GameCanvas.getInstance();
        Screen screen = new Screen();
        screen.open();
        LoadingTipScreen tip = LoadingTipScreen.getInstance();
        ConfirmDialog dialog = ConfirmDialog.getInstance(screen);
        tip.showTip(60000L, "wait", null);
        dialog.setMessage("sure?");
        // Showing the tip again moves it to the top instead of stacking a copy, so hiding it
        // uncovers the dialog, and hiding the dialog then uncovers the screen.
        tip.showTip(60000L, "wait", null);
        tip.hide();
        assertSame(dialog, canvas.currentScreen);
        dialog.hide();
        assertSame(screen, canvas.currentScreen);
    }
}
