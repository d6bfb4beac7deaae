package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * TextLabel for glyph codes (the int[] texts) drawn in a BitmapFont: its width and height are
 * recomputed on every setItems, with the lines wrapped at maxWidth when that is above 0.
 */
public final class ItemList extends Panel {
    private int[][] lines;
    private BitmapFont font;
    private int color;
    private int maxWidth;

    public ItemList(int[] items, BitmapFont font, int color, int maxWidth) {
        super(0, 0);
        this.font = font;
        this.color = color;
        this.maxWidth = maxWidth;
        setItems(items);
    }

    public final void setItems(int[] items) {
        // Null empties the label: size 0 and paint draws nothing.
        if (items == null) {
            this.lines = null;
            this.width = 0;
            this.height = 0;
            return;
        }
        // A maxWidth of 0 or below leaves the text as one unwrapped line.
        this.lines = this.maxWidth > 0 ? BattleQueue.wrap(items, this.maxWidth, this.font) : new int[][] { items };
        // Width is the widest line; each line after the first adds 2px of leading, as in TextLabel.
        this.width = 0;
        for (int n = 0; n < this.lines.length; n++) {
            int l = this.font.measureWidth(this.lines[n]);
            if (this.width < l) {
                this.width = l;
            }
        }
        // For a 12 pixel font and 3 lines: 14 * 3 - 2 = 40.
        this.height = (this.font.getHeight() + 2) * this.lines.length - 2;
    }

    protected final void paint(Graphics g) {
        if (this.lines != null) {
            g.setColor(this.color);
            // The same leading as in setItems, so painted lines fill the measured height.
            int leading = this.font.getHeight() + 2;
            for (int n = 0; n < this.lines.length; n++) {
                this.font.draw(this.lines[n], this.x, this.y + leading * n, g);
            }
        }
    }
}
