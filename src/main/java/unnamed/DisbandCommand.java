/*
 * Packet of kind 66 carrying a mode, two flag bytes and a count, encoded as exactly four bytes in
 * that order.
 */
package unnamed;

public final class DisbandCommand extends Packet {
    public byte mode;
    public byte flagA = -1;
    public byte flagB = -1;
    public int count;

    public DisbandCommand(byte mode, int count) {
        super(66);
        this.mode = mode;
        this.count = count;
        this.timeout = 1800;
    }

    /**
     * Decodes the four-byte layout from offset; with null data, mode and count stay 0 and both
     * flags keep -1.
     */
    public DisbandCommand(byte[] data, int offset) {
        super(66);
        this.timeout = 1800;
        if (data != null) {
            int p = offset;
            this.mode = data[p++];
            this.flagA = data[p++];
            this.flagB = data[p++];
            this.count = data[p];
        }
    }

    public final byte[] toBytes() {
        if (this.buffer == null) {
            this.buffer = new byte[4];
        }
        this.buffer[0] = this.mode;
        this.buffer[1] = this.flagA;
        this.buffer[2] = this.flagB;
        this.buffer[3] = (byte) this.count;
        return this.buffer;
    }
}
