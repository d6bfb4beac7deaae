/*
 * A panel that draws text in one font and color, optionally wrapped to maxWidth; setText splits
 * the text into lines and sets the panel's width and height, and paint draws those lines downward
 * from x, y.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextLabel extends Panel {
    public String text;
    private String[] lines;
    private Font font;
    private int color;
    private int maxWidth;

    public TextLabel(String str, Font f, int color) {
        // A maxWidth of -1 turns wrapping off.
        this(str, f, color, -1);
    }

    public TextLabel(String str, Font font, int color, int maxWidth) {
        super(0, 0);
        this.maxWidth = maxWidth;
        this.font = font;
        this.color = color;
        setText(str);
    }

    public final void setText(String str) {
        this.text = str;
        // Null text clears the lines and gives a 0 by 0 size, so paint draws nothing.
        if (this.text == null) {
            this.lines = null;
            this.height = 0;
            this.width = 0;
            return;
        }
        if (this.maxWidth <= 0) {
            this.lines = new String[]{this.text};
            this.width = this.font.stringWidth(this.text);
            this.height = this.font.getHeight();
            return;
        }
        this.lines = BattleQueue.wrapText(this.text, this.maxWidth, this.font);
        // Zero or one wrapped line is measured as the whole text.
        if (this.lines.length <= 1) {
            this.width = this.font.stringWidth(this.text);
            this.height = this.font.getHeight();
            return;
        }
        this.width = 0;
        int i = 0;
        for (int n = 0; n < this.lines.length; n++) {
            int l;
            if (this.width < (l = this.font.stringWidth(this.lines[n]))) {
                this.width = l;
            }
        }
        // Lines are spaced by font height plus 2, with no gap after the last; three lines in a
        // 12-pixel font give 14 * 3 - 2 = 40.
        this.height = (this.font.getHeight() + 2) * this.lines.length - 2;
    }

    protected final void paint(Graphics g) {
        drawText(g);
    }

    protected final void drawText(Graphics g) {
        if (this.lines != null) {
            g.setColor(this.color);
            g.setFont(this.font);
            int leading = this.font.getHeight() + 2;
            for (int n = 0; n < this.lines.length; n++) {
                // Anchor 20 is Graphics.TOP | Graphics.LEFT, so x, y is each line's top-left
                // corner.
                g.drawString(this.lines[n], this.x, this.y + leading * n, 20);
            }
        }
    }
}
