package unnamed;

/**
 * A framed grid of card slots (CardSlot) shown over the battle, twelve to a page in four columns:
 * the arrow keys or a tap move the selection, paging on past either end. The title (overlayImage)
 * sits at the frame's top; the right soft key submits, the left one skips (both done by the
 * subclass), and finish closes the grid.
 */
public abstract class CardGridScreen extends Dialog implements Callback
{
	protected final BlockList slots = new BlockList();
	protected int firstIndex, lastIndex, selectedIndex = -1;
	protected int scrollX, slotLimit;
	protected boolean dirty;
	protected int frameX, frameY, frameWidth, frameHeight;
	protected int[] overlayImage;
	protected final IntPair overlayPos;
	protected final int[][] slotPositions = new int[12][2];
	protected final Rectangle panelBounds;
	private final Button submitCommand = new Button("确定", 1, true, false);
	private final Button skipCommand = new Button("取消", 2, true, false);

	protected CardGridScreen()
	{
		super(GameCanvas.screenWidth, GameCanvas.screenHeight);
		// Four 52 px columns and three 68 px rows under a 20 px title line.
		frameWidth = 4 * 52 + 12;
		// 230 px tall: a 20 px title, three 68 px rows and 6 px below.
		frameHeight = 20 + 3 * 68 + 6;
		// >> binds looser than -, so this centres the frame: a 240 px screen gives frameX 10. The
		// vertical centring uses the area above the menu bar.
		frameX = GameCanvas.screenWidth - frameWidth >> 1;
		frameY = GameCanvas.screenHeight - frameHeight - MenuBar.menuBarHeight >> 1;
		overlayPos = new IntPair(frameX + 6, frameY + 4);
		// The busy popup is centred on the frame.
		panelBounds = new Rectangle(frameX, frameY + (frameHeight - 40 >> 1), frameWidth, 40);
		// The grid handles its own soft keys through handle.
		listener = this;
		addButton(submitCommand, true);
		addButton(skipCommand, false);
	}

	public final void setIds(int[] ids)
	{
		overlayImage = ids;
	}

	/** Adds one slot per card id; the ids listed in checked start checked. */
	public final void setEntries(int[] cardIds, int[] checked)
	{
		for (int i = 0; i < cardIds.length; i++) {
			CardSlot slot = new CardSlot(cardIds[i]);
			for (int j = 0; checked != null && j < checked.length; j++)
				if (checked[j] == cardIds[i])
					slot.checked = true;
			slots.add(slot);
		}
	}

	/** Places the slots of the page firstIndex..lastIndex. */
	protected final void updateLayout()
	{
		// Slot i of the page sits at column i & 3 and row i >> 2: i = 5 lands at frameX + 60,
		// frameY + 90.
		for (int i = 0; i < lastIndex - firstIndex; i++) {
			slotPositions[i][0] = frameX + 8 + (i & 3) * 52;
			slotPositions[i][1] = frameY + 22 + (i >> 2) * 68;
		}
		// scrollX holds the page number, 12 slots per page.
		scrollX = firstIndex / 12;
	}

	/** Selects the first slot and shows the grid; while shown it is ticked to repaint moves. */
	public void reset()
	{
		// An empty grid has no selection (-1).
		selectedIndex = slots.size > 0 ? 0 : -1;
		open();
		// Registration is what makes update run each tick; finish undoes it.
		RenderConfig.add(this);
	}

	protected final boolean hitSlot(int index, int px, int py)
	{
		int[] p = slotPositions[index - firstIndex];
		// The 44 x 60 hit area inside each 52 x 68 cell leaves 8 px gaps that take no taps.
		return index >= firstIndex && index < lastIndex && px >= p[0] && px < p[0] + 44 && py >= p[1] && py < p[1] + 60;
	}

	protected final void finish()
	{
		hide();
		RenderConfig.remove(this);
	}

	public abstract void onLeftKey();

	public abstract void submitCards();

	/** Moves the selection by the arrow keys (game actions 1, 6, 2, 5), turning the page past its ends. */
	public void onKey(int keyCode, int gameAction, boolean pressed)
	{
		// Key releases and empty grids are ignored.
		if (!pressed || slots.size == 0)
			return;
		int to = selectedIndex;
		switch (gameAction) {
			// Up and down move by a row of four. Moves past either end are dropped rather than
			// clamped, and left from index 4 goes to 3 at the end of the row above.
			case 1: to -= 4; break;
			case 6: to += 4; break;
			case 2: to--; break;
			case 5: to++; break;
			default: return;
		}
		if (to < 0 || to >= slots.size)
			return;
		selectedIndex = to;
		if (to < firstIndex || to >= lastIndex) {
			// Index 12 opens the page 12..min(size, 24).
			firstIndex = to / 12 * 12;
			lastIndex = Math.min(slots.size, firstIndex + 12);
			updateLayout();
		}
		dirty = true;
	}

	protected final void onKeyPressed(int keyCode, int gameAction, boolean pressed)
	{
		// Every key event is treated as a press, whatever pressed says.
		onKey(keyCode, gameAction, true);
	}

	public void onPointerPressed(int px, int py)
	{
		// Only slots on the current page can be tapped.
		for (int i = firstIndex; i < lastIndex; i++) {
			if (hitSlot(i, px, py)) {
				selectedIndex = i;
				dirty = true;
			}
		}
	}

	public final void update(BoundingBox box, long now)
	{
		if (dirty) {
			// Any change repaints the whole frame, once per tick.
			box.include(frameX, frameY, frameX + frameWidth, frameY + frameHeight);
			dirty = false;
		}
	}

	/** The subclass paints the whole grid in paint, so nothing is left for paintContent. */
	protected final void paintContent(javax.microedition.lcdui.Graphics g)
	{
	}

	public final void handle(Button button, Widget3 source)
	{
		// Buttons are matched by reference, so only this screen's own two buttons act.
		if (button == submitCommand)
			submitCards();
		else if (button == skipCommand)
			onLeftKey();
	}
}
