/*
 * Keeps a stack of integer states, each paired with an optional Packet, and runs every operation
 * under the instance lock. Callers push a state, read or rewrite the top entry, look one entry
 * below it, and remove entries either singly from the top or by unwinding down to a named state.
 * The short methods near the end only forward to these operations under other names, so they
 * behave exactly like the methods they call.
 */
package unnamed;

//*****************************************************************************
public final class StateMachine {

    /**
     * popState and clear edit head and count directly as well as through push and pop, so those
     * two fields must stay consistent with the linked nodes.
     */
    private final EntryStack stack = new EntryStack();

    /**
     * The entry gets null data, so getCurrentData returns null while it is on top.
     */
    public final void pushState(final int stateMachine) {
        synchronized (this) {
            this.stack.push(stateMachine, null);
        }
    }

    public final void pushStateWithData(final int stateMachine, final Packet packet) {
        synchronized (this) {
            this.stack.push(stateMachine, packet);
        }
    }

    /**
     * Removes the top entry and returns its data; it throws if the stack is empty.
     */
    public final Packet popTopData() {
        synchronized (this) {
            final PacketNode n = this.stack.pop();
            return n.packet;
        }
    }

    /**
     * Pops entries down to and including the given state and returns its data.
     */
    public final Packet popState(final int state) {
        synchronized (this) {

            if (this.stack.head == null) {
                throw new IllegalArgumentException("the stack is empty");
            }
            PacketNode currentNode = this.stack.peek();

            // The top already matches, so one pop removes it, and currentNode still points at the
            // removed node for the return below.
            if (currentNode.key == state) {
                this.stack.pop();
            } else {
                // This first pass only searches, so an absent state throws below and leaves the
                // stack untouched; if a state appears twice, the topmost one wins.
                for (currentNode = this.stack.peek(); currentNode != null; currentNode = currentNode.next) {

                    if (currentNode.key == state) {
                        System.out.println(new StringBuffer().append("state [").append(state).append("] found").toString());
                        break;
                    }
                }
                if (currentNode == null) {
                    throw new IllegalArgumentException(new StringBuffer().append("curState [")
                        .append(this.stack.peek().key)
                        .append("] != state [")
                        .append(state)
                        .append("]")
                        .toString());
                }
                // count drops once per node walked, the match included, then head skips past the
                // match; with states 5, 3, 7 from the top, popState(3) lowers count by 2, leaves 7
                // on top and returns the data pushed with 3.
                for (currentNode = this.stack.peek(); currentNode != null; currentNode = currentNode.next) {
                    this.stack.count--;
                    if (currentNode.key == state) {
                        this.stack.head = currentNode.next;
                        break;
                    }

                }
            }
            return currentNode.packet;
        }
    }

    /**
     * The argument is not read; the result is the state one below the top, or 0 when fewer than
     * two entries exist, which looks the same as a stored state 0.
     */
    public final int getPreviousState(final int ignore) {
        synchronized (this) {
            int r = 0;
            final PacketNode n;
            if ((n = this.stack.peek()) != null) {
                PacketNode nn;
                if ((nn = n.next) != null) {
                    r = nn.key;
                }
            }
            return r;
        }
    }

    /**
     * Same lookup as getPreviousState, returning that entry's data; the result is null when there
     * is no second entry or it was pushed without data.
     */
    public final Packet getPreviousData(final int ignore) {
        synchronized (this) {
            Packet r = null;
            PacketNode n;
            if ((n = this.stack.peek()) != null) {
                PacketNode nn;
                if ((nn = n.next) != null) {
                    r = nn.packet;
                }
            }
            return r;
        }
    }

    public final int getCurrentState() {
        synchronized (this) {
            int res = 0;
            PacketNode n;
            if ((n = this.stack.peek()) != null) {
                res = n.key;
            }
            return res;
        }
    }

    /**
     * Changes only the top key in place and keeps its data; does nothing on an empty stack.
     */
    public final void setCurrentState(int s) {
        synchronized (this) {
            PacketNode n;
            if ((n = this.stack.peek()) != null) {
                n.key = s;
            }
        }
    }

    public final Packet getCurrentData() {
        synchronized (this) {
            Packet res = null;
            PacketNode n;
            if ((n = this.stack.peek()) != null) {
                res = n.packet;
            }
            return res;
        }
    }

    public final void clear() {
        synchronized (this) {
            // Dropping head releases all nodes at once, and count is reset alongside it.
            this.stack.head = null;
            this.stack.count = 0;

        }
    }

    // The same operations under the names the callers use.
    public final Packet poll() { return this.popTopData(); }
    public final Packet peek() { return this.getCurrentData(); }
    public final Packet current() { return this.getCurrentData(); }
    public final Packet peekState() { return this.getCurrentData(); }
    public final Packet currentItem() { return this.getCurrentData(); }
    public final int peekKind() { return this.getCurrentState(); }
    public final int getState() { return this.getCurrentState(); }
    public final int currentType() { return this.getCurrentState(); }
    public final int readType() { return this.getCurrentState(); }
    public final int readCode() { return this.getCurrentState(); }
    public final int readCommand() { return this.getCurrentState(); }
    /**
     * depth is passed on but not read, so itemAt, typeAt and peekType all look exactly one entry
     * below the top.
     */
    public final Packet itemAt(int depth) { return this.getPreviousData(depth); }
    public final int typeAt(int depth) { return this.getPreviousState(depth); }
    public final int peekType(int depth) { return this.getPreviousState(depth); }
    public final int nextKind() { return this.getPreviousState(1); }
    public final void push(int state) { this.pushState(state); }
    public final void push(int state, Packet packet) { this.pushStateWithData(state, packet); }
    public final void add(int state, Packet packet) { this.pushStateWithData(state, packet); }
    public final void post(int state, Packet packet) { this.pushStateWithData(state, packet); }
    public final void pushEntry(int state, Packet packet) { this.pushStateWithData(state, packet); }
    public final void send(int state, Packet packet) { this.pushStateWithData(state, packet); }
    // A handler that is done with its state removes it (and any state above it).
    public final void cancel(int state) { this.popState(state); }
}
