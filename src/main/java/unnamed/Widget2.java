/*
 * Abstract titled widget whose subclasses implement draw. The background and overlay images are
 * static, so setImages on any instance replaces them for all instances and clears only that
 * instance's needsRedraw flag. handleInput ignores keys unless overridden.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Widget2 {
    static Image backgroundImage;
    static Image overlayImage;
    private final String title;
    boolean needsRedraw;

    Widget2(String title) {
        this.title = title;
    }

    public final String getTitle() {
        return title;
    }

    public void setImages(Image background, Image overlay) {
        backgroundImage = background;
        overlayImage = overlay;
        needsRedraw = false;
    }

    public void handleInput(int keyCode) {
    }

    public abstract boolean draw(int x, int y, int width, int height, boolean ready, Graphics graphics);
}
