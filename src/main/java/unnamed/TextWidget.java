package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text of the ad views. handleKey lays it out: across in lines of at most the given width
 * (maxLines of them, all when maxLines is 0 or less), or, when not horizontal, down in one
 * column. timestamp is the length of the whole text that way; a single line or column longer
 * than the widget scrolls while the UpdateThread ticks it.
 */
public class TextWidget extends Widget {
    String text;
    int textColor;
    int maxLines;
    /** 1 centres the lines; any other value puts them at the left. */
    int alignment;
    boolean horizontal = true;
    long lastUpdate;
    int timestamp;
    private final Font font;
    private String[] lines;
    private int scroll;

    TextWidget(String text, Widget parent, Font font, int textColor, int maxLines) {
        super(parent);
        this.font = font;
        this.textColor = textColor;
        this.maxLines = maxLines;
        setText(text);
    }

    final void setText(String text) {
        this.text = text;
        scroll = 0;
        // Horizontal: the text's pixel width. Vertical: one font height per character, so 5
        // characters at height 12 give 60.
        timestamp = text == null ? 0 : horizontal ? font.stringWidth(text) : text.length() * font.getHeight();
    }

    void handleKey(int maxWidth, int maxHeight, boolean horizontal) {
        this.horizontal = horizontal;
        // Must follow setting horizontal, so timestamp is measured in the new direction; it also
        // resets scroll.
        setText(text);
        if (text == null) {
            lines = null;
            width = height = 0;
        } else if (!horizontal) {
            lines = new String[] { text };
            width = font.getHeight();
            height = maxHeight > 0 ? maxHeight : timestamp;
        } else {
            // maxLines 1, or no width given, keeps the text as one unwrapped line, which may then
            // scroll.
            lines = maxLines == 1 || maxWidth <= 0 ? new String[] { text } : BattleQueue.wrapText(text, maxWidth, font);
            // Lines past maxLines are dropped without any mark.
            if (maxLines > 0 && lines.length > maxLines) {
                String[] kept = new String[maxLines];
                System.arraycopy(lines, 0, kept, 0, maxLines);
                lines = kept;
            }
            width = maxWidth > 0 ? maxWidth : timestamp;
            height = lines.length * font.getHeight();
        }
    }

    void render(Graphics g) {
        if (!isVisible() || lines == null) {
            return;
        }
        int ax = getAbsoluteX();
        int ay = getAbsoluteY();
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        // Clipping keeps scrolled text inside the widget. The old clip is restored after drawing
        // so later widgets are not cut.
        g.clipRect(ax, ay, width, height);
        g.setFont(font);
        g.setColor(textColor);
        if (horizontal) {
            for (int i = 0; i < lines.length; i++) {
                // Centring applies only while not scrolling. The subtraction binds before the
                // shift: width 100 and a 60-pixel line give 20.
                int lx = alignment == 1 && scroll == 0 ? ax + (width - font.stringWidth(lines[i]) >> 1) : ax;
                g.drawString(lines[i], lx - scroll, ay + i * font.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
        } else {
            for (int i = 0; i < text.length(); i++) {
                // Vertical text draws one character per font height, centred on the column.
                g.drawChar(text.charAt(i), ax + (width >> 1), ay + i * font.getHeight() - scroll, Graphics.TOP | Graphics.HCENTER);
            }
        }
        g.setClip(cx, cy, cw, ch);
    }

    /**
     * Moves a text too long for its widget on by 2 pixels; once it has passed, it comes in again
     * from the far side.
     */
    void update(long now, BoundsTracker bounds) {
        int extent = horizontal ? width : height;
        // Only a single line or column longer than the widget scrolls; wrapped text stays still.
        if (isVisible() && lines != null && lines.length == 1 && timestamp > extent) {
            scroll += 2;
            if (scroll > timestamp) {
                // Restarts one widget length before the start. With extent 80 and timestamp 120,
                // scroll runs 0 to 122, then -80.
                scroll = -extent;
            }
            lastUpdate = now;
            bounds.include(getAbsoluteX(), getAbsoluteY(), x + width, y + height);
        }
    }
}
