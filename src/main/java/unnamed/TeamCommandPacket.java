/*
 * Packet type 23 with an acting slot, a target pos and a hand list, using the same
 * pos-owner-count-values layout as BattleActionPacket. It is built from fields or filled by
 * decode, and start and send play it out on this phone. A null hand only finishes the local
 * player's current UnitAction. Otherwise send removes the items from the acting actor, clears
 * busy, and builds a message from both actors' names, fixed int arrays and catalog names in the
 * shared BattleQueue.entries. It passes the flattened message to Battle.ui.send and then moves the
 * current UnitAction to state 8.
 */
package unnamed;

import java.util.Vector;

public final class TeamCommandPacket extends Packet
{
	public byte slot;
	
	public byte pos;
	
	public int[] hand;
	
	public TeamCommandPacket(final byte slot, final byte pos, final int[] hand)
	{
		super(23);
		
		this.slot = slot;
		this.pos = pos;
		this.hand = hand;

		timeout = 1800;
	}
	
	public final byte[] toBytes()
	{
		if (payload == null)
		{
			payload = new byte[3 + hand.length];
		}
		
		int offset = 0;
		payload[offset++] = slot;
		payload[offset++] = pos;
		payload[offset++] = (byte) hand.length;

		for (int i = 0; i < hand.length; ++i)
		{
			payload[offset++] = (byte) hand[i];
		}
		
		return payload;
	}
	
	public final void decode(final byte[] buff, final int from)
	{
		if (buff == null)
		{
			return;
		}
		
		int offset = from;
		
		slot = buff[offset++];
		pos = buff[offset++];
		
		// If the masked count exceeds the bytes left, hand is kept but slot and pos are already
		// overwritten.
		int pc = buff[offset++] & 0xFF;

		if (pc > buff.length - offset)
		{
			return;
		}

		// A fresh array each call, so a shorter incoming hand leaves no stale values.
		hand = new int[pc];
		for (int i = 0; i < pc; ++i)
		{
			hand[i] = buff[offset++];
		}
	}

	/** Player's name for send: the answer 33/34 to state 57 plays out on every phone. */
	public final void start()
	{
		send();
	}

	public final void send()
	{
		if (hand == null)
		{
			final UnitAction packet = (UnitAction) Battle.localPlayer.actionQueue.getCurrentData();
			packet.finish();
			return;
		}
		
		final Player me = ActorUtil.getActor(slot);
		final Player target = ActorUtil.getActor(pos);
		
		// Every hand value must be a valid index into Battle.catalog, used when the names are
		// added below.
		me.removeItems(hand);
		me.busy = false;
				
		final Vector queue = BattleQueue.entries;
		// entries is a shared static Vector; clearing it first keeps earlier content out of this
		// message.
		queue.removeAllElements();

		queue.addElement(me.cursor.name);
		queue.addElement(new int[] { 36450 });
		
		queue.addElement(target.cursor.name);
		
		queue.addElement(new int[] { 37242, 35784, 522, 41760, 69624, 39096,
									 540, 3582, 64206, 35334 });
		for (int i = 0; i < hand.length; ++i)
		{
			queue.addElement(Battle.catalog[hand[i]].getName());
		}
		
		Battle.ui.send(BattleQueue.flatten(queue), true);

		final UnitAction packet = (UnitAction) Battle.localPlayer.actionQueue.getCurrentData();
		packet.state = 8;
		packet.dispatchMode();
	}
}
