/*
 * Packet type 29 holding a room id, a banker owner and a team list, encoded as two bytes, an
 * unsigned count, then one byte per member. The byte-array constructor reads from offset from. It
 * leaves team null when buff is null or the count exceeds the bytes left.
 */
package unnamed;

public final class GroupPacket extends Packet
{
	public byte roomId;

	public byte bankerOwner;

	public int[] team;

	public GroupPacket(final byte roomId, final byte bankerOwner)
	{
		super(29);

		this.roomId = roomId;
		this.bankerOwner = bankerOwner;

		timeout = 1800;
	}

	public GroupPacket(final byte[] buff, final int from)
	{
		super(29);

		timeout = 1800;

		if (buff == null)
		{
			return;
		}

		int offset = from;

		roomId = buff[offset++];
		bankerOwner = buff[offset++];

		// The mask reads the count as 0..255; a stored byte of -2 gives 254, not -2.
		final int pc = buff[offset++] & 0xFF;

		if (pc > buff.length - offset)
		{
			return;
		}

		if (team == null)
		{
			team = new int[pc];
		}

		for (int i = 0; i < pc; ++i)
		{
			// Members are read as signed bytes, so a written 200 comes back as -56.
			team[i] = buff[offset++];
		}
	}

	public final byte[] toBytes()
	{
		if (payload == null)
		{
			payload = new byte[3 + team.length];
		}

		int offset = 0;

		payload[offset++] = roomId;
		payload[offset++] = bankerOwner;
		payload[offset++] = (byte) team.length;

		for (int i = 0; i < team.length; ++i)
		{
			payload[offset++] = (byte) team[i];
		}

		return payload;
	}
}
