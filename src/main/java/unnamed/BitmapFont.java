/*
 * Draws text as one-bit-per-pixel square glyphs with a J2ME Graphics, plotting each set pixel as a
 * one-point line. load builds an instance from a registered font entry: the entry's byte array is
 * the glyph sheet and its length is the cell size. A text is an int array of byte offsets into
 * that sheet, with -1 as a line break and -2 as an empty cell. drawText copies each glyph into a
 * shared buffer through readGlyph, then scans its bits row by row. The width methods all return
 * cell size times code count, and the height methods return the cell size.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BitmapFont
{
    /**
     * Masks for bit positions 0 to 7 within a byte, most significant bit first, so pixel 0 of a
     * glyph is the top bit of its first byte.
     */
    private static int[] BIT_MASKS;
    private byte[] glyphData;
    private int cellSize;
    /**
     * Reused for every glyph and sized cellSize*cellSize/8 bytes, e.g. 32 bytes for a 16-pixel
     * cell, so each readGlyph result is overwritten by the next call.
     */
    private byte[] rowBuffer;
    
    public static BitmapFont load(final String s) throws FontViewException {
        final PacketBuffer entry;
        if ((entry = FontRegistry.find(s)) == null) {
            throw new FontViewException("the fontID do not regist now");
        }
        final BitmapFont bitmapFont;
        (bitmapFont = new BitmapFont()).glyphData = entry.buffer;
        bitmapFont.cellSize = entry.length;
        bitmapFont.rowBuffer = new byte[entry.length * entry.length / 8];
        return bitmapFont;
    }
    
    public final int measureWidth(final int[] array) {
        // Every code counts, -1 and -2 included, so a text with a line break measures wider than
        // any one of its lines; e.g. 5 codes at cell 12 give 60.
        return this.cellSize * array.length;
    }
    
    // The other names the screens measure a text by.
    public final int width(final int[] array) {
        return measureWidth(array);
    }
    
    public final int cardWidth(final int[] array) {
        return measureWidth(array);
    }
    
    public final int getCellSize() {
        return this.cellSize;
    }
    
    public final int getHeight() {
        return this.cellSize;
    }
    
    private final byte[] readGlyph(final int offset) {
        // The offset is a byte position in the sheet, not a glyph number; an offset too close to
        // the end makes arraycopy throw, which drawText catches.
        System.arraycopy(this.glyphData, offset, this.rowBuffer, 0, this.rowBuffer.length);
        return this.rowBuffer;
    }
    
    public final void draw(final int[] array, final int x, final int y, final Graphics graphics) {
        this.drawText(array, x, y, graphics, false);
    }
    
    // The other names the screens draw a text by.
    public final void drawText(final int[] array, final int x, final int y, final Graphics graphics) {
        this.drawText(array, x, y, graphics, false);
    }
    
    public final void drawCodes(final int[] array, final int x, final int y, final Graphics graphics) {
        this.drawText(array, x, y, graphics, false);
    }
    
    public final void drawGlyphs(final int[] array, final int x, final int y, final Graphics graphics) {
        this.drawText(array, x, y, graphics, false);
    }
    
    public final void drawLine(final int[] array, final int x, final int y, final Graphics graphics) {
        this.drawText(array, x, y, graphics, false);
    }
    
    public final int lineHeight() {
        return this.cellSize;
    }
    
    public final void drawText(final int[] array, final int x, int y, final Graphics graphics, final boolean b) {
        if (array == null) {
            return;
        }
        // Offset of the current glyph along the line: added to x in horizontal drawing, to y in
        // vertical drawing.
        int n3 = 0;
        try {
            if (!b) {
                for (int i = 0; i < array.length; ++i) {
                    // -2 plots nothing but still reaches the advance below, leaving a blank cell.
                    if (array[i] != -2) {
                        if (array[i] == -1) {
                            // Line break: back to the left edge and one cell down; continue skips
                            // the advance, so the break itself takes no width.
                            n3 = 0;
                            y += this.cellSize;
                            continue;
                        }
                        final byte[] readGlyph;
                        if ((readGlyph = this.readGlyph(array[i])) == null) {
                            continue;
                        }
                        int bitIndex = 0;
                        for (int j = 0; j < this.cellSize; ++j) {
                            for (int k = 0; k < this.cellSize; ++k) {
                                // The bit index is row*cellSize+col; e.g. row 1, col 3 in a
                                // 16-pixel cell is bit 19, found in byte 2 under mask BIT_MASKS[3]
                                // = 16.
                                if ((readGlyph[(bitIndex = j * this.cellSize + k) / 8] & BitmapFont.BIT_MASKS[(byte)(bitIndex % 8)]) == BitmapFont.BIT_MASKS[(byte)(bitIndex % 8)]) {
                                    graphics.drawLine(x + k + n3, y + j, x + k + n3, y + j);
                                }
                            }
                        }
                    }
                    n3 += this.cellSize;
                }
                return;
            }
            // vertical layout
            for (int l = 0; l < array.length; ++l) {
                if (array[l] != -2) {
                    if (array[l] == -1) {
                        y += this.cellSize;
                        continue;
                    }
                    final byte[] readGlyph2;
                    if ((readGlyph2 = this.readGlyph(array[l])) == null) {
                        continue;
                    }
                    int bitIndex = 0;
                    for (int row = 0; row < this.cellSize; ++row) {
                        for (int col = 0; col < this.cellSize; ++col) {
                            if ((readGlyph2[(bitIndex = row * this.cellSize + col) / 8] & BitmapFont.BIT_MASKS[(byte)(bitIndex % 8)]) == BitmapFont.BIT_MASKS[(byte)(bitIndex % 8)]) {
                                graphics.drawLine(x + col, y + row + n3, x + col, y + row + n3);
                            }
                        }
                    }
                }
                n3 += this.cellSize;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    static {
        BitmapFont.BIT_MASKS = new int[] { 128, 64, 32, 16, 8, 4, 2, 1 };
    }
}
