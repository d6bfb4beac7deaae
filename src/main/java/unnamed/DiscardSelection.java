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
        this.seat = seat;
        this.timeout = 1800;
    }

    public final byte[] toBytes() {
        int k = this.kept == null ? 0 : this.kept.length;
        int d = this.dropped == null ? 0 : this.dropped.length;
        this.buffer = new byte[3 + k + d];
        int p = 0;
        this.buffer[p++] = this.seat;
        this.buffer[p++] = (byte) k;
        for (int i = 0; i < k; i++) {
            this.buffer[p++] = (byte) this.kept[i];
        }
        this.buffer[p++] = (byte) d;
        for (int i = 0; i < d; i++) {
            this.buffer[p++] = (byte) this.dropped[i];
        }
        return this.buffer;
    }
}
