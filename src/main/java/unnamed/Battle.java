package unnamed;

/**
 * The program's static holder: the midlet, the canvas's screens, the fonts and images, the game's
 * table and seats, and the shared settings. GameMidlet fills it at start.
 */
public class Battle
{
	// ---- start and framework (GameMidlet, canvas, fonts, images) ----
	/** The running midlet, under the three names the code reads it by (Game.midlet is the same). */
	public static midlet.GameMidlet midlet, host, app;
	/** The midlet's display; GameMidlet sets it at start. */
	public static javax.microedition.lcdui.Display lcdDisplay;
	/** The glyph font the int[] texts are drawn in (the code's hidden strings), and the same font under the names some screens read. */
	public static BitmapFont font, glyphFont, glyphRenderer, lineRenderer, textRenderer, cardLabels, bitmapFont;
	/** The font of plain strings: labels, menus and tips. */
	public static javax.microedition.lcdui.Font textFont;
	/** The height of a line of textFont (also fontHeight), and the width of one of its characters (also charWidth). */
	public static int lineHeight, labelOffset, fontHeight, charWidth;
	/** The strip drawn on every row behind a dialog or an open menu, and behind the update message, under its several names. */
	public static javax.microedition.lcdui.Image background, separatorImage, barImage, backgroundImage, shadeLine, tiles;
	/** The menu cursor (an arrow pointing right) and the 8x8 icon sheet (also read as sheet). */
	public static javax.microedition.lcdui.Image cursorImage, icons, sheet;
	/** The clock the menu bar shows (HH:mm) while no message runs. */
	static ClockText titleSource = new ClockText();
	/** The tips for phones with keys and with a touch screen; tips is the list in use. */
	static String[] keyTips = { "有什么意见和建议欢迎上论坛反映" };
	/**
	 * This is the same array as keyTips, so both kinds of phone show the same tips.
	 */
	static String[] pointerTips = keyTips;
	static String[] tips;

	static boolean isLeftSoftKey(int keyCode)
	{
		return keyCode == ThemeConfig.leftSoftKeyCode;
	}

	static boolean isRightSoftKey(int keyCode)
	{
		return keyCode == ThemeConfig.rightSoftKeyCode;
	}

	/** The left soft key confirms, the right one goes back. */
	static boolean isConfirmKey(int keyCode)
	{
		return isLeftSoftKey(keyCode);
	}

	static boolean isBackKey(int keyCode)
	{
		return isRightSoftKey(keyCode);
	}

	static int getLeftSoftKey()
	{
		return ThemeConfig.leftSoftKeyCode;
	}

	static int getRightSoftKey()
	{
		return ThemeConfig.rightSoftKeyCode;
	}

	/** The box of a dialog: white with a black edge. */
	static void drawFrame(int x, int y, int width, int height, javax.microedition.lcdui.Graphics g)
	{
		// setColor ignores the top byte, so this is plain white.
		g.setColor(0xFFFFFFFF);
		g.fillRect(x, y, width, height);
		g.setColor(0xFF000000);
		// drawRect covers width + 1 by height + 1 pixels, hence the - 1 to stay inside the box.
		g.drawRect(x, y, width - 1, height - 1);
	}

	static void drawBackground(int x, int y, int width, int height, javax.microedition.lcdui.Graphics g)
	{
		drawFrame(x, y, width, height, g);
	}

	static void drawPanel(int x, int y, int width, int height, javax.microedition.lcdui.Graphics g)
	{
		drawFrame(x, y, width, height, g);
	}

	/** The tag of a help page's paragraph (TextBlock), 52 x 16: the label of the skill it tells of. */
	static void drawFrame(int skill, javax.microedition.lcdui.Graphics g, int x, int y)
	{
		// The label sits 2 px inside the 52 x 16 frame.
		drawFrame(x, y, 52, 16, g);
		g.setColor(0xFF000000);
		font.draw(Skill.labels[skill], x + 2, y + 2, g);
	}

