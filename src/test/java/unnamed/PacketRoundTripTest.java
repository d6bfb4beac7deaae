/*
 * Checks the packet classes by reflection. Each SAMPLES row names a class in this package and a
 * byte form; the class's (byte[], int) constructor reads that form, and toBytes must give the same
 * bytes back. The second test hands each sample to a different class listed beside it in TWINS,
 * and that class must write the same bytes back too. A row whose class is missing, or has no such
 * constructor, fails with the exception from Class.forName or getDeclaredConstructor.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Constructor;

import org.junit.Test;

public class PacketRoundTripTest {
    // One valid wire form per packet layout; each is read at offset 1 behind a junk byte.
    private static final Object[][] SAMPLES = {
        { "Ack", new byte[] { 5 } },
        { "Action", new byte[] { 2, 3, 1, 0, 6, 1, -1, 2, 7, 9 } },
        { "ArrayCommand", new byte[] { 1, 12, 2, 3, 4 } },
        { "ClaimCommand", new byte[] { 0, 2, 1, 0, 2, 2, 3 } },
        { "Effect", new byte[] { 2, 3, 4, 9, 0, -1 } },
        { "ActionPacket", new byte[] { 5, 3, 2, 4, 1 } },
        { "ArrayPairPacket", new byte[] { 3, 2, 5, 4, 0 } },
        { "BasicRecord", new byte[] { 4, 3, 4, 2, 5 } },
        { "ByteArrayPacket", new byte[] { 2, 2, 1, 2 } },
        { "ByteRecord", new byte[] { 1, 5, 1, 5 } },
        { "CardMessage", new byte[] { 3, 3 } },
        { "DisbandCommand", new byte[] { 1, 3, 2, 1 } },
        { "ExtendedRecord", new byte[] { 2, 3, 2, 4, 1 } },
        { "FlagCommand", new byte[] { 1, 5 } },
        { "GroupPacket", new byte[] { 2, 2, 4, 2, 4, 5, 5 } },
        { "Header", new byte[] { 1, 1, 1 } },
        { "ItemUsePacket", new byte[] { 2, 1, 2, 1 } },
        { "KeyValuePacket", new byte[] { 1, 5 } },
        { "MovePacket", new byte[] { 2, 4, 3, 3, 1 } },
        { "MultiTarget", new byte[] { 5, 4, 2, 5, 3 } },
        { "PairPacket", new byte[] { 4, 4 } },
        { "Rally", new byte[] { 2, 5, 1 } },
        { "ReleaseCommand", new byte[] { 3, 5, 5 } },
        { "SettingsPacket", new byte[] { 2, 3, 1 } },
        { "ShortOrder", new byte[] { 5, 4, 3 } },
        { "SkillUse", new byte[] { 2, 2, 4, 5, 5, 2, 2, 5, 3, 1 } },
        { "SlotPacket", new byte[] { 5, 2 } },
        { "Spell", new byte[] { 2, 2, 4, 4, 1, 5, 1 } },
        { "StatePacket", new byte[] { 1, 5, 3 } },
        { "StatusPacket", new byte[] { 5, 5, 1 } },
        { "StatusRequest", new byte[] { 3, 1, 5 } },
        { "TaggedPacket", new byte[] { 5, 2, 2 } },
        { "UnitPacket", new byte[] { 4, 5, 5 } },
        { "ValuePacket", new byte[] { 2, 2 } },
        { "Charge", new byte[] { 1, 2, 1, 7, 3, 0, 1, 1, 1 } },
        { "GroupCommand", new byte[] { 1, 2, 0, 1, 1, -1, 2, 3, 4, 5, 6 } },
        { "DeployPacket", new byte[] { 1, 2, 3, 1, 0, 2, 4, 5, 2, 7, 8, 0, 1 } },
        { "TroopMoveCommand", new byte[] { 1, 2, 7, 1, 1, 2, -1, 1, 3, 4, 0, 1 } },
        { "AttackPacket", new byte[] { 1, 2, 3, -1, 0, 1 } },
        { "IndexedBranch", new byte[] { 1, 2, 7, 1, 2, -1, 1, 0, 3, 4, 0, 0 } },
        { "SharedPick", new byte[] { 2, 1, 1, 2, 7, 2, 1, 3, 0 } },
    };

    @Test
    public void everyPacketWritesBackWhatItRead() throws Exception {
        // Rows are checked in order, and the first mismatch stops the test, so rows after a
        // failing one are not checked.
        for (int i = 0; i < SAMPLES.length; i++) {
            String name = (String) SAMPLES[i][0];
            byte[] wire = (byte[]) SAMPLES[i][1];
            // The copy gets one extra leading byte, 99, so each reader has to honour its offset.
            // For example, "Ack" {5} becomes {99, 5}; read at offset 1 it gives {5} back, while a
            // reader starting at 0 would pick up the 99.
            byte[] framed = new byte[wire.length + 1];
            framed[0] = 99;
            System.arraycopy(wire, 0, framed, 1, wire.length);
            // getDeclaredConstructor also finds a (byte[], int) constructor that is not public; a
            // class without one throws NoSuchMethodException here.
            Constructor k = Class.forName("unnamed." + name).getDeclaredConstructor(new Class[] { byte[].class, int.class });
            Packet p = (Packet) k.newInstance(new Object[] { framed, Integer.valueOf(1) });
            // The class name is the assertion message, so a failure names the packet whose bytes
            // differ.
            assertArrayEquals(name, wire, p.toBytes());
        }
    }

    // Classes that share a row's layout (the two sides' classes of one packet type among them) read its bytes back.
    private static final String[][] TWINS = {
        { "SharedPick", "DeployPacket" },
        { "FlagCommand", "KeyValuePacket" }, { "ReleaseCommand", "StatePacket" }, { "Header", "UnitPacket" },
        { "ActionPacket", "MovePacket" }, { "GroupPacket", "MultiTarget" }, { "ByteArrayPacket", "Spell" },
        { "Ack", "AckPacket" }, { "ShortOrder", "TaggedPacket" }, { "ByteRecord", "DisbandCommand" },
        { "Action", "UnitAction" }, { "Effect", "SwapUnitCommand" }, { "ClaimCommand", "ProductionOrder" },
        { "Charge", "Card" }, { "GroupCommand", "BattleStepPacket" }, { "AttackPacket", "ShieldCommand" },
        { "AttackPacket", "ArrayInstruction" }, { "AttackPacket", "FormationCommand" }, { "ExtendedRecord", "SquadData" },
        { "TroopMoveCommand", "AttackSequence" }, { "TroopMoveCommand", "DuelRequest" }, { "TroopMoveCommand", "Route" },
        { "ArrayPairPacket", "ReinforcePacket" }, { "SkillUse", "FormationPacket" },
    };

    @Test
    public void twinsReadEachOthersBytes() throws Exception {
        for (int i = 0; i < TWINS.length; i++) {
            byte[] wire = null;
            // Every first name in TWINS appears once in SAMPLES. If a name matched more than once,
            // the last match would win.
            for (int j = 0; j < SAMPLES.length; j++) {
                if (SAMPLES[j][0].equals(TWINS[i][0])) {
                    wire = (byte[]) SAMPLES[j][1];
                }
            }
            Constructor k = Class.forName("unnamed." + TWINS[i][1]).getDeclaredConstructor(new Class[] { byte[].class, int.class });
            // Unlike the first test, the sample is passed unframed and read from offset 0.
            Packet p = (Packet) k.newInstance(new Object[] { wire, Integer.valueOf(0) });
            // The second class's name is the message, so a failure names the class that could not
            // reproduce the bytes.
            assertArrayEquals(TWINS[i][1], wire, p.toBytes());
        }
    }
}
