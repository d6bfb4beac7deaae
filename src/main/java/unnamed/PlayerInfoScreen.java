package unnamed;

import javax.microedition.lcdui.Graphics;

// 房间的玩家信息界面，每个玩家一行：角色名称、赢和输的次数、总的分数
public final class PlayerInfoScreen extends BaseScreen {
    private static PlayerInfoScreen instance;

    /** Opened from the room: back returns to it. */
    private boolean fromRoom;

    private Button backButton;

    /**
     * The four header labels share their order with columns and with each row built in show().
     */
    private final String[] headers = { "角色名称", "赢", "输", "分数" };

    /**
     * These are the left x positions of the columns in pixels; text wider than the gap to the next
     * column overlaps it.
     */
    private final int[] columns = { 10, 120, 160, 200 };

    /** One row per player in the room, filled from the seats' records each time it is shown. */
    private String[][] rows;

    private PlayerInfoScreen() {
        this.backButton = new Button("返回", 1, true, false);
        addButton(this.backButton, false);
    }

    public static final PlayerInfoScreen getInstance(boolean fromRoom) {
        if (instance == null)
            instance = new PlayerInfoScreen();
        // fromRoom is reset on every call, so the last caller decides what back does.
        instance.fromRoom = fromRoom;
        return instance;
    }

    /** The rows are filled before the screen is set, so its first paint has them. */
    public final void show() {
        // Rows are rebuilt on each show, so players who joined or left since the last show are
        // listed.
        this.rows = new String[Battle.playerList.count][];
        for (int i = 0; i < this.rows.length; i++) {
            CharacterData data = ((Player) Battle.playerList.get(i)).host;
            // releasedCount holds the wins and pendingCount the losses, as ResultScreen shows them.
            this.rows[i] = new String[] { data.name, String.valueOf(data.releasedCount),
                    String.valueOf(data.pendingCount), String.valueOf(data.points) };
        }
        open();
    }

    public final void paintBody(Graphics g) {
        g.setColor(0xffffcc00);
        g.setFont(Battle.textFont);
        // The header and the rows are spaced lineHeight + 10 apart and centred on the screen.
        int y = GameCanvas.screenHeight - (this.rows.length + 1) * (Battle.lineHeight + 10) >> 1;
        for (int j = 0; j < this.headers.length; j++)
            g.drawString(this.headers[j], this.columns[j], y, Graphics.LEFT | Graphics.TOP);
        for (int i = 0; i < this.rows.length; i++) {
            y += Battle.lineHeight + 10;
            for (int j = 0; j < this.rows[i].length; j++)
                g.drawString(this.rows[i][j], this.columns[j], y, Graphics.LEFT | Graphics.TOP);
        }
    }

    public final void handle(Button button, Widget3 source) {
        // Back does nothing when the screen was not opened from the room.
        if (button == this.backButton && this.fromRoom)
            RoomScreen.getInstance().open();
    }
}
