package unnamed;

/**
 * The question the battle asks the local seat in its waiting states 118 and 124 (Player): it
 * stands in the battle's confirm dialog, whose buttons answer it through Player.processEvent.
 */
final class HintPanel
{
	final void show(int[] ids)
	{
		// The ids go to the battle's confirm dialog; reset clears it again.
		Battle.battleScreen.confirmDialog.setItems(ids);
	}

	final void reset()
	{
		Battle.battleScreen.confirmDialog.reset();
	}
}
