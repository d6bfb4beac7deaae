/*
 * Paints a vertical gradient as one horizontal line per pixel row, with the row colours taken from
 * DrawUtil.gradient.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Vertical gradient bar renderer.
 */
public final class GradientBar extends Renderable {
    private int colorFrom;
    private int colorTo;
    private int[] colors;

    public GradientBar(int colorFrom, int colorTo) {
        this.colorFrom = colorFrom;
        this.colorTo = colorTo;
    }

    public final void paint(int x, int y, int width, int height, Graphics graphics, boolean active) {
        // drawLine covers both endpoints, so for width 10 the line spans x to x + 9.
        width = width - 1;
        // The colour array is built once and rebuilt only when the height changes.
        if (this.colors == null || this.colors.length != height) {
            this.colors = DrawUtil.gradient(this.colorFrom, this.colorTo, height);
        }

        for (int i = 0; i < this.colors.length; ++i) {
            graphics.setColor(this.colors[i]);
            graphics.drawLine(x, y + i, x + width, y + i);
        }

    }
}
