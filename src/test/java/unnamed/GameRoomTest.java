/*
 * Drives a three-seat GameRoom through joining, start and hero choice, then through single plays,
 * sending seat messages the way the room receives them. Each seat joins with its CharacterData
 * bytes in a type 1 packet, and seat 0 starts the game with a 0xD packet. The room moves on by
 * itself, so the setup polls until it reaches state 8. After that, every move is a Packet3 stamped
 * with the room's current msgSeq and wrapped in a 0x13 packet. Each test then reads the state
 * machine's state and data and the seats' hands, points and flags.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Drives one host room through a short table of three seats of its own, the seats' answers
 * coming in as the seats' phones would send them.
 */
public class GameRoomTest {
    private GameRoom room;

    @Before
    public void deal() throws Exception {
        Battle.session = null;
        Battle.localPlayer = null;
        // Sixteen heroes of size 3. Catalog entry i gets i % 13 + 1 as its second value, so entry
        // 14 gets 2, and the values 1 to 13 repeat across the forty cards.
        Battle.heroes = new Hero[16];
        for (int i = 0; i < Battle.heroes.length; i++) {
            Battle.heroes[i] = new Hero();
            Battle.heroes[i].size = 3;
        }
        Battle.catalog = new Chain[40];
        for (int i = 0; i < Battle.catalog.length; i++) {
            Battle.catalog[i] = new Chain(i, i % 13 + 1, 0);
        }
        this.room = new GameRoom(3);
        for (int i = 0; i < 3; i++) {
            CharacterData seat = new CharacterData(false);
            seat.name = "seat" + i;
            this.room.handleInternal(String.valueOf(i), new Packet2((byte) 1, seat.toBytes()));
        }
        // Seat 0 starts the game. The room reaches state 8 on its own, so the test polls for it
        // rather than asserting at once.
        this.room.handleInternal("0", new Packet2((byte) 0xD, null));
        waitForState(8);
        byte lord = this.room.localSeat;
        // The lord picks hero 15 with code 10.
        send(lord, 10, new byte[]{lord, 15});
        // The offer's payload lists the seats still choosing, and table[i] their heroes. Each seat
        // answers with its first hero.
        StackMapFrame offer = (StackMapFrame) this.room.actions.getCurrentData();
        for (int i = 0; i < offer.payload.length; i++) {
            send(offer.payload[i], 10, new byte[]{offer.payload[i], offer.table[i][0]});
        }
    }

    @After
    public void stop() {
        this.room.stopRoom(true);
    }

    /**
     * Polls every 10 ms, up to 200 times (about 2 s), then asserts. A timeout therefore fails and
     * reports the state the room was in.
     */
    private void waitForState(int state) throws InterruptedException {
        for (int i = 0; i < 200 && this.room.actions.getCurrentState() != state; i++) {
            Thread.sleep(10);
        }
        assertEquals(state, this.room.actions.getCurrentState());
    }

    private void send(int seat, int code, byte[] payload) {
        // msgSeq is read when the message is built, so each message carries the room's sequence at
        // that moment.
        Packet3 msg = new Packet3(code, this.room.msgSeq, payload);
        this.room.handleInternal(String.valueOf(seat), new Packet2((byte) 0x13, msg.data));
    }

    private RequestSlot seat(int ordinal) {
        return this.room.seatViews[ordinal];
    }

    @Test
    public void dealsFourCardsEachAndTheLordDrawsTwoToOpen() {
        byte lord = this.room.localSeat;
        assertSame(seat(lord), this.room.currentSeat);
        assertEquals(4, this.room.actions.getCurrentState());
        for (int i = 0; i < 3; i++) {
            assertNotNull(seat(i).cursor);
            // Every seat holds 4 cards, and the lord holds 6 after drawing two to open the turn.
            assertEquals(i == lord ? 6 : 4, seat(i).slots.size);
        }
    }

