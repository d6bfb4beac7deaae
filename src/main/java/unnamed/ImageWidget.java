/*
 * Panel sized to an image at construction that draws it at the panel position with anchor 20,
 * which is Graphics TOP|LEFT.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageWidget
extends Panel {
    private Image image;

    public ImageWidget(Image image) {
        super(image.getWidth(), image.getHeight());
        this.image = image;
    }

    protected final void paint(Graphics graphics) {
        if (this.image != null) {
            graphics.drawImage(this.image, this.x, this.y, 20);
        }
    }
}
