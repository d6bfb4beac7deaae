/*
 * Packet of kind 1 with a type byte and a value, sent as two bytes and decoded back by the array
 * constructor.
 */
package unnamed;

public final class FlagCommand extends Packet {
    public byte type;
    public int value;

    public FlagCommand(byte type, int value) {
        super(1);
        this.type = type;
        this.value = value;
        this.timeout = 1800;
    }

    /**
     * Reads data[offset] and data[offset + 1], so data must be non-null and hold both bytes; value
     * comes back sign-extended, so 200 sent returns as -56.
     */
    public FlagCommand(byte[] data, int offset) {
        super(1);
        this.timeout = 1800;
        int p = offset;
        this.type = data[p];
        this.value = data[p + 1];
    }

    public final byte[] toBytes() {
        if (super.buffer == null) {
            super.buffer = new byte[2];
        }
        super.buffer[0] = this.type;
        super.buffer[1] = (byte) this.value;
        return super.buffer;
    }
}
