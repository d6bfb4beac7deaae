/*
 * Paints a solid panel together with a translucent black strip drawn at offsetX2/offsetY2.
 * handleKey sets the size and picks the strip's orientation. When visible is true, the strip is
 * shadowSize pixels wide with one row per panel height line; otherwise it is as wide as the panel
 * and shadowSize rows high. render rebuilds its row buffer only when none exists or the needed
 * length has changed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ShadowPanel extends Widget {

    private boolean visible2;
    private int[] pixels3;
    int offsetX2;
    int offsetY2;
    int shadowSize;

    ShadowPanel() {
    }

    /**
     * One row of 0xaa000000 pixels: black with alpha 0xaa (170 of 255). drawRGB with alpha
     * processing blends it, so what lies beneath shows through.
     */
    private static int[] createPixels(int size) {
        int[] pixels = new int[size];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xaa000000;
        }
        return pixels;
    }

    final void handleKey(int width, int height, boolean visible) {
        this.width = width;
        this.height = height;
        this.visible2 = visible;
    }

    final void render(Graphics graphics) {
        if (this.visible2) {
            // translucent strip shadowSize pixels wide, one row per height line
            if (this.pixels3 == null || this.pixels3.length != this.shadowSize
                    || this.pixels3[0] != 0xaa000000) {
                this.pixels3 = createPixels(this.shadowSize);
            }
            // Draws the single buffered row again and again, one line per pass, instead of holding
            // a full rectangle of pixels.
            if (this.pixels3 != null) {
                for (int i = 0; i < this.height; i++) {
                    graphics.drawRGB(this.pixels3, 0, this.shadowSize,
                            this.offsetX2, this.offsetY2 + i, this.shadowSize,
                            1, true);
                }
            }
            // The panel fill is painted after the strip, so wherever the two overlap the fill
            // covers the strip.
            graphics.setColor(0xff00ccff);
            graphics.fillRect(this.x, this.y, this.width, this.height);
        } else {
            // translucent strip as wide as the panel, shadowSize rows high
            if (this.pixels3 == null || this.pixels3.length != this.width
                    || this.pixels3[0] != 0xaa000000) {
                this.pixels3 = createPixels(this.width);
            }
            if (this.pixels3 != null) {
                for (int i = 0; i < this.shadowSize; i++) {
                    graphics.drawRGB(this.pixels3, 0, this.width, 
                            this.offsetX2, this.offsetY2
                                    + i, this.width, 1, true);
                }
            }
            graphics.setColor(0xff00ccff);
            graphics.fillRect(this.x, this.y, this.width, this.height);
        }
    }
}
