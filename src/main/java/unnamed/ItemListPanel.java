package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Scrollable item list panel with selection.
 *
 * Displays a horizontal scrollable list of cards with click-to-select
 * or drag-to-scroll.
 */
public final class ItemListPanel extends Panel {

    /** Dynamic list of card entries (SlotInfo). */
    private final BlockList itemList;

    /** Horizontal scroll offset. */
    private int scrollOffset;

    /** Currently selected item index. */
    private int selectedIndex;

    /** True if user dragged (scrolled) during current press. */
    private boolean dragged;

    /** Pointer X when press started. */
    private int pressX;

    /** Pointer Y when press started. */
    private int pressY;

    /** Scroll offset at the time of press. */
    private int scrollAtPress;

    /** Pointer X offset when drag started. */
    private int pressStart;

    /** True while pointer is pressed. */
    private boolean pointerDown;

    /** Total width of all items in the list. */
    private int contentWidth;

    /** Temporary list of selected item indices. */
    private final BlockList selectedIds;

    /** Popup showing description of the selected item. */
    private final ItemList popup;

    /** The enabled flag as commitEnabled last took it. */
    private boolean committed;

    /**
     * Constructs an ItemListPanel at a fixed position.
     *
     * @param x ignored — calculated from screen size
     * @param y ignored — calculated from screen size
     */
    public ItemListPanel(int x, int y) {
        super(184, 75);
        this.enabled = true;
        this.x = (GameCanvas.screenWidth - Battle.panelWidth >> 1) + 56;
        this.y = (GameCanvas.screenHeight + Battle.panelHeight >> 1) -
                 this.height - MenuBar.menuBarHeight;
        this.itemList = new BlockList();
        this.selectedIds = new BlockList();
        this.popup = new ItemList(null, Battle.font, -1, (super.width >> 1) - 4);
        this.popup.enabled = true;
    }

    /**
     * Clears all items and resets scroll/selection.
     */
    public final void reset() {
        itemList.clear();
        selectedIndex = -1;
        scrollOffset = 0;
        contentWidth = 0;
    }

    /**
     * Makes the panel visible.
     */
    public final void show() {
        if (!visible) visible = true;
    }

    /**
     * Makes the panel invisible.
     */
    public final void hide() {
        visible = false;
    }

    /**
     * Copies the enabled flag into committed and returns it.
     *
     * @return the committed value
     */
    public final boolean commitEnabled() {
        committed = enabled;
        return committed;
    }

    /**
     * Adds a single item to the list by index.
     *
     * @param monsterIndex     card index to add
     * @param bigMark unused
     */
    public final void addItem(int monsterIndex, boolean bigMark) {
        if (monsterIndex < 0) return;
        synchronized (itemList) {
            SlotInfo info;
            (info = new SlotInfo(monsterIndex)).visible = true;
            // Items overlap in 12-pixel steps from x+3, so item n starts at x + 12n + 3 regardless
            // of its own width.
            info.bounds.x = x + itemList.count * 12 + 3;
            // Y is panel top plus 13, leaving 6 pixels above for the raised drawing of selected
            // items.
            info.bounds.y = y + 6 + 7;
            itemList.add(info);
            // The first item added to an empty list becomes the selection and shows its info;
            // later adds keep the current selection.
            if (selectedIndex < 0) {
                selectedIndex = 0;
                scrollOffset = 0;
                showInfo(Battle.catalog[monsterIndex].values);
            }
        }
    }

    /**
     * Adds multiple items to the list by index.
     *
     * @param monsterIndexes array of card indices
     * @param bigMarks unused
     */
    public final void addItems(int[] monsterIndexes, boolean[] bigMarks) {
        synchronized (itemList) {
            for (int i = 0; i < monsterIndexes.length; i++) {
                // Negative indices are skipped, so the list can be shorter than the input array.
                if (monsterIndexes[i] >= 0) {
                    SlotInfo info;
                    (info = new SlotInfo(monsterIndexes[i])).bounds.x =
                        x + itemList.count * 12 + 3;
                    info.bounds.y = y + 6 + 7;
                    itemList.add(info);
                    if (selectedIndex < 0) {
                        selectedIndex = 0;
                        scrollOffset = 0;
                        showInfo(Battle.catalog[monsterIndexes[i]].values);
                    }
                }
            }
        }
    }

