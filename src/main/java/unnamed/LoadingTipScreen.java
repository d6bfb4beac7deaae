/*
 * Singleton popup that shows a wrapped message over the full-screen background. It stays either
 * for a fixed time or, when duration is -1, until it is hidden, with a bouncing bar underneath.
 * showTip sets the text, sizes and centers the frame, opens it, registers it with RenderConfig and
 * advances the static tipText through the tip list. update then either ends a timed tip or moves
 * the bar, and hide unregisters the popup. paintContent draws the bar only in the untimed case.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LoadingTipScreen extends Dialog {

    private static LoadingTipScreen instance;

    /**
     * How many milliseconds the tip stays up, or -1 for no timeout.
     */
    private long duration;
    private long startTime;
    private TextLabel tipLabel;

    private int barOffset;
    private boolean barMovingRight;

    /**
     * Position of the next tip in Battle.tips; it wraps to 0 after the last one.
     */
    private int tipIndex;

    private LoadingTipScreen() {
        super(GameCanvas.screenWidth * 3 / 4, 100);
        this.tipIndex = 0;
    }

    public static final LoadingTipScreen getInstance() {
        if (instance == null)
            instance = new LoadingTipScreen();
        return instance;
    }

    public final void update(BoundingBox boundingbox, long currentTime) {
        super.update(boundingbox, currentTime);
        boundingbox.include(0, 0, GameCanvas.screenWidth,
                GameCanvas.screenHeight);
        // A timed tip hides once more than duration ms have passed since showTip.
        if (this.duration != -1) {
            if (currentTime - this.startTime > this.duration)
                hide();
        } else if (currentTime - this.startTime <= 150000) {
            if (this.barMovingRight) {
                this.barOffset += 5;
                // The bar moves 5 pixels per update within the frame width. With width 240, moving
                // right stops once offset + 10 passes 239, and the offset is set back to 229;
                // moving left stops at 0.
                if (this.barOffset + 10 > super.width - 1) {
                    this.barMovingRight = false;
                    this.barOffset = super.width - 10 - 1;
                }
            } else {
                this.barOffset -= 5;
                if (this.barOffset < 0) {
                    this.barMovingRight = true;
                    this.barOffset = 0;
                }
            }
        }
    }

    public final void hide() {
        super.hide();
        RenderConfig.remove(this);
    }

    public final void showTip(String s, Widget3 basecanvas) {
        // A timed tip with the default duration of 1500 ms.
        showTip(1500L, s, basecanvas);
    }

    public final void showTip(long duration, String s, Widget3 basecanvas){
        // A null or empty message shows nothing and leaves all state unchanged.
        if (s == null || s.length() <= 0)
            return;
        Battle.display.setCurrent(GameCanvas.getInstance());
        this.duration = duration;
        this.startTime = System.currentTimeMillis();
        if (this.tipLabel == null) {
            this.tipLabel = new TextLabel(s, Battle.textFont, 0xff000000,
                    super.width - 20);

        } else {
            this.tipLabel.setText(s);
        }
        this.tipLabel.wrapping = true;
        super.height = this.tipLabel.height + 10 * 2;
        super.x = GameCanvas.screenWidth - super.width >> 1;
        super.y = GameCanvas.screenHeight - super.height >> 1;
        this.tipLabel.x = GameCanvas.screenWidth - this.tipLabel.width >> 1;
        this.tipLabel.y = super.y + 10;
        super.open();
        // A null basecanvas keeps whatever returnScreen was set before.
        if (basecanvas != null)
            returnScreen = basecanvas;
        this.barMovingRight = true;
        this.barOffset = 0;
        RenderConfig.add(this);

        // Tips are copied only once: from the pointer list on touch devices, and from the key list
        // otherwise. tipIndex restarts only at that point.
        if (Battle.tips == null) {
            GameCanvas gamecanvas = GameCanvas.getInstance();
            this.tipIndex = 0;

            if (gamecanvas.hasPointerEvents()) {
                Battle.tips = new String[Battle.pointerTips.length];
                System.arraycopy(Battle.pointerTips, 0, Battle.tips, 0,
                        Battle.pointerTips.length);
            } else {
                Battle.tips = new String[Battle.keyTips.length];
                System.arraycopy(Battle.keyTips, 0, Battle.tips, 0,
                        Battle.keyTips.length);
            }
        }
        tipText = Battle.tips[this.tipIndex++];
        if (this.tipIndex >= Battle.tips.length)
            this.tipIndex = 0;
    }

    public final void paintContent(Graphics graphics) {
        int i = 0;
        while (i < GameCanvas.screenHeight) {
            graphics.drawImage(Battle.background, GameCanvas.screenWidth >> 1,
                    i, 17);
            i++;
        }
        Battle.drawFrame(super.x, super.y, super.width, super.height, graphics);
        if (this.tipLabel != null)
            this.tipLabel.paint(graphics);
        if (this.duration == -1) {
            graphics.setColor(0xffffff00);
            // An 8-pixel-high outline under the frame; the 10x6 bar is drawn inside it, inset one
            // pixel and shifted right by barOffset.
            graphics.drawRect(super.x, super.y + super.height + 1,
                    super.width - 1, 7);
            int j = super.x + this.barOffset + 1;
            int k = super.y + super.height + 2;
            graphics.fillRect(j, k, 10, 6);
        }
    }

    public static String tipText = "有什么意见和建议欢迎上论坛反映";

}
