package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A command of a screen: a soft-key label in the MenuBar, or a row of its popup menu. A button
 * made with a submenu opens it instead of being dispatched.
 */
public final class Button extends Panel {
    private String text;
    final int id;
    private final boolean softKey;
    private final Font font;
    MenuBar owner;
    boolean open;
    MenuList subMenu;

    public Button(String text, int id) {
        this(text, id, true, false);
    }

    /**
     * softKey buttons are shown in the bold soft-key font, menu rows in the plain one.
     */
    public Button(String text, int id, boolean softKey, boolean withSubmenu) {
        super(0, 0);
        this.id = id;
        this.softKey = softKey;
        // The font is fixed at construction; setText always measures with it.
        this.font = softKey ? MenuBar.boldFont : MenuBar.plainFont;
        this.visible = true;
        if (withSubmenu) {
            // The submenu is made empty here, so hasSubmenu is already true before any item is
            // added.
            subMenu = new MenuList();
        }
        setText(text);
    }

    public final void setText(String text) {
        this.text = text;
        // Width and height follow the text and are measured again on every setText.
        width = font.stringWidth(text);
        height = font.getHeight();
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean hasSubmenu() {
        return subMenu != null;
    }

    public final void addSubItem(Button item) {
        // Adding a sub item to a plain button gives it a submenu, so from then on it opens instead
        // of being dispatched.
        if (subMenu == null) {
            subMenu = new MenuList();
        }
        subMenu.add(item);
    }

    public final boolean isOpen() {
        return open;
    }

    /**
     * Opening shows the submenu beside the list this button is a row of.
     */
    public final void setOpen(boolean open) {
        // Opening a button with no submenu leaves it closed.
        this.open = open && subMenu != null;
        if (this.open) {
            subMenu.backButton = this;
        }
    }

    protected final void paint(Graphics g) {
        g.setFont(font);
        if (!enabled) {
            // The disabled colour wins for both soft keys and menu rows.
            g.setColor(ThemeConfig.menuItemUnableFontColor);
        } else {
            g.setColor(softKey ? ThemeConfig.menuBarFontColor : ThemeConfig.menuItemFontColor);
        }
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
        // The arrow appears only on menu rows. It is drawn PADDING px past the text and is not
        // counted in width.
        if (subMenu != null && !softKey) {
            g.drawString(">", x + width + MenuList.PADDING, y, Graphics.TOP | Graphics.LEFT);
        }
    }
}
