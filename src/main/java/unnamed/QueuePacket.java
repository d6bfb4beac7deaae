package unnamed;

/**
 * Packet 37: one byte on the wire, the actor the board shows.
 */
public final class QueuePacket extends Packet
{
	public byte actorId;

	public QueuePacket(byte[] data, int offset)
	{
		super(37);
		this.timeout = 1800;
		this.actorId = data[offset];
	}

	public final byte[] toBytes()
	{
		if (this.data == null)
			this.data = new byte[1];
		this.data[0] = this.actorId;
		return this.data;
	}
}
