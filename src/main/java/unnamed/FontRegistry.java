package unnamed;

import java.util.Hashtable;

/**
 * The glyph data of the bitmap fonts by font id: glyph bytes and the cell size (buffer, length).
 */
public final class FontRegistry {
    private static final Hashtable fonts = new Hashtable();

    private FontRegistry() {
    }

    public static void register(String id, byte[] glyphs, int cellSize) {
        PacketBuffer entry = new PacketBuffer();
        entry.buffer = glyphs;
        entry.length = cellSize;
        // A second register under the same id replaces the first entry.
        fonts.put(id, entry);
    }

    static PacketBuffer find(String id) {
        // Null for an id never registered.
        return (PacketBuffer) fonts.get(id);
    }
}
