package unnamed;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The room's kill (state 15, ActionEntry) driven by the seats' messages through GameRoom. Both
 * seats are computer seats, so the room arms them instead of starting its own loop; they are taken
 * back before their think time is over.
 */
public class RoomKillTest {
    private GameRoom room;

    @Before
    public void seats() {
        room = new GameRoom(2);
        room.seatViews = new RequestSlot[2];
        for (byte i = 0; i < 2; i++) {
            RequestSlot s = new RequestSlot(room, new CharacterData(false), i);
            s.reset();
            s.cursor = new Hero();
            s.sentCount = 3;
            // Computer seats are armed here. The @After takes them back so their think time never
            // runs out during a test.
            s.setActive(true);
            room.seatViews[i] = s;
        }
        // Card 7 is the one the kill plays, so it must be in seat 0's hand.
        room.seatViews[0].slots.add(7);
        room.currentSeat = room.seatViews[0];
        // State 4 is where seat 0's turn resumes after the kill.
        room.actions.pushState(4);
    }

    @After
    public void takeBack() {
        room.seatViews[0].setActive(false);
        room.seatViews[1].setActive(false);
    }

    private void send(int code, byte[] payload) {
        // Each message carries the room's current msgSeq.
        room.handleMessage("", new Packet3(code, room.msgSeq, payload));
    }

    private void kill(byte mode) {
        send(24, new Action((byte) 0, (byte) 1, new int[] { 7 }, (byte) 0, mode).toBytes());
    }

    // Seat 1 lets the kill through (37): it loses a point and seat 0's turn goes on.
    @Test
    public void anUnansweredKillCostsAPoint() {
        kill((byte) 0);
        assertEquals(15, room.actions.getCurrentState());
        // Playing the kill takes card 7 out of seat 0's hand.
        assertEquals(0, room.seatViews[0].slots.size);
        send(37, new byte[] { 1 });
        assertEquals(2, room.seatViews[1].sentCount);
        assertEquals(4, room.actions.getCurrentState());
    }

    // A mode 6 kill wants two dodges (35): the first leaves it waiting, the second ends it unhurt.
    @Test
    public void aMode6KillNeedsTwoDodges() {
        room.seatViews[1].slots.add(8);
        room.seatViews[1].slots.add(9);
        kill((byte) 6);
        // Each dodge names one of the two cards seat 1 holds, 8 then 9.
        send(35, new byte[] { 1, 8, 0 });
        assertEquals(15, room.actions.getCurrentState());
        send(35, new byte[] { 1, 9, 0 });
        assertEquals(4, room.actions.getCurrentState());
        assertEquals(3, room.seatViews[1].sentCount);
    }

    // A kill that takes the last point starts the rescue round (state 12) instead of ending.
    @Test
    public void aKillOnTheLastPointStartsTheRescue() {
        // At 1 point, a single unanswered kill leaves 0.
        room.seatViews[1].sentCount = 1;
        kill((byte) 0);
        send(37, new byte[] { 1 });
        assertEquals(12, room.actions.getCurrentState());
    }
}
