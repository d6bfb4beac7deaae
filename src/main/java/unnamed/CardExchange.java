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
        this.cards = new int[data[p++]];
        for (int i = 0; i < this.cards.length; i++) {
            this.cards[i] = data[p++];
        }
    }

    public final byte[] toBytes() {
        int n = this.drawn == null ? 0 : this.drawn.length;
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
