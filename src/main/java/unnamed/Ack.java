/*
 * A packet of type 58 carrying one byte, v, with a timeout of 1800; toBytes writes v into a
 * one-byte buffer that is reused across calls.
 */
package unnamed;

public final class Ack extends Packet {
    public byte v;

    public Ack(byte v) {
        super(58);
        this.v = v;
        this.timeout = 1800;
    }

    public Ack(byte[] src, int idx) {
        super(58);
        this.timeout = 1800;
        int i = idx;
        byte[] raw = src;
        Ack obj = this;
        // A null source leaves v at 0.
        if (raw != null) {
            obj.v = raw[i];
        }
    }

    public final byte[] toBytes() {
        if (this.buffer == null) {
            this.buffer = new byte[1];
        }
        this.buffer[0] = this.v;
        return this.buffer;
    }
}
