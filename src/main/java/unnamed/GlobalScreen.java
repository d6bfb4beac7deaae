package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The battle menu's "全局" view: one row per seat in Battle.actorList with its hero's name, its
 * health and its hand size; Back returns to the battle.
 */
final class GlobalScreen extends Dialog implements Callback
{
	private static GlobalScreen instance;
	private final Button backCommand = new Button("返回", 1, true, false);

	private GlobalScreen()
	{
		super(200, 0);
		listener = this;
		addButton(backCommand, false);
	}

	static GlobalScreen getInstance()
	{
		if (instance == null)
			instance = new GlobalScreen();
		return instance;
	}

	protected final void paintContent(Graphics g)
	{
		// One 20 pixel row per seat plus 10 pixels of padding above and below.
		height = Battle.actorList.size * 20 + 20;
		// Shift binds looser than minus: this is (screenWidth - width) / 2, centring the dialog.
		x = GameCanvas.screenWidth - width >> 1;
		y = GameCanvas.screenHeight - height >> 1;
		Battle.drawFrame(x, y, width, height, g);
		for (int i = 0; i < Battle.actorList.size; ++i) {
			Player p = (Player) Battle.actorList.get(i);
			int rowY = y + 10 + i * 20;
			// The current player's row is red, the others black.
			g.setColor(p == Battle.currentPlayer ? 0xffff0000 : 0xff000000);
			// The name is drawn only when cursor is set; both numbers are always drawn.
			if (p.cursor != null)
				Battle.font.draw(p.cursor.name, x + 10, rowY, g);
			Battle.drawNumber(p.sentCount, g, x + 110, rowY);
			Battle.drawNumber(p.slots.size, g, x + 160, rowY);
		}
	}

	/** A still view: nothing moves between repaints. */
	public final void update(BoundingBox dirty, long now)
	{
	}

	public final void handle(Button button, Widget3 source)
	{
		// Any other button is ignored and the view stays.
		if (button == backCommand)
			hide();
	}
}
