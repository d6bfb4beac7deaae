package unnamed;

/**
 * One seat's state for the turn in play: the candidate seats or cards offered for the pending
 * choice (items), the flags of the turn and how often each once-per-turn order was used.
 */
public final class Stack
{
	public BaseEntity[] items;
	public boolean busy;
	public boolean closed;
	public boolean hidden;
	public boolean dirty;
	public boolean held;
	public boolean ready;
	public int count;
	public int remaining;
	public int priority;
	public int sizeHint;
	public int loads;
	public int moveOrders;
	public int repairs;
	public int transfers;

	// Called at the start and the end of a turn.
	public final void clear()
	{
		this.items = null;
		this.busy = false;
		this.closed = false;
		this.hidden = false;
		this.dirty = false;
		this.held = false;
		this.ready = false;
		this.count = 0;
		this.remaining = 0;
		this.priority = 0;
		this.sizeHint = 0;
		this.loads = 0;
		this.moveOrders = 0;
		this.repairs = 0;
		this.transfers = 0;
	}
}
