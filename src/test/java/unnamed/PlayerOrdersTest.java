/*
 * @BeforeClass makes a room for three and swaps its message thread for a BattleActions that is
 * never started. It then reads that thread's inbox Vector by reflection, so every message a seat
 * sends stays queued there. Each @Before builds three fresh seats, a ten-card catalog and an empty
 * inbox. Each test pushes a waiting state and its packet onto the local queue, calls the seat's
 * answer method, and then uses sent and payload to unwrap the single queued message and check its
 * code and bytes.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A joined phone's seat (0 of three) in the battle: its turn timer, and the orders it builds and
 * sends to the room (Battle.network), read back as the host's GameRoom reads them.
 */
public class PlayerOrdersTest {
    private static Vector inbox;
    private Player me, left, right;

    @BeforeClass
    public static void screenAndRoom() throws Exception {
        MidpDevice.display();
        MidpDevice.font();
        if (Battle.background == null)
            Battle.background = javax.microedition.lcdui.Image.createImage(1, 1);
        new BattleScreen().reset();
        Battle.session = null;
        GameRoom room = new GameRoom(3);
        // the room's inbox is kept unread: its message thread is swapped for one never started
        room.netThread.shutdown();
        room.netThread = BattleActions.create(room);
        Battle.network = room;
        // The private inbox field of BattleActions is read from the new thread object that the
        // room now holds.
        Field f = BattleActions.class.getDeclaredField("inbox");
        f.setAccessible(true);
        inbox = (Vector) f.get(room.netThread);
    }

    /**
     * Each seat is a joining seat with ordinal, id and seat all equal to its index, and 4 for
     * sentCount and sizeHint.
     */
    private static Player seat(int ordinal) {
        Player p = new Player(true);
        p.host.joining = true;
        p.ordinal = p.id = p.seat = (byte) ordinal;
        p.cursor = new Hero();
        p.sentCount = p.sizeHint = 4;
        return p;
    }

    @Before
    public void seats() {
        me = seat(0);
        left = seat(1);
        right = seat(2);
        Battle.players = Battle.playerArray = Battle.actors = new Player[] { me, left, right };
        Battle.localPlayer = Battle.currentPlayer = Battle.activePlayer = Battle.room = me;
        me.actionQueue.pushState(4);
        // Catalog entry i is Chain(i, i + 1, 0), so card ids 0 to 9 all resolve. Two tests replace
        // entries 3 and 6 with an ArrayEntry.
        Battle.catalog = new Chain[10];
        for (int i = 0; i < 10; i++) {
            Battle.catalog[i] = new Chain(i, i + 1, 0);
        }
        Battle.settings.vibrationHint = false;
        Battle.forcedExit = true;
        Battle.battleScreen.itemPanel.clear();
        inbox.removeAllElements();
    }

    /** The one message the seat sent: a room message (19) with the order's code. */
    private static Packet3 sent(int code) {
        // sent asserts that exactly one message is queued and that its kind is 19. It then
        // re-parses that message's data from offset 0 as a Packet3 and checks the code.
        assertEquals(1, inbox.size());
        Packet2 p = (Packet2) inbox.elementAt(0);
        assertEquals(19, p.kind);
        Packet3 msg = new Packet3(p.data, 0);
        assertEquals(code, msg.code);
        return msg;
    }

    private static byte[] payload(Packet3 msg) {
        // The payload is the bytes from msg.offset to the end, that is, what follows the Packet3
        // header.
        byte[] b = new byte[msg.data.length - msg.offset];
        System.arraycopy(msg.data, msg.offset, b, 0, b.length);
        return b;
    }

    @Test
    public void anExpiredTurnClearsBusyAndDropsOnlyTheLocalSeatsPrompt() throws Exception {
        // Both seats wait in state 13 on top of state 4, with a 40 ms timer each. The loop polls
        // for up to 100 × 20 ms = 2 s. After that, both must be idle, but only the local seat
        // drops back to 4; the other seat stays in 13.
        me.actionQueue.pushState(13);
        left.actionQueue.pushState(4);
        left.actionQueue.pushState(13);
        me.startTimer(40L);
        left.startTimer(40L);
        assertTrue(me.busy);
        for (int i = 0; i < 100 && (me.busy || left.busy); i++) {
            Thread.sleep(20);
        }
        assertFalse(me.busy);
        assertFalse(left.busy);
        assertEquals(4, me.actionQueue.getCurrentState());
        assertEquals(13, left.actionQueue.getCurrentState());
    }

    @Test
    public void aJudgementAnswerGoesInTheOrderTheHostReadsCode31() {
        Command2 order = new Command2((byte) 0, (byte) 2, (byte) 3);
        order.extra = 9;
        order.state = 3;
        me.actionQueue.pushStateWithData(107, order);
        // The 5 passed here becomes the fourth byte of the payload, and the lifetime flag is
        // written as 1. After sending, the seat returns to state 4.
        me.setSpeed(true, 5);
        // GameRoom: x, y, type, param, state, extra, lifetime flag
        assertArrayEquals(new byte[] { 0, 2, 3, 5, 3, 9, 1 }, payload(sent(31)));
        assertEquals(4, me.actionQueue.getCurrentState());
    }

