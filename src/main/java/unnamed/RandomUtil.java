package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The ad code's helpers (also reached as DrawUtil), over BattleQueue's gradient, shrink and
 * contains: random numbers, URL encoding and signing of request parameters, alpha and scaling of
 * pixels, and the device id kept in the record store.
 */
public class RandomUtil extends BattleQueue {
    /**
     * Name of the record store holding the device id; storeId and loadStoredId only ever use its
     * record 1.
     */
    private static final String ID_STORE = "deviceId";

    static int nextInt(int bound) {
        return random.nextInt(bound);
    }

    static boolean inBounds(int x, int y, int w, int h, int px, int py) {
        return contains(x, y, w, h, px, py);
    }

    static boolean isInRange(int x, int y, int w, int h, int px, int py) {
        return contains(x, y, w, h, px, py);
    }

    static void transformPixels(int[] src, int sw, int sh, int[] dst, int dw, int dh) {
        shrink(src, sw, sh, dst, dw, dh);
    }

    /**
     * Percent-encodes the UTF-8 bytes of text; letters, digits and "-_.*" stay as they are and a
     * space becomes '+'. buffer is emptied and used for the result.
     */
    static String encode(String text, StringBuffer buffer) {
        buffer.setLength(0);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // These pass as they are. Every other character, '+', '%' and '&' included, is
            // escaped, so the result fits in a query value.
            if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || "-_.*".indexOf(c) >= 0) {
                buffer.append(c);
            } else if (c == ' ') {
                buffer.append('+');
            } else if (c < 0x80) {
                // Other ASCII is a single escaped byte; '&' becomes %26.
                appendByte(buffer, c);
            } else if (c < 0x800) {
                // U+0080 to U+07FF take two UTF-8 bytes; é (0xE9) becomes %C3%A9.
                appendByte(buffer, 0xc0 | c >> 6);
                appendByte(buffer, 0x80 | c & 0x3f);
            } else {
                // U+0800 and up take three bytes; U+4E2D becomes %E4%B8%AD.
                appendByte(buffer, 0xe0 | c >> 12);
                appendByte(buffer, 0x80 | c >> 6 & 0x3f);
                appendByte(buffer, 0x80 | c & 0x3f);
            }
        }
        return buffer.toString();
    }

    static String encode(String text) {
        return encode(text, new StringBuffer());
    }

    private static void appendByte(StringBuffer buffer, int b) {
        // b is 0 to 255 here, so it always gives two uppercase hex digits.
        buffer.append('%').append("0123456789ABCDEF".charAt(b >> 4 & 0xf)).append("0123456789ABCDEF".charAt(b & 0xf));
    }

    /**
     * The hex SHA-1 of the text followed by the key.
     */
    static String sign(String text, String key) {
        return Sha1Digest.getInstance().hash(text + key);
    }

    /**
     * Scales each pixel's alpha to percent of itself; in place unless copy is asked for.
     */
    static int[] applyAlpha(int[] pixels, int percent, boolean copy) {
        // Without copy the caller's array itself is changed and returned.
        int[] out = copy ? new int[pixels.length] : pixels;
        for (int i = 0; i < pixels.length; i++) {
            // >>> reads alpha unsigned. With percent in 0 to 100 it stays in 0 to 255: alpha 0xFF
            // at 50 gives 0x7F. The colour bits are kept.
            out[i] = ((pixels[i] >>> 24) * percent / 100) << 24 | pixels[i] & 0xffffff;
        }
        return out;
    }

    static int[] blendPixels(int[] pixels, int percent, boolean copy) {
        return applyAlpha(pixels, percent, copy);
    }

    static Image scaleImage(Image image, int width, int height) {
        int[] src = new int[image.getWidth() * image.getHeight()];
        image.getRGB(src, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        int[] dst = new int[width * height];
        shrink(src, image.getWidth(), image.getHeight(), dst, width, height);
        // true keeps the alpha of the scaled pixels.
        return Image.createRGBImage(dst, width, height, true);
    }

    /**
     * Null when nothing was stored or the store can't be read.
     */
    static String loadStoredId() {
        try {
            RecordStore store = RecordStore.openRecordStore(ID_STORE, true);
            try {
                // A RecordStore's first record id is 1, and only that record is used.
                return store.getNumRecords() > 0 ? new String(store.getRecord(1), "UTF-8") : null;
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    static void storeId(String id) {
        try {
            RecordStore store = RecordStore.openRecordStore(ID_STORE, true);
            try {
                byte[] data = id.getBytes("UTF-8");
                // Overwrites record 1 once it exists, so the store never holds more than one id.
                if (store.getNumRecords() > 0) {
                    store.setRecord(1, data, 0, data.length);
                } else {
                    store.addRecord(data, 0, data.length);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