    /**
     * Updates the popup info from the currently selected item.
     */
    public final void updateSelectedInfo() {
        if (selectedIndex >= 0) {
            showInfo(Battle.catalog[((SlotInfo) itemList.get(selectedIndex)).index].values);
        }
    }

    /**
     * Sets items on the popup — positions based on selectedIndex.
     *
     * @param items index array to display
     */
    private void showInfo(int[] items) {
        // The popup only updates while the card hint is on, matching the same condition in paint.
        if (selectedIndex >= 0 && Battle.settings.cardHint) {
            popup.setItems(items);
            // If the selected item lies past the panel's midpoint the popup goes to the left half,
            // else the right half, so it never covers the selection.
            if ((selectedIndex + 1) * 12 > super.width >> 1) {
                popup.x = x + 2;
            } else {
                popup.x = x + (super.width >> 1) + 2;
            }
            popup.y = Battle.originY + Battle.panelHeight -
                      popup.height - 2 - MenuBar.menuBarHeight;
        }
    }

    /**
     * Removes a single item by card index.
     *
     * @param monsterIndex the card index to remove
     */
    public final void removeItem(int monsterIndex) {
        synchronized (itemList) {
            for (int i = 0; i < itemList.count; i++) {
                SlotInfo info;
                if ((info = (SlotInfo) itemList.get(i)).index == monsterIndex) {
                    // Later items shift left by one 12-pixel step to close the gap before removal,
                    // keeping positions equal to x + 12i + 3.
                    for (int j = i + 1; j < itemList.count; j++) {
                        SlotInfo other;
                        (other = (SlotInfo) itemList.get(j)).bounds.x -= 12;
                    }
                    itemList.remove(i);
                    // Removal always resets selection to the first item and scroll to 0, or to -1
                    // when the list becomes empty.
                    if (itemList.count >= 1) {
                        selectedIndex = 0;
                        showInfo(Battle.catalog[((SlotInfo) itemList.get(0)).index].values);
                    } else {
                        selectedIndex = -1;
                    }
                    scrollOffset = 0;
                    return;
                }
            }
        }
    }

    /**
     * Removes multiple items by card indices.
     *
     * @param monsterIndexes array of card indices to remove
     */
    public final void removeItems(int[] monsterIndexes) {
        synchronized (itemList) {
            for (int i = 0; i < monsterIndexes.length; i++) {
                for (int j = 0; j < itemList.count; j++) {
                    SlotInfo info;
                    if ((info = (SlotInfo) itemList.get(j)).index == monsterIndexes[i]) {
                        itemList.remove(j);
                        break;
                    }
                }
            }
            // After bulk removal positions are recomputed from scratch instead of shifted, since
            // gaps can be anywhere.
            for (int i = 0; i < itemList.count; i++) {
                SlotInfo info;
                (info = (SlotInfo) itemList.get(i)).bounds.x = x + i * 12 + 3;
                info.bounds.y = y + 6 + 7;
            }
            if (itemList.count >= 1) {
                selectedIndex = 0;
                showInfo(Battle.catalog[((SlotInfo) itemList.get(0)).index].values);
            } else {
                selectedIndex = -1;
            }
            scrollOffset = 0;
        }
    }

    /**
     * Clears all items under lock.
     */
    public final void clear() {
        synchronized (itemList) {
            itemList.clear();
            selectedIndex = -1;
            scrollOffset = 0;
        }
    }

    /**
     * Computes the scroll offset needed to bring the item into view.
     */
    private final int computeShift(int index) {
        int shift = 0;
        SlotInfo info;
        // The returned value replaces scrollOffset rather than adding to it; an item off the left
        // edge aligns to x, one off the right aligns its right edge to the panel edge.
        if ((info = (SlotInfo) itemList.get(index)).bounds.x + scrollOffset < x) {
            shift = x - info.bounds.x;
        } else if (info.bounds.x + info.bounds.width > x + super.width) {
            shift = x + super.width - info.bounds.x - info.bounds.width;
        }
        return shift;
    }

