/*
 * Packet type 23 carrying a seat position, an owner byte and a list of hand values, which apply
 * plays out on a GameRoom. toBytes writes pos, owner, a count byte, then one byte per value. After
 * relaying the cache, apply either releases the room's current ActionEntry when hand is null, or
 * cancels and returns the values, restarts that entry in state 8 and adjusts the score weights.
 */
package unnamed;

public final class BattleActionPacket extends Packet
{
	public byte pos;

	public byte owner;

	public int[] hand;

	public BattleActionPacket(final byte pos, final byte owner, final int[] hand)
	{
		super(23);

		this.pos = pos;
		this.owner = owner;
		this.hand = hand;

		timeout = 1800;
	}

	public final byte[] toBytes()
	{
		// The buffer is sized only on the first call, so hand must keep its length between calls.
		if (payload == null)
		{
			payload = new byte[3 + hand.length];
		}

		int offset = 0;
		payload[offset++] = pos;
		payload[offset++] = owner;
		payload[offset++] = (byte) hand.length;

		for (int i = 0; i < hand.length; ++i)
		{
			payload[offset++] = (byte) hand[i];
		}

		return payload;
	}

	public final void apply(final GameRoom room, final Packet3 cache)
	{
		// Relay runs before the null check, so the cache is forwarded in both branches.
		BattleActions.relay(room, cache);

		if (hand == null)
		{
			final ActionEntry packet = (ActionEntry) room.actions.getCurrentData();
			packet.release(room);
			return;
		}

		final RequestSlot myBean = room.seatViews[pos];

		myBean.cancelAll(hand);

		room.hand.releaseMany(hand);

		final ActionEntry packet = (ActionEntry) room.actions.getCurrentData();
		packet.state = 8;
		packet.start(room);

		room.scoreBook.adjustWeights(pos, owner, 20);
	}
}
