/*
 * Sets up a three-seat battle in the static Battle fields, with this phone as seat 0 and 3 points
 * per seat. Each test then drives one rule object directly, through execute or apply, instead of
 * through messages, and checks the seats' points, hands and queue states afterwards.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/**
 * The phone's own copy of the rules takes the room's branches: a lightning that takes a seat's last
 * points opens the rescue, a kill passed on moves the target's entry to the new target, and a dead
 * rebel's reward goes to its killer.
 */
public class PhoneRulesTest {
    Player[] seats = new Player[3];

    /**
     * Display and font come first, then images, the card table and the loader. Session is set to
     * null so that no room session is present.
     */
    @Before
    public void seats() throws Exception {
        MidpDevice.display();
        MidpDevice.font();
        Battle.loadImages();
        CardTable.load();
        Battle.session = null;
        Battle.loader.load();
        GameCanvas.getInstance();
        // Seat i gets ordinal, id and team i, and kinds 0, 2 and 1 for seats 0, 1 and 2. Each seat
        // starts with 3 for sentCount and sizeHint.
        for (byte i = 0; i < 3; i++) {
            seats[i] = new Player(true);
            seats[i].ordinal = seats[i].id = seats[i].team = i;
            seats[i].kind = (byte) (i == 0 ? 0 : i == 1 ? 2 : 1);
            seats[i].cursor = seats[i].sprite = Battle.heroes[i];
            seats[i].sentCount = seats[i].sizeHint = 3;
            Battle.playerList.add(seats[i]);
        }
        Battle.localPlayer = Battle.currentPlayer = Battle.gameContext = seats[0];
        Battle.playerArray = Battle.players = Battle.actors = seats;
        Battle.battleScreen = new BattleScreen();
        Battle.battleScreen.reset();
    }

    @Test
    public void aLightningThatTakesTheLastPointsOpensTheRescue() {
        MoveOrder lightning = new MoveOrder((byte) 1, (byte) 2, 0, -1);
        lightning.phase = 1;
        // Seat 0 waits in state 42 with the order as its data. The check at 330 then expects that
        // state replaced by 12, holding an ActionCommand2 whose typeCode is 1, and seat 1's points
        // to have dropped from 3 to 0.
        seats[0].actionQueue.push(42, lightning);
        lightning.execute();
        assertEquals(0, seats[1].sentCount);
        assertEquals(12, seats[0].actionQueue.getCurrentState());
        assertEquals(1, ((ActionCommand2) seats[0].actionQueue.getCurrentData()).typeCode);
    }

    @Test
    public void aKillPassedOnMakesTheNewSeatTheTargetWithNoJudgesCounted() {
        Scene kill = new Scene((byte) 0, (byte) 1, new int[] { 55 }, (byte) 1, (byte) 0);
        seats[0].actionQueue.push(15, kill);
        seats[1].actionQueue.push(17, kill);
        seats[2].actionQueue.push(18, kill);
        // Seat 1 passes card 20 on to seat 2. The test expects the kill's slot to become 2, seats
        // 1 and 2 to swap states 17 and 18, seat 2's pendingCount of 1 to be cleared, and card 20
        // to leave seat 1's hand.
        seats[2].stack.pendingCount = 1;
        seats[1].addCard(20);
        ExchangePacket pass = new ExchangePacket((byte) 1);
        pass.target = 2;
        pass.card = 20;
        pass.apply(true);
        assertEquals(2, kill.slot);
        assertEquals(18, seats[1].actionQueue.getCurrentState());
        assertEquals(17, seats[2].actionQueue.getCurrentState());
        assertEquals(0, seats[2].stack.pendingCount);
        assertEquals(0, seats[1].slots.size);
    }

    @Test
    public void aDeadRebelsCardsGoToItsKillerNotToTheLastSeatAsked() {
        // Seat 1 is at 0 points and seat 2 is given kind 2, like seat 1. The three cards in
        // extraData must all end up with seat 0, and none with seat 2.
        seats[1].sentCount = 0;
        seats[2].kind = 2;
        ActionCommand2 rescue = new ActionCommand2((byte) 1, (byte) 0, (byte) 0, (byte) 1, (byte) 2, new byte[] { 0, 2 });
        rescue.flags = 0;
        rescue.subtype = 2;
        rescue.extraData = new int[] { 60, 61, 62 };
        seats[0].actionQueue.push(12, rescue);
        rescue.execute();
        assertTrue(seats[1].dead);
        assertEquals(3, seats[0].slots.size);
        assertEquals(0, seats[2].slots.size);
    }
}
