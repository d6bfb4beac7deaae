package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The current player's equipment on the board's left column: weapon, armour and the two horses,
 * each drawn as its card strip in one of the four lanes between the board's white lines.
 */
final class HudPanel extends Panel
{
	HudPanel()
	{
		super(55, 75);
		// The column under the board's divider, as BattleScreen places the board.
		x = GameCanvas.screenWidth - 240 >> 1;
		y = (GameCanvas.screenHeight + Battle.panelHeight >> 1) - 100 - MenuBar.menuBarHeight + 25;
		visible = true;
	}

	protected final void paint(Graphics g)
	{
		Player p = Battle.currentPlayer;
		// Lane order is weapon, armour, then the two horses, 14 pixels apart; an empty slot leaves
		// its lane blank.
		Chain[] equipment = {p.waiter, p.lockHolder, p.marker, p.timer};
		for (int i = 0; i < equipment.length; ++i) {
			if (equipment[i] != null)
				Battle.drawChain(equipment[i], g, x + 1 + i * 14, y + 2);
		}
	}
}
