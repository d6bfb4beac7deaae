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
	public static javax.microedition.lcdui.Display display;
	/** The glyph font the int[] texts are drawn in (the code's hidden strings), and the same font under the names some screens read. */
	public static BitmapFont font, glyphFont, glyphRenderer, lineRenderer, textRenderer, cardLabels, bitmapFont;
	/** The font of plain strings: labels, menus and tips. */
	public static javax.microedition.lcdui.Font textFont;
	/** The height of a line of textFont (also fontHeight), and the width of one of its characters (also charWidth). */
	public static int lineHeight, labelOffset, fontHeight, charWidth;
	/** The strip drawn on every row behind a dialog or an open menu, and behind the update message, under its several names. */
	public static javax.microedition.lcdui.Image background, separatorImage, barImage, backgroundImage, shadeLine;
	/** The menu cursor (an arrow pointing right) and the 8x8 icon sheet (also read as sheet). */
	public static javax.microedition.lcdui.Image cursorImage, icons, sheet;
	/** The clock the menu bar shows (HH:mm) while no message runs. */
	static ClockText titleSource = new ClockText();
	/** The tips for phones with keys and with a touch screen; tips is the list in use. */
	static String[] keyTips = { "有什么意见和建议欢迎上论坛反映" };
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
		g.setColor(0xFFFFFFFF);
		g.fillRect(x, y, width, height);
		g.setColor(0xFF000000);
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

	/** The name tag of a card of the catalog, 52 x 16: room for a name of four glyphs. */
	static void drawFrame(int card, javax.microedition.lcdui.Graphics g, int x, int y)
	{
		drawFrame(x, y, 52, 16, g);
		g.setColor(0xFF000000);
		font.draw(catalog[card].getName(), x + 2, y + 2, g);
	}


	// ---- ad banner ----

	// ---- protocol and network ----
	/** The room whose rules this phone runs for every seat; the Bluetooth session reports to it. */
	static GameRoom network;

	// ---- host rules (GameRoom) ----
	/** Set while a room's game runs: no seat may join then. */
	static boolean gameInProgress;
	/** The roles dealt for each table size (0 lord, 1 loyal, 2 rebel, 3 renegade); the room shuffles them. */
	static byte[] dealTable2 = {0, 2};
	static byte[] dealTable3 = {0, 2, 3};
	static byte[] dealTable4 = {0, 1, 2, 3};
	static byte[] dealTable5 = {0, 1, 2, 2, 3};
	static byte[] dealTable6 = {0, 1, 2, 2, 2, 3};
	static byte[] dealTable7 = {0, 1, 1, 2, 2, 2, 3};
	static byte[] dealTable8 = {0, 1, 1, 2, 2, 2, 2, 3};

	// ---- seat (Player, Actor) ----
	/** Every card of the deck by card id (a card is a Chain); the same table as Battle.cards and Game.catalog. */
	static Chain[] catalog;
	/** The heroes a seat can play as, by hero index. */
	static Hero[] heroes;
	/** This phone's own seat (the one the battle buttons act for). */
	static Player localPlayer;
	/** The seats in the room, in seat order once the game starts (index = ordinal). */
	static BlockList playerList = new BlockList();
	/** The same seats as an array, by ordinal; set when the game starts. */
	static Player[] playerArray;
	/** A game runs; a game has ended; the room is being left; the host has left; the roles are dealt. */
	static boolean gameRunning, gameOver, forcedExit, hostLeft, ready;

	// ---- computer seats (Watchdog) ----

	// ---- screens ----
	/** Difficulty a fresh GameOptions starts with. */
	static int initialLevel = 1;
	/** The game settings with the in-battle hint switches; SaveManager keeps them across starts. */
	static GameOptions settings = new GameOptions();
	/** The turn timer settings, saved with the game settings. */
	static TimerConfig timerConfig = new TimerConfig();
	/** How many times the update check got an answer; SaveManager keeps it. */
	static int saveCount;
	/** The update check runs only while this is 0 or less (MainMenuScreen.startUpdate). */
	static long updateTimer;
	/** The help browser's pages, by page number. */
	static Cursor[] cursors;
	/** The 240 x 320 play area every screen lays itself out in, centred on the canvas. */
	static final int panelWidth = 240, panelHeight = 320;
	static int originX, originY;
	/** The battle screen, made when a game starts (the ui, hud and message queue of the battle). */
	static BattleScreen battleScreen;

	/** Centres the play area; GameMidlet calls it once the canvas knows its size. */
	public static void layoutScreens()
	{
		originX = GameCanvas.screenWidth - panelWidth >> 1;
		originY = GameCanvas.screenHeight - panelHeight >> 1;
	}

	// ---- bluetooth ----
	/** The Bluetooth link of a room on several phones; null while none is open. */
	static BluetoothSession session;
	/** Whether the phone's Bluetooth stack starts; GameMidlet sets it at start. */
	public static boolean bluetoothSupported;
	/** Set for single mode: the room then opens no Bluetooth link. */
	static boolean networkGame;

	/** Draws the whole seconds of a time span in the glyph font (the room search's timer). */
	static void drawElapsed(long ms, javax.microedition.lcdui.Graphics g, int x, int y)
	{
		font.drawCodes(BattleQueue.encodeNumber(ms / 1000), x, y, g);
	}

	protected Battle()
	{
	}
}
