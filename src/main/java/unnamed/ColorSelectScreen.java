/*
 * Dialog in which the local player picks one of four card colours, by left and right keys, by
 * tapping a slot, or by the OK button. Each path ends in confirmSelection, which shows a message
 * while the player is under trustee control, and otherwise hides any table prompt and sends the
 * chosen index. The screen registers with RenderConfig on resume and unregisters on pause. It
 * paints the battle background, a panel, a title, the four colour icons with a gradient frame
 * behind the selected one, and a countdown while the player is busy.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ColorSelectScreen extends Dialog implements Callback {
    private Button okButton = new Button("\u786e\u5b9a", 1, true, false);
    private final Rectangle infoArea;
    /**
     * Slot rectangles start relative to the dialog and are moved to screen coordinates in the
     * constructor; they serve both for painting and for hit tests.
     */
    private final Rectangle[] slots = { new Rectangle(9, 23, 16, 16), new Rectangle(33, 23, 16, 16), new Rectangle(57, 23, 16, 16), new Rectangle(81, 23, 16, 16) };
    private ColorBar colorBar = new ColorBar(16711680, 6684672);
    private byte selectedIndex;
    /**
     * Glyph offsets for BitmapFont, drawn as the dialog title.
     */
    private final int[] titleColors = { 65628, 81216, 87732, 83376, 90630, 44118, 67860 };

    public ColorSelectScreen() {
        super(106, 48);
        for (int i = 0; i < this.slots.length; ++i) {
            final Rectangle rectangle = this.slots[i];
            rectangle.x += this.x;
            final Rectangle rectangle2 = this.slots[i];
            rectangle2.y += this.y;
        }
        // The four-frame 16x16 colour sprite is loaded once and shared through Battle.
        if (Battle.cursorSprite == null) {
            try {
                Battle.cursorSprite = new Sprite(Image.createImage("/card_color_big.png"), 16, 16);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            Battle.cursorSprite.setRefPixelPosition(0, 0);
        }
        // A 5-pixel strip just under the dialog, used for the timer bar.
        this.infoArea = new Rectangle(this.x, this.y + this.height + 1, this.width, 5);
        this.listener = this;
        super.addButton(this.okButton, true);
    }

    @Override
    public final void onShow() {
        GameCanvas.getInstance().show();
        super.onShow();
        // Keeps the selection within 0 to 3 each time the dialog is shown.
        if (this.selectedIndex < 0 || this.selectedIndex > 3) {
            this.selectedIndex = 0;
        }
    }

    @Override
    public final void setTimestamp(final BoundingBox box, final long time) {
        super.setTimestamp(box, time);
        // Grows the box to the whole screen, matching paintContent, which covers every row with
        // the background.
        box.include(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    @Override
    public final void onResume() {
        super.onResume();
        RenderConfig.register(this);
    }

    @Override
    public final void onPause() {
        super.onPause();
        RenderConfig.unregister(this);
    }

    /** Closes the dialog when a game is reset (BattleScreen.reset). */
    public final void reset() {
        hide();
    }

    private void confirmSelection() {
        // A paused battle is refreshed before the choice is acted on.
        if (Battle.paused) {
            Battle.refresh();
        }
        // While a computer plays for the player (trustee), a message is shown instead.
        if (Battle.localPlayer.trustee) {
            Battle.battleScreen.enqueueAction(new int[] { 65628, 78534, 65988, 79452, 522, 75294, 41670, 540 }, false);
            return;
        }
        if (Battle.table.prompt != null) {
            Battle.table.prompt.hide();
        }
        // Message 112 carries the chosen colour index as a single byte.
        Battle.localPlayer.sendByte(112, this.selectedIndex);
    }

    @Override
    protected final void paintContent(final Graphics graphics) {
        // The background image is drawn once per screen row with anchor 17 (HCENTER|TOP), centred
        // horizontally, filling the full height.
        for (int i = 0; i < GameCanvas.screenHeight; ++i) {
            graphics.drawImage(Battle.background, GameCanvas.screenWidth >> 1, i, 17);
        }
        Battle.drawPanel(this.x, this.y, this.width, this.height, graphics);
        graphics.setColor(0);
        Battle.font.draw(this.titleColors, (GameCanvas.screenWidth >> 1) - 12 - 15 * 2, this.y + 2 + 2, graphics);
        for (int j = 0; j < this.slots.length; ++j) {
            if (this.selectedIndex == j) {
                // The gradient frame starts 2 pixels outside the selected 16-pixel slot.
                this.colorBar.paint(this.slots[j].x - 2, this.slots[j].y - 2, 16 + 2 + 2, 16 + 2 + 2, graphics);
            }
            Battle.cursorSprite.setFrame(j);
            Battle.cursorSprite.setPosition(this.slots[j].x, this.slots[j].y);
            Battle.cursorSprite.paint(graphics);
        }
        if (Battle.localPlayer.busy) {
            Battle.drawTimer(graphics, Battle.localPlayer.timeLeft, Battle.localPlayer.lastUpdateTime, this.infoArea.x, this.infoArea.y, this.infoArea.width, this.infoArea.height, false);
        }
    }

    @Override
    public final void onKey(final int n, final int n2, final boolean b) {
        if (b) {
            // 2, 5 and 8 are the MIDP Canvas game-action values for LEFT, RIGHT and FIRE; left and
            // right wrap around the four slots, e.g. right from 3 goes to 0.
            switch (n2) {
                case 2: {
                    --this.selectedIndex;
                    if (this.selectedIndex < 0) {
                        this.selectedIndex = 3;
                        break;
                    }
                    break;
                }
                case 5: {
                    ++this.selectedIndex;
                    if (this.selectedIndex > 3) {
                        this.selectedIndex = 0;
                        break;
                    }
                    break;
                }
                case 8: {
                    this.confirmSelection();
                    break;
                }
            }
        }
    }

    @Override
    public final void onPointerPress(final int n, final int n2) {
        // A tap both selects and confirms; the slots don't overlap, so at most one matches.
        for (byte selectedIndex = 0; selectedIndex < this.slots.length; ++selectedIndex) {
            if (this.slots[selectedIndex].contains(n, n2)) {
                this.selectedIndex = selectedIndex;
                this.confirmSelection();
            }
        }
    }

    @Override
    public final void handle(final Button button, final Widget3 widget3) {
        if (button == this.okButton) {
            this.confirmSelection();
        }
    }
}
