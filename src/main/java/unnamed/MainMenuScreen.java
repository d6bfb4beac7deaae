/*
 * Runs the main menu: seven selectable text labels stacked around the screen's vertical centre,
 * with a cursor image on each side of the selected one that moves in and out on each setTimestamp
 * call. Keys and pointer taps change the selection, and activateSelected opens the chosen screen,
 * dialog or platform request. Answers from the shared ConfirmDialog come back through handle,
 * which tells the questions apart by message text. The update check runs on its own thread and
 * toggles the overlay through setUpdating.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MainMenuScreen extends BaseScreen {
    private Button exitCommand;
    private Button helpCommand;
    private int selected;
    private int itemCount;
    private TextLabel[] items;

    private boolean updating;
    private int dotCount;
    private String[] menuItems;
    private int startY;
    private int slideOffset;

    private static boolean pending;

    /** Player's name for open: back to the main menu when the room ends. */
    public final void show() {
        open();
    }

    /**
     * selected is used as an index into items without a range check, so it must be 0 to 6.
     */
    public MainMenuScreen(int selected) {
        this.exitCommand = new Button("退出", 1, true, false);
        this.helpCommand = new Button("帮助", 2, true, false);
        this.updating = false;
        this.slideOffset = 0;
        this.selected = 0;
        this.itemCount = 7;
        this.menuItems = new String[] {"开始游戏", "游戏设置", "角色信息",
                "创建角色", "推荐应用", "检查更新", "推荐好友"};
        this.addButton(this.exitCommand, false);
        this.addButton(this.helpCommand, true);
        this.selected = selected;
        // Centres the list: with a screen height of 320 and lineHeight 20, startY is 160 - 3 * 25
        // = 85, which puts item 3 at 160.
        this.startY = GameCanvas.screenHeight / 2 - (this.itemCount >> 1) * (Battle.lineHeight + 5);
        this.items = new TextLabel[this.itemCount];
        for (int i = 0; i < this.itemCount; ++i) {
            this.items[i] = new TextLabel(this.menuItems[i], Battle.textFont, -1);
            this.items[i].x = (GameCanvas.screenWidth >> 1) - (Battle.labelOffset << 1);
            this.items[i].y = this.startY + (Battle.lineHeight + 5) * i;
            this.items[i].selectable = true;
        }
        AdBanner.release();
    }

    public final void setTimestamp(BoundingBox p1, long p2) {
        super.setTimestamp(p1, p2);
        // slideOffset steps through 1, 2, -1, -2, 0 and then repeats, a five-call cycle that
        // paintBody adds to the left cursor and subtracts from the right one.
        if (this.slideOffset >= 0) {
            ++this.slideOffset;
            if (this.slideOffset > 2) {
                this.slideOffset = -1;
            }
        }
        else {
            --this.slideOffset;
            if (this.slideOffset < -2) {
                this.slideOffset = 0;
            }
        }
    }

    public final void paintBody(final Graphics g) {
        // Anchor 10 is RIGHT | VCENTER, so the left cursor ends 5 pixels before the label. The
        // right cursor is the same image rotated 180 degrees (transform 3), anchored LEFT |
        // VCENTER 5 pixels after the label.
        g.drawImage(Battle.cursorImage, this.items[this.selected].x - 5 + this.slideOffset, this.items[this.selected].y + (Battle.lineHeight >> 1), 10);
        g.drawRegion(Battle.cursorImage, 0, 0, Battle.cursorImage.getWidth(), Battle.cursorImage.getHeight(), 3, this.items[this.selected].x + this.items[this.selected].width + 5 - this.slideOffset, this.items[this.selected].y + (Battle.lineHeight >> 1), 6);
        for (int i = 0; i < this.itemCount; ++i) {
            this.items[i].paint(g);
        }
        if (this.updating) {
            for (int y = 0; y < GameCanvas.screenHeight; ++y) {
                g.drawImage(Battle.barImage, GameCanvas.screenWidth >> 1, y, 17);
            }
            g.setColor(-1);
            g.setFont(Battle.textFont);
            String checkUpdateMessage = "正在检查更新";
            // Each paint advances dotCount: states 0 to 3 add no dots, one, two or three. State 4
            // shows no dots and resets, so the dotless text lasts two frames.
            switch (this.dotCount) {
                case 0: {
                    checkUpdateMessage = String.valueOf(checkUpdateMessage) + "";
                    ++this.dotCount;
                    break;
                }
                case 1: {
                    checkUpdateMessage = String.valueOf(checkUpdateMessage) + ".";
                    ++this.dotCount;
                    break;
                }
                case 2: {
                    checkUpdateMessage = String.valueOf(checkUpdateMessage) + "..";
                    ++this.dotCount;
                    break;
                }
                case 3: {
                    checkUpdateMessage = String.valueOf(checkUpdateMessage) + "...";
                    ++this.dotCount;
                    break;
                }
                default: {
                    this.dotCount = 0;
                    break;
                }
            }
            g.drawString(checkUpdateMessage, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 17);
        }
    }

    public final void onKeyPressed(final int key, final int game, final boolean pause) {
        // Game actions: UP and DOWN step, LEFT jumps to the first item, RIGHT to the last, and
        // FIRE opens the current one.
        switch (game) {
            case 1: {
                --this.selected;
                break;
            }
            case 6: {
                ++this.selected;
                break;
            }
            case 2: {
                this.selected = 0;
                break;
            }
            case 5: {
                this.selected = this.itemCount - 1;
                break;
            }
            case 8: {
                this.activateSelected();
                break;
            }
        }
        // Stepping past either end wraps around, so UP on item 0 selects item 6.
        if (this.selected < 0) {
            this.selected = this.itemCount - 1;
            return;
        }
        if (this.selected >= this.itemCount) {
            this.selected = 0;
        }
    }

    public final void onPointerPressed(final int x, final int y) {
        // The loop does not stop at a hit, so every label containing the point is selected and
        // opened in turn.
        for (int i = 0; i < this.itemCount; ++i) {
            if (this.items[i].contains(x, y)) {
                this.selected = i;
                this.activateSelected();
            }
        }
    }

    private void activateSelected() {
        switch (this.selected) {
            case 0: {
                new MultiplayerMenuScreen().open();
                break;
            }
            case 1: {
                new SettingsScreen().open();
                break;
            }
            case 2: {
                new ResultScreen().open();
                break;
            }
            case 3: {
                // Only asks the question; the character form opens in handle once the confirm
                // button is pressed.
                final ConfirmDialog instance = ConfirmDialog.getInstance(this);
                instance.setMessage("原角色信息将丢失，是否继续？");
                break;
            }
            case 4: {
                try {
                    // platformRequest returning true means the request can only be served after
                    // the MIDlet exits, so the app exits; any error shows a tip instead.
                    if (Battle.host.platformRequest("http://s.vendor.example")) {
                        Battle.host.exitApp();
                    }
                }
                catch (final Throwable t) {
                    t.printStackTrace();
                    LoadingTipScreen.getInstance().showTip("打开推荐页面出错", null);
                }
                break;
            }
            case 5: {
                // The flag passed to the update task is true only while Battle.updateTimer is zero
                // or below.
                this.startUpdate(Battle.updateTimer <= 0L);
                break;
            }
            case 6: {
                Battle.host.setCurrent(new RecommendForm());
                break;
            }
        }
    }

    public final void handle(final Button button, final Widget3 widget) {
        final ConfirmDialog instance = ConfirmDialog.getInstance(this);
        if (button == ConfirmDialog.confirmButton) {
            // These == tests compare references, so they match only when the label's text is the
            // same String object as the literal; equal literals in Java are interned to one
            // object.
            if (instance.messageLabel.text == "原角色信息将丢失，是否继续？") {
                Battle.host.setCurrent(new CreateCharacterBox());
                return;
            }
            if (instance.messageLabel.text == "确定退出？") {
                Battle.host.exitApp();
                return;
            }
            if (instance.messageLabel.text == "存在新版本，是否下载？") {
                if (UpdateConfig.url != null) {
                    try {
                        // The app exits after the request whatever platformRequest returns; a
                        // thrown error or a null URL shows a tip instead.
                        Battle.host.platformRequest(UpdateConfig.url);
                        Battle.host.exitApp();
                        return;
                    }
                    catch (final Throwable t) {
                        t.printStackTrace();
                        LoadingTipScreen.getInstance().showTip("暂未连接到升级服务器，需要查看新版本，请登录www.vendor.example", null);
                        return;
                    }
                }
                LoadingTipScreen.getInstance().showTip("暂未连接到升级服务器，需要查看新版本，请登录www.vendor.example", null);
                return;
            }
        }
        else if (button == ConfirmDialog.cancelButton) {
            instance.dismiss();
            return;
        }
        if (button == this.exitCommand) {
            instance.setMessage("确定退出？");
            return;
        }
        if (button == this.helpCommand) {
            new LevelSelectScreen().open();
        }
    }

    public final void startUpdate(final boolean p0) {
        // UpdateTask runs on a new thread, so this returns at once, and each call starts another
        // thread.
        new Thread(new UpdateTask(this, p0)).start();
    }

    /**
     * Turns the checking-for-update overlay in paintBody on or off and returns the new state.
     */
    static boolean setUpdating(MainMenuScreen updatingScreen, boolean newState) {
        updatingScreen.updating = newState;
        return newState;
    }
    
    static boolean isPending() {
        return pending;
    }
    
    /**
     * Always stores and returns false in the static flag shared by all menu screens, whatever
     * argument is given.
     */
    static boolean clearPending(boolean pending) {
        return MainMenuScreen.pending = false;
    }
}
