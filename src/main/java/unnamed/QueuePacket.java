package unnamed;

/**
 * Packet 37: a seat throws cards away; the board shows the seat.
 */
public final class QueuePacket extends Packet
{
	public byte actorId;
	/** The cards the seat throws away. */
	public int[] items;

	/** Wire form: actorId, count, then one byte per card. */
	public QueuePacket(byte[] data, int offset)
	{
		super(37);
		this.timeout = 1800;
		// offset is not advanced; each field is read at a fixed distance from it.
		this.actorId = data[offset];
		// The count and the ids are signed bytes. A count above 127 reads negative and no array
		// can be made; ids above 127 read back negative.
		this.items = new int[data[offset + 1]];
		for (int i = 0; i < this.items.length; i++)
			this.items[i] = data[offset + 2 + i];
	}

	public final byte[] toBytes()
	{
		this.data = new byte[2 + this.items.length];
		this.data[0] = this.actorId;
		this.data[1] = (byte) this.items.length;
		for (int i = 0; i < this.items.length; i++)
			this.data[2 + i] = (byte) this.items[i];
		return this.data;
	}
}
