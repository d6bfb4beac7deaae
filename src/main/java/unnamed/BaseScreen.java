/*
 * Base for full-screen views that share one background image and one overlay panel across every
 * instance. The first constructor call loads the image and creates the panel, later ones only
 * re-enable the panel, and each one lays the panel out just above the menu bar. Painting runs in
 * this order: fill colour, centred image, subclass body, children, then the overlay on top. Every
 * key and pointer event goes to the overlay before the normal widget handling sees it.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BaseScreen extends Widget3 implements Callback {
    /**
     * Null when loading failed; paintContent then draws only the fill, and the next constructor
     * tries the load again.
     */
    private static Image backgroundImage;
    /**
     * Created by the first BaseScreen constructed and not cleared here; layoutPanel, paint and
     * every event handler dereference it, so they need a constructed screen first.
     */
    static AdBanner overlayPanel;

    public BaseScreen() {
        super(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // The screen acts as its own Callback; handle below does nothing unless a subclass
        // overrides it.
        this.listener = this;

        if (backgroundImage == null) {
            try {
                backgroundImage = Image.createImage("/background.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Only the first screen builds the panel; later screens re-enable the existing one, so its
        // state carries over between screens.
        if (overlayPanel == null) {
            overlayPanel = AdBanner.getInstance(new ExitHandler());

            if (!GameCanvas.getInstance().hasPointerEvents()) {
                overlayPanel.openPopup(49, 1);
            }

            overlayPanel.getConfig().setTransparency(60);
        } else {
            overlayPanel.setEnabled(true);
        }

        // Anchors the panel at the bottom, just above the menu bar.
        layoutPanel(false);
    }

    /**
     * With atTop the panel sits on the top edge; otherwise its bottom edge meets the top of the
     * menu bar, e.g. screen height 320, bar height 20 and panel height 50 give y 250. The width is
     * always the full screen.
     */
    protected static void layoutPanel(boolean atTop) {
        if (atTop) {
            overlayPanel.setViewSize(0, 0, GameCanvas.screenWidth);
        } else {
            overlayPanel.setViewSize(0,
                    GameCanvas.screenHeight - MenuBar.menuBarHeight - overlayPanel.computeHeight(),
                    GameCanvas.screenWidth);
        }
    }

    /**
     * Final, so the overlay is always painted last, over the subclass body and the children.
     */
    protected final void paint(Graphics g) {
        paintContent(g);
        paintChildren(g);
        overlayPanel.render(g);
    }

    public final void paintContent(Graphics g) {
        // The full-screen fill comes first so the area outside a smaller or missing background
        // image is still covered.
        g.setColor(0xFF6B3B21);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        if (backgroundImage != null) {
            g.drawImage(backgroundImage, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1,
                    Graphics.HCENTER | Graphics.VCENTER);
        }

        paintBody(g);
    }

    /**
     * Paints the screen's own content over the background.
     * 
     * @param g Graphics
     */
    public abstract void paintBody( Graphics g );

    /**
     * Runs the widget update first, then marks the whole screen dirty, so every update repaints
     * the full screen.
     */
    @Override
    public void setTimestamp( BoundingBox dirty, long currTime ) {
        super.setTimestamp(dirty, currTime);
        dirty.include(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    /**
     * Registration with RenderConfig lasts from activate until deactivate.
     */
    public void activate() {
        super.activate();
        RenderConfig.register(this);
    }

    public void deactivate() {
        super.deactivate();
        RenderConfig.unregister(this);
    }

    public void handle(Button command, Widget3 src) {
    }

    /**
     * The overlay gets each key first; when it reports the key handled, the screen's own handling
     * is skipped. The five other handlers below follow the same rule and are final, so subclasses
     * cannot bypass it.
     */
    protected final void handleKeyPress(int keyCode, int type, boolean triggersCommand) {
        boolean isHandled = overlayPanel.handleKeyDown(keyCode);
        if (isHandled) {
            return;
        }

        super.handleKeyPress(keyCode, type, triggersCommand);
    }

    protected final void handleKeyRelease(int keyCode, int type, boolean triggersCommand) {
        boolean isHandled = overlayPanel.handleKeyUp(keyCode);
        if (isHandled) {
            return;
        }
        super.handleKeyRelease(keyCode, type, triggersCommand);
    }

    protected final void handleKeyRepeat(int keyCode, int type, boolean triggersCommand) {
        boolean isHandled = overlayPanel.handleKeyRepeat(keyCode);
        if (isHandled) {
            return;
        }
        super.handleKeyRepeat(keyCode, type, triggersCommand);
    }

    protected final void handlePointerPress(int px, int py) {
        boolean isHandled = overlayPanel.handlePointerPressed(px, py);
        if (isHandled) {
            return;
        }
        super.handlePointerPress(px, py);
    }

    protected final void handlePointerRelease(int px, int py) {
        boolean isHandled = overlayPanel.handlePointerReleased(px, py);
        if (isHandled) {
            return;
        }
        super.handlePointerRelease(px, py);
    }

    protected final void handlePointerDrag(int px, int py) {
        boolean isHandled = overlayPanel.handlePointerDragged(px, py);
        if (isHandled) {
            return;
        }
        super.handlePointerDrag(px, py);
    }

}
