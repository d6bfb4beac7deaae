/*
 * Builds a three-seat battle by hand to check that the skill bar's heal needs two cards in hand,
 * offers only hurt seats of the other sex, and is refused once used this turn.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The skill bar's heal (action 22): two cards in hand, once a turn, a hurt seat of the other sex. */
public class SkillBarTest {
    /**
     * sentCount holds the seat's points and sizeHint their limit of 4, so hp below 4 marks the
     * seat as hurt.
     */
    private static Player seat(int ordinal, boolean male, int hp) {
        Player p = new Player(true);
        p.ordinal = p.id = (byte) ordinal;
        p.cursor = new Hero();
        p.cursor.branching = male;
        p.sentCount = hp;
        p.sizeHint = 4;
        return p;
    }

    @Test
    public void healOffersTheHurtSeatsOnceTwoCardsAreHeld() throws Exception {
        MidpDevice.display();
        MidpDevice.font();
        if (Battle.background == null)
            Battle.background = javax.microedition.lcdui.Image.createImage(1, 1);
        Battle.settings.skillHint = false;
        new BattleScreen().reset();
        Player healer = seat(0, false, 4), hurt = seat(1, true, 2), whole = seat(2, true, 4);
        Battle.players = new Player[] { healer, hurt, whole };
        Battle.activePlayer = Battle.currentPlayer = Battle.localPlayer = Battle.room = healer;
        healer.actionQueue.push(4);
        healer.slots.add(7);
        Skill heal = new Skill();
        heal.action = 22;
        SkillBar bar = Battle.battleScreen.skillBar;
        bar.addSkill(heal);
        bar.activate();

        bar.handleKey(0, 8, true);
        // With one card, the key press pushes no new state, and state 4 stays on top.
        assertEquals("one card is not enough", 4, healer.actionQueue.peekKind());

        healer.slots.add(9);
        bar.handleKey(0, 8, true);
        // State 97 is the choice of target. Only hurt is offered: whole is unhurt, and healer is
        // of its own sex.
        assertEquals(97, healer.actionQueue.peekKind());
        assertArrayEquals(new BaseEntity[] { hurt }, healer.stack.items);

        healer.actionQueue.popState(97);
        // repairs at 1 marks the heal as used this turn, so the same key is refused again.
        healer.stack.repairs = 1;
        bar.handleKey(0, 8, true);
        assertEquals("used this turn", 4, healer.actionQueue.peekKind());
    }
}
