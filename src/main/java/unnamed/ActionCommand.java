package unnamed;

/**
 * State 125: a damaged seat with hero 20 may draw two cards for each point it lost (value);
 * accepted (47, the cards drawn go out with it) or not (48), the interrupted play then goes on.
 * Wire form: seat, value, count, cards.
 */
public final class ActionCommand extends Packet {
    public byte seat;
    public byte value;
    public int[] cards;

    public ActionCommand(byte seat) {
        super(125);
        this.seat = seat;
        this.timeout = 1800;
    }

    public final byte[] toBytes() {
        // Cards still null, because nothing was accepted, go out as count 0.
        int count = this.cards == null ? 0 : this.cards.length;
        this.buffer = new byte[3 + count];
        this.buffer[0] = this.seat;
        this.buffer[1] = this.value;
        this.buffer[2] = (byte) count;
        for (int i = 0; i < count; i++) {
            this.buffer[3 + i] = (byte) this.cards[i];
        }
        return this.buffer;
    }

    public final void execute(GameRoom room, int state, boolean accepted) {
        if (accepted) {
            // Two cards are drawn per point lost: value 2 reads 4 cards.
            this.cards = room.readInts(this.value << 1);
            room.seatViews[this.seat].addSlots(this.cards);
            // Only an accepted draw is relayed. Either way the interrupted state goes on.
            BattleActions.relay(room, new Packet3(47, room.msgSeq, this.toBytes()));
        }
        BattleAction.dispatch(room, state);
    }
}
