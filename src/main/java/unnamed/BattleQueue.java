package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Static helpers for texts, bytes and pixels. Offers:
 * - scratch vectors (parts, messageParts, entries, queue, items, list, messages, pending, buffer)
 *   that callers empty and fill with int[] texts for Battle.font (the code's hidden strings);
 * - build, flatten, joinParts, pack, serialize, toIntArray and toPacket: one int[] holding the
 *   vector's parts one after another; combine, create, lookup, formatLine and build(a, b): two
 *   texts one after the other (the texts are carried as they are, never decoded);
 * - encodeNumber (also encodeCount, encodeValue, make): a number in the font's digit glyphs;
 * - writeInt (also _setFourBytes) and readInt: big-endian ints of 1 to 4 bytes in a byte[];
 * - shuffle, gradient, shrink, contains (also hitTest), wrap and wrapText.
 */
public class BattleQueue {
    /**
     * These vectors are shared by every caller, so each one is emptied before filling and read
     * before any other use of it.
     */
    static final Vector parts = new Vector();
    static final Vector messageParts = new Vector();
    static final Vector entries = new Vector();
    static final Vector queue = new Vector();
    static final Vector items = new Vector();
    static final Vector list = new Vector();
    static final Vector messages = new Vector();
    static final Vector pending = new Vector();
    static final Vector buffer = new Vector();
    /**
     * One generator serves both shuffles.
     */
    static final Random random = new Random();

    // Glyph offsets in Battle.font: digit d is 3654 + 18 * d and the minus sign sits just before
    // the '.' and '/' glyphs that precede the digits.
    private static final int DIGIT_ZERO = 3654;
    /**
     * Three glyphs before zero: 3654 - 3 * 18 = 3600, ahead of '.' and '/'.
     */
    private static final int MINUS = 3600;

    // Joins the int[] parts of v in order; null parts add nothing.
    static int[] build(Vector v) {
        // The first pass only sums the lengths, so the output is allocated once at its exact size.
        // An empty vector gives an empty array.
        int n = 0;
        for (int i = 0; i < v.size(); i++) {
            int[] part = (int[]) v.elementAt(i);
            if (part != null) {
                n += part.length;
            }
        }
        int[] out = new int[n];
        n = 0;
        for (int i = 0; i < v.size(); i++) {
            int[] part = (int[]) v.elementAt(i);
            if (part != null) {
                System.arraycopy(part, 0, out, n, part.length);
                n += part.length;
            }
        }
        return out;
    }

    static int[] flatten(Vector v) { return build(v); }
    static int[] joinParts(Vector v) { return build(v); }
    static int[] pack(Vector v) { return build(v); }
    static int[] serialize(Vector v) { return build(v); }
    static int[] toIntArray(Vector v) { return build(v); }
    static int[] toPacket(Vector v) { return build(v); }

    // The text a followed by the text b.
    static int[] combine(int[] a, int[] b) {
        Vector v = new Vector(2);
        v.addElement(a);
        v.addElement(b);
        return build(v);
    }

    static int[] build(int[] a, int[] b) { return combine(a, b); }
    static int[] create(int[] a, int[] b) { return combine(a, b); }
    static int[] lookup(int[] a, int[] b) { return combine(a, b); }
    static int[] formatLine(int[] a, int[] b) { return combine(a, b); }

    // The decimal digits of n as glyphs, with a leading minus for negative numbers.
    static int[] encodeNumber(long n) {
        // For n = -42: len is 3 and the result is MINUS, 3726 (4), 3690 (2).
        long m = n < 0 ? -n : n;
        // len starts at 1 so that 0 still yields one glyph, 3654. A negative number takes one
        // extra slot for the sign.
        int len = n < 0 ? 2 : 1;
        for (long t = m / 10; t > 0; t /= 10) {
            len++;
        }
        int[] out = new int[len];
        // Digits are filled from the right; slot 0 gets a zero digit first when n is negative and
        // is then replaced by the sign.
        for (int i = len - 1; i >= 0; i--) {
            out[i] = DIGIT_ZERO + 18 * (int) (m % 10);
            m /= 10;
        }
        if (n < 0) {
            out[0] = MINUS;
        }
        return out;
    }

    static int[] encodeCount(long n) { return encodeNumber(n); }
    static int[] encodeValue(long n) { return encodeNumber(n); }
    static int[] make(long n) { return encodeNumber(n); }
    static int[] toDigits(long n) { return encodeNumber(n); }

    // Writes the low n bytes of value into buf at off, high byte first.
    static void writeInt(int value, byte[] buf, int off, int n) {
        // Only the low n bytes are kept: 0x01020304 with n = 2 writes 0x03, 0x04. With n above 4
        // the leading bytes become 0.
        for (int i = n - 1; i >= 0; i--) {
            buf[off + i] = (byte) value;
            value >>>= 8;
        }
    }

    static void _setFourBytes(int value, byte[] buf, int off, int n) { writeInt(value, buf, off, n); }

    // Reads n bytes at off as an unsigned big-endian number.
    static int readInt(byte[] buf, int off, int n) {
        int v = 0;
        for (int i = 0; i < n; i++) {
            // The mask reads each byte unsigned: 0xFF, 0x01 with n = 2 gives 65281. With n = 4 and
            // the top bit set, the result is negative.
            v = (v << 8) | (buf[off + i] & 0xff);
        }
        return v;
    }

    // Fisher-Yates shuffle in place.
    static void shuffle(int[] a) {
        for (int i = a.length - 1; i > 0; i--) {
            // j may equal i, so an element can stay in place. Arrays of length 0 or 1 are left
            // unchanged.
            int j = random.nextInt(i + 1);
            int t = a[i];
            a[i] = a[j];
            a[j] = t;
        }
    }

    static void shuffle(byte[] a) {
        for (int i = a.length - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            byte t = a[i];
            a[i] = a[j];
            a[j] = t;
        }
    }

    // n colours running from top to bottom, channel by channel (alpha too).
    static int[] gradient(int top, int bottom, int n) {
        int[] out = new int[n];
        for (int i = 0; i < n; i++) {
            // d is at least 1, so n = 1 gives just top. For n > 1 the last entry is exactly
            // bottom.
            int d = n > 1 ? n - 1 : 1;
            // Integer division truncates: a red channel going from 0 to 255 with n = 3 gives 0,
            // 127, 255.
            int r = ((top >> 16) & 0xff) + (((bottom >> 16) & 0xff) - ((top >> 16) & 0xff)) * i / d;
            int g = ((top >> 8) & 0xff) + (((bottom >> 8) & 0xff) - ((top >> 8) & 0xff)) * i / d;
            int b = (top & 0xff) + ((bottom & 0xff) - (top & 0xff)) * i / d;
            // The unsigned shift keeps the alpha byte from being sign-extended.
            int a = (top >>> 24) + ((bottom >>> 24) - (top >>> 24)) * i / d;
            out[i] = (a << 24) | (r << 16) | (g << 8) | b;
        }
        return out;
    }

    // Scales the sw x sh pixels of src into the dw x dh pixels of dst (nearest pixel).
    static void shrink(int[] src, int sw, int sh, int[] dst, int dw, int dh) {
        for (int y = 0; y < dh; y++) {
            // Each target pixel takes the source pixel at the scaled-down index. With sw = 4 and
            // dw = 2, x = 0 reads column 0 and x = 1 reads column 2. Enlarging works the same way.
            int sy = y * sh / dh;
            for (int x = 0; x < dw; x++) {
                dst[y * dw + x] = src[sy * sw + x * sw / dw];
            }
        }
    }

    // Whether the point (px, py) lies in the rectangle at (x, y) of size w x h.
    static boolean contains(int x, int y, int w, int h, int px, int py) {
        // Half-open: points on the right or bottom edge are outside.
        return px >= x && px < x + w && py >= y && py < y + h;
    }

    static boolean hitTest(int x, int y, int w, int h, int px, int py) { return contains(x, y, w, h, px, py); }

    // Cuts a text into lines of at most width pixels; a -1 entry also ends a line and is dropped.
    static int[][] wrap(int[] text, int width, BitmapFont font) {
        // Every glyph counts as one cell wide. per is at least 1, so a narrow width still moves
        // forward one glyph per line.
        int per = width / font.getCellSize();
        if (per < 1) {
            per = 1;
        }
        Vector lines = new Vector();
        int start = 0;
        for (int i = 0; i <= text.length; i++) {
            // A line closes at the end, at a -1, or after per glyphs. Empty text gives one empty
            // line, and a trailing -1 leaves an empty last line.
            if (i == text.length || text[i] == -1 || i - start == per) {
                int[] line = new int[i - start];
                System.arraycopy(text, start, line, 0, line.length);
                lines.addElement(line);
                start = i < text.length && text[i] == -1 ? i + 1 : i;
            }
        }
        int[][] out = new int[lines.size()][];
        lines.copyInto(out);
        return out;
    }

    // Cuts a string into lines no wider than width in font; '\n' also ends a line.
    static String[] wrapText(String text, int width, Font font) {
        Vector lines = new Vector();
        int start = 0;
        int len = text.length();
        for (int i = 0; i <= len; i++) {
            // Each '\n' and the end close a line, so a trailing '\n' gives an empty last line.
            if (i == len || text.charAt(i) == '\n') {
                lines.addElement(text.substring(start, i));
                start = i + 1;
            } else if (i > start && font.substringWidth(text, start, i - start + 1) > width) {
                lines.addElement(text.substring(start, i));
                start = i;
            }
        }
        String[] out = new String[lines.size()];
        lines.copyInto(out);
        return out;
    }
}
