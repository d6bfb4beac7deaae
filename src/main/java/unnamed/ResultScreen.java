/*
 * Shows the local player's name and three counters from Battle.localPlayer.host (releasedCount,
 * pendingCount and points) in a two-column table centred on the screen, with a single back button.
 * The constructor fixes the positions of all eight labels once; activate fills in the values each
 * time the screen opens; the back button saves settings and opens a new main menu. Captions and
 * values share rows, so each pair must keep the same y.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// 角色信息界面，显示角色名称、胜负次数和总分
public final class ResultScreen extends BaseScreen {
    public ResultScreen() {
        backItem = new Button("返回", 1, true, false);
        addButton(backItem, false);
        roleNameLabel = new TextLabel("角色名称:", Battle.textFont, -1);
        roleNameLabel.visible = true;
        // Captions start three label offsets left of centre, values two right of it, and rows are
        // one line height plus 10 apart, starting two rows above the vertical centre. Example: a
        // 240-wide screen with labelOffset 10 and lineHeight 14 puts captions at x 90, values at x
        // 140, and rows at centre -48, -24, 0 and +24.
        roleNameLabel.x = (GameCanvas.screenWidth >> 1) - Battle.labelOffset * 3;
        roleNameLabel.y = (GameCanvas.screenHeight >> 1) - 2 * (Battle.lineHeight + 10);
        roleNameValue = new TextLabel("", Battle.textFont, -1);
        roleNameValue.visible = true;
        roleNameValue.x = (GameCanvas.screenWidth >> 1) + (Battle.labelOffset << 1);
        roleNameValue.y = (GameCanvas.screenHeight >> 1) - 2 * (Battle.lineHeight + 10);
        winCountLabel = new TextLabel("赢的次数:", Battle.textFont, -1);
        winCountLabel.visible = true;
        winCountLabel.x = (GameCanvas.screenWidth >> 1) - Battle.labelOffset * 3;
        winCountLabel.y = (GameCanvas.screenHeight >> 1) - (Battle.lineHeight + 10);
        winCountValue = new TextLabel("", Battle.textFont, -1);
        winCountValue.visible = true;
        winCountValue.x = (GameCanvas.screenWidth >> 1) + (Battle.labelOffset << 1);
        winCountValue.y = (GameCanvas.screenHeight >> 1) - (Battle.lineHeight + 10);
        loseCountLabel = new TextLabel("输的次数:", Battle.textFont, -1);
        loseCountLabel.visible = true;
        loseCountLabel.x = (GameCanvas.screenWidth >> 1) - Battle.labelOffset * 3;
        loseCountLabel.y = GameCanvas.screenHeight >> 1;
        loseCountValue = new TextLabel("", Battle.textFont, -1);
        loseCountValue.visible = true;
        loseCountValue.x = (GameCanvas.screenWidth >> 1) + (Battle.labelOffset << 1);
        loseCountValue.y = GameCanvas.screenHeight >> 1;
        totalScoreLabel = new TextLabel("总的分数:", Battle.textFont, -1);
        totalScoreLabel.visible = true;
        totalScoreLabel.x = (GameCanvas.screenWidth >> 1) - Battle.labelOffset * 3;
        totalScoreLabel.y = (GameCanvas.screenHeight >> 1) + (Battle.lineHeight + 10);
        totalScoreValue = new TextLabel("", Battle.textFont, -1);
        totalScoreValue.visible = true;
        totalScoreValue.x = (GameCanvas.screenWidth >> 1) + (Battle.labelOffset << 1);
        totalScoreValue.y = (GameCanvas.screenHeight >> 1) + (Battle.lineHeight + 10);
    }

    public final void activate() {
        // The base activate runs first; the values are then read again from the host, so the
        // numbers are current each time the screen opens. Appending "" turns each int into a
        // String.
        super.activate();
        roleNameValue.setText(Battle.localPlayer.host.name);
        winCountValue.setText((new StringBuffer()).append(Battle.localPlayer.host.releasedCount).append("").toString());
        loseCountValue.setText((new StringBuffer()).append(Battle.localPlayer.host.pendingCount).append("").toString());
        totalScoreValue.setText((new StringBuffer()).append(Battle.localPlayer.host.points).append("").toString());
    }

    public final void paintBody(Graphics g) {
        roleNameLabel.paint(g);
        roleNameValue.paint(g);
        winCountLabel.paint(g);
        winCountValue.paint(g);
        loseCountLabel.paint(g);
        loseCountValue.paint(g);
        totalScoreLabel.paint(g);
        totalScoreValue.paint(g);
    }

    public final void handle(Button button, Widget3 parent) {
        if (button == backItem) {
            // Settings are saved before leaving, and a fresh MainMenuScreen is built with argument
            // 2 each time.
            SaveManager.save(Battle.settings);
            new MainMenuScreen(2).open();
            return;
        }
    }

    /** 返回按钮 */
    private Button backItem;
    /** 角色名称文字 */
    private TextLabel roleNameLabel;
    private TextLabel roleNameValue;
    private TextLabel winCountLabel;
    private TextLabel winCountValue;
    private TextLabel loseCountLabel;
    private TextLabel loseCountValue;
    private TextLabel totalScoreLabel;
    private TextLabel totalScoreValue;
}
