package unnamed;

/**
 * One seat at the table (BaseEntity is the same seat under its other name): who sits there
 * (host), the hand (slots), the turn's state (stack), the hero (cursor), its equipment (attack
 * horse, defence horse, weapon, armor) and the two cards laid on it to be judged (secondaryChain,
 * chain), each with its card id.
 */
public class Node
{
	public CharacterData host;
	public byte ordinal;
	public IntList slots;
	public Stack stack;
	public byte kind;
	public Hero cursor;
	/** The hero as the board draws it: kept equal to cursor where a seat's hero is set. */
	public Hero sprite;
	public boolean active;
	/** Set with dead when the seat dies: UnitAction and WaitRequest read it under this name. */
	public boolean hidden;
	public boolean closed;
	public boolean dead;
	public int sentCount;
	public AttackHorse waiter;
	public int waiterId;
	public DefenceHorse lockHolder;
	public int lockId;
	public Weapon marker;
	public int markerId;
	public ShieldSprite timer;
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
		// Hand cards and the four equipment slots always count. The two judged cards count only
		// when withJudge is set.
		if (this.slots.size > 0 || this.waiter != null || this.lockHolder != null || this.marker != null || this.timer != null) {
			return true;
		}
		return withJudge && (this.secondaryChain != null || this.chain != null);
	}

	// Every card the seat holds as (card, where): 0 in hand, 1 equipment, 2 laid on it to be
	// judged (only withJudged); null when it holds none.
	public final IntPair[] listCards(boolean withJudged) {
		// The two arrays are parallel. The first four entries are equipment (where 1) and the last
		// two the judged cards (where 2), so their order must stay matched.
		int[] ids = { this.waiterId, this.lockId, this.markerId, this.timerId, this.secondaryChainId, this.chainId };
		Chain[] held = { this.waiter, this.lockHolder, this.marker, this.timer, this.secondaryChain, this.chain };
		java.util.Vector out = new java.util.Vector();
		for (int i = 0; i < this.slots.size; i++) {
			out.addElement(new IntPair(this.slots.get(i), 0));
		}
		for (int i = 0; i < (withJudged ? 6 : 4); i++) {
			// A card is listed only when its object is set and its id is not negative.
			if (held[i] != null && ids[i] >= 0) {
				out.addElement(new IntPair(ids[i], i < 4 ? 1 : 2));
			}
		}
		if (out.size() == 0) {
			return null;
		}
		IntPair[] list = new IntPair[out.size()];
		out.copyInto(list);
		return list;
	}

	/**
	 * Gives the same result as listCards under another name.
	 */
	public final IntPair[] buildHandles(boolean withJudged) { return this.listCards(withJudged); }
}
