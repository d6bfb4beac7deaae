package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The battle's pick list, shown over the battle screen under a prompt: cards (face up or down)
 * or seats the local seat chooses from. Left and right (or a tap) move the cursor, fire (or the
 * tap) marks up to max entries; OK hands the marks to the seat, whose processFirstAction reads
 * them back with nextValue or nextIndex (or, where it waits for several, hands them all to its
 * handler of that state, which Cancel tells no). The seats reach it under several names (BattleScreen's
 * cmd, commands, targets, log, units, ... and Battle.session.input).
 */
final class ChoicePanel extends Dialog implements Callback
{
	private final Button okButton = new Button("确定", 1, true, false);
	private final Button cancelButton = new Button("取消", 2, true, false);
	/** The entries: index is the card id or the seat's ordinal, visible is face up, selected is marked, dirty is taken. */
	private final BlockList entries = new BlockList();
	private boolean seats;
	private ItemList prompt;
	private int cursor, max, marks, readPos;
	private boolean cancelable, locked;

	ChoicePanel()
	{
		super(Battle.panelWidth - 20, 100);
		listener = this;
		addButton(okButton, true);
		addButton(cancelButton, false);
	}

	/** A fresh list: the entries added next are the choices. */
	final void begin()
	{
		entries.clear();
		cursor = marks = readPos = 0;
		locked = false;
	}

	public final void open()
	{
		begin();
	}

	final void flush()
	{
		begin();
	}

	/** Closes the list and forgets its entries. */
	final void clear()
	{
		hide();
		begin();
	}

	/** Closes the list and takes back its marks; the entries stay for the next round. */
	final void reset()
	{
		hide();
		// Only marks go; taken flags stay, and reads restart.
		for (int i = 0; i < entries.size; i++)
			((SlotInfo) entries.get(i)).selected = false;
		marks = readPos = 0;
	}

	final void stop()
	{
		clear();
	}

	final void consumeInput()
	{
		clear();
	}

	final void add(int card, boolean shown)
	{
		// Negative ids are dropped without an entry.
		if (card < 0)
			return;
		SlotInfo e = new SlotInfo(card);
		e.visible = shown;
		entries.add(e);
		// One list holds one kind: the last add decides whether pick and paintContent read every
		// entry as a card or a seat.
		seats = false;
	}

	/** A seat's card and where it lies (0 in hand, face down; 1 equipment and 2 judged, face up). */
	final void add(int card, int where)
	{
		add(card, where != 0);
	}

	final void place(int card, int where)
	{
		add(card, where != 0);
	}

	/** Cards, face up unless shown says otherwise. */
	final void add(int[] cards, boolean[] shown)
	{
		// A null cards adds nothing; shown, when given, must be at least as long as cards.
		for (int i = 0; cards != null && i < cards.length; i++)
			add(cards[i], shown == null || shown[i]);
	}

	final void setItems(int[] cards, boolean[] shown)
	{
		add(cards, shown);
	}

	final void addItems(int card, boolean shown)
	{
		add(card, shown);
	}

	final void addCommands(int[] cards, boolean[] shown)
	{
		add(cards, shown);
	}

	final void pushState(int[] cards, boolean[] shown)
	{
		add(cards, shown);
	}

	/** While locked the list is only looked at: another seat is choosing. */
	final void push(boolean locked)
	{
		// Locked only stops marking; the cursor still moves.
		this.locked = locked;
	}

	final void setActive(boolean locked)
	{
		this.locked = locked;
	}

	final void add(BaseEntity seat)
	{
		entries.add(new SlotInfo(seat.ordinal));
		seats = true;
	}

	final void add(BaseEntity seat, boolean shown)
	{
		add(seat);
	}

	final void append(BaseEntity seat)
	{
		add(seat);
	}

	/** Marks a card as taken by a seat: it can no longer be picked. */
	final void setCurrent(int card, boolean taken)
	{
		// Every entry with this id changes; taking a marked one frees its mark, while untaking
		// does not mark it again.
		for (int i = 0; i < entries.size; i++) {
			SlotInfo e = (SlotInfo) entries.get(i);
			if (e.index == card) {
				e.dirty = taken;
				if (e.selected && taken) {
					e.selected = false;
					marks--;
				}
			}
		}
		refresh();
	}

