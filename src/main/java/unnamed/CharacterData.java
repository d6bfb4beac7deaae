package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * Who sits at a seat: the saved character (name, level, record) and its place in the room. The
 * wire and save form is written by toBytes and read back by load in the same order.
 */
public final class CharacterData
{
	public final boolean local;
	public String name;
	public int id;
	public int level;
	public int exp;
	public int wins;
	public int points;
	public int pendingCount;
	public int releasedCount;
	public byte hostId;
	public byte seatId;
	public boolean computer;
	public boolean spectator;
	public boolean ready;
	public boolean joining;
	public boolean connected;
	public boolean dead;
	public int slotCount;
	public int lastSlot;

	// local is true for the record of this phone's own player.
	public CharacterData(boolean local)
	{
		this.local = local;
		this.name = "";
		this.hostId = -1;
	}

	public final byte getTitle()
	{
		return this.seatId;
	}

	// Takes the seat the room gave this record and the count of cards it starts with.
	public final void setSpeed(byte seatId, int slotCount)
	{
		this.seatId = seatId;
		this.slotCount = slotCount;
	}

	public final byte[] toBytes() throws UnsupportedEncodingException
	{
		byte[] text = this.name.getBytes("UTF-8");
		byte[] out = new byte[27 + text.length];
		BattleQueue.writeInt(this.id, out, 0, 4);
		out[4] = this.hostId;
		out[5] = this.seatId;
		out[6] = (byte) ((this.ready ? 1 : 0) | (this.spectator ? 2 : 0) | (this.computer ? 4 : 0));
		BattleQueue.writeInt(this.level, out, 7, 4);
		BattleQueue.writeInt(this.exp, out, 11, 4);
		BattleQueue.writeInt(this.wins, out, 15, 4);
		BattleQueue.writeInt(this.points, out, 19, 4);
		BattleQueue.writeInt(this.slotCount, out, 23, 2);
		BattleQueue.writeInt(text.length, out, 25, 2);
		System.arraycopy(text, 0, out, 27, text.length);
		return out;
	}

	public final void load(byte[] data, int offset) throws UnsupportedEncodingException
	{
		this.id = BattleQueue.readInt(data, offset, 4);
		this.hostId = data[offset + 4];
		this.seatId = data[offset + 5];
		int flags = data[offset + 6];
		this.ready = (flags & 1) != 0;
		this.spectator = (flags & 2) != 0;
		this.computer = (flags & 4) != 0;
		this.level = BattleQueue.readInt(data, offset + 7, 4);
		this.exp = BattleQueue.readInt(data, offset + 11, 4);
		this.wins = BattleQueue.readInt(data, offset + 15, 4);
		this.points = BattleQueue.readInt(data, offset + 19, 4);
		this.slotCount = BattleQueue.readInt(data, offset + 23, 2);
		int length = BattleQueue.readInt(data, offset + 25, 2);
		this.name = new String(data, offset + 27, length, "UTF-8");
	}
}
