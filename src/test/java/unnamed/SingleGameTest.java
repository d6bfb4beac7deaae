/*
 * Plays one single-player game through the running program on a headless device, the way a user
 * would. JUnit runs the tests in name order, and each test starts from the screen and state the
 * previous one left, so they cannot run alone. start() sets the computer think time to zero,
 * starts the program and keeps the canvas. Key presses go to the canvas, and buttons are pressed
 * through their screen's handle. Each step waits with waitFor until the screen or seat state it
 * expects appears.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.MidpDevice.*;


import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A single-player game in the program GameMidlet starts on a headless device, as a user plays it:
 * start game, single mode, the room's buttons, the seat choice, the battle and its menu. Keys go to
 * the canvas; the screens' buttons are pressed through their handle, as their menus do.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SingleGameTest {
    static GameCanvas canvas;

    @BeforeClass
    public static void start() throws Exception {
        // Zero think time lets computer seats answer at once, so the waits below end quickly; it
        // is set before the program starts.
        RequestSlot.THINK_MS = 0;
        startProgram();
        canvas = GameCanvas.getInstance();
    }

    @Test
    public void aSingleModeOpensTheRoomWhoseComputersComeAndGoWithTheRefusalsShown() throws Exception {
        // The first FIRE opens the mode menu, and the second picks its focused first item, single
        // mode.
        key(Canvas.FIRE);
        assertTrue(waitFor(shows(MultiplayerMenuScreen.class)));
        key(Canvas.FIRE);
        assertTrue("the room with the player and one computer", waitFor(seats(2)));
        final RoomScreen room = RoomScreen.getInstance();
        assertSame(room, screen());
        // One press takes the single computer away, leaving only the player.
        press(room, "removeComputerButton");
        assertTrue(waitFor(seats(1)));
        press(room, "removeComputerButton");
        // The refusal is read straight after the press, without waitFor, so the tip must already
        // be shown when handle returns.
        assertEquals("没有电脑玩家可以删除", tip());
        press(room, "startButton");
        assertEquals("一个人不能开始游戏", tip());
        for (int i = 2; i <= 8; i++) {
            press(room, "addComputerButton");
            assertTrue(waitFor(seats(i)));
        }
        press(room, "addComputerButton");
        assertEquals("房间已满,不能再添加电脑", tip());
        // Removing down to 3 seats leaves the three rows that the next test counts.
        for (int i = 7; i >= 3; i--) {
            press(room, "removeComputerButton");
            assertTrue(waitFor(seats(i)));
        }
    }

    @Test
    public void abPlayerInfoListsEveryoneInTheRoomAndBackReturnsToIt() throws Exception {
        RoomScreen room = RoomScreen.getInstance();
        press(room, "playerInfoButton");
        BaseScreen info = (BaseScreen) screen();
        String[][] rows = (String[][]) get(info, "rows");
        assertEquals(3, rows.length);
        for (int i = 0; i < 3; i++) {
            // Rows follow playerList order, and the first column of each row is that player's host
            // name.
            assertEquals(((Player) Battle.playerList.get(i)).host.name, rows[i][0]);
        }
        press(info, "backButton");
        assertSame(room, screen());
    }

    @Test
    public void bStartOffersTheSeatChoiceAndEverySeatPicksAHero() throws Exception {
        press(RoomScreen.getInstance(), "startButton");
        final SeatSelectScreen select = SeatSelectScreen.getInstance();
        // The options are read only once the seat screen holds them, because the keys below pick
        // among them.
        assertTrue("the choice is offered", waitFor(new Cond() {
            public boolean holds() throws Exception {
                return screen() == select && get(select, "options") != null;
            }
        }));
        byte[] options = (byte[]) get(select, "options");
        key(Canvas.RIGHT);
        key(Canvas.FIRE);
        assertTrue("every seat has its hero and the battle shows", waitFor(new Cond() {
            public boolean holds() {
                for (int i = 0; i < Battle.playerArray.length; i++) {
                    if (Battle.playerArray[i].cursor == null) {
                        return false;
                    }
                }
                return screen() == Battle.battleScreen;
            }
        }));
        assertSame(Battle.heroes[options[1]], Battle.localPlayer.cursor);
    }
    @Test
    public void cUnderTrusteeTheCardsAreDealtTurnsPassSeatsAreHurtAndTheReportRecordsIt() throws Exception {
        // Trustee hands the player's seat to the computer; the seat's RequestSlot turning active
        // shows that this has happened.
        press(Battle.battleScreen, "trusteeItem");
        final RequestSlot mine = Battle.network.seatViews[Battle.localPlayer.ordinal];
        final Player first = Battle.localPlayer.activePlayer;
        assertTrue("a Watchdog plays the player's seat", waitFor(new Cond() {
            public boolean holds() {
                return mine.active;
            }
        }));
        for (int i = 0; i < Battle.playerArray.length; i++) {
            // Every seat holds cards after the deal, except that the first active seat may already
            // have played its hand empty.
            assertTrue(Battle.playerArray[i].slots.size > 0 || Battle.playerArray[i] == first);
        }
        assertTrue("a turn passed and a seat was hurt", waitFor(new Cond() {
            public boolean holds() {
                boolean hurt = false;
                for (int i = 0; i < Battle.playerArray.length; i++) {
                    // A seat counts as hurt when sentCount has fallen below sizeHint.
                    hurt |= Battle.playerArray[i].sentCount < Battle.playerArray[i].sizeHint;
                }
                return hurt && Battle.localPlayer.activePlayer != first;
            }
        }, 120));
        // The battle report has logged at least one line.
        assertTrue(((Integer) get(ScrollPanel2.getInstance(), "lastLine")).intValue() >= 0);
    }

    @Test
    public void dTheBattleMenuSwitchesPausesCancelsTrusteeAndReturnsToTheRoomWhenConfirmed() throws Exception {
        BattleScreen battle = Battle.battleScreen;
        press(battle, "hideIdentityItem");
        // Hiding the identity leaves the skill bar's cancel in focus.
        assertTrue(battle.skillBar.cancelFocused);
        press(battle, "battleReportItem");
        assertSame(ScrollPanel2.getInstance(), screen());
        // open() brings the battle screen back after the report replaced it.
        battle.open();
        // The three settings are read first, so each press below can be checked to have flipped
        // its own setting.
        boolean card = Battle.settings.cardHint, skill = Battle.settings.skillHint, buzz = Battle.settings.vibrationHint;
        press(battle, "cardHintItem");
        press(battle, "skillHintItem");
        press(battle, "vibrationHintItem");
        assertTrue(card != Battle.settings.cardHint && skill != Battle.settings.skillHint && buzz != Battle.settings.vibrationHint);
        // Pause goes through the menu keys (choose) rather than handle.
        choose(battle, "pauseItem");
        assertTrue(Battle.paused);
        // The first sleep lets a step already under way land; after that, two more seconds must
        // add no report line.
        Thread.sleep(500);
        final int lines = ((Integer) get(ScrollPanel2.getInstance(), "lastLine")).intValue();
        Thread.sleep(2000);
        assertEquals("paused, the room does not move on", lines, ((Integer) get(ScrollPanel2.getInstance(), "lastLine")).intValue());
        choose(battle, "pauseItem");
        assertFalse(Battle.paused);
        assertTrue("resumed, it does", waitFor(new Cond() {
            public boolean holds() throws Exception {
                return ((Integer) get(ScrollPanel2.getInstance(), "lastLine")).intValue() > lines;
            }
        }));
        // A second trustee press gives the seat back to the player.
        press(battle, "trusteeItem");
        final RequestSlot mine = Battle.network.seatViews[Battle.localPlayer.ordinal];
        assertTrue("the player has the seat back", waitFor(new Cond() {
            public boolean holds() {
                return !mine.active;
            }
        }));
        press(battle, "returnToDesktopItem");
        assertSame(ConfirmDialog.getInstance(battle), screen());
        // The battle screen handles the dialog's confirm button, as the dialog itself would.
        battle.handle(ConfirmDialog.confirmButton, battle);
        assertTrue("back in the room", waitFor(new Cond() {
            public boolean holds() {
                // Both game flags must be cleared, not only the screen shown.
                return screen() == RoomScreen.getInstance() && !Battle.gameRunning && !Battle.gameInProgress;
            }
        }));
    }

    /** Chooses a battle menu item as a user does: the left soft key opens the menu, Down to the item, the soft key again. */
    static void choose(BattleScreen battle, String item) throws Exception {
        // The menu list is reached through the battle screen's Widget3 children.
        Object menu = get(get(battle, Widget3.class, "children"), "leftMenuList");
        key(0);
        // At most ten Downs, so an item that is never focused cannot loop forever.
        for (int i = 0; i < 10 && get(menu, "openedButton") != get(battle, item); i++) {
            key(Canvas.DOWN);
        }
        key(0);
    }

    @Test
    public void eATrusteeGameEndsOnThePhoneWithTheRoomsWinnerSavedAndContinueReturnsToTheRoom() throws Exception {
        // Test b is reused to start a fresh game from the room.
        bStartOffersTheSeatChoiceAndEverySeatPicksAHero();
        // The host's game count is released plus pending, so each finished game adds one to it.
        final int played = Battle.localPlayer.host.releasedCount + Battle.localPlayer.host.pendingCount;
        RequestSlot[] seats = Battle.network.seatViews;
        press(Battle.battleScreen, "trusteeItem");
        final PlayerTableScreen table = PlayerTableScreen.getInstance();
        assertTrue("the results table", waitFor(new Cond() {
            public boolean holds() {
                return screen() == table;
            }
        }, 300));
        // Winner rule: with the lord alive, kinds 0 and 1 win. Otherwise, if every seat still
        // alive is kind 3, kind 3 wins. Otherwise kind 2 wins.
        boolean lordAlive = false, spyAlone = true;
        for (int i = 0; i < seats.length; i++) {
            lordAlive |= seats[i].kind == 0 && !seats[i].dead;
            spyAlone &= seats[i].kind == 3 || seats[i].dead;
        }
        byte kind = seats[Battle.localPlayer.ordinal].kind;
        boolean won = lordAlive ? kind <= 1 : spyAlone ? kind == 3 : kind == 2;
        assertEquals(won, Battle.localPlayer.released);
        // Exactly one game was added to the player's record.
        assertEquals(played + 1, Battle.localPlayer.host.releasedCount + Battle.localPlayer.host.pendingCount);
        press(table, "continueButton");
        assertSame(RoomScreen.getInstance(), screen());
        bStartOffersTheSeatChoiceAndEverySeatPicksAHero();
        assertFalse("the next game starts with the player's own seat", Battle.localPlayer.trustee);
    }
}
