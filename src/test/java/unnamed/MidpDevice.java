package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;

/**
 * Test helper: a headless MicroEmulator device, started once with this empty MIDlet (or the one
 * already running), so that canvases, fonts and images work in tests; and the helpers the tests
 * share to start the program, press its keys and buttons, read its fields and wait on it.
 */
public class MidpDevice extends MIDlet {
    private static MIDlet running;

    /**
     * Reuses the MIDlet already current (such as the program startProgram launched) before
     * starting this empty one. It is synchronized so two callers cannot start two devices.
     */
    static synchronized Display display() throws InterruptedException {
        if (running == null) {
            running = MIDletBridge.getCurrentMIDlet();
        }
        if (running == null) {
            // Headless.main returns before the MIDlet is current, so the loop below polls for it.
            org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", MidpDevice.class.getName() });
            // At most 100 polls of 50 ms, about 5 s.
            for (int i = 0; i < 100 && (running = MIDletBridge.getCurrentMIDlet()) == null; i++) {
                Thread.sleep(50);
            }
        }
        Display display = Display.getDisplay(running);
        // Set only once: a display already in Battle.lcdDisplay, whether the program's or an
        // earlier call's, is left as it is, and so is its font.
        if (Battle.lcdDisplay == null) {
            Battle.lcdDisplay = display;
            Battle.textFont = javax.microedition.lcdui.Font.getDefaultFont();
        }
        return display;
    }

    /** The glyph font, as GameMidlet loads it, for every text the battle draws. */
    static void font() throws Exception {
        java.io.InputStream in = MidpDevice.class.getResourceAsStream("/font.bin");
        // Reads the whole resource into one array, registered under the same name the load below
        // is given.
        byte[] glyphs = new byte[in.available()];
        new java.io.DataInputStream(in).readFully(glyphs);
        FontRegistry.register("/font.bin", glyphs, 12);
        // Every one of these Battle fields gets the same loaded font.
        Battle.font = Battle.glyphFont = Battle.glyphRenderer = Battle.lineRenderer = Battle.textRenderer
                = Battle.cardLabels = Battle.bitmapFont = BitmapFont.load("/font.bin");
    }

    /**
     * Starts the program as GameMidlet starts it on a headless device, with its records in memory
     * (nothing saved yet) and the further options given; names the character Ann in the box that
     * first start shows, waits for the main menu the box's 确定 opens and moves its cursor from
     * 创建角色 back up to the first item.
     */
    static void startProgram(String... options) throws Exception {
        // "--rms memory" keeps the records in memory, so each start begins with nothing saved.
        java.util.List<String> args = new java.util.ArrayList<String>(
                java.util.Arrays.asList("--usesystemclassloader", "--rms", "memory"));
        args.addAll(java.util.Arrays.asList(options));
        args.add("midlet.GameMidlet");
        org.microemu.app.Headless.main(args.toArray(new String[0]));
        // Waits up to 200 × 50 ms, about 10 s, for the first-start box.
        for (int i = 0; i < 200 && !(Battle.lcdDisplay != null && Battle.lcdDisplay.getCurrent() instanceof CreateCharacterBox); i++) {
            Thread.sleep(50);
        }
        final CreateCharacterBox box = (CreateCharacterBox) Battle.lcdDisplay.getCurrent();
        // The box's private command, so the test fires the same command its menu would.
        final javax.microedition.lcdui.Command ok = (javax.microedition.lcdui.Command) get(box, "okCommand");
        box.setString("Ann");
        // on the display's event thread, as a phone runs a command
        Battle.lcdDisplay.callSerially(new Runnable() {
            public void run() {
                box.commandAction(ok, box);
            }
        });
        // Waits for both the main menu screen and the canvas being the current displayable, again
        // up to 10 s.
        for (int i = 0; i < 200 && !(screen() instanceof MainMenuScreen && Battle.lcdDisplay.getCurrent() == GameCanvas.instance); i++) {
            Thread.sleep(50);
        }
        // Three UP presses, so 创建角色 must sit three items below the first.
        for (int i = 0; i < 3; i++) {
            key(javax.microedition.lcdui.Canvas.UP);
        }
    }

    static Widget3 screen() {
        return GameCanvas.instance == null ? null : GameCanvas.instance.currentScreen;
    }

    /** A key press on the canvas: a game action, or 0 and -1 for the left and right soft keys. */
    static void key(int gameAction) {
        GameCanvas canvas = GameCanvas.getInstance();
        // 0 gives the left soft key and a negative value the right one. MIDP's game actions are
        // all positive, so they never collide with these.
        int code = gameAction == 0 ? ThemeConfig.leftSoftKeyCode
                : gameAction < 0 ? ThemeConfig.rightSoftKeyCode : canvas.getKeyCode(gameAction);
        // Each call is one full stroke: a press followed by its release.
        canvas.keyPressed(code);
        canvas.keyReleased(code);
    }

    /**
     * getDeclaredField looks only at c itself. A field inherited from a superclass needs that
     * superclass passed as c.
     */
    static Object get(Object o, Class c, String name) throws Exception {
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static Object get(Object o, String name) throws Exception {
        return get(o, o.getClass(), name);
    }

    /** Presses a screen's button through its handle, as its menu does. */
    static void press(BaseScreen screen, String button) throws Exception {
        screen.handle((Button) get(screen, button), screen);
    }

    /**
     * Gives null instead of throwing when the tip screen or its label can't be read.
     */
    static String tip() {
        try {
            return ((TextLabel) get(LoadingTipScreen.getInstance(), "tipLabel")).text;
        } catch (Exception e) {
            return null;
        }
    }

    interface Cond {
        boolean holds() throws Exception;
    }

    static boolean waitFor(Cond c) throws Exception {
        return waitFor(c, 30);
    }

    /**
     * Polls 20 times a second. It checks once more after the loop so the result is the latest
     * state; 0 seconds means a single check.
     */
    static boolean waitFor(Cond c, int seconds) throws Exception {
        for (int i = 0; i < seconds * 20 && !c.holds(); i++) {
            Thread.sleep(50);
        }
        return c.holds();
    }

    static Cond seats(final int n) {
        return new Cond() {
            public boolean holds() {
                return Battle.playerList.count == n;
            }
        };
    }

    static Cond shows(final Class screenClass) {
        return new Cond() {
            public boolean holds() {
                return screenClass.isInstance(screen());
            }
        };
    }

    /**
     * The lifecycle does nothing: the device only needs some MIDlet running.
     */
    protected void startApp() {
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
