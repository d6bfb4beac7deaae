/*
 * Draws a row of up to four choice entries on the battle screen and turns a key press or touch on
 * the focused entry into a press of one shared action button. setEnabled marks which entries are
 * on, packs the enabled ones into enabledIndices and selects the lowest one. paint, the hit areas
 * and handleTouch all lay the enabled entries out left to right in 63-pixel columns, in that
 * packed order. Input is handled only while the panel is active and Battle.room.busy is set, and
 * painting only while busy is set. The pressed flag marks that the menu has focus: keys move or
 * fire only after it is set, and the focus highlight is drawn only then.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ActionMenu
extends Panel {
    /**
     * The same button is pressed for every entry, so which entry was chosen travels only in
     * selectedIndex.
     */
    public final Button actionButton = new Button("action", 1);
    /** The action button under the name the seats test it by. */
    final Button okButton = actionButton;
    private Image background;
    private Image focusBackground;
    /**
     * Text codes for the four entry labels, drawn through Battle.textRenderer; the outer length of
     * 4 sets the size of enabled, enabledIndices and hitAreas.
     */
    private final int[][] labelCodes = new int[][] { { 31986, 61578 }, { 64206, 61578 }, { 44982, 43128, 48528, 70938 }, { 37872, 64206 } };
    private final boolean[] enabled;
    private final Rectangle[] hitAreas;
    /**
     * Maps a column position to its entry index, and only the first enabledCount slots are valid;
     * with entries 0 and 2 enabled it holds {0, 2}, so column 1 means entry 2.
     */
    private final int[] enabledIndices;
    private int enabledCount;
    private int selectedIndex;
    /**
     * Focus flag; setActive and clearPressed reset it, while updateSelection and handleTouch set
     * it.
     */
    private boolean pressed;
    private boolean lastActive;

    public ActionMenu(int n, int n2) {
        super(189, 25);
        // (screenWidth - panelWidth) >> 1 is the battle panel's left edge, and the menu sits 51
        // pixels to its right.
        this.x = (GameCanvas.screenWidth - Battle.panelWidth >> 1) + 51;
        // (screenHeight + panelHeight) >> 1 is the battle panel's bottom edge, and the menu is
        // lifted 125 pixels plus the menu bar height above it.
        this.y = (GameCanvas.screenHeight + Battle.panelHeight >> 1) - 125 - MenuBar.menuBarHeight;
        try {
            this.background = Image.createImage("/action_bg.png");
            this.focusBackground = Image.createImage("/action_bg_focus.png");
        }
        catch (IOException iOException) {
            // A failed image load is only printed, and construction goes on.
            iOException.printStackTrace();
        }
        this.enabled = new boolean[labelCodes.length];
        this.enabledIndices = new int[labelCodes.length];
        this.hitAreas = new Rectangle[labelCodes.length];
        for (int i = 0; i < labelCodes.length; i++) {
            // Hit box i covers the column of the i-th enabled entry, not entry i, which matches
            // where paint places each label.
            this.hitAreas[i] = new Rectangle(this.x + i * 63, this.y, 63, 25);
        }
    }

    public final void setActive(boolean bl) {
        this.active = bl;
        // Clearing pressed means the menu must regain focus through updateSelection or a touch
        // before handleKey acts again.
        this.pressed = false;
    }

    /**
     * Takes the flags for entries 0 to 3, rebuilds enabledIndices in ascending order and selects
     * the lowest enabled entry, or -1 if none is enabled. For example (false, true, false, true)
     * gives enabledCount 2, enabledIndices {1, 3} and selectedIndex 1.
     */
    public final void setEnabled(boolean bl, boolean bl2, boolean bl3, boolean bl4) {
        this.enabled[0] = bl;
        this.enabled[1] = bl2;
        this.enabled[2] = bl3;
        this.enabled[3] = bl4;
        this.enabledCount = 0;
        this.selectedIndex = -1;
        int n = 0;
        while (n < this.labelCodes.length) {
            if (this.enabled[n]) {
                this.enabledIndices[this.enabledCount++] = n;
                if (this.selectedIndex == -1) {
                    this.selectedIndex = n;
                }
            }
            ++n;
        }
    }

    /**
     * Returns -1 when the last setEnabled call enabled nothing.
     */
    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    /** The entry chosen (0 play, 1 discard, 2 end the turn, 3 give up), as the seats read it. */
    final int getStateIndex() {
        return this.selectedIndex;
    }

    /*
     * setActive and the four-entry setEnabled under the names the seats and packets call them by.
     */
    final void setEnabled(boolean bl) {
        this.setActive(bl);
    }

    final void setBusy(boolean bl) {
        this.setActive(bl);
    }

    final void setLocked(boolean bl) {
        this.setActive(bl);
    }

    final void enable(boolean bl) {
        this.setActive(bl);
    }

    final void setControls(boolean bl, boolean bl2, boolean bl3, boolean bl4) {
        this.setEnabled(bl, bl2, bl3, bl4);
    }

    final void push(boolean bl) {
        this.setActive(bl);
    }

    final void setBusy(boolean bl, boolean bl2, boolean bl3, boolean bl4) {
        this.setEnabled(bl, bl2, bl3, bl4);
    }

    final void configure(boolean bl, boolean bl2, boolean bl3, boolean bl4) {
        this.setEnabled(bl, bl2, bl3, bl4);
    }

    final void setButtons(boolean bl, boolean bl2, boolean bl3, boolean bl4) {
        this.setEnabled(bl, bl2, bl3, bl4);
    }

    final void push(boolean bl, boolean bl2, boolean bl3, boolean bl4) {
        this.setEnabled(bl, bl2, bl3, bl4);
    }

    final void setKeys(boolean bl, boolean bl2, boolean bl3, boolean bl4) {
        this.setEnabled(bl, bl2, bl3, bl4);
    }

    /**
     * On the first call after pressed is cleared, it sets pressed and picks the lowest enabled
     * entry if nothing is selected; with no enabled entry the selection stays -1. Later calls do
     * nothing until pressed is cleared again.
     */
    public final void updateSelection() {
        if (!this.active || !Battle.room.busy) {
            return;
        }
        if (!this.pressed) {
            this.pressed = true;
            if (this.selectedIndex < 0) {
                for (int i = 0; i < this.labelCodes.length; ++i) {
                    if (!this.enabled[i]) continue;
                    this.selectedIndex = i;
                    break;
                }
            }
        }
    }

    public final void clearPressed() {
        this.pressed = false;
    }

    public final boolean isActive() {
        // Records the combined active and busy state in lastActive and returns it.
        this.lastActive = this.active && Battle.room.busy;
        return this.lastActive;
    }

    /**
     * Selects by entry index rather than column and presses the button directly, without the
     * paused and trustee handling that handleAction does; a disabled entry is ignored.
     */
    public final void activate(int n) {
        if (!this.active || !Battle.room.busy || !this.enabled[n]) {
            return;
        }
        this.selectedIndex = n;
        Battle.room.press(this.actionButton);
    }

    protected final void paint(Graphics graphics) {
        if (!Battle.room.busy) {
            return;
        }
        // Three 63-pixel background tiles fill the panel's 189-pixel width; anchor 20 is Graphics
        // TOP|LEFT.
        for (int i = 0; i < 3; ++i) {
            graphics.drawImage(this.background, this.x + i * 63, this.y, 20);
        }
        // n counts the columns drawn so far, while n2 walks all entries.
        int n = 0;
        int n2 = 0;
        while (n2 < this.labelCodes.length) {
            if (this.enabled[n2]) {
                if (this.pressed && n2 == this.selectedIndex) {
                    graphics.drawImage(this.focusBackground, this.x + 5 + n * 63, this.y + 2, 20);
                }
                graphics.setColor(-16777216);
                // Centres the label in a 53-pixel slot that starts 5 pixels into its column; a
                // label 33 pixels wide gets (53 - 33) >> 1 = 10, so in the first column it starts
                // at x + 15.
                Battle.textRenderer.drawCodes(this.labelCodes[n2], this.x + 5 + n * 63 + (53 - Battle.textRenderer.measureWidth(this.labelCodes[n2]) >> 1), this.y + 6, graphics);
                // Stops as soon as every enabled entry has been drawn.
                if (++n >= this.enabledCount) {
                    return;
                }
            }
            ++n2;
        }
    }

    /**
     * Calls Battle.refresh first when the battle is paused. While room.trustee is set it queues a
     * fixed message on the battle screen instead of pressing the button.
     */
    private static void handleAction(Button button) {
        if (Battle.paused) {
            Battle.refresh();
        }
        if (Battle.room.trustee) {
            int[] nArray = new int[]{ 65628, 78534, 65988, 79452, 522, 75294, 41670, 540 };
            Battle.battleScreen.enqueueAction(nArray, false);
            return;
        }
        Battle.room.press(button);
    }

    /**
     * n2 is the key code: 2 moves the selection left, 5 moves it right and 8 fires it. The method
     * acts only when bl is true and the menu has focus, and returns true when it used the key.
     */
    public final boolean handleKey(int n, int n2, boolean bl) {
        boolean bl2 = false;
        if (!this.active || !this.pressed || !bl || !Battle.room.busy) {
            return false;
        }
        switch (n2) {
            case 2: {
                bl2 = true;
                --this.selectedIndex;
                // Steps left past disabled entries.
                while (this.selectedIndex >= 0 && !this.enabled[this.selectedIndex]) {
                    --this.selectedIndex;
                }
                // With entries {0, 2} enabled and entry 0 selected, the step reaches -1, so the
                // search starts again at 3 and stops at 2; at least one entry must be enabled for
                // this loop to end.
                if (this.selectedIndex < 0) {
                    // wrap around to the last enabled entry
                    this.selectedIndex = this.labelCodes.length - 1;
                    while (!this.enabled[this.selectedIndex]) {
                        --this.selectedIndex;
                    }
                }
                break;
            }
            case 5: {
                bl2 = true;
                ++this.selectedIndex;
                // With entries {1, 3} enabled and entry 3 selected, the step reaches 4, so the
                // search wraps to 0 and stops at 1.
                while (this.selectedIndex < this.labelCodes.length && !this.enabled[this.selectedIndex]) {
                    ++this.selectedIndex;
                }
                if (this.selectedIndex < this.labelCodes.length) break;
                // wrap around to the first enabled entry
                this.selectedIndex = 0;
                while (!this.enabled[this.selectedIndex]) {
                    ++this.selectedIndex;
                }
                break;
            }
            case 8: {
                bl2 = true;
                // Fires the action for the entry currently selected.
                ActionMenu.handleAction(this.actionButton);
            }
        }
        return bl2;
    }

    public final boolean handleTouch(int n, int n2) {
        boolean bl = false;
        if (!this.active || !Battle.room.busy) {
            return false;
        }
        // Only the first enabledCount boxes are tested, and the first box that contains the point
        // wins.
        for (int i = 0; i < this.enabledCount; ++i) {
            if (!this.hitAreas[i].contains(n, n2)) continue;
            bl = true;
            // A touch also gives the menu focus, so arrow keys work afterwards.
            this.pressed = true;
            this.selectedIndex = this.enabledIndices[i];
            ActionMenu.handleAction(this.actionButton);
            break;
        }
        return bl;
    }
}
