package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * A whole game between five computer seats, as single mode starts it: the room the loader opens,
 * seats joined by "add computer", the start packet; the room must reach its end with the winners
 * its rules name for the roles of the seats left alive.
 */
public class WholeGameTest {
    @Test
    public void fiveComputerSeatsPlayAGameToItsEnd() throws Exception {
        CardTable.load();
        // A fixed seed repeats the deal and draws, so a failing game can be rerun.
        BattleQueue.random.setSeed(7);
        RequestSlot.THINK_MS = 0;
        // Cleared so that load opens a new room, which Battle.network then names.
        Battle.session = null;
        Battle.localPlayer = null;
        Battle.network = null;
        Battle.loader.load();
        GameRoom room = Battle.network;
        Player first = null;
        for (int i = 0; i < 5; i++) {
            Player computer = new Player(false);
            computer.joinAsComputer(-1);
            first = first == null ? computer : first;
        }
        // The wait lets the five joins reach the room before the first computer sends start (type
        // 13).
        Thread.sleep(200);
        first.sendPacket((byte) 13, null);
        RequestSlot[] seats = null;
        // Up to 1200 polls of 100 ms, two minutes in all. seats is taken once the room has made
        // them.
        for (int i = 0; i < 1200 && (seats == null || Battle.gameInProgress); i++) {
            Thread.sleep(100);
            seats = seats == null ? room.seatViews : seats;
        }
        assertFalse("the game did not end", Battle.gameInProgress);
        boolean lordAlive = false, rebelAlive = false, otherAlive = false;
        for (int i = 0; i < seats.length; i++) {
            lordAlive |= seats[i].kind == 0 && !seats[i].dead;
            rebelAlive |= seats[i].kind == 2 && !seats[i].dead;
            otherAlive |= seats[i].kind >= 2 && !seats[i].dead;
        }
        // Exactly one side is left: kind 0, or kinds 2 and up.
        assertTrue(lordAlive != otherAlive);
        for (int i = 0; i < seats.length; i++) {
            int kind = seats[i].kind;
            // releasedCount counts wins and pendingCount losses, after one game each.
            boolean won = lordAlive ? kind <= 1 : rebelAlive ? kind == 2 : kind == 3;
            assertEquals(won ? 1 : 0, seats[i].host.releasedCount);
            assertEquals(won ? 0 : 1, seats[i].host.pendingCount);
        }
        room.stopRoom(true);
    }
}