    @Test
    public void aCardExchangeSendsTheChosenCards() {
        // The hand holds cards 5 and 9. The exchange read back must show seat 0, cards {5, 9} and
        // an empty drawn array.
        me.slots.add(5);
        me.slots.add(9);
        me.actionQueue.pushStateWithData(77, new CardExchange(me.ordinal, null));
        me.setPath(true, new int[] { 5, 9 });
        Packet3 msg = sent(106);
        CardExchange read = new CardExchange(msg.data, msg.offset);
        assertEquals(0, read.seat);
        assertArrayEquals(new int[] { 5, 9 }, read.cards);
        assertEquals(0, read.drawn.length);
    }

    @Test
    public void aForcedAssistNamesTheCardThenTargetThenVictim() {
        me.stack.items = new BaseEntity[] { left, right };
        me.actionQueue.pushStateWithData(129, new ForcedAssist(me.ordinal, -1));
        // The card 7 is chosen first and nothing is sent until both seats are gathered. The first
        // gather names the target, left (1), and the second names the victim, right (2). Only then
        // does code 86 go out, and the seat returns to state 4.
        me.sendBuildOrder(true, 7);
        me.sendGather(true, new BaseEntity[] { left });
        assertEquals(0, inbox.size());
        me.sendGather(true, new BaseEntity[] { right });
        Packet3 msg = sent(86);
        ForcedAssist read = new ForcedAssist(msg.data, msg.offset);
        assertEquals(0, read.seat);
        assertEquals(1, read.target);
        assertEquals(2, read.victim);
        assertEquals(7, read.card);
        assertEquals(4, me.actionQueue.getCurrentState());
    }

    @Test
    public void aTeamCommandTakesExactlyTwoCards() {
        me.actionQueue.pushStateWithData(57, new TeamCommandPacket((byte) 1, (byte) 0, null));
        // A one-card group sends nothing. With two cards, the payload is position 1, owner 0,
        // count 2, then cards 5 and 9.
        me.setGroup(true, new int[] { 5 });
        assertEquals(0, inbox.size());
        me.setGroup(true, new int[] { 5, 9 });
        // GameRoom: pos, owner, count, cards
        assertArrayEquals(new byte[] { 1, 0, 2, 5, 9 }, payload(sent(33)));
    }

    /** The seat picks card in its hand and presses OK on "play". */
    private void play(int card) {
        // The card goes into the hand, the hand panel is shown and the entry is picked with a key.
        // The action menu is enabled and its OK button is then fed to processEvent, as the menu
        // would do.
        me.addCard(card);
        ItemListPanel hand = Battle.battleScreen.itemPanel;
        hand.show();
        hand.handleKey(0, 8, true);
        Battle.battleScreen.actionMenu.setEnabled(true, true, true, false);
        me.processEvent(Battle.battleScreen.actionMenu.okButton);
    }

    @Test
    public void anAreaHealPlayedFromTheHandNamesTheHurtSeats() {
        // Card 6 becomes an ArrayEntry. Only left is lowered, to 2 of 4 points, while the local
        // seat and right stay at 4, so the heal's targets hold just seat 1.
        Battle.catalog[6] = new ArrayEntry(6, 1, 6);
        left.sentCount = 2;
        play(6);
        Packet3 msg = sent(73);
        AreaHeal read = new AreaHeal(msg.data, msg.offset);
        assertEquals(0, read.source);
        assertEquals(6, read.card);
        assertArrayEquals(new byte[] { 1 }, read.targets);
    }

    @Test
    public void theHostsAcceptanceResumesTheRouteAtItsNextSeat() {
        Route route = new Route((byte) 2, (byte) 1, 5, (byte) 1, (byte) 2, new byte[] { 1, 0 });
        me.actionQueue.pushStateWithData(32, route);
        left.requestPath((byte) 1, new int[] { 7, 8 });
        // The host's code 45 carries the local seat's actionCounter as its sequence. The seat
        // stays in state 32, left keeps the two cards from requestPath, the route moves to step 2
        // with flag 2 and startX 0, and the seat is busy again.
        me.handleMessage(new Packet2((byte) 19, new Packet3(45, me.actionCounter, 3).data));
        assertEquals(32, me.actionQueue.getCurrentState());
        assertEquals(2, left.slots.size);
        assertEquals(2, route.flag);
        assertEquals(2, route.step);
        assertEquals(0, route.startX);
        assertTrue(me.busy);
    }

    @Test
    public void aSeatAskedInAResponseRoundAnswersWithItsCounterCard() {
        Battle.catalog[3] = new ArrayEntry(3, 1, 9);
        // With no card 3 in hand, sendResponse returns false. Once card 3 is in hand it returns
        // true and puts the local seat in state 136. Playing card 3 then sends code 63 with kind 0
        // and value 3.
        assertFalse(Player.sendResponse((byte) 2, (byte) 1, (byte) 4, 7));
        me.slots.add(3);
        assertTrue(Player.sendResponse((byte) 2, (byte) 1, (byte) 4, 7));
        assertEquals(136, me.actionQueue.getCurrentState());
        play(3);
        // GameRoom reads code 63 as a Header: seat, card
        Packet3 msg = sent(63);
        Header read = new Header(msg.data, msg.offset);
        assertEquals(0, read.kind);
        assertEquals(3, read.value);
    }

    @Test
    public void aSwapConfirmedWithoutItsOneSeatSendsNothing() {
        me.actionQueue.pushStateWithData(49, new Effect(me.ordinal, 3));
        // An empty selection sends no message and leaves the seat in state 49.
        me.sendSwap(true, new BaseEntity[0]);
        assertEquals(0, inbox.size());
        assertEquals(49, me.actionQueue.getCurrentState());
    }
}
