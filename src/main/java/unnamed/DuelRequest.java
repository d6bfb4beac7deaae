package unnamed;

/**
 * Packet 54: a card played against every other seat in turn (targets, 1-based position), each of
 * which answers with a card of its own (57) or gives up (55) and loses one point. Same wire form as
 * the seats' Route: source, target, card, lastIndex, position, total, timeout flag, flag, then the
 * targets and their results.
 */
public final class DuelRequest extends Packet {
    public byte source;
    public byte target;
    public int card;
    public byte lastIndex;
    public byte position;
    public byte total;
    public byte flag;
    public byte[] targets;
    public byte[] results;

    public DuelRequest(byte[] data, int offset) {
        super(12);
        this.lastIndex = -1;
        this.timeout = -1;
        this.flag = 1;
        int p = offset;
        this.source = data[p++];
        this.target = data[p++];
        this.card = data[p++];
        this.lastIndex = data[p++];
        this.position = data[p++];
        this.total = data[p++];
        // One flag byte on the wire: -1 for no timeout, anything else reads back as 1800.
        this.timeout = data[p++] == -1 ? -1 : 1800;
        this.flag = data[p++];
        // total sizes both arrays; all results follow all targets on the wire.
        this.targets = new byte[this.total];
        this.results = new byte[this.total];
        for (int i = 0; i < this.total; i++) {
            this.targets[i] = data[p++];
        }
        for (int i = 0; i < this.total; i++) {
            this.results[i] = data[p++];
        }
    }

    public final byte[] toBytes() {
        // Eight header bytes, then two per target: three targets make 14 bytes.
        this.buffer = new byte[8 + 2 * this.total];
        int p = 0;
        this.buffer[p++] = this.source;
        this.buffer[p++] = this.target;
        // The card goes as one byte; ids above 127 come back negative.
        this.buffer[p++] = (byte) this.card;
        this.buffer[p++] = this.lastIndex;
        this.buffer[p++] = this.position;
        this.buffer[p++] = this.total;
        this.buffer[p++] = this.timeout == -1 ? (byte) -1 : (byte) 1;
        this.buffer[p++] = this.flag;
        for (int i = 0; i < this.total; i++) {
            this.buffer[p++] = this.targets[i];
        }
        for (int i = 0; i < this.total; i++) {
            this.buffer[p++] = this.results[i];
        }
        return this.buffer;
    }

    /** Asks the current target for its answer. */
    public final void execute(GameRoom room) {
        RequestSlot slot = room.seatViews[this.target];
        if (slot.active) {
            slot.arm(33, this);
        } else {
            room.wakeLoop();
        }
    }

    /** The current target gives up: it loses one point, and at none left the dying seat is asked for. */
    public final void respond(GameRoom room) {
        Packet3 pass = new Packet3(55, room.msgSeq, 4);
        pass.data[pass.offset] = this.target;
        BattleActions.relay(room, pass);
        // 1 marks this target as having given up; lastIndex is 0-based.
        this.results[this.position - 1] = 1;
        this.lastIndex = (byte) (this.position - 1);
        RequestSlot slot = room.seatViews[this.target];
        slot.sentCount--;
        // At no points left the dying-seat action is queued and the card waits for resolve.
        if (slot.sentCount <= 0) {
            room.enqueueAction(this.target, this.source);
        } else if (!this.react(room, slot)) {
            this.advance(room);
        }
    }

    /** Goes on with the next target, or ends the card once every target has answered. */
    public final void advance(GameRoom room) {
        if (this.position < this.total) {
            this.position++;
            this.target = this.targets[this.position - 1];
            // When promptResponse returns false the target is asked directly.
            if (!room.promptResponse(this.source, this.target, (byte) 4, this.card)) {
                this.execute(room);
            }
            return;
        }
        // After the last target: with flag 1 the card goes to room.hand, then the turn passes, or
        // a dead source's result is posted.
        room.actions.popState(32);
        if (this.flag == 1) {
            room.hand.release(this.card);
        }
        RequestSlot slot = room.seatViews[this.source];
        if (slot.dead) {
            room.postInternal(Rules.buildResult(slot, room.seatViews));
        } else {
            room.nextTurn();
        }
    }

    /** Resumes after the damaged seat was saved or has died. */
    public final void resolve(RequestSlot damaged, GameRoom room) {
        // A dead seat skips its own answer.
        if (damaged.dead || !this.react(room, damaged)) {
            this.advance(room);
        }
    }

    // A damaged hero's own answer to the damage; true when it was asked for.
    private boolean react(GameRoom room, RequestSlot slot) {
        // Hero kind 15 is prompted with the card itself, others through promptDamageAnswer; true
        // means an answer is awaited.
        if (slot.cursor.kind == 15) {
            room.promptCards(slot.ordinal, new int[]{this.card});
            return true;
        }
        return room.promptDamageAnswer(slot, this.source);
    }
}
