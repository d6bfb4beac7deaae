package unnamed;

/**
 * Board entry (type 44) naming the seat whose hero skill acted while it drew its cards. It is
 * only shown on the local board, never sent.
 */
public final class ActorInfo extends Packet
{
	public final byte actorId;

	public ActorInfo(byte actorId)
	{
		super(44);
		this.actorId = actorId;
		this.timeout = 1800;
	}

	public final byte[] toBytes()
	{
		// The array is built once, and later calls return the same one.
		if (this.data == null) {
			this.data = new byte[] { this.actorId };
		}
		return this.data;
	}
}