    @Test
    public void aGroupCardIsAnsweredByOneSeatAndCostsTheOtherAPoint() {
        byte lord = this.room.localSeat;
        // The other seats follow the lord in order modulo 3. With the lord in seat 2, first is
        // seat 0 and second is seat 1.
        byte first = (byte) ((lord + 1) % 3);
        byte second = (byte) ((lord + 2) % 3);
        int card = seat(lord).slots.get(0);
        int answer = seat(first).slots.get(0);
        // The card targets both other seats, and the room waits in state 29 for their answers. The
        // first seat answers with code 35 and its card, the second gives no card with code 60 and
        // loses a point, and then the turn returns to state 4.
        AttackSequence volley = new AttackSequence(lord, first, card, (byte) 1, (byte) 2, new byte[]{first, second});
        send(lord, 59, volley.toBytes());
        assertEquals(29, this.room.actions.getCurrentState());
        send(first, 35, new byte[]{first, (byte) answer, 0});
        assertEquals(-1, seat(first).slots.indexOf(answer));
        int before = seat(second).sentCount;
        send(second, 60, new byte[]{second});
        assertEquals(before - 1, seat(second).sentCount);
        assertEquals(4, this.room.actions.getCurrentState());
    }

    @Test
    public void aSeatWithNoPointLeftAndNoRescueDies() {
        byte lord = this.room.localSeat;
        byte first = (byte) ((lord + 1) % 3);
        byte second = (byte) ((lord + 2) % 3);
        // With one point left, the hit takes the second seat to zero, so the room opens the rescue
        // state 12. The packet's type names the seat being asked, which sends code 52 once for
        // each entry in targets.
        seat(second).sentCount = 1;
        AttackSequence volley = new AttackSequence(lord, second, seat(lord).slots.get(0), (byte) 1, (byte) 1, new byte[]{second});
        send(lord, 59, volley.toBytes());
        send(second, 60, new byte[]{second});
        assertEquals(12, this.room.actions.getCurrentState());
        MoveCommandPacket rescue = (MoveCommandPacket) this.room.actions.getCurrentData();
        for (int i = 0; i < rescue.targets.length; i++) {
            send(rescue.type, 52, new byte[]{rescue.type});
        }
        assertTrue(seat(second).dead);
        assertFalse(seat(first).dead);
    }

    // A seat asked to save a dying seat may give a card it has equipped (a skill lets it): the card
    // leaves its table, not its hand, and the dying seat lives.
    @Test
    public void aRescueCardIsTakenFromTheTableThatHoldsIt() {
        byte lord = this.room.localSeat;
        byte second = (byte) ((lord + 2) % 3);
        seat(second).sentCount = 1;
        AttackSequence volley = new AttackSequence(lord, second, seat(lord).slots.get(0), (byte) 1, (byte) 1, new byte[]{second});
        send(lord, 59, volley.toBytes());
        send(second, 60, new byte[]{second});
        MoveCommandPacket rescue = (MoveCommandPacket) this.room.actions.getCurrentData();
        RequestSlot helper = seat(rescue.type);
        int card = helper.slots.get(0);
        // The card moves from the hand to the equipped marker. A hand size unchanged after code
        // 131 then shows the card was taken from the table.
        helper.slots.remove(card);
        helper.marker = new Weapon(0, 1, 0, 0, 1);
        helper.markerId = card;
        int hand = helper.slots.size;
        send(rescue.type, 131, new byte[]{rescue.type, second, (byte) card});
        assertNull(helper.marker);
        assertEquals(hand, helper.slots.size);
        assertFalse(seat(second).dead);
        // The rescued seat is left with one point.
        assertEquals(1, seat(second).sentCount);
    }

    // A card for up to three seats played on none (Player.handleBuild allows it) ends the play and
    // the turn goes on.
    @Test
    public void aCardPlayedOnNoSeatEndsThePlay() {
        byte lord = this.room.localSeat;
        int card = seat(lord).slots.get(0);
        IndexedBranch play = new IndexedBranch(lord, card, new byte[]{lord}, (byte) 0);
        // Empty target data makes a play on no seat. The card still leaves the hand, and the turn
        // stays in state 4.
        play.setData(new byte[0]);
        send(lord, 102, play.toBytes());
        assertEquals(-1, seat(lord).slots.indexOf(card));
        assertEquals(4, this.room.actions.getCurrentState());
    }

    @Test
    public void anEquipmentPlayedOutOfTurnIsRefused() {
        byte lord = this.room.localSeat;
        byte other = (byte) ((lord + 1) % 3);
        int card = seat(other).slots.get(0);
        // msgSeq is kept so the test can show that the refused out-of-turn equipment play (code
        // 18) moves nothing: not the hand, the waiter, the sequence or the state.
        byte seq = this.room.msgSeq;
        send(other, 18, new byte[]{other, (byte) card});
        assertEquals(4, seat(other).slots.size);
        assertNull(seat(other).waiter);
        assertEquals(seq, this.room.msgSeq);
        assertEquals(4, this.room.actions.getCurrentState());
    }
}