    /**
     * Checks if the item at the given index is fully within the visible area.
     */
    private final boolean isFullyVisible(int index) {
        boolean inside = true;
        SlotInfo info;
        if ((info = (SlotInfo) itemList.get(index)).bounds.x + scrollOffset < x
            || info.bounds.x + info.bounds.width + scrollOffset > x + super.width) {
            inside = false;
        }
        return inside;
    }

    /**
     * Returns the array of selected item indices.
     *
     * @return int array of selected card indices, or null if none
     */
    public final int[] getSelectedIds() {
        int[] ids = null;
        selectedIds.clear();
        synchronized (itemList) {
            for (int i = 0; i < itemList.count; i++) {
                SlotInfo info;
                if ((info = (SlotInfo) itemList.get(i)).selected) {
                    // Selected ids pass through the list as decimal strings and are parsed back,
                    // so the returned array keeps list order.
                    selectedIds.add(new StringBuffer()
                        .append(info.index)
                        .append("")
                        .toString());
                }
            }
        }
        // An empty selection returns null, not an empty array.
        if (selectedIds.count > 0) {
            ids = new int[selectedIds.count];
            for (int i = 0; i < selectedIds.count; i++) {
                ids[i] = Integer.parseInt((String) selectedIds.get(i));
            }
        }
        return ids;
    }

    /**
     * Renders all visible items.
     */
    protected final void paint(Graphics g) {
        synchronized (itemList) {
            int cx = g.getClipX();
            int cy = g.getClipY();
            int cw = g.getClipWidth();
            int ch = g.getClipHeight();
            // Item drawing is clipped to the panel and the caller's clip is restored afterwards,
            // so the popup drawn later may extend outside the panel.
            g.setClip(x, y, super.width, height);

            if (visible) {
                // -13312 is 0xFFCC00 as a packed RGB int; the frame is drawn two pixels thick.
                g.setColor(-13312);
                for (int i = 0; i < 2; i++) {
                    g.drawRect(x + i, y + i, super.width - (i << 1) - 1, height - (i << 1) - 1);
                }
                if (itemList.count > 0) {
                    g.drawImage(Battle.arrowImage,
                        x + selectedIndex * 12 + 5 + scrollOffset, y + 1, Graphics.TOP | Graphics.LEFT);
                }
            }

            SlotInfo sel = null;
            for (int i = 0; i < itemList.count; i++) {
                sel = (SlotInfo) itemList.get(i);
                // Selected items are drawn raised by 6 pixels
                if (sel.selected) {
                    if (sel.visible) {
                        Battle.drawCard(
                            Battle.catalog[sel.index], g,
                            sel.bounds.x + scrollOffset, sel.bounds.y - 6);
                    } else {
                        g.drawImage(Battle.cardBackImage,
                            sel.bounds.x + scrollOffset, sel.bounds.y - 6, Graphics.TOP | Graphics.LEFT);
                    }
                } else if (sel.visible) {
                    Battle.drawCard(
                        Battle.catalog[sel.index], g,
                        sel.bounds.x + scrollOffset, sel.bounds.y);
                } else {
                    g.drawImage(Battle.cardBackImage,
                        sel.bounds.x + scrollOffset, sel.bounds.y, Graphics.TOP | Graphics.LEFT);
                }
            }

            g.setClip(cx, cy, cw, ch);

            if (visible && itemList.count > 0 && Battle.settings.cardHint) {
                for (int i = 0; i < popup.height; i++) {
                    // The popup background is built by stretching one separator row down its full
                    // height, one line per pixel.
                    g.drawRegion(Battle.separatorImage, 0, 0, popup.width, 1, 0,
                        popup.x, popup.y + i, Graphics.TOP | Graphics.LEFT);
                }
                popup.paint(g);
            }
        }
    }

