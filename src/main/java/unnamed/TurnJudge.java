package unnamed;

/**
 * Packet 25: at the start of its turn a seat with hero 21 turns up cards from the pile; while
 * they come up black it keeps them and may go on, the first other card ends it (then it draws as
 * usual). Wire form: seat, card.
 */
public final class TurnJudge extends Packet {
    public byte seat;
    public int card;

    public TurnJudge(byte[] data, int offset) {
        super(25);
        this.timeout = 1800;
        this.seat = data[offset];
        // The card byte is sign-extended, so values over 127 come out negative; toBytes casts it
        // back to the same byte.
        this.card = data[offset + 1];
    }

    public final byte[] toBytes() {
        this.buffer = new byte[]{this.seat, (byte) this.card};
        return this.buffer;
    }

    public final void finish(GameRoom room) {
        // A card of type one or three is kept in the seat's slots and the next is drawn; any other
        // is released, state 134 popped and the turn resolved.
        if (ShuffledTable.isTypeOneOrThree(this.card)) {
            room.seatViews[this.seat].addSlot(this.card);
            room.drawFromPool();
            return;
        }
        room.hand.release(this.card);
        room.actions.popState(134);
        room.resolveTurn(true);
    }
}
