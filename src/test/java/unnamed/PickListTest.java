/*
 * Sets up two seats with the local one waiting in state 70 on a MultiTarget. The test fills the
 * battle screen's ChoicePanel with the other seat, marks it and presses OK, then does the same
 * again and presses Cancel. The OK path and the Cancel path both leave the local queue at state 0.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * The battle's pick list where the local seat waits for several seats or cards: the marks reach
 * the seat's handler of the state it waits in, and Cancel tells that handler no.
 */
public class PickListTest {
    /**
     * The field is looked up on ChoicePanel itself, so private buttons declared there can be read.
     */
    static Button button(ChoicePanel list, String name) throws Exception {
        Field f = ChoicePanel.class.getDeclaredField(name);
        f.setAccessible(true);
        return (Button) f.get(list);
    }

    @Test
    public void theSeatMarkedForAKillBecomesItsTargetAndCancelDropsTheKill() throws Exception {
        MidpDevice.display();
        MidpDevice.font();
        CardTable.load();
        Battle.session = null;
        Battle.loader.load();
        Player me = new Player(true), other = new Player(true);
        me.host.joining = true;
        other.ordinal = 1;
        Battle.localPlayer = me;
        Battle.playerArray = new Player[] { me, other };
        BattleScreen battle = Battle.battleScreen = new BattleScreen();
        ChoicePanel list = battle.targets;
        MultiTarget kill = new MultiTarget((byte) 0, (byte) -1);
        kill.targets = new int[] { 55 };
        me.actionQueue.pushStateWithData(70, kill);
        list.clear();
        list.append(other);
        list.append(new int[] { 1 }, 1);
        // This is the same key call that PlayerOrdersTest's play uses to mark the current entry,
        // here the seat added just above.
        list.handleKey(0, 8, true);
        list.handle(button(list, "okButton"), list);
        // The marked seat's ordinal, 1, ends up in the kill's mode.
        assertEquals(1, kill.mode);
        assertEquals(0, me.actionQueue.getCurrentState());

        // A fresh MultiTarget is pushed, because the OK above left the queue at state 0.
        me.actionQueue.pushStateWithData(70, new MultiTarget((byte) 0, (byte) -1));
        list.clear();
        list.append(other);
        list.append(new int[] { 1 }, 1);
        list.handle(button(list, "cancelButton"), list);
        assertEquals(0, me.actionQueue.getCurrentState());
    }
}
