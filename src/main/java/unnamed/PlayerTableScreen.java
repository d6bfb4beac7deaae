/*
 * Shows an end-of-game table with one row per player and a continue button. setPlayers stores the
 * players, sizes and centers the frame, and turns each player's limit into glyph digits. refresh
 * opens the screen, or repaints it if it is already shown. paintBody draws the header and one row
 * per player, with the current player in red. The continue button goes to the room: directly in a
 * single game, otherwise through an untimed loading tip while a packet is sent.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PlayerTableScreen extends BaseScreen {

    private static PlayerTableScreen instance;

    /**
     * Both are set by setPlayers; rowValues[i] holds the digits for players[i].
     */
    private Player[] players;
    private int[][] rowValues;

    private Button continueButton;

    /**
     * Glyph id sequences drawn through Battle.glyphFont as the four column headers and the two
     * status texts.
     */
    private final int[] headerLabelA = { 75690, 46566 };
    private final int[] headerLabelB = { 69048, 38304 };
    private final int[] headerLabelC = { 48528, 42228 };
    private final int[] headerLabelD = { 34452, 38178 };
    private final int[] statusLabelOn = { 69426, 54072 };
    private final int[] statusLabelOff = { 69480, 26442 };

    public PlayerTableScreen() {
        this.continueButton = new Button("继续", 1, true, false);
        // Registers itself as the listener, so a press of the continue button reaches handle.
        super.listener = this;
        super.addButton(this.continueButton, true);
    }

    /**
     * A lazily created shared instance; the public constructor can still create others.
     */
    public static final PlayerTableScreen getInstance() {
        if (instance == null)
            instance = new PlayerTableScreen();
        return instance;
    }

    public final void setPlayers(Player[] players) {
        this.players = players;
        super.width = 210;
        // One 20-pixel row for the header and one for each player, plus 20 for margins, so four
        // players give 20 * 5 + 20 = 120. players must not be null.
        super.height = 20 * (this.players.length + 1) + 20;
        super.x = GameCanvas.screenWidth - super.width >> 1;
        super.y = GameCanvas.screenHeight - super.height >> 1;
        // Each player's score (limit) is converted to glyph digits here so painting does not redo it every
        // frame.
        this.rowValues = new int[players.length][];
        for (int i = 0; i < this.rowValues.length; i++)
            this.rowValues[i] = BattleQueue
                    .toDigits(players[i].limit);
    }

    /** The game ended (ActionCommand2): the table is shown, or repainted while shown. */
    public final void refresh() {
        if (GameCanvas.instance.currentScreen != this) open(); else super.refresh();
    }

    public final void paintBody(Graphics graphics) {
        Player[] players = this.players;
        // Nothing is drawn before setPlayers has run.
        if (players == null)
            return;
        int i = 0;
        while (i < GameCanvas.screenHeight) {
            graphics.drawImage(Battle.background, GameCanvas.screenWidth >> 1,
                    i, 17);
            i++;
        }
        Battle.drawFrame(super.x, super.y, super.width, super.height, graphics);
        int j = 0;
        // Draws players.length + 2 tile rows, each built from 200 one-pixel steps from x + 5 to x
        // + 204, anchored TOP|LEFT (20).
        while (j < players.length + 2) {
            int l = super.y + 10 + j * 20;
            int i1 = 0;
            while (i1 < 200) {
                graphics
                        .drawImage(Battle.tile, super.x + 5 + i1, l, 20);
                i1++;
            }
            j++;
        }
        graphics.setColor(0xff000000);
        graphics.drawLine(super.x + 5, super.y + 10, super.x + 5, super.y
                + super.height - 10);
        graphics.drawLine(super.x + super.width - 5, super.y + 10, super.x
                + super.width - 5, super.y + super.height - 10);
        // The columns start at x + 17, 67, 117 and 167; the name, status and value columns of the
        // player rows reuse the first, third and fourth of these.
        Battle.glyphFont
                .draw(this.headerLabelA, super.x + 17, super.y + 13, graphics);
        Battle.glyphFont
                .draw(this.headerLabelB, super.x + 67, super.y + 13, graphics);
        Battle.glyphFont
                .draw(this.headerLabelC, super.x + 117, super.y + 13, graphics);
        Battle.glyphFont
                .draw(this.headerLabelD, super.x + 167, super.y + 13, graphics);
        for (int j1 = 0; j1 < players.length; j1++) {
            Player player = players[j1];
            if (Battle.currentPlayer.id == player.id) {
                graphics.setColor(0xffff0000);
            } else {
                graphics.setColor(0xff000000);
            }
            // Player rows start 24 pixels below the top of the header row, so the first player is
            // at y + 34 and the next at y + 54.
            int k1 = super.y + 10 + 24 + j1 * 20;
            Battle.glyphFont.draw(player.cursor.name, super.x + 17, k1,
                    graphics);
            Battle.drawNumber(player.kind, graphics, super.x + 57,
                    k1 - 1);
            // released picks which of the two status texts appears in the third column.
            if (player.released) {
                Battle.glyphFont.draw(this.statusLabelOn, super.x + 117, k1,
                        graphics);
            } else {
                Battle.glyphFont.draw(this.statusLabelOff, super.x + 117, k1,
                        graphics);
            }
            Battle.glyphFont.draw(this.rowValues[j1], super.x + 167, k1,
                    graphics);
        }
    }

    public final void handle(Button button, Widget3 canvas) {
        if (button == this.continueButton) {
            Player currentPlayer = Battle.currentPlayer;
            Battle.display.setCurrent(GameCanvas.getInstance());
            // The current player's monitor is held while the next step is chosen and started, so
            // sendPacket below runs under that lock.
            synchronized (currentPlayer) {
                if (!Battle.singleGame) {
                    LoadingTipScreen.getInstance().showTip(-1,
                            "获取房间信息", RoomScreen.getInstance());
                    // This seat's ready flag, cleared: the room's answer ends the tip (Player.handleComputerFlag).
                    currentPlayer.sendPacket((byte) 10, new byte[] { currentPlayer.host.seat, 0 });
                } else {
                    // A single game has no room to query, so the room screen opens at once.
                    RoomScreen.getInstance().open();
                }
            }
        }
    }
}
