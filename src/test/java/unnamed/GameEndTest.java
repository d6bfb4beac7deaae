/*
 * Plays a three-seat battle to its end and checks that the local lord's win reaches the results
 * table, the save and the room. Seats are built directly into Battle's shared lists and arrays.
 * Seat 1 is put at zero points, and the rescue command runs from the lord's action queue. The test
 * then checks the table screen and the lord's counters, reloads a fresh local player from the
 * save, and presses the private Continue button.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * The last rebel falls: the game ends by the rules, the results table shows, the lord's win is
 * saved for Character info, and Continue goes back to the room.
 */
public class GameEndTest {
    @Test
    public void theLastRebelsFallShowsTheTableSavesTheLordsWinAndContinueReturnsToTheRoom() throws Exception {
        MidpDevice.display();
        MidpDevice.font();
        CardTable.load();
        Battle.session = null;
        Battle.loader.load();
        GameCanvas.getInstance();
        Player[] seats = new Player[3];
        for (byte i = 0; i < 3; i++) {
            seats[i] = new Player(true);
            seats[i].ordinal = seats[i].id = seats[i].team = i;
            seats[i].kind = (byte) (i == 0 ? 0 : i == 1 ? 2 : 1);
            seats[i].cursor = Battle.heroes[i];
            // Every seat starts with 3 points in sentCount, so only seat 1, zeroed below, is the
            // one that falls.
            seats[i].sentCount = seats[i].sizeHint = 3;
            Battle.playerList.add(seats[i]);
        }
        Player lord = Battle.localPlayer = Battle.currentPlayer = seats[0];
        // All three Battle arrays share the one seats array, so any lookup sees the same players.
        Battle.playerArray = Battle.players = Battle.actors = seats;
        Battle.battleScreen = new BattleScreen();
        seats[1].sentCount = 0;
        ActionCommand2 rescue = new ActionCommand2((byte) 1, (byte) 0, (byte) 0, (byte) 1, (byte) 1, new byte[1]);
        lord.actionQueue.pushStateWithData(12, rescue); // the rescue step the room's request opened
        rescue.execute();

        PlayerTableScreen table = PlayerTableScreen.getInstance();
        assertSame(table, GameCanvas.instance.currentScreen);
        assertEquals(1, lord.host.releasedCount);
        assertEquals(0, lord.host.pendingCount);
        // A fresh Player is filled by SaveManager.load, so a releasedCount of 1 proves the win was
        // written to storage and not only kept in memory. The lord is put back before the button
        // runs.
        Battle.localPlayer = new Player(true);
        SaveManager.load();
        assertEquals(1, Battle.localPlayer.host.releasedCount);
        Battle.localPlayer = Battle.currentPlayer = lord;

        Field f = PlayerTableScreen.class.getDeclaredField("continueButton");
        f.setAccessible(true);
        Battle.singleGame = true;
        table.handle((Button) f.get(table), table);
        assertSame(RoomScreen.getInstance(), GameCanvas.instance.currentScreen);
    }
}
