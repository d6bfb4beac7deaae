/*
 * Packet type 39 carrying a kind byte and two int lists, parsed from and written to the layout
 * kind, count, values, count, extra, with the base timeout set to 1800 either way.
 */
package unnamed;

public final class ArrayPairPacket extends Packet {
    public byte kind;
    public int[] values;
    public int[] extra;

    public ArrayPairPacket(byte k, int[] a) {
        super(39);
        this.kind = k;
        this.values = a;
        this.timeout = 1800;
    }
    public ArrayPairPacket(byte[] buf, int off) {
        super(39);
        this.timeout = 1800;
        int idx = off;
        if (buf != null && off >= 0 && off <= buf.length - 2) {
            this.kind = buf[idx++];
            // The count byte is signed and is clamped to the bytes left. A count of 5 with three
            // bytes remaining reads three values, and a negative count reads none.
            int len = Math.max(0, Math.min(buf[idx++], buf.length - idx));
            if (this.values == null) this.values = new int[len];
            for (int i = 0; i < len; i++) this.values[i] = buf[idx++];
            int extraLen;
            // Extra is read only when a count byte remains and is positive; otherwise it stays
            // null, which toBytes writes as a zero count.
            if (idx < buf.length && (extraLen = Math.min(buf[idx++], buf.length - idx)) > 0) {
                this.extra = new int[extraLen];
                for (int i = 0; i < extraLen; i++) this.extra[i] = buf[idx++];
            }
        }
    }
    public final byte[] toBytes() {
        if (this.extra == null) this.bytes = new byte[3 + this.values.length];
        else this.bytes = new byte[3 + this.values.length + this.extra.length];
        this.bytes[0] = this.kind;
        this.bytes[1] = (byte) this.values.length;
        int p = 2;
        for (int i = 0; i < this.values.length; i++) this.bytes[p++] = (byte) this.values[i];
        this.bytes[p++] = (byte) (this.extra == null ? 0 : this.extra.length);
        if (this.extra != null) for (int i = 0; i < this.extra.length; i++) this.bytes[p++] = (byte) this.extra[i];
        return this.bytes;
    }
}