	/**
	 * The battle's art, loaded by loadImages: the hero portraits (44 x 44 cells, row by row), the
	 * card face (44 x 60) and its four suits (8 x 8 cells), the arrow between two cards, the empty
	 * card place, a coin of health and a spent one, the check mark, the corner mark of a chosen
	 * hero, the seat icons (16 x 16 cells, from -1 up), the seat selection's backdrop and the 1 px
	 * column the table rows are filled with.
	 */
	static javax.microedition.lcdui.Image figures, cardFace, suits, arrowImage, emptyImage, coinImage, emptyCoinImage,
			checkImage, highlightImage, seatIcons, spriteSheet, tile;
	/** The card frames: plain (also normalFrame), highlighted (also selectedFrame), and dimmed. */
	static ImageFrame cardFrame, normalFrame, highlightFrame, selectedFrame, cardFrameDim;
	/** The 44 x 44 tile a figure is drawn into to be shrunk (BoardPanel), and its pixels. */
	static javax.microedition.lcdui.Image tileImage;
	static int[] scratchPixels;
	/** The four suits at 16 x 16 (ColorSelectScreen loads it). */
	static javax.microedition.lcdui.game.Sprite cursorSprite;

	/** Loads the battle's art; GameMidlet calls it at start. */
	public static void loadImages() throws java.io.IOException
	{
		// Each image is loaded in turn. The first one missing throws and leaves all later ones
		// null.
		figures = javax.microedition.lcdui.Image.createImage("/figure.png");
		cardFace = javax.microedition.lcdui.Image.createImage("/card.png");
		suits = javax.microedition.lcdui.Image.createImage("/card_color.png");
		arrowImage = javax.microedition.lcdui.Image.createImage("/arrow.png");
		emptyImage = javax.microedition.lcdui.Image.createImage("/card_empty.png");
		coinImage = javax.microedition.lcdui.Image.createImage("/blood.png");
		emptyCoinImage = javax.microedition.lcdui.Image.createImage("/blood_empty.png");
		checkImage = javax.microedition.lcdui.Image.createImage("/check.png");
		highlightImage = javax.microedition.lcdui.Image.createImage("/chosen.png");
		seatIcons = javax.microedition.lcdui.Image.createImage("/seat.png");
		spriteSheet = javax.microedition.lcdui.Image.createImage("/select_bg.png");
		tile = javax.microedition.lcdui.Image.createImage("/tile.png");
		cardFrame = normalFrame = new ImageFrame(javax.microedition.lcdui.Image.createImage("/frame.png"), 4);
		highlightFrame = selectedFrame = new ImageFrame(javax.microedition.lcdui.Image.createImage("/frame_focus.png"), 4);
		cardFrameDim = new ImageFrame(javax.microedition.lcdui.Image.createImage("/frame_dim.png"), 4);
		cardBackImage = javax.microedition.lcdui.Image.createImage("/card_back.png");
		tickImage = javax.microedition.lcdui.Image.createImage("/tick.png");
		dividerImage = javax.microedition.lcdui.Image.createImage("/divider.png");
		boardImage = javax.microedition.lcdui.Image.createImage("/board.png");
		// cardImage is the same image as cardFace.
		cardImage = cardFace;
	}

	/** A hero's 44 x 44 portrait: cell figureId of the portrait sheet. */
	static void drawFigure(int figureId, javax.microedition.lcdui.Graphics g, int x, int y)
	{
		// The column count comes from the sheet's width. With a 176 px sheet there are 4 columns,
		// and figureId 5 is drawn from (44, 44).
		int columns = figures.getWidth() / 44;
		// Anchor 20 is TOP | LEFT.
		g.drawRegion(figures, figureId % columns * 44, figureId / columns * 44, 44, 44, 0, x, y, 20);
	}

	/** The portrait of hero heroIndex of Battle.heroes. */
	static void drawTile(int heroIndex, javax.microedition.lcdui.Graphics g, int x, int y)
	{
		drawFigure(heroes[heroIndex].figureId, g, x, y);
	}

	/** A card, 44 x 60: its face, its suit and rank in the corner (red suits 0 and 2) and its name. */
	static void drawCard(Chain card, javax.microedition.lcdui.Graphics g, int x, int y)
	{
		g.drawImage(cardFace, x, y, 20);
		// The suit picks one 8 px cell of the suit strip.
		g.drawRegion(suits, card.tier * 8, 0, 8, 8, 0, x + 2, y + 2, 20);
		g.setColor(card.tier % 2 == 0 ? 0xFFFF0000 : 0xFF000000);
		font.draw(BattleQueue.encodeNumber(card.level), x + 2, y + 12, g);
		// The clip is saved and narrowed to the card so a long name cannot spill past it, then
		// restored.
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.clipRect(x, y, 44, 60);
		font.draw(card.getName(), x + 2, y + 44, g);
		g.setClip(cx, cy, cw, ch);
	}

	/** A card on the board or among the equipment: the same card face. */
	static void drawChain(Chain card, javax.microedition.lcdui.Graphics g, int x, int y)
	{
		drawCard(card, g, x, y);
	}

