/*
 * A packet naming a unit, target, action and mode, serialized as four bytes. execute applies an
 * upgrade or releases the target from the hand, depending on mode and the slot's cursor kind. It
 * then always calls dispatch, which passes action to the entry on top of room.actions, chosen by
 * that entry's state code.
 */
package unnamed;

// UnitCommand is a Packet
public final class UnitCommand extends Packet
{

	public byte unit;

	public int target;

	public byte action;

	// 默认的 mode = 1
	public byte mode;

	// UnitCommand's construct method
	public UnitCommand(byte unit, int result)
	{
		super(70);

		this.unit = unit;
		// Starts at -1, which toBytes writes as the single byte 0xFF.
		this.target = -1;// 0xffffffff
		this.action = 3;
		this.mode = 1;

		this.timeout = 1800;
	}

	// to return the buffer
	public final byte[] toBytes()
	{
		// The buffer is allocated once but refilled on every call, so field changes still show up.
		if (buffer == null)
		{
			buffer = new byte[4];
		}

		buffer[0] = this.unit;
		buffer[1] = (byte) this.target;
		buffer[2] = this.action;
		buffer[3] = this.mode;

		return buffer;
	}

	public final void execute(GameRoom room)
	{
		RequestSlot slot = room.seatViews[this.unit];
		
		// Mode 2 upgrades only when the cursor kind is 20; other combinations change nothing here,
		// yet dispatch still runs.
		if (this.mode == 2 && slot.cursor.kind == 20)
		{
			UpgradePacket upgrade = new UpgradePacket(this.unit, this.target);
			
			upgrade.apply(room);
		}
		else if (this.mode == 1)
		{
			room.hand.release(this.target);
		}
		
		// type of the current action
		int dType = room.actions.getCurrentState();
		
		// trigger the next step of the current action
		dispatch(room, dType);		
	}
	
	public final void dispatch(GameRoom room, int dType)
	{
		// Only state codes 15, 29 and 102 react; in each, action 1 takes one path, actions 2 and 3
		// share another, and any other action does nothing.
		switch (dType)
		{
			case 15:
				ActionEntry action1 = (ActionEntry) room.actions.getCurrentData();
				
				switch (this.action)
				{
					case 1:
						action1.confirm(room);
						break;

					case 2:
					case 3:
						action1.decline(
								room,
								room.seatViews[action1.sourceIndex],
								room.seatViews[action1.targetIndex]);
						break;

					default:
						break;
				}
				
				break;

			case 29:
				AttackSequence action2 = (AttackSequence) room.actions.getCurrentData();
				
				switch (this.action)
				{
					case 1:
						// This marks the entry before index: index 3 sets targeted[2] to 4 and
						// succeeded to 2.
						action2.targeted[action2.index - 1] = 4;
						action2.succeeded = (byte) (action2.index - 1);
						action2.nextTarget(room);
						break;
						
					case 2:
					case 3:
						action2.beginAttack(room);
						break;

					default:
						break;
				}
				
				break;

			case 102:
				ClaimCommand choice = (ClaimCommand) room.actions.getCurrentData();
				
				switch (this.action)
				{
					case 1:
						// The mode is stored on the entry before finish runs; the decline path
						// stores 1 before resolve.
						choice.mode = 2;

						choice.finish(room);
						break;
						
					case 2:
					case 3:
						choice.mode = 1;

						choice.resolve(room, null);
						break;

					default:
						break;
				}
				break;
		}// end switch
	}
}