	/** Shows the list under text, for up to max marks; Cancel only while cancelable. */
	final void showPrompt(int[] text, boolean cancelable, boolean confirmable, int max)
	{
		this.cancelable = cancelable;
		this.max = max;
		// The prompt is built once, at the panel's width; later prompts only change its text.
		if (prompt == null) {
			prompt = new ItemList(text, Battle.font, 0xff000000, width - 10);
			prompt.wrapping = true;
		} else {
			prompt.setItems(text);
		}
		// The entries' row, 60 pixels high, ends 10 above the bottom: a 30-pixel prompt gives a
		// height of 110.
		height = prompt.height + 80;
		// Minus binds tighter than >>, so this centres: a 200-wide panel on a 240-wide screen gets
		// x 20.
		x = GameCanvas.screenWidth - width >> 1;
		y = GameCanvas.screenHeight - height >> 1;
		prompt.x = x + 5;
		prompt.y = y + 5;
		// Dialog's open, not this class's, which would run begin and drop the entries.
		super.open();
	}

	final void show(int[] text, boolean cancelable, boolean confirmable, int max)
	{
		showPrompt(text, cancelable, confirmable, max);
	}

	final void setPrompt(int[] text, boolean cancelable, boolean confirmable, int max)
	{
		showPrompt(text, cancelable, confirmable, max);
	}

	final void emit(int[] text, boolean cancelable, boolean confirmable, int max)
	{
		showPrompt(text, cancelable, confirmable, max);
	}

	final void showMessage(int[] text, boolean cancelable, boolean confirmable, int max)
	{
		showPrompt(text, cancelable, confirmable, max);
	}

	final void push(int[] text, boolean cancelable, boolean confirmable, int max)
	{
		showPrompt(text, cancelable, confirmable, max);
	}

	final void add(int[] text, boolean cancelable, boolean confirmable, int max)
	{
		showPrompt(text, cancelable, confirmable, max);
	}

	/** A new prompt over the same list. */
	final void sendMessage(int[] text)
	{
		// Keeps cancelable and max from the last prompt.
		showPrompt(text, cancelable, true, max);
	}

	final void showMessage(int[] text, int max)
	{
		showPrompt(text, true, true, max);
	}

	final void add(int[] text, int max)
	{
		showPrompt(text, true, true, max);
	}

	final void append(int[] text, int max)
	{
		showPrompt(text, true, true, max);
	}

	final void addPrompt(int[] text, int max)
	{
		showPrompt(text, true, true, max);
	}

	/** The next marked entry's card id or seat ordinal (-1 after the last). */
	final int nextValue()
	{
		int i = nextMark();
		return i < 0 ? -1 : ((SlotInfo) entries.get(i)).index;
	}

	/** The next marked entry's place in the list (-1 after the last). */
	final int nextIndex()
	{
		return nextMark();
	}

	private int nextMark()
	{
		// readPos carries over between calls and is reset only by OK, begin and reset: with marks
		// on entries 1 and 3, nextIndex gives 1, then 3, then -1.
		while (readPos < entries.size)
			if (((SlotInfo) entries.get(readPos++)).selected)
				return readPos - 1;
		return -1;
	}

	/** The cards marked in the hand (the battle's play and discard read them here). */
	final int[] getTargetIds()
	{
		return Battle.battleScreen.itemPanel.getSelectedIds();
	}

	/** An event the seats log here goes to the board, which shows it. */
	final void add(Packet event)
	{
		Battle.battleScreen.timelinePanel.setState(event);
	}

	final void record(Packet event)
	{
		Battle.battleScreen.timelinePanel.setState(event);
	}

	private void mark(int i)
	{
		SlotInfo e = (SlotInfo) entries.get(i);
		if (e.dirty || locked)
			return;
		if (e.selected) {
			e.selected = false;
			marks--;
		} else if (marks < max) {
			e.selected = true;
			marks++;
		} else if (max == 1) {
			for (int j = 0; j < entries.size; j++)
				((SlotInfo) entries.get(j)).selected = false;
			e.selected = true;
		}
		refresh();
	}

	public final void handleKey(int keyCode, int action, boolean pressed)
	{
		if (!pressed || entries.size == 0)
			return;
		// Actions 2, 5 and 8 are Canvas LEFT, RIGHT and FIRE; the cursor wraps at both ends.
		if (action == 2)
			cursor = cursor > 0 ? cursor - 1 : entries.size - 1;
		else if (action == 5)
			cursor = cursor < entries.size - 1 ? cursor + 1 : 0;
		else if (action == 8)
			mark(cursor);
		refresh();
	}

