package unnamed;

/**
 * One place of CardGridScreen's grid: the card in it (-1 when empty) and whether it is checked.
 */
final class CardSlot
{
	int cardId;
	/**
	 * Starts false: a new slot, empty or not, is unchecked.
	 */
	boolean checked;

	CardSlot(int cardId)
	{
		this.cardId = cardId;
	}
}
