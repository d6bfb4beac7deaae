/*
 * Packet type 67 with a status type and a font bank in three bytes, the third recording whether
 * timeout is -1. A null buffer leaves both fields zero with timeout 1800.
 */
package unnamed;

public final class StatusPacket extends Packet
{
	public byte statusType;
	
	public int fontBank;
	
	public StatusPacket(final byte[] buff, final int from)
	{
		super(67);
		
		timeout = 1800;
		
		if (buff == null)
		{
			return;
		}

		statusType = buff[from];
		fontBank = buff[from + 1];
		// Any third byte other than -1, including the 1 toBytes writes, decodes to 1800.
		timeout = (buff[from + 2] == -1 ? -1 : 1800);
	}
	
	public final byte[] toBytes()
	{
		if (payload == null)
		{
			payload = new byte[3];
		}
		
		payload[0] = statusType;
		payload[1] = (byte) fontBank;
		payload[2] = (timeout == -1 ? (byte) -1 : (byte) 1);
		
		return payload;
	}
}
