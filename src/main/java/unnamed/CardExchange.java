package unnamed;

/**
 * Packet 106: once a turn the seat throws away cards and draws as many (drawn). Wire form: seat,
 * count, cards, count, drawn.
 */
public final class CardExchange extends Packet {
    public byte seat;
    public int[] cards;
    public int[] drawn;

    public CardExchange(byte[] data, int offset) {
        super(106);
        this.timeout = 1800;
        int p = offset;
        this.seat = data[p++];
        // Each count and each card is one byte, so the order form is 2 + cards bytes.
        this.cards = new int[data[p++]];
        for (int i = 0; i < this.cards.length; i++) {
            this.cards[i] = data[p++];
        }
        // the seat's order (CommandPacket2) ends here; the room's answer adds the cards drawn
        if (p < data.length) {
            this.drawn = new int[data[p++]];
            for (int i = 0; i < this.drawn.length; i++) {
                this.drawn[i] = data[p++];
            }
        }
    }

    /** The seat's own order before it picks the cards (Player fills cards and sends it). */
    public CardExchange(byte seat, int[] cards) {
        super(106);
        this.seat = seat;
        this.cards = cards;
    }

    /** On the phones: the seat throws its cards away, draws the new ones and has used its exchange this turn. */
    public final void apply() {
        Player player = ActorUtil.getActor(this.seat);
        player.removeItems(this.cards);
        player.addCards(this.drawn);
        player.stack.count++;
        player.busy = false;
        Battle.battleScreen.timelinePanel.setState(this);
    }

    public final byte[] toBytes() {
        // The drawn count is always written, 0 when drawn is null. Seat 2 with cards 5, 9 gives 2,
        // 2, 5, 9, 0, five bytes; read back, drawn becomes an empty array.
        int n = this.drawn == null ? 0 : this.drawn.length;
        // The 3 bytes are the seat and the two counts.
        this.buffer = new byte[3 + this.cards.length + n];
        int p = 0;
        this.buffer[p++] = this.seat;
        this.buffer[p++] = (byte) this.cards.length;
        for (int i = 0; i < this.cards.length; i++) {
            this.buffer[p++] = (byte) this.cards[i];
        }
        this.buffer[p++] = (byte) n;
        for (int i = 0; i < n; i++) {
            this.buffer[p++] = (byte) this.drawn[i];
        }
        return this.buffer;
    }
}
