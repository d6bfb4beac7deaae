/*
 * Cross-reads between wire classes. A FreeDraw is framed in a Packet3 with code 133 and read back
 * as a StatusPacket. A DiscardSelection reads a six-byte form at offset 3 and writes the same
 * bytes back.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class SeatWireTest {
    @Test
    public void phoneReadsTheHostsFreeDrawAsStatus() {
        FreeDraw draw = new FreeDraw((byte) 2, 17);
        // The message is built and then re-parsed from offset 0, so msg.offset points past the
        // header to the FreeDraw's bytes. The status timeout, 1800, is not one of FreeDraw's
        // inputs.
        Packet3 msg = new Packet3(new Packet3(133, (byte) 4, draw.toBytes()).data, 0);
        StatusPacket status = new StatusPacket(msg.data, msg.offset);
        assertEquals(2, status.statusType);
        assertEquals(17, status.fontBank);
        assertEquals(1800, status.timeout);
    }

    @Test
    public void discardSelectionAndDroppedCardsReadBackBehindAHeader() {
        byte[] wire = { 1, 2, 9, 4, 1, 6 };
        byte[] framed = new byte[wire.length + 3];
        System.arraycopy(wire, 0, framed, 3, wire.length);
        DiscardSelection read = new DiscardSelection(framed, 3);
        assertArrayEquals(new int[] { 9, 4 }, read.kept);
        assertArrayEquals(new int[] { 6 }, read.dropped);
        assertArrayEquals(wire, read.toBytes());
        // The form {1, 0, 0} reads back with empty kept and dropped arrays.
        read.fromBytes(new byte[] { 1, 0, 0 }, 0);
        assertEquals(0, read.kept.length);
        assertEquals(0, read.dropped.length);
    }
}
