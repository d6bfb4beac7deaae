package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Hint box shown over the battle screen with a hidden-string text; it closes after five seconds
 * or on any key or tap.
 */
final class HintPanel extends Dialog
{
	private ItemList text;
	private long shownAt;

	HintPanel()
	{
		super(GameCanvas.screenWidth * 3 / 4, 100);
	}

	final void show(int[] ids)
	{
		if (text == null) {
			text = new ItemList(ids, Battle.font, 0xff000000, width - 10);
			text.wrapping = true;
		} else {
			text.setItems(ids);
		}
		height = text.height + 20;
		x = GameCanvas.screenWidth - width >> 1;
		y = GameCanvas.screenHeight - height >> 1;
		text.x = GameCanvas.screenWidth - text.width >> 1;
		text.y = y + 10;
		shownAt = System.currentTimeMillis();
		open();
		RenderConfig.add(this);
	}

	final void reset()
	{
		hide();
	}

	public final void hide()
	{
		super.hide();
		RenderConfig.remove(this);
	}

	public final void update(BoundingBox dirty, long now)
	{
		dirty.include(x, y, x + width, y + height);
		if (now - shownAt > 5000L)
			hide();
	}

	protected final void paintContent(Graphics g)
	{
		Battle.drawFrame(x, y, width, height, g);
		text.paint(g);
	}

	protected final void onKeyPressed(int keyCode, int gameAction, boolean active)
	{
		hide();
	}

	protected final void onPointerPressed(int px, int py)
	{
		hide();
	}
}
