package unnamed;

import static org.junit.Assert.*;
import static unnamed.MidpDevice.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Two phones on BlueCove's emulated stack: this JVM is the joining phone, a child JVM (Host) the
 * phone that creates the room. One path: an empty search offers to search again (cancel goes back to
 * the main menu, from where the guest searches once more), the next search
 * lists the host's room, the guest enters, readies, the host starts, both choose their generals
 * and see each other's choice; both seats go to trustee until the results table, whose continue
 * takes both phones back to the room, the guest readies again and the host's second game deals;
 * the guest quits that battle (both back in the room), then leaves the room (the guest back in the main
 * menu, the host in its room alone), finds it again, backs out of the list, finds it once more (a
 * phone's third service search) and joins it. The host tells what it sees in lines starting with "@@".
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BluetoothPlayTest {
    /**
     * The wait below compares with ==. Equal string literals are interned, so this matches only
     * when the dialog shows the same constant text.
     */
    static final String EMPTY = "房间为空，重新搜索？";
    static Process host;
    /**
     * The queue is filled by the host's reader thread and polled with timeouts by the tests.
     */
    static final LinkedBlockingQueue lines = new LinkedBlockingQueue();

    @AfterClass
    public static void stopHost() {
        if (host != null) host.destroy();
    }

    @Test
    public void aRoomIsFoundJoinedAndPlayedAcrossTwoPhones() throws Exception {
        // Binding to port 0 lets the OS pick a free port, which is released at once for the
        // emulator's registry.
        ServerSocket free = new ServerSocket(0);
        String port = String.valueOf(free.getLocalPort());
        free.close();
        // The BlueCove emulator server runs in this JVM. The child phone reaches it through the
        // same registry port.
        com.intel.bluetooth.emu.EmuServer.main(new String[] { "--port", port });
        // The stack properties must be set before startProgram opens Bluetooth.
        System.setProperty("bluecove.stack", "emulator");
        System.setProperty("bluecove.emu.rmiRegistryPort", port);
        startProgram();
        RoomListScreen found = null;
        // The host isn't started yet, so both searches end empty. On the second pass, cancel on
        // the empty-search dialog must return to the main menu first.
        for (int pass = 0; pass < 2; pass++) {
            if (pass == 1) {
                key(-1);
                assertTrue("cancel on an empty search returns to the main menu", screen() instanceof MainMenuScreen);
            }
            // found keeps the second pass's list, which confirms a new search once the host
            // exists.
            final RoomListScreen searching = found = searchRooms();
            assertTrue(waitFor(new Cond() {
                public boolean holds() throws Exception {
                    TextLabel message = ConfirmDialog.getInstance(searching).messageLabel;
                    return get(searching, "state").equals(2) && message != null && message.text == EMPTY;
                }
            }));
        }
        final RoomListScreen list = found;

        // Deleting the temp file and creating a directory under its name gives the host its own
        // user.home, so its stored data stays apart from this JVM's.
        File home = File.createTempFile("phone", "");
        home.delete();
        home.mkdir();
        // The Surefire property holds the test class path under Maven. Otherwise java.class.path
        // is used.
        String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        host = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Duser.home=" + home, "-Dbluecove.stack=emulator",
                "-Dbluecove.emu.rmiRegistryPort=" + port, "-cp", cp, Host.class.getName()).redirectErrorStream(true).start();
        final BufferedReader out = new BufferedReader(new InputStreamReader(host.getInputStream(), "UTF-8"));
        new Thread() {
            public void run() {
                try {
                    for (String s; (s = out.readLine()) != null;) {
                        // Only lines starting with "@@" are queued, with the prefix dropped. Other
                        // output is still read so the child doesn't block.
                        if (s.startsWith("@@")) lines.put(s.substring(2));
                    }
                } catch (Exception e) {
                }
            }
        }.start();
        // The host gets up to 60 s to start and create its room.
        assertEquals("ROOM", lines.poll(60, TimeUnit.SECONDS));
        // Confirming the empty-search dialog searches again, this time with the host's room
        // present.
        list.handle(ConfirmDialog.confirmButton, list);
        assertTrue(listsOneRoom(list));
        assertEquals("房间: Ann", ((java.util.Vector) get(list, "rooms")).elementAt(0));
        press(list, "enterCommand");
        assertTrue(waitFor(seats(2)));
        assertEquals("JOINED", lines.poll(30, TimeUnit.SECONDS));
        assertTrue(String.valueOf(screen()), waitFor(shows(RoomScreen.class)));
        press(RoomScreen.getInstance(), "readyButton");
        String heroes = chooseGenerals();
        // Both phones must report the same general index for each seat.
        assertEquals(heroes, lines.poll(30, TimeUnit.SECONDS));
    }

    @Test
    public void bAGameEndsBothPhonesGoBackToTheRoomAndTheNextGameDeals() throws Exception {
        waitFor(new Cond() {
            public boolean holds() {
                return Battle.localPlayer.activePlayer != null;
            }
        });
        press(Battle.battleScreen, "trusteeItem");
        assertTrue(waitFor(shows(PlayerTableScreen.class), 300));
        assertEquals("TABLE", lines.poll(30, TimeUnit.SECONDS));
        press(PlayerTableScreen.getInstance(), "continueButton");
        // The host must be in its room with two players, and the guest not yet ready again.
        assertEquals("BACK true 2 false", lines.poll(30, TimeUnit.SECONDS));
        assertTrue(waitFor(new Cond() {
            public boolean holds() {
                return screen() instanceof RoomScreen && Battle.playerList.count == 2 && !Battle.localPlayer.host.ready;
            }
        }));
        press(RoomScreen.getInstance(), "readyButton");
        String heroes = chooseGenerals();
        assertEquals(heroes, lines.poll(30, TimeUnit.SECONDS));
        assertTrue("the second game deals", waitFor(new Cond() {
            public boolean holds() {
                return Battle.localPlayer.slots.size > 0;
            }
        }));
    }

    @Test
    public void cTheGuestQuitsTheBattleLeavesTheRoomAndJoinsItAgain() throws Exception {
        // This test continues the state left by test b. The a, b, c name prefixes fix the order
        // under NAME_ASCENDING.
        Battle.battleScreen.handle(ConfirmDialog.confirmButton, Battle.battleScreen);
        // The host reports the tip text it shows after the guest quits.
        assertEquals("QUIT 玩家强制退出，游戏结束", lines.poll(30, TimeUnit.SECONDS));
        RoomScreen.getInstance().handle(ConfirmDialog.confirmButton, RoomScreen.getInstance());
        assertEquals("the host stays in its room without the guest", "LEFT true 1", lines.poll(30, TimeUnit.SECONDS));
        assertTrue(waitFor(new Cond() {
            public boolean holds() {
                return screen() instanceof MainMenuScreen && Battle.session == null;
            }
        }));
        RoomListScreen list = searchRooms();
        assertTrue(listsOneRoom(list));
        press(list, "backCommand");
        key(0);
        assertTrue("the room list's back returns to the main menu", screen() instanceof MainMenuScreen);
        list = searchRooms();
        // Each searchRooms call opens a new list that searches again.
        assertTrue("the room is listed by the phone's third service search", listsOneRoom(list));
        press(list, "enterCommand");
        assertEquals("the host's room takes the guest again", "REJOINED", lines.poll(30, TimeUnit.SECONDS));
    }

    /** The host phone: creates the room, starts a game whenever the guest is ready, says what it sees. */
    public static class Host {
        public static void main(String[] args) throws Exception {
            RequestSlot.THINK_MS = 0;
            startProgram();
            // The path matches searchRooms as far as multi mode, then presses FIRE without moving,
            // where searchRooms presses UP first.
            key(Canvas.FIRE);
            key(Canvas.DOWN);
            key(Canvas.FIRE);
            key(Canvas.FIRE);
            waitFor(seats(1));
            say("ROOM");
            waitFor(seats(2));
            say("JOINED");
            waitFor(new Cond() {
                public boolean holds() {
                    return ((Player) Battle.playerList.get(1)).host.ready;
                }
            });
            press(RoomScreen.getInstance(), "startButton");
            say(chooseGenerals());
            // With two seats, 1 - ordinal is the guest's seat. The host goes trustee only after
            // the guest's slot is active.
            final RequestSlot guest = Battle.network.seatViews[1 - Battle.localPlayer.ordinal];
            waitFor(new Cond() {
                public boolean holds() {
                    return guest.active;
                }
            });
            press(Battle.battleScreen, "trusteeItem");
            waitFor(shows(PlayerTableScreen.class), 300);
            say("TABLE");
            press(PlayerTableScreen.getInstance(), "continueButton");
            waitFor(shows(RoomScreen.class));
            say("BACK " + (screen() instanceof RoomScreen) + " " + Battle.playerList.count + " " + ((Player) Battle.playerList.get(1)).host.ready);
            waitFor(new Cond() {
                public boolean holds() {
                    return ((Player) Battle.playerList.get(1)).host.ready;
                }
            });
            press((BaseScreen) screen(), "startButton");
            say(chooseGenerals());
            waitFor(new Cond() {
                public boolean holds() {
                    return !Battle.gameRunning && screen() instanceof RoomScreen;
                }
            });
            say("QUIT " + tip());
            waitFor(seats(1));
            Thread.sleep(3000);
            waitFor(shows(RoomScreen.class));
            say("LEFT " + (screen() instanceof RoomScreen) + " " + Battle.playerList.count);
            // The host waits for the guest's second join; test c's last poll waits for this line.
            waitFor(seats(2), 60);
            say("REJOINED");
            System.exit(0);
        }
    }

    static void say(String s) {
        System.out.println("@@" + s);
    }

    /** From the main menu: start game, multi mode, join room; the room list that opens searches. */
    static RoomListScreen searchRooms() {
        key(Canvas.FIRE);
        key(Canvas.DOWN);
        key(Canvas.FIRE);
        key(Canvas.UP);
        key(Canvas.FIRE);
        assertTrue(screen() instanceof RoomListScreen);
        return (RoomListScreen) screen();
    }

    /** Waits for the list's search to end with one room listed. */
    static boolean listsOneRoom(final RoomListScreen list) throws Exception {
        return waitFor(new Cond() {
            public boolean holds() throws Exception {
                return get(list, "state").equals(2) && ((java.util.Vector) get(list, "rooms")).size() == 1;
            }
        });
    }

    /** Confirms the offered general whenever one is offered; returns each seat's general once all have one. */
    static String chooseGenerals() throws Exception {
        waitFor(new Cond() {
            public boolean holds() {
                // Confirming starts only once the local seat has no cursor.
                return Battle.localPlayer.cursor == null;
            }
        });
        Object chosen = null;
        // The wait is 600 tries of 50 ms, about 30 s. On timeout it returns null, which fails the
        // caller's comparison with the other phone's line.
        for (int i = 0; i < 600; i++) {
            Thread.sleep(50);
            Object options = screen() instanceof SeatSelectScreen ? get(screen(), "options") : null;
            // Identity comparison presses OK once per offered options object, so the same offer
            // isn't confirmed twice.
            if (options != null && options != chosen && Battle.localPlayer.cursor == null) {
                chosen = options;
                press((BaseScreen) screen(), "okButton");
            }
            String heroes = "HEROES";
            Player[] seats = Battle.playerArray;
            for (int s = 0; seats != null && s < seats.length; s++) {
                // heroes becomes null when a seat has no general from Battle.heroes. A result such
                // as "HEROES 3 7" needs both seats to have one.
                for (int h = 0; heroes != null && h < Battle.heroes.length; h++) {
                    if (seats[s].cursor == Battle.heroes[h]) {
                        heroes += " " + h;
                        break;
                    }
                    if (h == Battle.heroes.length - 1) heroes = null;
                }
            }
            if (seats != null && seats.length == 2 && heroes != null) return heroes;
        }
        return null;
    }

}