	/**
	 * A turn timer's bar: what is left of total, in green (red for the last third), filling a
	 * vertical bar from the bottom or a horizontal one from the left.
	 */
	static void drawTimer(javax.microedition.lcdui.Graphics g, long left, long total, int x, int y, int width, int height, boolean vertical)
	{
		g.setColor(0xFF000000);
		g.fillRect(x, y, width, height);
		// The black bar is drawn first, so a spent or unset timer shows as all black.
		if (left <= 0 || total <= 0)
			return;
		// The last third shows red. With total 30000 and left 9000, 27000 < 30000.
		g.setColor(left * 3 < total ? 0xFFFF0000 : 0xFF00CC00);
		if (vertical) {
			// left is a long, so the product cannot overflow int. Height 60, left 15000 and total
			// 30000 fill 30 px.
			int filled = (int) (height * left / total);
			g.fillRect(x, y + height - filled, width, filled);
		} else {
			g.fillRect(x, y, (int) (width * left / total), height);
		}
	}

	/** A turn timer as its whole seconds left. */
	static void drawTimer(long left, javax.microedition.lcdui.Graphics g, int x, int y)
	{
		drawElapsed(left, g, x, y);
	}

	/** A number in the glyph font. */
	static void drawNumber(int n, javax.microedition.lcdui.Graphics g, int x, int y)
	{
		font.draw(BattleQueue.encodeNumber(n), x, y, g);
	}

	/** A count beside a hero (its hand size). */
	static void drawSymbol(int n, javax.microedition.lcdui.Graphics g, int x, int y)
	{
		drawNumber(n, g, x, y);
	}

	/** Seat icon n (a seat by its number from 1; -1 and 0 have their own cells). */
	static void drawIcon(int n, javax.microedition.lcdui.Graphics g, int x, int y)
	{
		// n + 1 puts seat -1 in cell 0 and seat 1 in cell 2.
		g.drawRegion(seatIcons, (n + 1) * 16, 0, 16, 16, 0, x, y, 20);
	}


	// ---- ad banner ----

	// ---- protocol and network ----
	/** The room whose rules this phone runs for every seat; the Bluetooth session reports to it. */
	static GameRoom network;
	/** Battle.localPlayer under the names the packets read it by; SaveManager.load sets them with it. */
	static Player currentPlayer, currentActor, gameContext, room, stage, activePlayer;
	/** Battle.playerArray under the names the packets read it by; set with it when the game starts. */
	static Player[] players, actors;

	// ---- host rules (GameRoom) ----
	/** Set while a room's game runs: no seat may join then. */
	static boolean gameInProgress;
	/** The roles dealt for each table size (0 lord, 1 loyal, 2 rebel, 3 renegade); the room shuffles them. */
	static byte[] dealTable2 = {0, 2};
	/**
	 * Each table holds one lord (0) and has as many roles as seats.
	 */
	static byte[] dealTable3 = {0, 2, 3};
	static byte[] dealTable4 = {0, 1, 2, 3};
	static byte[] dealTable5 = {0, 1, 2, 2, 3};
	static byte[] dealTable6 = {0, 1, 2, 2, 2, 3};
	static byte[] dealTable7 = {0, 1, 1, 2, 2, 2, 3};
	static byte[] dealTable8 = {0, 1, 1, 2, 2, 2, 2, 3};

	// ---- seat (Player, Actor) ----
	/** Every card of the deck by card id (a card is a Chain); the same table as Battle.cards and Game.catalog. */
	static Chain[] catalog, cards, chains;
	/** The heroes a seat can play as, by hero index. */
	static Hero[] heroes;
	/** This phone's own seat (the one the battle buttons act for). */
	public static Player localPlayer;
	/** The seats in the room, in seat order once the game starts (index = ordinal). */
	static BlockList playerList = new BlockList();
	/** The same list under the name the packets and screens read it by. */
	static BlockList actorList = playerList;
	/** The same seats as an array, by ordinal; set when the game starts. */
	static Player[] playerArray;
	/**
	 * A game runs; a game has ended; a game runs (forcedExit: the same flag under the name the in-game
	 * messages and the forced exit test it by, set with gameRunning when a game starts); the host has
	 * left.
	 */
	static boolean gameRunning, gameOver, forcedExit, hostLeft;

	/** The vibration hint: the phone vibrates (VibrateTask) when the local seat's turn timer starts (Player.startTimer). */
	static void refreshBoard()
	{
		// Every call starts a new thread.
		new Thread(new VibrateTask()).start();
	}

	// ---- computer seats (Watchdog) ----

