/*
 * Packet of kind 49 holding a type byte and a target index, with a timeout of 1800 set at
 * construction.
 */
package unnamed;

public final class CancelCommand extends Packet {
    public byte type;
    public int target = -1;

    public CancelCommand(byte type, int target) {
        super(49);
        this.type = type;
        this.target = target;
        this.timeout = 1800;
    }

    /**
     * One two-byte buffer is reused across calls; target is cast to a byte, so 300 is sent as 44.
     */
    public final byte[] toBytes() {
        if (super.buffer == null) {
            super.buffer = new byte[2];
        }
        super.buffer[0] = this.type;
        super.buffer[1] = (byte) this.target;
        return super.buffer;
    }
}
