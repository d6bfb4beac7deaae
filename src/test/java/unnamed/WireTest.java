/*
 * Checks the wire formats. Packet2 frames survive a stream, and a short body is rejected. Packet3
 * headers read back their code and type. BattleQueue packs parts in order and writes big-endian
 * integers. Text wrapping breaks at the width and at line ends.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

import org.junit.Test;

public class WireTest {
    @Test
    public void packet2FramesSurviveAStream() throws Exception {
        Packet2 one = new Packet2((byte) 7, new byte[] { 1, 2, 3 });
        // An id of 300 does not fit in one byte, so the round trip shows that the id field is
        // wider.
        one.id = 300;
        Packet2 empty = new Packet2((byte) 9, null);
        Packet2 many = new Packet2((byte) 4, new byte[] { -1 });
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // encode writes one frame and encodeAll puts two packets into a single frame. Each decode
        // reads one frame, giving 1 and then 2 packets.
        out.write(Packet2.encode(one, (byte) 0));
        out.write(Packet2.encodeAll(new Packet2[] { empty, many }, (byte) 0));
        ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());

        Packet2[] first = Packet2.decode(in);
        assertEquals(1, first.length);
        assertEquals(7, first[0].kind);
        assertEquals(300, first[0].id);
        assertArrayEquals(new byte[] { 1, 2, 3 }, first[0].data);
        Packet2[] rest = Packet2.decode(in);
        assertEquals(2, rest.length);
        // A packet built with null data decodes with null data, not an empty array.
        assertNull(rest[0].data);
        assertEquals(9, rest[0].kind);
        assertArrayEquals(new byte[] { -1 }, rest[1].data);
    }

    @Test(expected = IOException.class)
    public void packet2RejectsABodyShorterThanItsCount() throws Exception {
        // count 2 needs at least 18 body bytes, the header announces 9
        Packet2.decode(new ByteArrayInputStream(new byte[] { 0, 0, 0, 0, 9, 2, 0, 0, 0, 5, 0, 0, 0, 0, 1 }));
    }

    @Test
    public void packet3HeaderReadsBackCodeAndType() {
        Packet3 sent = new Packet3(300, (byte) 5, new byte[] { 8, 9 });
        Packet3 read = new Packet3(sent.data, 0);
        assertEquals(300, read.code);
        assertEquals(5, read.type);
        // The body starts at offset 3, after a header that carries code 300, which needs more than
        // one byte.
        assertEquals(3, read.offset);
        assertEquals(9, read.data[read.offset + 1]);
    }

    @Test
    public void battleQueuePacksMixedPartsInOrder() {
        Vector parts = BattleQueue.parts;
        parts.removeAllElements();
        parts.addElement(new int[] { 522, 540 });
        parts.addElement(BattleQueue.encodeNumber(-305));
        parts.addElement(null);
        parts.addElement(new int[] { 3582 });
        // Parts come out in the order added, the null part adds nothing, and the number's codes
        // sit between the two arrays.
        assertArrayEquals(new int[] { 522, 540, 3600, 3654 + 3 * 18, 3654, 3654 + 5 * 18, 3582 },
                BattleQueue.pack(parts));
        assertArrayEquals(new int[] { 3654 }, BattleQueue.encodeNumber(0));
    }

    @Test
    public void writeIntAndReadIntAreBigEndian() {
        byte[] b = new byte[6];
        // The low four bytes of 0x8123fe are written big-endian at offset 1 as 00 81 23 fe, and
        // bytes 0 and 5 stay untouched.
        BattleQueue.writeInt(0x8123fe, b, 1, 4);
        assertArrayEquals(new byte[] { 0, 0, (byte) 0x81, 0x23, (byte) 0xfe, 0 }, b);
        assertEquals(0x8123fe, BattleQueue.readInt(b, 1, 4));
        // Reading two bytes from offset 3 yields only 0x23fe.
        assertEquals(0x23fe, BattleQueue.readInt(b, 3, 2));
    }

    @Test
    public void wrapCutsAtTheWidthAndAtNewLines() throws Exception {
        FontRegistry.register("wrap12", new byte[18], 12);
        BitmapFont font = BitmapFont.load("wrap12");
        // With width 36, three codes fill the first line and the fourth starts the next. The -1
        // ends that line and does not appear in any line.
        int[][] lines = BattleQueue.wrap(new int[] { 1, 2, 3, 4, -1, 5 }, 36, font);
        assertEquals(3, lines.length);
        assertArrayEquals(new int[] { 1, 2, 3 }, lines[0]);
        assertArrayEquals(new int[] { 4 }, lines[1]);
        assertArrayEquals(new int[] { 5 }, lines[2]);
    }
}