	protected final void onPress(int px, int py)
	{
		// Must match paintContent's window: up to four entries, the cursor last once past 3, so
		// cursor 6 shows 3 to 6.
		int first = cursor < 4 ? 0 : cursor - 3;
		for (int i = first; i < entries.size && i < first + 4; i++)
			if (px >= x + 8 + (i - first) * 52 && px < x + 52 + (i - first) * 52 && py >= y + height - 70 && py < y + height - 10) {
				cursor = i;
				mark(i);
			}
	}

	public final void handle(Button button, Widget3 source)
	{
		// OK without marks, or Cancel when not cancelable, does nothing.
		if (button == okButton && marks > 0) {
			// Reads restart at the first mark; entries and marks stay for the seat to read after
			// the list closes.
			readPos = 0;
			super.hide();
			if (!pick(true))
				Battle.localPlayer.processFirstAction();
		} else if (button == cancelButton && cancelable) {
			// pick runs before clear, which would drop the marks it reads.
			pick(false);
			clear();
		}
	}

	/**
	 * OK (true) or Cancel (false) where the seat waits for several seats or cards: the marks go to
	 * the seat's handler of the state it waits in; false where it waits for one value instead.
	 */
	private boolean pick(boolean ok)
	{
		Player p = Battle.localPlayer;
		int[] ids = new int[marks];
		BaseEntity[] picked = new BaseEntity[marks];
		for (int i = 0, k = 0; i < entries.size && k < marks; i++) {
			SlotInfo e = (SlotInfo) entries.get(i);
			if (e.selected) {
				ids[k] = e.index;
				picked[k++] = seats ? Battle.playerArray[e.index] : null;
			}
		}
		// States 57, 77 and 98 take card ids; the others take seats, which are null in a card
		// list.
		switch (p.actionQueue.getCurrentState()) {
		case 19: p.sendFollow(ok, picked); break;
		case 24: p.sendTarget(ok, picked); break;
		case 39: p.handleAttack(ok, picked); break;
		case 44: p.handleMove(ok, picked); break;
		case 49: p.sendSwap(ok, picked); break;
		case 57: p.setGroup(ok, ids); break;
		case 65: p.handleBuild(ok, picked); break;
		case 70: p.sendDrop(ok, picked); break;
		case 77: p.setPath(ok, ids); break;
		case 85: p.sendRepairTarget(ok, picked); break;
		case 94: p.handleHold(ok, picked); break;
		case 98: p.sendQueue(ok, ids); break;
		case 99: p.sendTrain(ok, picked); break;
		case 119: p.issueMove(ok, picked); break;
		case 126: p.sendCast(ok, picked); break;
		case 130: p.sendGather(ok, picked); break;
		default: return false;
		}
		return true;
	}

	/** Four entries at a time, the cursor's among them: cards as cards (or backs), seats as their heroes. */
	protected final void paintContent(Graphics g)
	{
		Battle.drawFrame(x, y, width, height, g);
		if (prompt != null)
			prompt.paint(g);
		int first = cursor < 4 ? 0 : cursor - 3;
		for (int i = first; i < entries.size && i < first + 4; i++) {
			SlotInfo e = (SlotInfo) entries.get(i);
			int ex = x + 8 + (i - first) * 52, ey = y + height - 70 - (e.selected ? 6 : 0);
			if (seats) {
				Player p = Battle.playerArray[e.index];
				Battle.drawFigure(p.cursor.figureId, g, ex, ey);
				Battle.font.draw(p.cursor.name, ex, ey + 46, g);
			} else if (e.visible) {
				Battle.drawCard(Battle.catalog[e.index], g, ex, ey);
			} else {
				g.drawImage(Battle.cardBackImage, ex, ey, Graphics.TOP | Graphics.LEFT);
			}
			// A taken entry shows the dim frame even under the cursor.
			if (e.dirty)
				Battle.cardFrameDim.draw(ex - 2, ey - 2, 48, 64, g);
			else if (i == cursor)
				Battle.highlightFrame.draw(ex - 2, ey - 2, 48, 64, g);
		}
	}
}
