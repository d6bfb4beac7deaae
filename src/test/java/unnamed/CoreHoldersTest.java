/*
 * Checks Sha1Digest against the well-known digest of "abc", and checks how BoundingBox grows over
 * two include calls.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class CoreHoldersTest {
    @Test
    public void sha1OfAbcMatchesTheKnownVector() {
        byte[] d = Sha1Digest.getInstance().computeDigest("abc".getBytes());
        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < d.length; i++) {
            // OR-ing with 0x100 gives three hex digits, and dropping the first keeps a leading
            // zero: byte 0x0a becomes "10a", then "0a".
            hex.append(Integer.toHexString((d[i] & 0xff) | 0x100).substring(1));
        }
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", hex.toString());
    }

    @Test
    public void boundingBoxGrowsFromItsFirstInclude() {
        BoundingBox box = new BoundingBox();
        assertFalse(box.dirty);
        box.include(5, 6, 7, 8);
        // Each bound keeps the extreme value: minX becomes min(5, 1) = 1, while minY stays at
        // min(6, 9) = 6.
        box.include(1, 9, 3, 10);
        assertTrue(box.dirty);
        assertEquals(1, box.minX);
        assertEquals(6, box.minY);
        assertEquals(7, box.maxX);
        assertEquals(10, box.maxY);
    }
}
