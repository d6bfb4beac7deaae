package unnamed;

/**
 * Packet 103: the seat in turn gives cards from its hand to another seat. Wire form: source,
 * target, count, cards.
 */
public final class CardTransfer extends Packet {
    public byte source;
    public byte target;
    public int[] cards;

    public CardTransfer(byte[] data, int offset) {
        super(103);
        this.timeout = 1800;
        int p = offset;
        this.source = data[p++];
        this.target = data[p++];
        // Count and each card take one signed byte, so values above 127 do not come back as sent.
        this.cards = new int[data[p++]];
        for (int i = 0; i < this.cards.length; i++) {
            this.cards[i] = data[p++];
        }
    }

    public final byte[] toBytes() {
        // Three header bytes, then one per card: two cards make 5 bytes.
        this.buffer = new byte[3 + this.cards.length];
        this.buffer[0] = this.source;
        this.buffer[1] = this.target;
        this.buffer[2] = (byte) this.cards.length;
        for (int i = 0; i < this.cards.length; i++) {
            this.buffer[3 + i] = (byte) this.cards[i];
        }
        return this.buffer;
    }
}
