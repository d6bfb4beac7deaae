package unnamed;

/**
 * A card a hero's skill draws for its seat (packets 105, 116, 133). Wire form: seat, card, then
 * the lifetime flag the phones' StatusPacket (133) reads.
 */
public final class FreeDraw extends Packet {
    public byte seat;
    public int card;

    public FreeDraw(byte seat, int card) {
        super(105);
        this.seat = seat;
        this.card = card;
        this.timeout = 1800;
    }

    public final byte[] toBytes() {
        // The constructor sets 1800, so the flag byte is 1 unless timeout was later set to -1.
        this.buffer = new byte[]{this.seat, (byte) this.card, this.timeout == -1 ? (byte) -1 : (byte) 1};
        return this.buffer;
    }
}
