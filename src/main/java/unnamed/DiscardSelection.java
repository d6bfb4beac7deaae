package unnamed;

/**
 * Packets 140/142: a seat with hero 3 looks at the top cards of the pile (kept) at the start of
 * its turn, puts some back on top (kept) and throws the rest away (dropped). Wire form:
 * seat, count, kept, count, dropped.
 */
public final class DiscardSelection extends Packet {
    public byte seat;
    public int[] kept;
    public int[] dropped;

    public DiscardSelection(byte seat) {
        super(140);
        // kept and dropped stay null until set; toBytes sends null as an empty list.
        this.seat = seat;
        this.timeout = 1800;
    }

    public DiscardSelection(byte[] data, int offset) {
        super(140);
        this.timeout = 1800;
        fromBytes(data, offset);
    }

    /** Reads the wire form back: seat, count, kept, count, dropped. */
    public final void fromBytes(byte[] data, int offset) {
        int p = offset;
        this.seat = data[p++];
        // Counts and cards are single signed bytes.
        this.kept = new int[data[p++]];
        for (int i = 0; i < this.kept.length; i++) {
            this.kept[i] = data[p++];
        }
        this.dropped = new int[data[p++]];
        for (int i = 0; i < this.dropped.length; i++) {
            this.dropped[i] = data[p++];
        }
    }

    public final byte[] toBytes() {
        int k = this.kept == null ? 0 : this.kept.length;
        int d = this.dropped == null ? 0 : this.dropped.length;
        // Seat and two counts, then the cards: two kept and one dropped make 6 bytes.
        this.buffer = new byte[3 + k + d];
        int p = 0;
        this.buffer[p++] = this.seat;
        this.buffer[p++] = (byte) k;
        for (int i = 0; i < k; i++) {
            this.buffer[p++] = (byte) this.kept[i];
        }
        // The dropped count follows the kept cards, which is the order fromBytes reads them in.
        this.buffer[p++] = (byte) d;
        for (int i = 0; i < d; i++) {
            this.buffer[p++] = (byte) this.dropped[i];
        }
        return this.buffer;
    }
}