    /**
     * Handles directional keys for selection and the fire key for toggling.
     */
    public final boolean handleKey(int keyCode, int action, boolean pressed) {
        boolean handled = false;
        if (enabled && visible) {
            if (pressed) {
                switch (action) {
                    case 2:
                        handled = true;
                        if (selectedIndex >= 0) {
                            // Left wraps from the first item to the last; right at 829 wraps from
                            // the last to the first.
                            if (--selectedIndex < 0) selectedIndex = itemList.count - 1;
                            // The offset is only changed when the new selection is partly hidden.
                            if (!isFullyVisible(selectedIndex)) scrollOffset = computeShift(selectedIndex);
                            showInfo(Battle.catalog[((SlotInfo) itemList.get(selectedIndex)).index].values);
                        }
                        break;
                    case 5:
                        handled = true;
                        if (selectedIndex >= 0) {
                            if (++selectedIndex >= itemList.count) selectedIndex = 0;
                            if (!isFullyVisible(selectedIndex)) scrollOffset = computeShift(selectedIndex);
                            showInfo(Battle.catalog[((SlotInfo) itemList.get(selectedIndex)).index].values);
                        }
                        break;
                    case 8:
                        handled = true;
                        if (selectedIndex >= 0) {
                            SlotInfo si;
                            (si = (SlotInfo) itemList.get(selectedIndex)).selected =
                                !si.selected;
                        }
                        break;
                }
            }
        }
        return handled;
    }

    /**
     * Handles pointer press.
     */
    public final boolean handlePress(int px, int py) {
        boolean handled = false;
        if (enabled && super.contains(px, py)) {
            handled = true;
            pointerDown = true;
            visible = true;
            scrollAtPress = scrollOffset;
            pressStart = px;
        }
        // Drag state and press point reset on every press, even one outside the panel, so a later
        // drag compares against this point.
        dragged = false;
        pressX = px;
        pressY = py;
        return handled;
    }

    /**
     * Handles pointer release — toggles item selection on tap.
     */
    public final boolean handleRelease(int px, int py) {
        boolean handled = false;
        if (enabled && pointerDown) {
            handled = true;
            if (!dragged) {
                SlotInfo info = null;
                // Items are hit-tested from last to first because later items are drawn on top of
                // earlier overlapping ones.
                for (int i = itemList.count - 1; i >= 0; i--) {
                    boolean hit;
                    if (!(info = (SlotInfo) itemList.get(i)).selected) {
                        hit = BattleQueue.hitTest(
                            info.bounds.x + scrollOffset, info.bounds.y,
                            info.bounds.width, info.bounds.height, px, py);
                    } else {
                        // Selected items are drawn 6 pixels higher, so their hit box moves up to
                        // match.
                        hit = BattleQueue.hitTest(
                            info.bounds.x + scrollOffset, info.bounds.y - 6,
                            info.bounds.width, info.bounds.height, px, py);
                    }
                    if (hit) {
                        SlotInfo si;
                        (si = (SlotInfo) itemList.get(i)).selected = !si.selected;
                        selectedIndex = i;
                        showInfo(Battle.catalog[((SlotInfo) itemList.get(selectedIndex)).index].values);
                        break;
                    }
                }
            }
        }
        pointerDown = false;
        return handled;
    }

    /**
     * Handles pointer drag for horizontal scrolling.
     */
    public final boolean handleDrag(int px, int py) {
        boolean handled = false;
        if (enabled && pointerDown) {
            handled = true;
            int dx = px - pressX;
            int dy = py - pressY;
            // Movement of 5 pixels or more in either axis turns the press into a drag, and release
            // then toggles nothing.
            if (dx >= 5 || dx <= -5 || dy >= 5 || dy <= -5) {
                dragged = true;
            }
            if (itemList.count <= 0) {
                contentWidth = 0;
            } else {
                // Content width is one full 44-pixel card plus 12 per further overlapping card,
                // e.g. 5 items give 44 + 48 = 92.
                contentWidth = 44 + 12 * (itemList.count - 1);
            }
            if (contentWidth > super.width) {
                scrollOffset = scrollAtPress + px - pressStart;
                // The offset is clamped to the range width - contentWidth through 0, so the list
                // never scrolls past either end.
                if (scrollOffset <= 0) {
                    if (scrollOffset + contentWidth < super.width) {
                        scrollOffset = super.width - contentWidth;
                    }
                } else {
                    scrollOffset = 0;
                }
            } else {
                scrollOffset = 0;
            }
        }
        return handled;
    }
}