	// ---- screens ----
	/** Difficulty a fresh GameOptions starts with. */
	static int initialLevel = 1;
	/** The game settings with the in-battle hint switches; SaveManager keeps them across starts. */
	static GameOptions settings = new GameOptions();
	/** The computer seats' speed (TimerConfig.mode picks RequestSlot's think time), saved with the game settings. */
	static TimerConfig timerConfig = new TimerConfig();
	/** How many times the update check got an answer; SaveManager keeps it. */
	static int saveCount;
	/** The update check runs only while this is 0 or less (MainMenuScreen.startUpdate). */
	static long updateTimer;
	/** The help browser's pages, by page number. */
	static Cursor[] cursors;
	/** The 240 x 320 play area every screen lays itself out in, centred on the canvas. */
	static final int panelWidth = 240, panelHeight = 320;
	/**
	 * layoutScreens sets these, and they are negative on a screen smaller than the play area.
	 */
	static int originX, originY;
	/** Opens the room this phone hosts before the local seat joins it (MultiplayerMenuScreen). */
	static final RoomLoader loader = new RoomLoader();
	/** The battle screen, made when a game starts (the ui, hud and message queue of the battle). */
	static BattleScreen battleScreen;
	/** The same battle screen under the names the seats and packets read it by (Game.ui too); BattleScreen sets them. */
	static BattleScreen ui, hud, controller, mainScreen, table, queue;
	/** The same battle screen under the names the packets read it by (display's setCurrent hands over lcdDisplay). */
	static BattleScreen display, messenger, engine, view, board, net, server, battle;
	/** The battle menu paused the game (single play): the room's round waits until it resumes. */
	static boolean paused;
	/** The back of a card (a card face down), the battle board's tick mark and its divider line slice. */
	static javax.microedition.lcdui.Image cardBackImage, tickImage, dividerImage;
	/** The battle board's 240 x 100 background (BattleScreen). */
	static javax.microedition.lcdui.Image boardImage;
	/** A card face as CardListPanel piles it, and the size of a card. */
	static javax.microedition.lcdui.Image cardImage;
	/**
	 * These match the 44 x 60 that drawCard draws.
	 */
	static final int cardWidth = 44, cardHeight = 60;
	/** The skill bar's cells (four 50 x 14 frames), loaded when first drawn. */
	static javax.microedition.lcdui.game.Sprite skillSprite;

	static void pause()
	{
		paused = true;
		battleScreen.pauseItem.setText("继续游戏");
		// The room's round is held until resume.
		network.pauseRound();
	}

	/** The seat number n (from 1) as its icon (the skill bar shows the local seat's). */
	static void drawMarker(int n, javax.microedition.lcdui.Graphics g, int x, int y)
	{
		drawIcon(n, g, x, y);
	}

	/** Goes on after a pause; nothing to do while the game runs. */
	static void resume()
	{
		// With no pause this does nothing, so refresh, cancelSelection and hideTip can be called
		// at any time.
		if (!paused)
			return;
		paused = false;
		battleScreen.pauseItem.setText("暂停游戏");
		network.resumeRound();
	}

	/** resume under the names the battle's panels call it by before they act. */
	static void refresh()
	{
		resume();
	}

	static void cancelSelection()
	{
		resume();
	}

	static void hideTip()
	{
		resume();
	}

	/** Centres the play area; GameMidlet calls it once the canvas knows its size. */
	public static void layoutScreens()
	{
		// >> binds looser than -, so this is half the spare width. A 176 px wide screen gives -32.
		originX = GameCanvas.screenWidth - panelWidth >> 1;
		originY = GameCanvas.screenHeight - panelHeight >> 1;
	}

	// ---- bluetooth ----
	/** The Bluetooth link of a room on several phones; null while none is open. */
	static BluetoothSession session;
	/** Whether the phone's Bluetooth stack starts; GameMidlet sets it at start. */
	public static boolean bluetoothSupported;
	/** Set for single mode: the room then opens no Bluetooth link, and the battle may pause and time every seat. */
	static boolean singleGame;
	/** GameMidlet opens the room at start: a joining phone's session reports to it too. */
	public static void openRoom() { loader.load(); }

	/** Draws the whole seconds of a time span in the glyph font (the room search's timer). */
	static void drawElapsed(long ms, javax.microedition.lcdui.Graphics g, int x, int y)
	{
		// Seconds are truncated: 1999 ms shows 1.
		font.drawCodes(BattleQueue.encodeNumber(ms / 1000), x, y, g);
	}

	protected Battle()
	{
	}
}
