package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The one full-screen canvas: it paints the current screen, hands it keys and pointer events,
 * and ticks the animated widgets of RenderConfig, repainting the area they mark.
 */
public final class GameCanvas extends Canvas implements Runnable {
    static GameCanvas instance;
    static int screenWidth, screenHeight;
    static int width, height;
    Widget3 currentScreen;
    private final BoundingBox dirty = new BoundingBox();
    // Keys pressed on this canvas: a release whose press went to a form or text box (its command
    // has already shown this canvas) is not passed on, or the soft key would act a second time.
    private final java.util.Hashtable held = new java.util.Hashtable();

    private GameCanvas() {
        // Full screen is set before the size is read, so width and height cover the whole display.
        setFullScreenMode(true);
        screenWidth = width = getWidth();
        screenHeight = height = getHeight();
        // The tick thread starts with the first getInstance and never ends.
        new Thread(this).start();
        // A tip runs through the menu bar every 20 s while no message does.
        new Timer().schedule(new TipRotationTask(), 20000L, 20000L);
    }

    public static final GameCanvas getInstance() {
        // Built on first call; later calls return the same canvas.
        if (instance == null) {
            instance = new GameCanvas();
        }
        return instance;
    }

    public final void show() {
        Battle.lcdDisplay.setCurrent(this);
    }

    /**
     * The screen left is deactivated before the new one is activated and painted.
     */
    final void setScreen(Widget3 screen) {
        Widget3 old = currentScreen;
        currentScreen = screen;
        if (old != null) {
            // The old screen is deactivated before the new one is activated; setting the same
            // screen again does both to it.
            old.deactivate();
        }
        screen.activate();
        repaint();
    }

    protected final void paint(Graphics g) {
        // A local copy, so a setScreen during the call cannot swap the screen halfway.
        Widget3 screen = currentScreen;
        if (screen != null) {
            screen.paint(g);
        }
    }

    protected final void sizeChanged(int w, int h) {
        screenWidth = width = w;
        screenHeight = height = h;
    }

    /**
     * Soft keys and other keys without a game action give 0 and false.
     */
    private int actionOf(int keyCode) {
        try {
            return getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    protected final void keyPressed(int keyCode) {
        // Recorded even when no screen is set, so its release still passes.
        held.put(new Integer(keyCode), this);
        Widget3 screen = currentScreen;
        if (screen != null) {
            int action = actionOf(keyCode);
            screen.handleKeyPress(keyCode, action, action != 0);
            repaint();
        }
    }

    protected final void keyReleased(int keyCode) {
        Widget3 screen = currentScreen;
        // Removed first: a release with no press on this canvas is dropped, and the entry goes
        // even without a screen.
        if (held.remove(new Integer(keyCode)) != null && screen != null) {
            int action = actionOf(keyCode);
            screen.handleKeyRelease(keyCode, action, action != 0);
            repaint();
        }
    }

    /**
     * Repeats are not checked against held.
     */
    protected final void keyRepeated(int keyCode) {
        Widget3 screen = currentScreen;
        if (screen != null) {
            int action = actionOf(keyCode);
            screen.handleKeyRepeat(keyCode, action, action != 0);
            repaint();
        }
    }

    protected final void pointerPressed(int px, int py) {
        Widget3 screen = currentScreen;
        if (screen != null) {
            screen.handlePointerPress(px, py);
            repaint();
        }
    }

    protected final void pointerReleased(int px, int py) {
        Widget3 screen = currentScreen;
        if (screen != null) {
            screen.handlePointerRelease(px, py);
            repaint();
        }
    }

    protected final void pointerDragged(int px, int py) {
        Widget3 screen = currentScreen;
        if (screen != null) {
            screen.handlePointerDrag(px, py);
            repaint();
        }
    }

    /**
     * Every 100 ms the registered widgets move on and what they marked is repainted.
     */
    public final void run() {
        while (true) {
            try {
                // Sleeps before the first tick; widgets move on at most every 100 ms.
                Thread.sleep(100L);
                dirty.reset();
                RenderConfig.updateAll(dirty, System.currentTimeMillis());
                if (dirty.dirty) {
                    // Width and height are max minus min of the area the widgets marked.
                    repaint(dirty.minX, dirty.minY, dirty.maxX - dirty.minX, dirty.maxY - dirty.minY);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
