package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class WatchdogPacketsTest {
    // A computer seat's card exchange offer (code 106) is a CommandPacket2 built with the ids; the
    // ids must reach the wire, where BasicRecord (the same layout, type 51) reads them back.
    @Test
    public void cardExchangeOfferCarriesItsCards() {
        byte[] wire = new CommandPacket2((byte) 2, new int[] { 5, 9, 12 }).toBytes();
        // Read at offset 0, because toBytes gives the record with no Packet3 header in front.
        BasicRecord read = new BasicRecord(wire, 0);
        assertEquals(2, read.kind);
        assertArrayEquals(new int[] { 5, 9, 12 }, read.values);
    }
}
