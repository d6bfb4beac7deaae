package unnamed;

/**
 * Reads the current action from actionQueue and turns it into an outgoing message; each handler is
 * keyed by the integer state code.
 */
public final class Player extends BaseEntity implements InputHandler
{
	public final StateMachine actionQueue;
	public boolean busy;
	public byte actionCounter;

	
	/**
	 * Dispatches on the current action state, reading one value or index from the battle input per
	 * case; states not listed are ignored without reading input.
	 */
	public final void processFirstAction()
	{
		switch(actionQueue.getCurrentState())
		{
			case 107:
				setSpeed(true, Battle.session.input.nextValue());
				return;
				
			case 63:
				setStance(true, Battle.session.input.nextIndex());
				return;
				
			case 93:
				setStance2(true, Battle.session.input.nextValue());
				return;
				
			case 62:
				setStance(true, Battle.session.input.nextValue());
				return;
	
			case 57:
				setSpeed(true, Battle.session.input.nextIndex());
				return;
				
			case 115:
				setStance2(true, Battle.session.input.nextIndex());
				return;
				
			case 111:
				setPriority(true, Battle.session.input.nextValue());
				return;
				
			case 98:
				setPriority(true, Battle.session.input.nextIndex());
				return;	
				
			case 38:{
				// The value is narrowed to a byte below, so only its low 8 bits reach the packet.
				final int value = Battle.session.input.nextValue();
				final Packet3 p = new Packet3((byte) 75, actionCounter, (byte)5);
				// The two writes advance p.offset, so ordinal must come before the value.
				p.data[p.offset++] = ordinal;
				p.data[p.offset++] = (byte) value;
				sendPacket((byte) 19, p.data);
				// Cleared only after the packet is sent; other cases leave busy unchanged.
				busy = false;
				} 
				return;
				
			case 21:{
				// the value is read before the input is consumed
				final int lane = Battle.session.input.nextValue();
				Battle.session.input.consumeInput();
				final AttackPacket a;
				(a = (AttackPacket) actionQueue.getCurrentData()).lane = lane;
				sendData(72, a);
				}
				return;
				
			case 25:{
				// As in the lane case above, the value must be read before the input is consumed.
				final int lane = Battle.session.input.nextValue();
				Battle.session.input.consumeInput();
				final ArrayInstruction a;
				(a = (ArrayInstruction) actionQueue.getCurrentData()).lane = lane;
				sendData(70, a);
				}
				return;
				
			case 127:
				sendUnload(true, Battle.session.input.nextValue());
				return;
				
			case 55:
				setRallyPoint(true, Battle.session.input.nextValue());
				return;
				
			case 77:
				setRallyPoint(true, Battle.session.input.nextIndex());
				return;
				
			case 129:
				sendBuildOrder(true, Battle.session.input.nextValue());
				return;
				
			case 89:{
				// Read before consumeInput so the value is taken from the input still pending.
				final int value = Battle.session.input.nextValue();
				Battle.session.input.consumeInput();
				sendByte(114, (byte) value);
				}
				return;
		}
	}
	
	/**
	 * Calls the handler for the current state with true; applyDisabled covers the same state codes
	 * with false and must stay in step with it.
	 */
	private void applyEnabled()
	{
		switch(actionQueue.getCurrentState())
		{
			case 71:
				requestRepair(true);
				return;
				
			case 76:
				sendSelectionInfo(true);
				return;
				
			case 79:
				sendSell(true);
				return;
				
			case 84:
				requestStop(true);
				return;
				
			case 92:
				onTransfer(true);
				return;
				
			case 97:
				sendSpell(true);
				return;
				
			case 101:
				requestCancel(true);
				return;
				
			case 105:
				sendAttackMode(true);
				return;
				
			case 106:
				toggleTalk(true);
				return;
				
			case 123:
				sendEnterBuilding(true);
				return;

			case 110:
				onLoadTargets(true);
				return;
				
			case 113:
				onRelease(true);
				return;
				
			case 118:
				gatherItems(true);
				return;
				
			case 124:
				requestTrade(true);
				return;
				
			case 125:
				togglePatrol(true);
				return;
				
			case 128:
				sendBuild(true);
				return;
				
			case 134:
				toggleGuard(true);
				return;
				
			case 137:
				sendHoldPosition(true);
				return;

			case 139:
				setDefending(true);
				return;
		}
	}
	
	/**
	 * Mirror of applyEnabled; any state added there needs a matching case here.
	 */
	private void applyDisabled()
	{
		switch(actionQueue.getCurrentState())
		{
			
			case 71:
				requestRepair(false);
				return;
				
			case 76:
				sendSelectionInfo(false);
				return;
				
			case 79:
				sendSell(false);
				return;
				
			case 84:
				requestStop(false);
				return;
				
			case 92:
				onTransfer(false);
				return;
				
			case 97:
				sendSpell(false);
				return;
				
			case 101:
				requestCancel(false);
				return;
				
			case 105:
				sendAttackMode(false);
				return;

			case 123:
				sendEnterBuilding(false);
				return;

			case 106:
				toggleTalk(false);
				return;
				
			case 110:
				onLoadTargets(false);
				return;
				
			case 113:
				onRelease(false);
				return;
				
			case 118:
				gatherItems(false);
				return;

			case 124:
				requestTrade(false);
				return;
				
			case 125:
				togglePatrol(false);
				return;
				
			case 128:
				sendBuild(false);
				return;

			case 134:
				toggleGuard(false);
				return;
				
			case 137:
				sendHoldPosition(false);
				return;

			case 139:
				setDefending(false);
				return;
		}
	}
}
