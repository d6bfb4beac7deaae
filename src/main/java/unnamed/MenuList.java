package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The popup list of a soft key: its rows stand above (x, y), the selected one (openedButton)
 * highlighted. A submenu is a MenuList of a row's button, backButton being that row.
 */
public final class MenuList extends Panel {
    static final int PADDING = 3;
    final BlockList items = new BlockList();
    Button openedButton;
    Button backButton;
    boolean scrolled;
    private int scrollOffset;
    private int pressY;

    MenuList() {
        super(0, 0);
        visible = true;
    }

    final boolean isEmpty() {
        return items.size == 0;
    }

    final Button getItem(int index) {
        return (Button) items.get(index);
    }

    /**
     * The first row added becomes the selection; later adds leave the selection alone.
     */
    final void add(Button item) {
        items.add(item);
        if (openedButton == null) {
            openedButton = item;
        }
    }

    final void remove(Button item) {
        int index = items.indexOf(item);
        if (index >= 0) {
            items.remove(index);
            // Removing the selected row moves the selection to the first row, or to null when no
            // rows are left.
            if (openedButton == item) {
                openedButton = isEmpty() ? null : getItem(0);
            }
        }
    }

    final void clear() {
        items.clear();
        openedButton = null;
        scrollOffset = 0;
    }

    /**
     * A row is as high as the taller (soft-key) font, as a soft-key command may become a row.
     */
    private int rowHeight() {
        return MenuBar.boldFont.getHeight() + PADDING * 2;
    }

    /**
     * Places the rows above y; a list taller than the space above is scrolled by scrollOffset.
     */
    private void layout() {
        int rowHeight = rowHeight();
        width = 0;
        for (int i = 0; i < items.size; i++) {
            Button item = getItem(i);
            // A row with a submenu needs room for the ">" marker plus a gap. A 40-pixel button
            // with a 6-pixel marker takes 40 + 6 + 3 = 49.
            int w = item.width + (item.hasSubmenu() ? MenuBar.plainFont.stringWidth(">") + PADDING : 0);
            if (width < w) {
                width = w;
            }
        }
        // This gives two paddings of margin on each side, which matches item.x below.
        width += PADDING * 4;
        height = rowHeight * items.size;
        for (int i = 0; i < items.size; i++) {
            Button item = getItem(i);
            item.x = x + PADDING * 2;
            // Rows stack upward from y, and the last row's bottom sits at y + scrollOffset. A
            // larger offset therefore moves the whole list down.
            item.y = y - height + scrollOffset + i * rowHeight + PADDING;
        }
    }

    private Button itemAt(int px, int py) {
        for (int i = 0; i < items.size; i++) {
            Button item = getItem(i);
            // Hit boxes match the painted row rectangles, and the first row that matches wins.
            if (px >= x && px < x + width && py >= item.y - PADDING && py < item.y - PADDING + rowHeight()) {
                return item;
            }
        }
        return null;
    }

    protected final void paint(Graphics g) {
        // Layout runs on every paint because x, y and scrollOffset can change between frames, for
        // example when a parent list places this one as its submenu.
        layout();
        int rowHeight = rowHeight();
        for (int i = 0; i < items.size; i++) {
            Button item = getItem(i);
            g.setColor(item == openedButton ? ThemeConfig.menuItemFocusBgColor : ThemeConfig.menuItemBgColor);
            g.fillRect(x, item.y - PADDING, width, rowHeight);
            g.setColor(ThemeConfig.menuItemBorderColor);
            g.drawRect(x, item.y - PADDING, width - 1, rowHeight - 1);
            item.paint(g);
        }
        if (openedButton != null && openedButton.isOpen()) {
            // The submenu stands right of this list, its last row level with the open one.
            openedButton.subMenu.x = x + width;
            openedButton.subMenu.y = openedButton.y - PADDING + rowHeight;
            openedButton.subMenu.paint(g);
        }
    }

    /**
     * Up and down move the selection, wrapping at both ends; an open list takes every key.
     */
    public final boolean handleKey(int keyCode, int type, boolean triggersCommand) {
        if (!triggersCommand || isEmpty()) {
            return true;
        }
        // indexOf gives -1 when the selection is not in the list; Up then picks the last row and
        // Down the first.
        int index = items.indexOf(openedButton);
        if (type == Canvas.UP) {
            openedButton = getItem(index <= 0 ? items.size - 1 : index - 1);
        } else if (type == Canvas.DOWN) {
            openedButton = getItem(index + 1 >= items.size ? 0 : index + 1);
        }
        // Keys scroll a long list so that the selected row stays in sight.
        int top = y - height + scrollOffset + items.indexOf(openedButton) * rowHeight();
        // If the selected row's top is at -20, the offset grows by 20 to bring it to 0. A row
        // ending below y pulls the offset back by the overshoot.
        if (top < 0) {
            scrollOffset -= top;
        } else if (top + rowHeight() > y) {
            scrollOffset -= top + rowHeight() - y;
        }
        return true;
    }

    public final boolean contains(int px, int py) {
        // These bounds follow the scrolled rows, not the plain panel rectangle.
        return px >= x && px < x + width && py >= y - height + scrollOffset && py < y + scrollOffset;
    }

    final void handleKeyRepeat(int keyCode, int type, boolean triggersCommand) {
        handleKey(keyCode, type, triggersCommand);
    }

    /**
     * This always returns true, so an open list takes every press, even one outside its rows.
     */
    public final boolean handlePointerPress(int px, int py) {
        pressY = py;
        scrolled = false;
        Button item = itemAt(px, py);
        if (item != null) {
            openedButton = item;
        }
        return true;
    }

    /**
     * A drag of more than half a row scrolls a list taller than the space above the bar.
     */
    final boolean handlePointerDrag(int px, int py) {
        int dy = py - pressY;
        // Once a drag passes half a row, every later move scrolls until the next press clears
        // scrolled.
        if (scrolled || dy > rowHeight() / 2 || -dy > rowHeight() / 2) {
            scrolled = true;
            pressY = py;
            // The offset stays within 0..height - y. For example, height 120 at y 100 allows an
            // offset of 0..20.
            if (height > y) {
                scrollOffset += dy;
                if (scrollOffset < 0) {
                    scrollOffset = 0;
                } else if (scrollOffset > height - y) {
                    scrollOffset = height - y;
                }
            }
        }
        return true;
    }

    public final boolean handlePointerRelease(int px, int py) {
        // A drag that scrolled does not select the row under the finger.
        if (!scrolled) {
            Button item = itemAt(px, py);
            if (item != null) {
                openedButton = item;
            }
        }
        return true;
    }
}
