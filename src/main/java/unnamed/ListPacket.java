/*
 * Decodes packet 52 from a received buffer and encodes it again in the same order, so passing
 * toBytes output to the constructor at offset 0 gives back the actor and ids.
 */
package unnamed;

/**
 * Packet 52: the actor, a count byte, then one byte per card id.
 */
public final class ListPacket extends Packet
{
	public byte actorId;
	public int[] cardIds;

	public ListPacket(byte[] data, int offset)
	{
		super(52);
		this.timeout = 1800;
		this.actorId = data[offset++];
		this.cardIds = new int[data[offset++]];
		for (int i = 0; i < this.cardIds.length; i++)
			this.cardIds[i] = data[offset++];
	}

	public final byte[] toBytes()
	{
		// Two header bytes (actor, count) come before the ids, so three ids give a five-byte
		// array.
		this.data = new byte[2 + this.cardIds.length];
		this.data[0] = this.actorId;
		this.data[1] = (byte) this.cardIds.length;
		for (int i = 0; i < this.cardIds.length; i++)
			this.data[2 + i] = (byte) this.cardIds[i];
		return this.data;
	}
}
