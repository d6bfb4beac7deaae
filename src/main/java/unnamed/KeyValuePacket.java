/*
 * Packet type 1 carries a code and a value and is sent as two bytes, with only the low byte of
 * value. The parsing constructor reads value back as a signed byte.
 */
package unnamed;

public final class KeyValuePacket extends Packet
{
    public byte code;
    public int value;

    public KeyValuePacket(byte code, int value)
    {
        super(1);
        this.code = code;
        this.value = value;
        super.timeout = 1800;
    }

    public KeyValuePacket(byte[] data, int offset)
    {
        super(1);
        super.timeout = 1800;
        this.code = data[offset];
        this.value = data[offset + 1];
    }

    /**
     * The buffer is filled only on the first call, so later changes to code or value are not
     * serialized.
     */
    public final byte[] toBytes()
    {
        if (super.buffer == null)
        {
            super.buffer = new byte[2];
            super.buffer[0] = this.code;
            super.buffer[1] = (byte)this.value;
        }
        return super.buffer;
    }
}
