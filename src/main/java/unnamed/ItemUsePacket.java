/*
 * Packet type 7 sending a source slot, target slot and item id in four bytes. The fourth byte only
 * records whether timeout is -1. The item id is cut to one byte, so ids outside -128..127 do not
 * survive a round trip.
 */
package unnamed;

public final class ItemUsePacket extends Packet
{
	public byte fromSlot;
	
	public byte toSlot;
	
	public int itemId;
	
	public ItemUsePacket(final byte fromSlot, final byte toSlot, final int itemId)
	{
		super(7);
		
		this.fromSlot = fromSlot;
		this.toSlot = toSlot;
		this.itemId = itemId;
		
		timeout = 1800;
	}

	public ItemUsePacket(final byte[] buff, final int from)
	{
		super(7);
		
		timeout = 1800;
		
		if (buff == null)
		{
			return;
		}

		fromSlot = buff[from];
		toSlot = buff[from + 1];
		itemId = buff[from + 2];
		
		// A fourth byte of -1 gives timeout -1; any other value, such as the 1 toBytes writes,
		// gives 1800.
		timeout = (buff[from + 3] == -1 ? -1 : 1800);
	}
	
	public final byte[] toBytes()
	{
		if (payload == null)
		{
			payload = new byte[4];
		}
		
		payload[0] = fromSlot;
		payload[1] = toSlot;
		payload[2] = (byte) itemId;
		payload[3] = (timeout == -1 ? (byte) -1 : (byte) 1);
		
		return payload;
	}
}
