package unnamed;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A computer seat handed the room's requests of the main kinds: each decision it posts must be one
 * the room takes (the request's state moves on) and legal for its seat. Three seats, all foes of
 * each other; the seats are computer seats so the room arms them rather than starting its loop,
 * and they are taken back before their think time is over.
 */
public class WatchdogDecisionTest {
    private GameRoom room;

    @Before
    public void table() throws Exception {
        // The catalog must be loaded before basic() searches it.
        CardTable.load();
        room = new GameRoom(3);
        room.seatViews = new RequestSlot[3];
        for (byte i = 0; i < 3; i++) {
            RequestSlot s = room.seatViews[i] = new RequestSlot(room, new CharacterData(false), i);
            s.reset();
            // Seat 0 has kind 0, and the score test below changes seat 2's kind itself.
            s.kind = new byte[] { 0, 2, 3 }[i];
            s.cursor = Battle.heroes[17];
            // Four points of four, so no seat starts hurt.
            s.sentCount = s.sizeHint = 4;
            // Active seats are computer seats. takeBack deactivates them so that no pending think
            // outlives the test.
            s.setActive(true);
        }
        room.scoreBook.initWeights(3);
        room.hand.reset(Battle.catalog.length);
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 3; j++)
                room.scoreBook.scores[i][j] = i == j ? 0 : 50; // a foe's score is above 0
        room.currentSeat = room.seatViews[0];
        // State 4 is seat 0's turn, the state the decisions must return to.
        room.actions.pushState(4);
    }

    @After
    public void takeBack() {
        for (int i = 0; i < 3; i++)
            room.seatViews[i].setActive(false);
    }

    /** The first card of the catalog of this kind (0 kill, 1 dodge, 2 heal). */
    private static int basic(int variant) {
        // The loop has no bound, so a catalog with no card of that variant ends in an index
        // exception.
        for (int i = 0; ; i++)
            if (Battle.catalog[i] instanceof SkillEffect && ((SkillEffect) Battle.catalog[i]).variant == variant)
                return i;
    }

    private void decide(int seat, int code, Packet request) {
        new Watchdog(room.seatViews[seat]).handle(code, request);
    }

    // Its own turn with a kill in hand: it plays the kill from its hand on a live foe.
    @Test
    public void playsAKillOnAFoe() {
        room.seatViews[0].addSlot(basic(0));
        decide(0, 4, null);
        // The kill request moves to state 15 and carries its ActionEntry as data.
        assertEquals(15, room.actions.getCurrentState());
        ActionEntry kill = (ActionEntry) room.actions.getCurrentData();
        assertEquals(0, kill.kind);
        assertTrue(kill.target == 1 || kill.target == 2);
        // The kill was its only card, so the hand is now empty.
        assertEquals(0, room.seatViews[0].slots.size);
    }

    // A kill on it with a dodge in hand: it answers with that dodge and keeps its points.
    @Test
    public void answersAKillWithItsDodge() {
        int kill = basic(0), dodge = basic(1);
        room.seatViews[1].addSlot(kill);
        room.seatViews[0].addSlot(dodge);
        room.currentSeat = room.seatViews[1];
        // Seat 1 plays the kill on seat 0 through the room's message path, and that request
        // reaches the seat as code 17.
        room.handleMessage("1", new Packet3(24, room.msgSeq, new Action((byte) 1, (byte) 0, new int[] { kill }, (byte) 0, (byte) 0).toBytes()));
        decide(0, 17, room.actions.getCurrentData());
        assertEquals(4, room.actions.getCurrentState());
        // The points stay at 4 because the dodge answered the kill.
        assertEquals(4, room.seatViews[0].sentCount);
        assertEquals(-1, room.seatViews[0].slots.indexOf(dodge));
    }

    // Asked whether to change the judged card of a foe's turn (Command2, the room's type 1): it
    // declines or gives a card from its own hand, and the foe's turn goes on.
    @Test
    public void changesAJudgedCardOnlyForOneOfItsOwn() {
        int[] hand = { basic(0), basic(1), basic(2) };
        room.seatViews[2].addSlots(hand);
        room.currentSeat = room.seatViews[1];
        room.actions.pushState(2);
        UseItemCommand judged = new UseItemCommand((byte) 1, -1, -1);
        room.actions.pushStateWithData(41, judged);
        // The judged card comes from the room. A change puts a card of seat 2's hand in sourceId.
        int card = judged.sourceId = room.readInt();
        room.promptCounter((byte) 2, (byte) 1, card, (byte) 1);
        decide(2, 106, room.actions.getCurrentData());
        assertEquals(4, room.actions.getCurrentState());
        boolean changed = judged.sourceId != card;
        // Giving a card leaves seat 2 with two of its three.
        assertEquals(changed ? 2 : 3, room.seatViews[2].slots.size);
        assertTrue(!changed || room.seatViews[2].slots.indexOf(judged.sourceId) < 0 && (judged.sourceId == hand[0] || judged.sourceId == hand[1] || judged.sourceId == hand[2]));
    }

    // A blow at the lord raises the loyal seat's score for the attacker, and help for the lord a
    // rebel's score for the helper, from where each stood.
    @Test
    public void actsOnTheLordAddToTheBystandersScores() {
        room.seatViews[2].kind = 1;
        // As kind 1, a blow from seat 1 at seat 0 raises seat 2's score for it from 50 to 70.
        room.scoreBook.adjustWeights((byte) 1, (byte) 0, 20);
        assertEquals(70, room.scoreBook.scores[2][1]);
        room.seatViews[2].kind = 2;
        // As kind 2, seat 1's help (-20) raises that score again, from 70 to 90.
        room.scoreBook.adjustWeights((byte) 1, (byte) 0, -20);
        assertEquals(90, room.scoreBook.scores[2][1]);
    }

    // Its discard phase with six cards and four points: it gives up two cards of its hand.
    @Test
    public void discardsDownToItsPoints() {
        for (int i = 0; i < 6; i++)
            room.seatViews[0].addSlot(20 + i);
        room.actions.popState(4);
        // The discard state 5 takes the place of turn state 4.
        room.actions.pushStateWithData(5, new TypedIntArrayPacket((byte) 0, 0));
        decide(0, 5, null);
        assertEquals(4, room.seatViews[0].slots.size);
        // After the discard, the turn passes to the next seat.
        assertSame(room.seatViews[1], room.currentSeat);
    }
}
