/*
 * Shows a text panel that keeps cycling through sliding in, holding, sliding back and hiding,
 * driven by update calls that pass the current time. resetAnimation makes it visible and aims the
 * moving offset at anchor. update eases the offset toward its target, holds 3000 ms once it
 * arrives, retargets to 1 for the return trip, and after the next arrival and hold hides the
 * panel. While hidden, update restarts the cycle after 3000 ms. The horizontal flag picks which
 * inherited offset moves, and render draws the panel clipped to its clipX/clipY window.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class AnimatedPanel extends TextWidget {
    int clipX, clipY;
    int color;
    private int targetX;
    private int targetY;
    /**
     * True until the first hold ends; it tells update whether the next hold starts the return trip
     * or hides the panel.
     */
    private boolean firstTime;
    int anchor;


    AnimatedPanel(String text, Widget parent, Font font, int color) {
        super(text, parent, font, color, 1);
        // Starts hidden, so the first showing comes from update's hidden branch after its 3000 ms
        // wait.
        setVisible(false);
    }

    final void resetAnimation(long now) {
        setVisible(true);
        this.lastUpdate = now;
        this.firstTime = true;
        if (this.horizontal) {
            super.offsetY = 0;
            this.targetX = this.anchor;
        } else {
            super.offsetX = 0;
            this.targetY = this.anchor;
        }
    }

    final void update(long currentTime, BoundsTracker boundsTracker) {
        if (isVisible()) {
            int delta = 0;
            int sign = 0;
            if (this.horizontal) {
                if (super.offsetY != this.targetX) {
                    // Moves half the remaining distance plus one pixel toward the target, so from
                    // offset 0 toward target 20 it steps 0, 11, 16, 19, 20.
                    delta = this.targetX - super.offsetY >> 1;
                    sign = this.targetX > super.offsetY ? 1 : -1;
                    super.offsetY += delta + sign;
                    // Arrival resets lastUpdate, so the 3000 ms hold is timed from this frame.
                    if (super.offsetY == this.targetX)
                        this.lastUpdate = currentTime;
                } else if (currentTime - this.lastUpdate >= 3000) {
                    if (this.firstTime) {
                        this.firstTime = false;
                        this.targetX = 1;
                    } else {
                        setVisible(false);
                        this.lastUpdate = currentTime;
                    }
                }
            } else if (super.offsetX != this.targetY) {
                delta = this.targetY - super.offsetX >> 1;
                sign = this.targetY > super.offsetX ? 1 : -1;
                super.offsetX += delta + sign;
                if (super.offsetX == this.targetY)
                    this.lastUpdate = currentTime;
            } else if (currentTime - this.lastUpdate >= 3000) {
                if (this.firstTime) {
                    this.firstTime = false;
                    this.targetY = 1;
                } else {
                    setVisible(false);
                    this.lastUpdate = currentTime;
                }
            }
            // Reported on every visible frame, so the region is redrawn while the panel moves or
            // holds.
            boundsTracker.include(this.clipX, super.y, this.clipX
                    + super.width, this.clipY + super.height);
        } else {
            if (currentTime - this.lastUpdate >= 3000)
                resetAnimation(currentTime);
        }
    }

    final void render(Graphics graphics) {
        if (super.text == null || !isVisible())
            return;
        // save clip state
        int i = graphics.getClipX();
        int j = graphics.getClipY();
        int k = graphics.getClipWidth();
        int l = graphics.getClipHeight();
        // set new clip area
        graphics.setClip(this.clipX, this.clipY,
                super.width, super.height);
        int i1 = super.getAbsoluteX();
        int j1 = super.getAbsoluteY();
        graphics.setColor(this.color);
        // The fill comes before super.render, so the text is drawn over the panel colour, and the
        // clip set above keeps both inside the clipX/clipY window.
        graphics.fillRect(i1, j1, super.width, super.height);
        super.render(graphics);
        // restore clip state
        graphics.setClip(i, j, k, l);
    }
}
