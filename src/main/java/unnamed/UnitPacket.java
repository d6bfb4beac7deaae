/*
 * Type-17 packet of three single-byte fields: code, value and extra. It has one constructor for
 * building and one for reading from an offset, and both set timeout 1800.
 */
package unnamed;

public final class UnitPacket
extends Packet {
    public byte code;
    public int value;
    public byte extra;

    public UnitPacket(byte by, int n, byte by2) {
        super(17);
        this.code = by;
        this.value = n;
        this.extra = by2;
        this.timeout = 1800;
    }

    public UnitPacket(byte[] byArray, int n) {
        super(17);
        this.timeout = 1800;
        if (byArray == null) {
            return;
        }
        int n2 = n;
        this.code = byArray[n2++];
        this.value = byArray[n2++];
        // Reads exactly three bytes from offset n.
        this.extra = byArray[n2];
    }

    public final byte[] toBytes() {
        if (this.data == null) {
            this.data = new byte[3];
        }
        this.data[0] = this.code;
        // value must fit in a signed byte to read back unchanged.
        this.data[1] = (byte)this.value;
        this.data[2] = this.extra;
        return this.data;
    }
}
