package unnamed;

/**
 * Packet 118: once a turn a seat with hero 14 throws away cards from its hand to give itself and
 * a wounded seat one point each. Wire form: source, target, count, cards.
 */
public final class HealPlay extends Packet {
    public byte source;
    public byte target;
    public int[] card;

    public HealPlay(byte[] data, int offset) {
        super(118);
        this.timeout = 1800;
        int p = offset;
        this.source = data[p++];
        this.target = data[p++];
        // The count byte is signed; a negative count throws NegativeArraySizeException.
        this.card = new int[data[p++]];
        for (int i = 0; i < this.card.length; i++) {
            this.card[i] = data[p++];
        }
    }

    public final byte[] toBytes() {
        this.buffer = new byte[3 + this.card.length];
        this.buffer[0] = this.source;
        this.buffer[1] = this.target;
        // The count goes out as one byte, as the constructor reads it back.
        this.buffer[2] = (byte) this.card.length;
        for (int i = 0; i < this.card.length; i++) {
            this.buffer[3 + i] = (byte) this.card[i];
        }
        return this.buffer;
    }
}
