/*
 * Keeps one shared confirm/cancel dialog that shows a wrapped message centred on the screen.
 * getInstance creates the dialog once and, on each call, sets which listener it reports to.
 * setMessage then fills the text, sizes and places the panel to fit it, and opens the dialog.
 * paintContent covers the screen with the background image, then draws the panel and the text.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ConfirmDialog extends Dialog {
    /**
     * Both buttons are static, so every use of the dialog shares them; they carry ids 1 and 2.
     */
    public static final Button confirmButton = new Button("确定", 1, true, false);
    public static final Button cancelButton = new Button("取消", 2, true, false);
    protected TextLabel messageLabel;
    private static ConfirmDialog instance;

    private ConfirmDialog() {
        // Width is three quarters of the screen; the height of 100 is replaced by setMessage
        // before the dialog opens.
        super(GameCanvas.screenWidth * 3 / 4, 100);
        super.addButton(confirmButton, true);
        super.addButton(cancelButton, false);
    }

    public static final ConfirmDialog getInstance(Callback listener) {
        if (instance == null) {
            instance = new ConfirmDialog();
        }

        // Every call replaces the listener on the single shared instance, so only the latest
        // caller's listener is attached.
        instance.listener = listener;
        return instance;
    }

    public final void setMessage(String text) {
        if (this.messageLabel == null) {
            this.messageLabel = new TextLabel(text, Battle.textFont, 0xff000000, this.width - 20);
            this.messageLabel.wrap = true;
        } else {
            this.messageLabel.setText(text);
        }

        // 10 px of padding above and below the text, e.g. a 40 px label gives a 60 px dialog.
        this.height = this.messageLabel.height + 20;
        // Shift binds looser than minus, so this is (screen - width) / 2, e.g. (240 - 180) >> 1 =
        // 30.
        this.x = GameCanvas.screenWidth - this.width >> 1;
        this.y = GameCanvas.screenHeight - this.height >> 1;
        this.messageLabel.x = GameCanvas.screenWidth - this.messageLabel.width >> 1;
        this.messageLabel.y = this.y + 10;
        super.open();
    }

    public final void paintContent(Graphics g) {
        // Draws the background once per pixel row, horizontally centred; anchor 17 is HCENTER |
        // TOP.
        for(int i = 0; i < GameCanvas.screenHeight; ++i) {
            g.drawImage(Battle.background, GameCanvas.screenWidth >> 1, i, 17);
        }

        Battle.drawBackground(this.x, this.y, super.width, super.height, g);
        this.messageLabel.drawText(g);
    }
}
