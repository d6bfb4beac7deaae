package unnamed;

/**
 * One seat's state for the turn in play: the candidate seats or cards offered for the pending
 * choice (items), the flags of the turn and how often each once-per-turn order was used.
 */
public final class Stack
{
	public BaseEntity[] items;
	/** The cards offered for the pending choice of a skill that picks a card before its seats (skill bar). */
	public int[] waypointIds;
	public boolean busy;
	public boolean closed;
	public boolean hidden;
	public boolean dirty;
	public boolean held;
	public boolean ready;
	public int count;
	public byte index;
	public int depth;
	public int remaining;
	public int priority;
	public int sizeHint;
	public int loads;
	public int moveOrders;
	public int repairs;
	public int transfers;
	// The same turn state under the names the host and the computer seat use.
	public byte hostIndex;
	public int endGap;
	public boolean locked;
	public boolean canDeclare;
	public boolean targetable;
	public boolean kind;
	public int usedCount;
	public int passCount;
	public int skillUses;
	public int pairUses;
	public int healUses;
	public int swapUses;
	public int giftUses;
	// Whether the seat has already asked its camp for a dodge for its current answer (ClaimCommand;
	// a kill: targetable, BattleStepPacket), and how often its armor was judged for it.
	public boolean chained;
	public int chainCount;
	// The phones' own state of a kill or duel in play: the room's count of the source's hits
	// (hitCount), whether the source played a card of the first kind (flagged); the target's
	// dodges asked for (waitCount) and shield judges taken (pendingCount); a duel side's turns
	// (attempts) and whether its time ran out; a move's step.
	public int hitCount;
	public boolean flagged;
	public boolean guarded;
	public int waitCount;
	public int pendingCount;
	public int attempts;
	public boolean waiting;
	public boolean timedOut;
	public boolean moving;
	public int stepIndex;

	// Called at the start and the end of a turn.
	public final void clear()
	{
		// Every field must be reset here; one left out carries over into the next turn.
		this.items = null;
		this.waypointIds = null;
		// a turn starts with its play phase open; a judged card that skips it clears this
		this.busy = true;
		this.closed = false;
		this.hidden = false;
		this.dirty = false;
		this.held = false;
		this.ready = false;
		this.count = 0;
		// index and hostIndex start at -1 rather than 0, so they never point at seat 0 by default.
		this.index = -1;
		this.depth = 0;
		this.remaining = 0;
		this.priority = 0;
		this.sizeHint = 0;
		this.loads = 0;
		this.moveOrders = 0;
		this.repairs = 0;
		this.transfers = 0;
		this.hostIndex = -1;
		this.endGap = 0;
		this.locked = false;
		this.canDeclare = false;
		this.targetable = false;
		this.kind = false;
		this.chained = false;
		this.chainCount = 0;
		this.hitCount = 0;
		this.flagged = false;
		this.guarded = false;
		this.waitCount = 0;
		this.pendingCount = 0;
		this.attempts = 0;
		this.waiting = false;
		this.timedOut = false;
		this.moving = false;
		this.stepIndex = 0;
		// Zeroing the use counts lets each once-per-turn order be used again in the new turn.
		this.usedCount = 0;
		this.passCount = 0;
		this.skillUses = 0;
		this.pairUses = 0;
		this.healUses = 0;
		this.swapUses = 0;
		this.giftUses = 0;
	}
}
