/*
 * Carries one battle action as a packet of type, index, value, state and optional params, and
 * drives the room's action stack. toBytes serializes a five-byte header plus one byte per param.
 * execute releases value from the room hand, then either waits on the seat's request slot,
 * continues at once, or pops the action. executeWithResponse counts down the slot's sentCount and
 * relays any response. It then either enqueues a new action or tries an effect. skip pops the top
 * of room.actions and dispatch resumes whatever entry is now on top, chosen by its state code.
 */
package unnamed;

// 行动消息
public final class BattleAction extends Packet
{

	public byte type;

	public byte index;

	public int value;

	public byte state;

	/**
	 * Each entry goes on the wire as its low byte only, after a one-byte count.
	 */
	public int[] params;

	// 构造函数
	public BattleAction(byte dType, byte index)
	{
		super(56);

		this.type = dType;
		this.index = index;
		this.state = 0;
		this.timeout = 1800;
	}

	// 将数据打包
	public final byte[] toBytes()
	{
		// The buffer is reallocated on every call, so later field changes show up; params {3, 7}
		// give 5 + 2 = 7 bytes.
		if (this.params == null)
		{
			this.buffer = new byte[5];
		}
		else
		{
			this.buffer = new byte[5 + this.params.length];
		}

		int offset = 0;
		this.buffer[offset++] = this.type;
		this.buffer[offset++] = this.index;
		// Only the low 8 bits of value are sent; 300 becomes 44.
		this.buffer[offset++] = (byte) this.value;
		this.buffer[offset++] = this.state;

		if (this.params == null)
		{
			// A null params writes count 0, the same bytes an empty array produces.
			this.buffer[offset++] = 0;
		}
		else
		{
			this.buffer[offset++] = (byte) this.params.length;

			for (int i = 0; i < this.params.length; i++)
			{
				this.buffer[offset++] = (byte) this.params[i];
			}
		}

		return this.buffer;
	}

	// 执行
	public final void execute(GameRoom room)
	{
		// The value is released before any branching, whatever the state.
		room.hand.release(this.value);
		if (this.state == 1)
		{
			RequestSlot slot = room.seatViews[this.index];
			// With fewer than two slot entries there is nothing to wait for, so it continues with
			// no response; otherwise the slot is armed when active or the loop is woken.
			if (slot.slots.size < 2)
			{
				executeWithResponse(room, (Packet3) null);
			}
			else
			{
				if (slot.active)
				{
					slot.arm(115, this);
				}
				else
				{
					room.wakeLoop();
				}
			}
		}
		else
		{
			// end the current action, start a new one
			skip(room);
		}
	}

	// 收到结果之后执行
	public final void executeWithResponse(GameRoom room, Packet3 response)
	{
		RequestSlot slot = room.seatViews[this.index];
		
		// Each call uses up one outstanding send; only at zero or below is a new action enqueued.
		slot.sentCount--;
		
		if (response != null)
		{
			// 处理返回的结果
			BattleActions.relay(room, response);	
		}

		if (slot.sentCount <= 0)
		{
			room.enqueueAction(
					(byte) this.index, 
					(byte) this.type);
		}
		else
		{
			// 如果逻辑处理成功返回 true
			boolean handled = applyEffect(room, slot);

			if (handled == false)
			{
				// 直接处理掉逻辑
				skip(room);
			}
		}
	}
	
	/**
	 * The state code selects the concrete type of the current stack entry; codes not listed do
	 * nothing.
	 */
	public static void dispatch(GameRoom room, int action)
	{
		switch (action)
		{
			case 15:
			case 17:
			case 18:
				ActionEntry particularAction = (ActionEntry) room.actions.getCurrentData();
				particularAction.resume(room);
				break;
				
			case 29:
			case 30:
				AttackSequence attackSequence = (AttackSequence) room.actions.getCurrentData();
				attackSequence.nextTarget(room);
				break;
				
			case 32:
			case 33:
				DuelRequest checkEffect = (DuelRequest) room.actions.getCurrentData();
				checkEffect.advance(room);
				break;
				
			case 46:
			case 47:
				Card card = (Card) room.actions.getCurrentData();
				card.handleEnd(room);
				break;
				
			case 86:
				PairChallenge storeOp = (PairChallenge) room.actions.getCurrentData();
				storeOp.resume(room);
				break;
			case 42:
				MoveCommand move = (MoveCommand) room.actions.getCurrentData();
				move.finish(room);
				break;
			case 114:
				// Skipping here pops again and dispatches anew, so consecutive entries of this
				// kind unwind in one chain.
				BattleAction give = (BattleAction) room.actions.getCurrentData();
				give.skip(room);
				break;
		}
	}
	
	// 添加一个效果
	private boolean applyEffect(GameRoom room, RequestSlot slot)
	{
		boolean handled = false;
		
		// Only cursor kinds 16 and 20 count as handled; any other kind returns false and the
		// caller skips.
		switch (slot.cursor.kind)
		{
			case 16:
				room.promptTarget(this.index, this.type);
				handled = true;
				break;
			case 20:
				room.promptCount(this.index, 1);
				handled = true;
				break;
		}
		
		return handled;
	}

	// 检查当前逻辑
	public final void tryEffect(
			RequestSlot slot,
			GameRoom room)
	{
		// A dead slot skips straight away without trying an effect.
		if( slot.dead == false )
		{
			boolean handled = applyEffect(room, slot);
			if (handled == false)
			{
				// 直接处理掉逻辑
				skip(room);
			}
		}
		else
		{
			skip(room);
		}
	}

	// 结束当前行动, 处理下一个行动
	public final void skip(GameRoom room)
	{
		// remove the current action
		room.actions.popTopData();

		// The state of the entry exposed by the pop decides what resumes next.
		int type = room.actions.getCurrentState();

		BattleAction.dispatch(room, type);
	}
}
