/*
 * Paints a vertical gradient from one colour to another as a fixed block of 20 rows, each 20
 * pixels wide, with its top-left corner at x and y.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ColorBar
{
    private int topColor;
    private int bottomColor;
    private int[] colors;
    
    public ColorBar(final int topColor, final int bottomColor) {
        this.topColor = topColor;
        this.bottomColor = bottomColor;
    }
    
    public final void paint(int x, final int y, final int width, final int height, final Graphics graphics) {
        // The 20-step gradient is built on first paint and reused; the width and height arguments
        // don't change the size drawn.
        if (this.colors == null || this.colors.length != 20) {
            this.colors = BattleQueue.gradient(this.topColor, this.bottomColor, 20);
        }
        for (int i = 0; i < this.colors.length; ++i) {
            graphics.setColor(this.colors[i]);
            graphics.drawLine(x, y + i, x + 20 - 1, y + i);
        }
    }
}
