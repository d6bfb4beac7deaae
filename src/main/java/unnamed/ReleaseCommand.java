/*
 * Packet of kind 6 with a type, a target and a flag, sent as three bytes in that order.
 */
package unnamed;

public final class ReleaseCommand extends Packet {
    public byte type;
    public int target;
    public byte flag;

    public ReleaseCommand(byte type, int target, byte flag) {
        super(6);
        this.type = type;
        this.target = target;
        this.flag = flag;
        this.timeout = 1800;
    }

    /**
     * With null data every field keeps its default; otherwise three bytes are read from offset,
     * and target comes back as a signed byte, so 130 returns as -126.
     */
    public ReleaseCommand(byte[] data, int offset) {
        super(6);
        this.timeout = 1800;
        if (data != null) {
            int p = offset;
            this.type = data[p++];
            this.target = data[p++];
            this.flag = data[p];
        }
    }

    public final byte[] toBytes() {
        if (super.buffer == null) {
            super.buffer = new byte[3];
        }
        super.buffer[0] = this.type;
        super.buffer[1] = (byte) this.target;
        super.buffer[2] = this.flag;
        return super.buffer;
    }
}
