package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The player picked on the battle screen (BattleScreen.selectCard), drawn between the two arrows
 * of the table area: the hero in its frame, its health as coins and its hand size. It takes no
 * keys (Panel's handleKey); a tap on it highlights it (locked).
 */
final class SelectionPanel2 extends Panel
{
	Player selected;
	boolean locked;

	SelectionPanel2()
	{
		super(48, 48);
		// Centred: >> binds looser than -, so a panelWidth of 176 gives originX + 64.
		x = Battle.originX + (Battle.panelWidth - 48 >> 1);
		y = Battle.originY + 8;
		visible = true;
	}

	/*
	 * What the seats ask of the battle's selection: the skill picked on the skill bar, and the
	 * action menu's switches.
	 */
	final Skill getSelected()
	{
		return Battle.battleScreen.skillBar.getPickedSkill();
	}

	final void clear()
	{
		Battle.battleScreen.skillBar.clearSelections();
	}

	final void clear(boolean active)
	{
		Battle.battleScreen.actionMenu.setActive(active);
	}

	final void clear(boolean play, boolean discard, boolean end, boolean giveUp)
	{
		Battle.battleScreen.actionMenu.setEnabled(play, discard, end, giveUp);
	}

	final void reset()
	{
		selected = null;
		locked = false;
	}

	public final boolean handlePress(int px, int py)
	{
		// false lets the tap reach other widgets.
		if (selected == null || !contains(px, py))
			return false;
		locked = true;
		return true;
	}

	protected final void paint(Graphics g)
	{
		Player p = selected;
		if (p == null)
			return;
		if (locked)
			Battle.highlightFrame.draw(x - 2, y - 2, 48, 48, g);
		else
			Battle.cardFrame.draw(x - 2, y - 2, 48, 48, g);
		Battle.drawFigure(p.cursor.figureId, g, x, y);
		// One coin per health point, stacked upward 9 px apart. A sentCount of 0 or -1 draws none.
		for (int i = 0; i < p.sentCount; ++i)
			g.drawImage(Battle.coinImage, x + 50, y + 40 - i * 9, Graphics.TOP | Graphics.LEFT);
		Battle.drawNumber(p.slots.size, g, x - 16, y + 32);
	}
}
