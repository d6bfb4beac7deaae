package unnamed;

/**
 * Packet 82: a seat that must answer a card (source, in state 15 or 29) asks the seats it names
 * (helpers) in turn (1-based position; targetIndex is the one asked) to play the answer for it. A
 * helper plays it (35) or declines (83); when all decline, the source must answer itself.
 * Wire form: source, targetIndex, position, state, count, helpers.
 */
public final class ClaimCommand extends Packet {
    public byte source;
    public byte targetIndex;
    public byte position;
    public byte state;
    public byte mode;
    public byte[] helpers;

    /** The asking seat's own request (Watchdog); count is helpers.length. */
    public ClaimCommand(byte source, byte targetIndex, byte position, byte count, byte[] helpers) {
        super(82);
        this.timeout = 1800;
        this.source = source;
        this.targetIndex = targetIndex;
        this.position = position;
        // state stays 0 until apply sets it to 1.
        this.helpers = helpers;
    }

    public ClaimCommand(byte[] data, int offset) {
        super(82);
        this.timeout = 1800;
        int p = offset;
        this.source = data[p++];
        this.targetIndex = data[p++];
        this.position = data[p++];
        this.state = data[p++];
        this.helpers = new byte[data[p++]];
        for (int i = 0; i < this.helpers.length; i++) {
            this.helpers[i] = data[p++];
        }
    }

    public final byte[] toBytes() {
        this.buffer = new byte[5 + this.helpers.length];
        int p = 0;
        this.buffer[p++] = this.source;
        this.buffer[p++] = this.targetIndex;
        this.buffer[p++] = this.position;
        this.buffer[p++] = this.state;
        this.buffer[p++] = (byte) this.helpers.length;
        for (int i = 0; i < this.helpers.length; i++) {
            this.buffer[p++] = this.helpers[i];
        }
        return this.buffer;
    }

    public final void apply(GameRoom room, Packet3 msg) {
        // With no helpers the source is rejected at once and no state is pushed.
        if (this.helpers.length == 0) {
            BattleActions.reject(room, this.source);
            return;
        }
        // Positions are 1-based: helpers[position - 1] is the seat asked.
        this.position = 1;
        this.state = 1;
        this.targetIndex = this.helpers[0];
        room.seatViews[this.source].stack.chained = true; // asked once for this answer
        // 102 goes on the stack before anyone is asked; resolve and finish pop it, uncovering the
        // state (15 or 29) the source was answering in.
        room.actions.pushStateWithData(102, this);
        BattleActions.relay(room, msg);
        this.ask(room);
    }

    private void ask(GameRoom room) {
        RequestSlot seat = room.seatViews[this.targetIndex];
        // An inactive seat is not armed; the room's loop is woken instead.
        if (seat.active) {
            seat.arm(102, this);
        } else {
            room.wakeLoop();
        }
    }

    /** The helper asked declines: the next one is asked, or the source answers itself. */
    public final void resolve(GameRoom room, Packet3 msg) {
        if (msg != null) {
            BattleActions.relay(room, msg);
        }
        // With three helpers, positions 1 to 3 are asked in turn; after the third declines the
        // source answers.
        if (this.position < this.helpers.length) {
            this.position++;
            this.targetIndex = this.helpers[this.position - 1];
            this.ask(room);
            return;
        }
        room.actions.popState(102);
        int asked = room.actions.getCurrentState();
        RequestSlot seat = room.seatViews[this.source];
        if (seat.active) {
            // The source is asked again: in 30 when it was answering in 29, else in 17.
            seat.arm(asked == 29 ? 30 : 17, room.actions.getCurrentData());
        } else {
            room.wakeLoop();
        }
    }

    /** A helper has played the answer: it stands for the source's own. */
    public final void finish(GameRoom room) {
        room.actions.popState(102);
        // In 29 the answer counts for the chain's current target (index - 1), marked 2 and made
        // the succeeded one before the chain moves on.
        if (room.actions.getCurrentState() == 29) {
            AttackSequence chain = (AttackSequence) room.actions.getCurrentData();
            chain.targeted[chain.index - 1] = 2;
            chain.succeeded = (byte) (chain.index - 1);
            chain.nextTarget(room);
            return;
        }
        ((ActionEntry) room.actions.getCurrentData()).finish(room);
    }
}
