/*
 * Packet type 50 holding a mode byte, a flags byte and an int list, parsed from and written to the
 * layout mode, flags, count, values, with the base timeout set to 1800.
 */
package unnamed;

public final class ByteArrayPacket extends Packet {
    public byte mode;
    public byte flags;
    public int[] values;

    public ByteArrayPacket(byte m, byte f) {
        super(50);
        this.mode = m;
        this.flags = f;
        this.timeout = 1800;
    }
    public ByteArrayPacket(byte[] buf, int off) {
        super(50);
        this.timeout = 1800;
        int idx = off;
        if (buf != null && off >= 0 && off <= buf.length - 3) {
            this.mode = buf[idx++];
            this.flags = buf[idx++];
            // Each value is the signed byte as read, and the count is clamped to the remaining
            // bytes, so {1, 0, 4, 7, 8} yields mode 1, flags 0 and values {7, 8}.
            int len = Math.max(0, Math.min(buf[idx++], buf.length - idx));
            if (this.values == null) this.values = new int[len];
            for (int i = 0; i < len; i++) this.values[i] = buf[idx++];
        }
    }
    public final byte[] toBytes() {
        if (this.bytes == null) this.bytes = new byte[3 + this.values.length];
        this.bytes[0] = this.mode;
        this.bytes[1] = this.flags;
        this.bytes[2] = (byte) this.values.length;
        for (int i = 0, p = 3; i < this.values.length; i++, p++) {
            this.bytes[p] = (byte) this.values[i];
        }
        return this.bytes;
    }
}
