/*
 * Panel that lists a cursor's entries as text blocks and scrolls them upward when they do not fit.
 * setItems lays out the entries and registers the panel with RenderConfig only when scrolling is
 * needed. update then moves the list one pixel at a time, with 2000 ms pauses at the top and the
 * bottom. paint draws the blocks, clipped to the panel while scrolling.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollingItemList extends Panel {

    private long lastTime;
    private int itemsHeight;
    private int scrollOffset;
    private boolean scrolling;
    private TextBlock[] items;
    protected int itemCount;

    public ScrollingItemList(int width, int height) {
        super(width, height);
        // Only three blocks exist, so setItems needs a cursor with at most three entries.
        this.items = new TextBlock[3];
        for (int i = 0; i < this.items.length; i++)
            this.items[i] = new TextBlock(super.width);
    }

    public final void update(BoundingBox dirtyRegion, long currentTime) {
        // Runs only while the current player's action queue is in state 8; otherwise the panel
        // unregisters itself and scrolling stops.
        if (Battle.currentPlayer.actionQueue.getState() != 8) {
            RenderConfig.remove(this);
            return;
        }
        super.update(dirtyRegion, currentTime);
        // The cycle: wait 2000 ms at 0, then step to -1. Scroll up one pixel per update, marking
        // the panel dirty, while the bottom of the list is still below the panel. After a 2000 ms
        // pause at the end, jump back to 0.
        if (this.scrollOffset == 0) {
            if (currentTime - this.lastTime > 2000L)
                this.scrollOffset = -1;
        } else if (this.scrollOffset + this.itemsHeight > super.height) {
            this.scrollOffset--;
            this.lastTime = currentTime;
            dirtyRegion.include(super.x, super.y, super.x + super.width, super.y + super.height);
            return;
        } else if (currentTime - this.lastTime > 2000L) {
            this.scrollOffset = 0;
            this.lastTime = currentTime;
        }
    }

    protected final void paint(Graphics graphics) {
        if (this.scrolling) {
            // save clip state
            int i = graphics.getClipX();
            int j = graphics.getClipY();
            int k = graphics.getClipWidth();
            int l = graphics.getClipHeight();
            // set new clip area
            graphics.setClip(super.x, super.y, super.width, super.height);
            int i1 = 0;
            for (int j1 = 0; j1 < itemCount; j1++) {
                items[j1].paint(graphics, super.x, super.y + i1 + scrollOffset);
                i1 += items[j1].height + 4;
            }
            // restore clip state
            graphics.setClip(i, j, k, l);
        } else {
            int l = 0;
            for (int k = 0; k < itemCount; k++) {
                items[k].paint(graphics, super.x, super.y + l);
                l += items[k].height + 4;
            }
        }
    }

    public final void setItems(int id) {
        Cursor cur = Battle.cursors[id];
        this.itemCount = cur.entries.length;
        this.itemsHeight = 0;
        for (int i = 0; i < this.itemCount; i++) {
            this.items[i].layout(cur.entries[i].id, cur.entries[i].values);
            // Each entry adds its height plus 7, so two 20-pixel entries give 54.
            this.itemsHeight += this.items[i].height + 4 + 3;
        }
        this.scrollOffset = 0;
        // A list at least as tall as the panel scrolls, starting from offset 0.
        if (this.itemsHeight >= super.height) {
            this.scrolling = true;
            RenderConfig.add(this);
        } else {
            this.scrolling = false;
            RenderConfig.remove(this);
        }
    }
}
