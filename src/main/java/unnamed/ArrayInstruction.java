/*
 * Carries a six-byte message naming a source and a target seat plus sequence, result, state and
 * mode bytes, which toBytes writes and fromBytes reads in the same order. join pops queue state
 * 28, then either lays the target seat's service pairs on the board and posts itself as queue
 * action 25, or enables the local controls and adds itself to the UI's pending list. Every path
 * starts the sender's timer with 30000.
 */
package unnamed;

public final class ArrayInstruction extends Packet {
	public byte sourceId;
	public byte targetId;
	public int sequence;
	public int result;
	private byte state;
	public byte mode;
	private IntPair services[];
	
	public ArrayInstruction(byte sourceId, byte targetId, int revenge, int score,
			byte ability) {
		super(10);
		this.sourceId = sourceId;
		this.targetId = targetId;
		sequence = revenge;
		result = -1;
		state = 0;
		mode = 1;
		timeout = 1800;
	}
	
	public ArrayInstruction(byte[] body, int offset) {
		super(10);
		timeout = 1800;
		fromBytes(body, offset);
	}
	
	public final byte[] toBytes() {
		if(encoded == null) {
			encoded = new byte[6]; // 1+1+1+1+1+1
		}
		encoded[0] = sourceId;
		encoded[1] = targetId;
		// Only the low byte of sequence and result is sent, and fromBytes reads bytes back signed:
		// sequence 200 returns as -56, while result -1 round-trips as -1.
		encoded[2] = (byte)sequence;
		encoded[3] = (byte)result;
		encoded[4] = state;
		encoded[5] = mode;
		return encoded;
	}
	
	public final void fromBytes(byte[] body, int pos) {
		// Expects six bytes from pos; a null body leaves every field as it was.
		if(body == null) {
			return;
		}
		int i = pos;
		
		sourceId = body[i++];
		targetId = body[i++];
		sequence = body[i++];
		result = body[i++];
		state = body[i++];
		mode = body[i];
	}
	
	/** Player's name for join. */
	public final void execute(boolean isOwner) {
		join(isOwner);
	}

	public final void join(boolean isOwner) {
		Battle.localPlayer.actionQueue.popState(28);
		Player player = ActorUtil.getActor(sourceId);
		Player roomOwner;
		if(isOwner) {
			roomOwner = ActorUtil.getActor(targetId);
			// A null list sends the owner down the controls path below instead of the board.
			services = roomOwner.getServices(true);
			if(services != null) {
				player.startTimer(30000L);
				
				Battle.localPlayer.actionQueue.post(25, this);
				// Only the device whose local seat is the sender's redraws the board.
				if(Battle.localPlayer.seat == player.seat) {
					Battle.ui.board.clear();
					for(int i = 0; i < services.length; i++) {
						Battle.ui.board.place(services[i].first, services[i].second);
					}
					Battle.ui.board.show(new int[]{
							65628, 81216, 87732, 71388, 70326, 64332, 82674, 34470, 61578
					}, false, true, 1);
				}
			} else {
				player.startTimer(30000L);
				
				if(Battle.localPlayer.seat == player.seat) {
					Battle.ui.controls.setEnabled(true);
					Battle.ui.controls.setButtons(true, true, true, false);
				}
				Battle.ui.showMessage(new int[]{
						36450, 37728, 57996, 61578, 54900
				}, false);
				timeout = 1800;
				Battle.ui.pending.add(this);
			}
		} else {
			player.startTimer(30000L);
				
			if(Battle.localPlayer.seat == player.seat) {
				Battle.ui.controls.setEnabled(true);
				Battle.ui.controls.setButtons(true, true, true, false);
			}
			timeout = 1800;
			Battle.ui.pending.add(this);
		}
	}
}
