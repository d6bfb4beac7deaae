/*
 * Packet type 4 with a slot byte and a one-byte item id. toBytes fills the payload only when
 * creating it, so field changes after the first call are not sent; the byte-array constructor
 * requires a non-null buffer.
 */
package unnamed;

public final class SlotPacket extends Packet
{
	public byte slot;
	
	public int itemId;
	
	public SlotPacket(final byte slot, final int itemId)
	{
		super(4);
		
		this.slot = slot;
		this.itemId = itemId;
		
		timeout = 1800;
	}
	
	public SlotPacket(final byte[] buff, final int from)
	{
		super(4);
		
		timeout = 1800;
		
		slot = buff[from];
		itemId = buff[from + 1];
	}
	
	public final byte[] toBytes()
	{
		if (payload == null)
		{
			payload = new byte[2];
			
			payload[0] = slot;
			payload[1] = (byte) itemId;
		}
		
		return payload;
	}

}
