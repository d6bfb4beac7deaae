package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class ComputerRecordTest {

    // A phone rebuilds its seats from the room's records (Player.handleRoomInfo): a computer's record
    // must not read back as a human's, or its seat sends through the radio and turns human on reset.
    @Test
    public void aComputerRecordReadBackIsNoHumanOne() throws Exception {
        CharacterData computer = new CharacterData(false);
        // The record is marked as a computer on top of the false constructor flag, which is the
        // case that must not read back as local.
        computer.computer = true;
        RecordList sent = new RecordList();
        sent.add(new CharacterData(true));
        sent.add(computer);

        RecordList got = new RecordList();
        got.load(sent.toBytes(), 0);

        assertTrue(got.get(0).local);
        assertFalse(got.get(1).local);
    }
}
