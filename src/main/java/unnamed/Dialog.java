package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen shown over another one (returnScreen), to which hide goes back. open and hide run
 * through onShow and onHide, activate and deactivate through onResume and onPause, so that a
 * dialog can extend them.
 */
public abstract class Dialog extends Widget3 {
    Widget3 returnScreen;

    protected Dialog(int width, int height) {
        super(0, 0, width, height);
    }

    public void open() {
        onShow();
    }

    /**
     * A dialog opened again while it still stands beneath others leaves its old place there.
     */
    public void onShow() {
        Widget3 current = GameCanvas.instance.currentScreen;
        // A dialog reopened while shown keeps its returnScreen, so it never returns to itself.
        if (current != this) {
            // If a dialog above returns to this one, it takes this one's old returnScreen: with A
            // under B, reopening A makes B return where A did and A return to B.
            for (Widget3 s = current; s instanceof Dialog; s = ((Dialog) s).returnScreen) {
                if (((Dialog) s).returnScreen == this) {
                    ((Dialog) s).returnScreen = returnScreen;
                    break;
                }
            }
            returnScreen = current;
        }
        super.open();
    }

    public void hide() {
        onHide();
    }

    public void onHide() {
        // Only the dialog shown changes the screen; hiding one beneath others, or with no
        // returnScreen, does nothing.
        if (GameCanvas.instance.currentScreen == this && returnScreen != null) {
            GameCanvas.instance.setScreen(returnScreen);
        }
    }

    // hide under the names some screens use.
    public final void close() {
        hide();
    }

    public final void dismiss() {
        hide();
    }

    public void activate() {
        onResume();
    }

    public void onResume() {
        super.activate();
    }

    public void deactivate() {
        onPause();
    }

    public void onPause() {
        super.deactivate();
    }

    /**
     * Key presses reach a dialog as onKey and then handleKey, pointer presses as onPointerPress
     * and then onPress, drags as onDrag: the names its subclasses take them by.
     */
    protected void onKeyPressed(int keyCode, int action, boolean triggersCommand) {
        onKey(keyCode, action, triggersCommand);
    }

    public void onKey(int keyCode, int action, boolean triggersCommand) {
        handleKey(keyCode, action, triggersCommand);
    }

    public void handleKey(int keyCode, int action, boolean triggersCommand) {
    }

    protected void onPointerPressed(int px, int py) {
        onPointerPress(px, py);
    }

    public void onPointerPress(int px, int py) {
        onPress(px, py);
    }

    protected void onPress(int px, int py) {
    }

    protected void onPointerDragged(int px, int py) {
        onDrag(px, py);
    }

    protected void onDrag(int px, int py) {
    }

    /**
     * The screen beneath is painted first: the dialog stands over it.
     */
    protected void paint(Graphics g) {
        // This recurses down the chain, so the bottom screen is painted first.
        if (returnScreen != null) {
            returnScreen.paint(g);
        }
        super.paint(g);
    }
}
