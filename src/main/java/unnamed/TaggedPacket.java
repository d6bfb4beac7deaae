/*
 * Packet type 64 carries id, subId and count, serialized as three bytes with count cut to its low
 * byte. The parsing constructor therefore reads count back as a signed byte.
 */
package unnamed;

public final class TaggedPacket extends Packet
{
    public byte id;
    public byte subId;
    public int count;

    public TaggedPacket(byte id, byte subId, int count)
    {
        super(64);
        this.id = id;
        this.subId = subId;
        this.count = count;
        super.timeout = 1800;
    }

    /**
     * A null array leaves all three fields at zero; otherwise data must hold three bytes from
     * offset.
     */
    public TaggedPacket(byte[] data, int offset)
    {
        super(64);
        super.timeout = 1800;
        int i = offset;
        byte[] bytes = data;
        TaggedPacket packet = this;
        if ((bytes != null))
        {
            i = offset;
            packet.id = bytes[i++];
            packet.subId = bytes[i++];
            packet.count = bytes[i];
        }
    }

    /**
     * The buffer is allocated once and rewritten on each call, so it reflects the current fields.
     */
    public final byte[] toBytes()
    {
        if (super.buffer == null)
        {
            super.buffer = new byte[3];
        }
        super.buffer[0] = this.id;
        super.buffer[1] = this.subId;
        super.buffer[2] = (byte)this.count;
        return super.buffer;
    }
}
