/*
 * Checks StateMachine's popState, which unwinds the stack down to a named state, and its refusal
 * of a state that is not on the stack.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class StateQueueTest {
    @Test
    public void popStateUnwindsDownToTheStateAndReturnsItsData() {
        StateMachine q = new StateMachine();
        Header order = new Header((byte) 1, 5, (byte) 0);
        q.pushState(4);
        q.pushStateWithData(105, order);
        q.pushState(12);
        q.pushState(136);
        // Popping 105 also drops 136 and 12 above it and returns 105's data. State 4, pushed
        // without data, is then on top.
        assertSame(order, q.popState(105));
        assertEquals(4, q.getCurrentState());
        assertNull(q.getCurrentData());
    }

    @Test
    public void aMissingStateThrowsAndLeavesTheQueueAsItWas() {
        StateMachine q = new StateMachine();
        q.pushState(4);
        q.pushState(12);
        try {
            q.popState(55);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // After the throw, both states are still in their order, so the search does not pop
        // anything before it fails.
        assertEquals(12, q.getCurrentState());
        assertEquals(4, q.getPreviousState(0));
    }
}
