/*
 * Two-button dialog for the battle that shows a wrapped glyph message in a centered frame, with a
 * timer bar beneath it while the current player is busy. Each of the show-style methods passes its
 * glyphs to setItems, which sizes the frame to the message and opens the dialog. onShow and onHide
 * add the dialog to RenderConfig and remove it, so it gets frame updates only while it is shown.
 * Button presses come back through handle. While trustee is set, handle answers with a message;
 * otherwise it hides the dialog and passes the pressed button to the current player's
 * processEvent.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ConfirmDialog2 extends Dialog implements Callback{

    private ItemList itemList;
    public final Button okCommand;
    public final Button cancelCommand;
    private final Rectangle scrollBar;

    public ConfirmDialog2() {
        // Height 100 is provisional; setItems recomputes height and y from the message.
        super(GameCanvas.screenWidth * 3 / 4, 100);
        this.okCommand = new Button("确定", 1, true, false);
        this.cancelCommand = new Button("取消", 2, true, false);
        this.confirm = this.okCommand;
        this.cancel = this.cancelCommand;
        // A five-pixel strip one pixel below the frame; setItems moves it along with the frame,
        // and paintContent draws the timer in it.
        this.scrollBar = new Rectangle(super.x, super.y + super.height + 1, super.width,
                5);
        // Registers itself as the button listener, so presses arrive in handle.
        super.listener = this;
        super.addButton(this.okCommand, true);
        super.addButton(this.cancelCommand, false);
    }

    /** Closes the dialog when a game is reset (BattleScreen.reset). */
    public final void reset() {
        super.hide();
    }

    /** The buttons under the names the seats test them by. */
    final Button confirm, cancel;

    /** setItems (the question opens) and hide under the names the seats call them by. */
    final void show(int[] glyphIds) {
        setItems(glyphIds);
    }

    /**
     * Like show, each of these replaces the message instead of adding to it, and reopens the
     * dialog.
     */
    final void showMessage(int[] glyphIds) {
        setItems(glyphIds);
    }

    final void append(int[] glyphIds) {
        setItems(glyphIds);
    }

    final void enqueue(int[] glyphIds) {
        setItems(glyphIds);
    }

    final void clear() {
        super.hide();
    }

    public final void setItems(int[] glyphIds) {
        GameCanvas.getInstance().show();
        // The list is built on first use with a wrap width of the frame width minus 10, and reused
        // after that.
        if (this.itemList == null) {
            this.itemList = new ItemList(glyphIds, Battle.glyphFont,
                    0xff000000, super.width - 10);

            this.itemList.wrapping = true;
        } else {
            this.itemList.setItems(glyphIds);
        }
        // This leaves 10 pixels of margin above and below the message. For a list 40 high on a
        // 320-high screen, height is 60 and y is (320 - 60) >> 1 = 130, which puts the timer strip
        // at 191.
        super.height = this.itemList.height + 20;
        super.y = GameCanvas.screenHeight - super.height >> 1;
        this.itemList.x = GameCanvas.screenWidth - this.itemList.width >> 1;
        this.itemList.y = GameCanvas.screenHeight - this.itemList.height >> 1;
        this.scrollBar.y = super.y + super.height + 1;
        super.open();
    }

    public final void update(BoundingBox boundingbox, long currentTime) {
        super.update(boundingbox, currentTime);
        // The whole screen is marked dirty because paintContent redraws the full-screen
        // background.
        boundingbox.include(0, 0, GameCanvas.screenWidth,
                GameCanvas.screenHeight);
    }

    public final void onShow() {
        super.onShow();
        RenderConfig.add(this);
    }

    public final void onHide() {
        super.onHide();
        RenderConfig.remove(this);
    }

    public final void paintContent(Graphics graphics) {
        int i = 0;
        // Draws the background image once for each screen row, anchored TOP|HCENTER (17) at the
        // middle of the screen.
        while (i < GameCanvas.screenHeight) {
            graphics.drawImage(Battle.background, GameCanvas.screenWidth >> 1,
                    i, 17);
            i++;
        }
        Battle.drawFrame(super.x, super.y, super.width, super.height, graphics);
        if (this.itemList != null)
            this.itemList.paint(graphics);

        if (Battle.currentPlayer.busy) {
            Battle.drawTimer(graphics, 
                    Battle.currentPlayer.timeLeft,
                    Battle.currentPlayer.lastUpdateTime, this.scrollBar.x,
                    this.scrollBar.y, this.scrollBar.width,
                    this.scrollBar.height, false);
        }
    }

    public final void handle(Button button, Widget3 canvas) {
        // A paused game resumes before the button is handled.
        if (Battle.paused) {
            Battle.cancelSelection();
        }
        // While a computer plays for the current player, both buttons show a message instead and this
        // dialog stays open.
        if (Battle.currentPlayer.trustee) {
            // Glyph ids of a message that is queued in place of acting; the dialog stays open and
            // nothing reaches the player.
            int[] as = new int[8];
            as[0] = 65628;
            as[1] = 78534;
            as[2] = 65988;
            as[3] = 79452;
            as[4] = 522;
            as[5] = 75294;
            as[6] = 41670;
            as[7] = 540;
            Battle.battleScreen.enqueueAction(as, false);
            return;
        }
        if (button == this.okCommand) {
            // Hiding before forwarding means that, if processEvent reopens this dialog, the
            // reopening is not undone.
            super.hide();
            Battle.currentPlayer.processEvent(this.okCommand);
        } else if (button == this.cancelCommand) {
            super.hide();
            Battle.currentPlayer.processEvent(this.cancelCommand);
        }
    }
}
