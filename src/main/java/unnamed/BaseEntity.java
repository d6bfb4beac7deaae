package unnamed;

/**
 * One seat at the table: who sits there (host), the hand (slots), the turn's state (stack), the
 * hero (cursor) and the cards laid in front of it, each with its card id.
 */
public class BaseEntity
{
	public CharacterData host;
	public byte ordinal;
	public IntList slots;
	public Stack stack;
	public byte kind;
	public Hero cursor;
	public boolean active;
	public boolean hidden;
	public boolean closed;
	public boolean dead;
	public int sentCount;
	public int chipLimit;
	public Chain waiter;
	public int waiterId;
	public Chain lockHolder;
	public int lockId;
	public Chain marker;
	public int markerId;
	public Chain timer;
	public int timerId;
	public Chain secondaryChain;
	public int secondaryChainId;
	public Chain chain;
	public int chainId;
	public int depth;
	public int limit;
	public int sizeHint;
	public int priority;
	public boolean released;

	// True when the seat holds a card in hand or in front of it; withJudge also counts the cards
	// laid on it to be judged.
	public final boolean hasPending(boolean withJudge)
	{
		if (this.slots.size > 0 || this.waiter != null || this.lockHolder != null || this.marker != null || this.timer != null) {
			return true;
		}
		return withJudge && (this.secondaryChain != null || this.chain != null);
	}
}
