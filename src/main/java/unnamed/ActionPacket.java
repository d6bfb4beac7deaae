/*
 * Holds a type 0x12 packet of two codes, an amount and a flag, which toBytes writes as five bytes
 * and the array constructor reads back in that order.
 */
package unnamed;

public final class ActionPacket extends Packet {

    public byte typeCode;
    public byte subCode;
    public int amount;
    private byte flag;

    public ActionPacket(byte code, byte eventCode, int content, byte dummy) {
        super(0x12);
        this.typeCode = code;
        this.subCode = eventCode;
        this.amount = content;
        this.flag = dummy;
        this.timeout = 1800;
    }

    public ActionPacket(final byte[] s, int i) {
        super(0x12);

        this.timeout = 1800;
        if (s != null) {
            this.typeCode = s[i++];
            this.subCode = s[i++];
            this.amount = s[i++];
            this.flag = s[i++];
            // Needs five bytes from i; a last byte of -1 sets timeout to -1, while any other
            // value, including the 1 that toBytes writes, gives 1800.
            this.timeout = (s[i] == -1 ? -1 : 1800);
        }
    }

    public final byte[] toBytes() {
        int i = 0;
        if (this.data == null) {
            this.data = new byte[5];
        }
        this.data[i++] = this.typeCode;
        this.data[i++] = this.subCode;
        // Only the low byte of amount is kept, so 300 is written as 44.
        this.data[i++] = (byte) this.amount;
        this.data[i++] = this.flag;
        this.data[i++] = (this.timeout == -1 ? (byte) -1 : 1);
        return this.data;
    }

}
