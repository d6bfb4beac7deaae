package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * Who sits at a seat: the saved character (name, level, record) and its place in the room. The
 * wire and save form is written by toBytes and read back by load in the same order.
 */
public final class CharacterData
{
	public boolean local;
	public String name;
	public byte id;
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
	// The room screen's names for seatId and spectator (the room's owner), set as a record arrives.
	public byte seat;
	public boolean host;
	public boolean ready;
	public boolean joining;
	/** The phone's own record or the room owner's: when it leaves, this phone leaves the room too; any other seat is only removed. */
	public boolean connected;
	public boolean dead;
	public int slotCount;
	public int lastSlot;

	// local is true for a human's record and false for a computer's (load takes it from the flags).
	public CharacterData(boolean local)
	{
		this.local = this.connected = local;
		this.name = "";
		// Stays -1 until load sets it.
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
		// 28 header bytes, then the UTF-8 name: "Al" makes 30 bytes. load reads the same fixed
		// offsets.
		byte[] out = new byte[28 + text.length];
		out[0] = this.id;
		out[1] = this.hostId;
		out[2] = this.seatId;
		// Bit 1 ready, 2 spectator, 4 computer; load tests the same bits.
		out[3] = (byte) ((this.ready ? 1 : 0) | (this.spectator ? 2 : 0) | (this.computer ? 4 : 0));
		BattleQueue.writeInt(this.level, out, 4, 4);
		BattleQueue.writeInt(this.exp, out, 8, 4);
		// The record of games: releasedCount is the wins (CreateCharacterBox's wins), pendingCount the losses.
		BattleQueue.writeInt(this.releasedCount, out, 12, 4);
		BattleQueue.writeInt(this.points, out, 16, 4);
		BattleQueue.writeInt(this.slotCount, out, 20, 2);
		BattleQueue.writeInt(text.length, out, 22, 2);
		BattleQueue.writeInt(this.pendingCount, out, 24, 4);
		System.arraycopy(text, 0, out, 28, text.length);
		return out;
	}

	public final void load(byte[] data, int offset) throws UnsupportedEncodingException
	{
		this.id = data[offset];
		this.hostId = data[offset + 1];
		this.seatId = data[offset + 2];
		// Only the low three bits are read; the rest are ignored.
		int flags = data[offset + 3];
		this.ready = (flags & 1) != 0;
		this.spectator = (flags & 2) != 0;
		this.computer = (flags & 4) != 0;
		// local comes from the computer flag, whatever the constructor was given.
		this.local = !this.computer;
		this.seat = this.seatId;
		this.host = this.spectator;
		// Until Battle.localPlayer exists, only the room owner's record counts as connected.
		this.connected = this.host || Battle.localPlayer != null && this.id == Battle.localPlayer.host.id;
		this.level = BattleQueue.readInt(data, offset + 4, 4);
		this.exp = BattleQueue.readInt(data, offset + 8, 4);
		// wins and releasedCount get the same value, but toBytes sends only releasedCount.
		this.wins = this.releasedCount = BattleQueue.readInt(data, offset + 12, 4);
		this.points = BattleQueue.readInt(data, offset + 16, 4);
		this.slotCount = BattleQueue.readInt(data, offset + 20, 2);
		int length = BattleQueue.readInt(data, offset + 22, 2);
		this.pendingCount = BattleQueue.readInt(data, offset + 24, 4);
		this.name = new String(data, offset + 28, length, "UTF-8");
	}
}
