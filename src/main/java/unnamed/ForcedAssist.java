package unnamed;

/**
 * Packet 86: once a turn a seat gives up a card to set one seat (target) on another (victim) as
 * if the target had played a duel against it. Wire form: seat, target, victim, card.
 */
public final class ForcedAssist extends Packet {
    public byte seat;
    public byte target;
    public byte victim;
    public int card;

    public ForcedAssist(byte[] data, int offset) {
        super(131);
        // Only a record read off the wire gets timeout 1800; the seat's own record keeps the
        // default.
        this.timeout = 1800;
        int p = offset;
        this.seat = data[p++];
        this.target = data[p++];
        this.victim = data[p++];
        // card is read as a signed byte and toBytes cuts it the same way, so ids above 127 come
        // back negative.
        this.card = data[p];
    }

    /** The seat's own record before it picks the card, the target and the victim (all -1 yet). */
    public ForcedAssist(byte seat, int card) {
        super(131);
        this.seat = seat;
        this.card = card;
        this.target = -1;
        this.victim = -1;
    }

    public final byte[] toBytes() {
        this.buffer = new byte[]{this.seat, this.target, this.victim, (byte) this.card};
        return this.buffer;
    }
}
