package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen shown over another one (returnScreen), to which hide goes back.
 */
public abstract class Dialog extends Widget3 {
    Widget3 returnScreen;

    protected Dialog(int width, int height) {
        super(0, 0, width, height);
    }

    public void open() {
        Widget3 current = GameCanvas.instance.currentScreen;
        if (current != this) {
            returnScreen = current;
        }
        super.open();
    }

    /**
     * The screen beneath is painted first: the dialog stands over it.
     */
    protected void paint(Graphics g) {
        if (returnScreen != null) {
            returnScreen.paint(g);
        }
        super.paint(g);
    }

    public void hide() {
        if (GameCanvas.instance.currentScreen == this && returnScreen != null) {
            GameCanvas.instance.setScreen(returnScreen);
        }
    }
}
