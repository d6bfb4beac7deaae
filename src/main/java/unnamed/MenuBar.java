/*
 * Draws and drives a soft-key bar along the bottom of the screen, with one command slot per soft
 * key. A slot holding one command shows it directly. Adding a second command moves both into that
 * side's MenuList and puts a menu label in the slot; the soft key then opens the list, whose
 * nested submenus are navigated by keys or pointer. While a list is open, both slots are swapped
 * for select and cancel labels, and the displaced command comes back on close. The bar also
 * scrolls text messages through a static strip between the slots, queuing extra ones, and shows
 * Battle's title when no message is pending.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MenuBar extends Panel {
    static final Font plainFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    static final Font boldFont  = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    private static Font menuFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * Bold font height plus 2 pixels above and below, matching the y + 2 offset given to slot
     * commands.
     */
    public static final int menuBarHeight = boldFont.getHeight() + 4;
    /**
     * The two sides use separate label objects because setLeftCommand and setRightCommand write
     * the button's x and y, so a single shared button would be moved between slots. selectCmd,
     * cancelCmd and menuCmd go in the left slot, and the Soft ones in the right slot.
     */
    private static Button selectCmd = new Button("\u9009\u62e9", -1, true, false);
    private static Button cancelCmd = new Button("\u53d6\u6d88", -1, true, false);
    private static Button menuCmd   = new Button("\u83dc\u5355", -1, true, false);

    private static Button selectSoftCmd = new Button("\u9009\u62e9", -1, true, false);
    private static Button cancelSoftCmd = new Button("\u53d6\u6d88", -1, true, false);
    private static Button menuSoftCmd   = new Button("\u83dc\u5355", -1, true, false);

    /**
     * Message strip between the two slots, computed once from the first MenuBar's geometry and
     * shared by all instances.
     */
    private static Rectangle menuBarArea = null;

    /**
     * Static, so all bars share one message; null means the title is shown instead.
     */
    public static String currentMessage;
    /**
     * messageOffset is the message's x relative to the strip's left edge. It starts at the strip
     * width, just past the right edge, and falls by 5 per update.
     */
    private static int messageWidth, messageOffset;
    /**
     * Pending messages in arrival order; the Vector is also the lock guarding the message fields
     * in update and showMessage.
     */
    private static Vector messageQueue = new Vector();

    /**
     * A list is empty while its slot holds a single command; its active flag means that side's
     * menu is open.
     */
    private MenuList leftMenuList, rightMenuList;
    /**
     * The backups keep the opposite slot's command while a menu is open, since openMenu replaces
     * it with select or cancel.
     */
    private Button leftCommand, leftCommandBackup, rightCommand, rightCommandBackup;

    public MenuBar() { this(null); }

     public MenuBar(Widget3 parent) {
        super(GameCanvas.screenWidth, menuBarHeight);

        this.x = 0;
        // Sits on the bottom edge of the screen.
        this.y = GameCanvas.screenHeight - this.height;
        this.parent = parent;
        this.visible = true;

        leftMenuList = new MenuList();
        leftMenuList.x = x;
        leftMenuList.y = y;
        rightMenuList = new MenuList();
        rightMenuList.x = x;
        rightMenuList.y = y;

        if (menuBarArea == null) {
            // The strip spans the bar minus twice the menu label's width and 28 pixels of margin,
            // starts after one label plus 14 pixels, and is centred vertically by (height - strip
            // height) >> 1. E.g. bar width 240 and label width 24 give a strip 164 wide at x 38.
            menuBarArea = new Rectangle(x, y, width - boldFont.stringWidth("\u83dc\u5355\u83dc\u5355") - 8 - 20, menuFont.getHeight());
            menuBarArea.x = x + boldFont.stringWidth("\u83dc\u5355") + 4 + 10;
            menuBarArea.y = y + (height - menuBarArea.height >> 1);
        }
    }

     /**
      * The first command for a side fills the slot. A second one turns the slot into a menu: the
      * current command moves into the list, the slot gets the menu label and the new command is
      * appended. Adding A, B and C therefore leaves the menu label in the slot and [A, B, C] in
      * the list. Null throws NullPointerException.
      */
     public final void addCommand(Button cmd, boolean isLeftSoftkey) {
        if (cmd == null) {
            throw new NullPointerException("the menuBar add funs: the cmd is null!");
        }

        // Ownership is set even when the command is then ignored below.
        cmd.owner = this;

        if (isLeftSoftkey) {
            if (leftCommand == null) {
                setLeftCommand(cmd);
                return;
            }

            // Adding the command already in the slot changes nothing.
            if (leftCommand == cmd || leftMenuList.items.indexOf(cmd) > 0) {
                return;
            }

            // A second command turns the soft key into a menu.
            if (leftMenuList.isEmpty()) {
                leftMenuList.add(leftCommand);
                setLeftCommand(menuCmd);
            }
             leftMenuList.add(cmd);
        } else {
            if (rightCommand == null) {
                setRightCommand(cmd);
                return;
            }

            if (rightCommand == cmd || rightMenuList.items.indexOf(cmd) > 0) {
                return;
            }

            if (rightMenuList.isEmpty()) {
                rightMenuList.add(rightCommand);
                // The right side uses its own menu label object.
                setRightCommand(menuSoftCmd);
            }
             rightMenuList.add(cmd);
        }
    }

     /**
      * Refused with IllegalArgumentException while either menu is open. Removing the slot's own
      * command only empties the slot. Otherwise the command leaves the list: a list of [A, B]
      * minus B puts A back in the slot and leaves the list empty.
      */
     public final void removeCommand(Button cmd, boolean isLeftSoftkey) {
        if (cmd == null) {
            throw new NullPointerException("the removed Commnand is null!");
        }
        if (leftMenuList.active || rightMenuList.active) {
            throw new IllegalArgumentException("error removeCommand");
        }

        if (isLeftSoftkey) {
            if (leftCommand == cmd) {
                leftCommand = null;
                return;
            }
             leftMenuList.remove(cmd);

            // With a single entry left the menu collapses back into a plain command.
            if (leftMenuList.items.count == 1) {
                Button temp = leftMenuList.getItem(0);
                leftMenuList.clear();
                leftMenuList.active = false;
                // The remaining entry leaves the list and becomes the slot command, so the list is
                // empty again.
                setLeftCommand(temp);
            }
        } else {
            if (rightCommand == cmd) {
                rightCommand = null;
                return;
            }
             rightMenuList.remove(cmd);

            if (rightMenuList.items.count == 1) {
                Button temp = rightMenuList.getItem(0);
                rightMenuList.clear();
                rightMenuList.active = false;
                setRightCommand(temp);
            }
        }
    }

     /**
      * Returns both sides to empty, closed slots; the static message state is left as it is.
      */
     public final void reset() {
        leftCommand = null;
        leftMenuList.clear();
        rightCommand = null;
        rightMenuList.clear();
        leftCommandBackup  = null;
        rightCommandBackup = null;
        leftMenuList.active = false;
        rightMenuList.active = false;
    }

    /**
     * Places the command 2 pixels inside the bar's top-left corner; null just empties the slot.
     */
    private final void setLeftCommand(Button cmd) {
        leftCommand = cmd;
        if (leftCommand != null) {
            leftCommand.owner = this;
            leftCommand.x = x + 2;
            leftCommand.y = y + 2;
        }
    }

    /**
     * Right-aligns the command 2 pixels from the bar's right edge, e.g. bar width 240 and button
     * width 30 give x 208.
     */
    private final void setRightCommand(Button cmd) {
        rightCommand = cmd;
        if (rightCommand != null) {
            rightCommand.owner = this;
            rightCommand.x = x + this.width - rightCommand.width - 2;
            rightCommand.y = y + 2;
        }
    }

    /**
     * Does nothing when that side is already open. Opening the left menu saves the right command
     * and shows select on the left and cancel on the right. Opening the right menu saves the left
     * command and mirrors this, so the key that opened a menu confirms and the other one cancels.
     */
    private final void openMenu(boolean isLeft) {
        if (isLeft) {
            if (!leftMenuList.active) {
                rightCommandBackup = rightCommand;
                setLeftCommand(selectCmd);
                setRightCommand(cancelSoftCmd);
                leftMenuList.active = true;
            }
        } else {
            if (!rightMenuList.active) {
                leftCommandBackup = leftCommand;
                setLeftCommand(cancelCmd);
                setRightCommand(selectSoftCmd);
                rightMenuList.active = true;
            }
        }
    }

    /**
     * Puts the backed-up command back in the opposite slot and the menu label in this one. It then
     * walks down the chain of open submenus clearing each open flag, so the next open starts at
     * the top level. The active flag is cleared even when the menu was not open.
     */
    private final void closeMenu(boolean isLeft) {
        if (isLeft) {
            if (leftMenuList.active) {
                setRightCommand(rightCommandBackup);
                setLeftCommand(menuCmd);

                MenuList temp = leftMenuList;
                Button btn = temp.openedButton;
                while (btn != null && btn.isOpen()) {
                    btn.open = false;
                    temp = btn.subMenu;
                    btn = temp.openedButton;
                }
            }
            leftMenuList.active = false;
        } else {
            if (rightMenuList.active) {
                setLeftCommand(leftCommandBackup);
                setRightCommand(menuSoftCmd);
                MenuList temp = rightMenuList;
                Button btn = temp.openedButton;
                while (btn != null && btn.isOpen()) {
                    btn.open = false;

                    temp = btn.subMenu;
                    btn = temp.openedButton;
                }
            }
            rightMenuList.active = false;
        }
    }

    /**
     * Follows openedButton down while each one is open and returns the deepest open list, which is
     * where an open menu's keys and pointer events go. With nothing open below it, the top-level
     * list itself is returned.
     */
    private final MenuList getActiveMenu(boolean isLeft) {
        MenuList result = null;
        if (isLeft) {
            result = leftMenuList;
        } else {
            result = rightMenuList;
        }

        Button cmd = result.openedButton;
        while (cmd != null && cmd.isOpen()) {
            result = cmd.subMenu;
            cmd = result.openedButton;
        }
        return result;
    }

    /**
     * Moves the message 5 pixels left per call. Once its right end is past the strip's left edge,
     * the next queued message starts at the right edge, or the bar unregisters when the queue is
     * empty. A 60-pixel message in a 164-pixel strip leaves after 45 updates (164 - 45 * 5 = -61).
     * The bar's area is marked dirty on every call.
     */
    public final void update(BoundingBox dirtyRegion, long currentTime) {
        if (currentMessage != null) {
            synchronized (messageQueue) {
                messageOffset -= 5;
                if (messageOffset + messageWidth < 0) {
                    if (!messageQueue.isEmpty()) {
                        String msg = (String)messageQueue.elementAt(0);
                        messageQueue.removeElementAt(0);
                        currentMessage = msg;
                        messageWidth = menuFont.stringWidth(currentMessage);
                        messageOffset = menuBarArea.width;
                    } else {
                        currentMessage = null;
                        RenderConfig.unregister(this);
                    }
                }
            }
        } else {
            RenderConfig.unregister(this);
        }

        super.update(dirtyRegion, currentTime);
        dirtyRegion.include(x, y, x + width, y + height);
    }

     /**
      * Re-registers for updates only while a message is showing.
      */
     public final void requestRepaint() {
        if (currentMessage != null) {
            RenderConfig.register(this);
        } else {
            RenderConfig.unregister(this);
        }
    }

    /**
     * Stops updates without touching the message, so requestRepaint can resume scrolling later.
     */
    public final void onHide() {
        RenderConfig.unregister(this);
    }

    // Shows the message scrolling in the bar, or queues it behind the current one.
    protected final void showMessage(String msg) {
        // A null message is ignored. The first message starts at the strip's right edge. A message
        // equal to one already queued is dropped, while one equal to the message currently
        // scrolling is still queued.
        if (msg != null) {
            synchronized (messageQueue) {
                if (currentMessage == null) {
                    currentMessage = msg;
                    messageWidth = menuFont.stringWidth(currentMessage);
                    messageOffset = menuBarArea.width;
                    RenderConfig.register(this);
                } else {
                    if (!messageQueue.contains(msg)) {
                        messageQueue.addElement(msg);
                        RenderConfig.register(this);
                    }
                }
            }
        }
    }

    protected final void paint(Graphics g) {
        paintBar(g);
    }

    protected final void paintBar(Graphics g) {
        // While either menu is open, Battle's separator image is drawn centred on every row of the
        // screen before the bar itself.
        boolean isOpen = leftMenuList.active || rightMenuList.active;
        if (isOpen) {
            for (int y=0; y<GameCanvas.screenHeight; ++y) {
                g.drawImage(Battle.separatorImage, GameCanvas.screenWidth >> 1, y, Graphics.TOP | Graphics.HCENTER);
            }
        }

        // There are three background cases: a solid fill when there is no theme image, a top-left
        // crop when the image is at least as large as the bar, and tiling otherwise.
        if (ThemeConfig.menuBarImage == null) {
            g.setColor(ThemeConfig.menuBarColor);
            g.fillRect(this.x, this.y, this.width, this.height);
        } else if (this.width <= ThemeConfig.menuBarImage.getWidth() && this.height <= ThemeConfig.menuBarImage.getHeight()) {
            g.drawRegion(ThemeConfig.menuBarImage, 0, 0, this.width, this.height, 0, this.x, this.y, Graphics.TOP | Graphics.LEFT);
        } else {
            // Tile the background image over the bar.
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();
            g.setClip(this.x, this.y, this.width, this.height);
            int tileWidth = ThemeConfig.menuBarImage.getWidth();
            int tileHeight = ThemeConfig.menuBarImage.getHeight();
            // Ceiling division lets a partial tile cover the remainder, e.g. width 240 and tile
            // width 64 give (239 / 64) + 1 = 4 columns. The clip set above cuts off the overhang
            // and is restored afterwards.
            int cols = (this.width - 1) / tileWidth + 1;
            int rows = (this.height - 1) / tileHeight + 1;
            for (int col = 0; col < cols; col++) {
                for (int row = 0; row < rows; row++) {
                    g.drawImage(ThemeConfig.menuBarImage, this.x + col * tileWidth, this.y + row * tileHeight, Graphics.TOP | Graphics.LEFT);
                }
            }
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }

        // Slot commands go over the background and open lists go last, so a list draws over the
        // bar.
        if (leftCommand != null) {
            leftCommand.paint(g);
        }
        if (rightCommand != null) {
            rightCommand.paint(g);
        }

        if (leftMenuList.active) {
            leftMenuList.paint(g);
        }
        if (rightMenuList.active) {
            rightMenuList.paint(g);
        }

        g.setColor(ThemeConfig.menuBarFontColor);
        g.setFont(menuFont);
        // A message is drawn clipped to the strip at its scroll offset, with the previous clip
        // saved and restored; these locals shadow the bar's fields. Without a message, the title
        // is centred horizontally at the strip's top.
        String msg = MenuBar.currentMessage;
        if (msg != null) {
            int x = g.getClipX();
            int y = g.getClipY();
            int width = g.getClipWidth();
            int height = g.getClipHeight();
            g.setClip(menuBarArea.x, menuBarArea.y, menuBarArea.width, menuBarArea.height);
            g.drawString(msg, menuBarArea.x + messageOffset, menuBarArea.y, Graphics.TOP | Graphics.LEFT);
            g.setClip(x, y, width, height);
        } else {
            g.drawString(Battle.titleSource.getTitle(), GameCanvas.screenWidth >> 1, menuBarArea.y, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * While a menu is open, its own soft key counts as FIRE, the key goes to the deepest open
     * list, and the key is always consumed. With no menu open, only soft-key presses are consumed,
     * and nothing runs on press because slot actions happen in handleKeyRelease.
     */
    public final boolean handleKeyPress( int keyCode, int type, boolean triggersCommand ) {
        final MenuList list;
        if (leftMenuList.active) {
            if (Battle.isLeftSoftKey(keyCode)) {
                triggersCommand = true;
                type = Canvas.FIRE;
            }
            list = getActiveMenu( true);
        }
        else if (rightMenuList.active) {
            if (Battle.isRightSoftKey(keyCode)) {
                triggersCommand = true;
                type = Canvas.FIRE;
            }
            list = getActiveMenu( false);
        }
        else {
            list = null;
        }

        if (list != null) {
            // FIRE only reaches the list when an enabled item is selected.
            if (triggersCommand && type == Canvas.FIRE) {
                Button btn = list.openedButton;
                if (btn != null && btn.enabled) {
                    list.handleKey(keyCode, type, triggersCommand);
                }
            }
            else {
                list.handleKey(keyCode, type, triggersCommand);
            }
            return true;
        }

        return Battle.isLeftSoftKey(keyCode) || Battle.isRightSoftKey(keyCode);
    }

    /**
     * Slot and menu actions run on release. While a menu is open, its own soft key counts as FIRE
     * and the other soft key, which shows cancel, closes the menu. RIGHT opens the selected item's
     * submenu, LEFT closes the current submenu, and FIRE either opens a submenu or closes the menu
     * and dispatches the item. Any other release is consumed without effect while a menu is open.
     */
    public final boolean handleKeyRelease(int keyCode, int type, boolean triggersCommand) {
        MenuList list = null;
        if (leftMenuList.active) {
            if (Battle.isLeftSoftKey(keyCode)) {
                triggersCommand = true;
                type = Canvas.FIRE;
            } else if (Battle.isRightSoftKey(keyCode)) {
                closeMenu(true);
                return true;
            }
            list = getActiveMenu(true);
        }else if (rightMenuList.active) {
            if (Battle.isRightSoftKey(keyCode)) {
                triggersCommand = true;
                type = Canvas.FIRE;
            } else if(Battle.isLeftSoftKey(keyCode)) {
                closeMenu(false);
                return true;
            }
            list = getActiveMenu(false);
        }

        if (list != null) {
            if (triggersCommand) {
                switch (type) {
                    case Canvas.RIGHT: { // open the selected item's submenu
                        Button btn = list.openedButton;
                        if (btn != null && btn.enabled && btn.hasSubmenu()) {
                            btn.setOpen(true);
                        }
                    } break;

                    case Canvas.LEFT: // close the current submenu
                        if (list.backButton != null) {
                            list.backButton.setOpen(false);
                        }
                        break;

                    case Canvas.FIRE: {
                        Button btn = list.openedButton;
                        if (btn != null && btn.enabled) {
                            if (btn.hasSubmenu()) {
                                btn.setOpen(true);
                            } else {
                                // The menu closes before dispatch, so the slot commands are
                                // already restored when the parent handles the action;
                                // leftMenuList.active picks which side to close.
                                closeMenu(leftMenuList.active);
                                parent.dispatchAction(btn);
                            }
                        }
                    } break;
                }
            }
            return true;
        }

        // With no menu open, a soft key opens its side's menu when the list has entries, and
        // otherwise dispatches the slot command. It is consumed even when the slot is empty.
        if (Battle.isLeftSoftKey(keyCode)) {
            if (!leftMenuList.isEmpty()) {
                openMenu(true);
            } else if (leftCommand != null) {
                parent.dispatchAction(leftCommand);
            }
            return true;
        }

        if (Battle.isRightSoftKey(keyCode)) {
            if (!rightMenuList.isEmpty()) {
                openMenu(false);
            } else if (rightCommand != null) {
                parent.dispatchAction(rightCommand);
            }
            return true;
        }

        return false;
    }

    public final boolean handleKeyRepeat( int keyCode, int type, boolean triggersCommand )
    {
        // Soft-key repeats are swallowed first, so holding a soft key never repeats menu input;
        // other repeats go to the deepest open list.
        if (Battle.isLeftSoftKey(keyCode) || Battle.isRightSoftKey(keyCode)) return true;
        if (leftMenuList.active)
        {

            getActiveMenu(true).handleKeyRepeat(keyCode, type,
                    triggersCommand);
            return true;
        }
        if (rightMenuList.active)
        {

            getActiveMenu(false).handleKeyRepeat(keyCode, type,
                    triggersCommand);
            return true;
        }
        return false;
    }

    /**
     * A press on a slot command focuses it and ends handling, and a press outside clears that
     * command's focus. While a menu is open, a press inside the deepest list is forwarded and
     * focuses the list, a press outside only unfocuses it, and either way the press is consumed.
     */
    public final boolean handlePointerPress(int px, int py) {
        if (leftCommand != null) {
            if (leftCommand.contains(px, py)) {
                leftCommand.focused = true;
                return true;
            }
            leftCommand.focused = false;
        }

        if (rightCommand != null) {
            if (rightCommand.contains(px, py)) {
                rightCommand.focused = true;
                return true;
            }
            rightCommand.focused = false;
        }

        MenuList list = null;
        if (leftMenuList.active) {
            list = getActiveMenu(true);
        } else if (rightMenuList.active) {
            list = getActiveMenu(false);
        }

        if (list != null) {
            if (list.contains(px, py)) {
                list.handlePointerPress(px, py);
                list.focused = true;
            } else {
                list.focused = false;
            }
            return true;
        }
        return super.handlePointerPress(px, py);
    }

    /**
     * A release acts only on what the press focused. A focused slot command acts when the release
     * lands on it. With a menu open, it replays that soft key through handleKeyRelease, so the
     * select label fires the item and cancel closes the menu; otherwise it opens the side's menu
     * or dispatches the command. A release off the command does nothing but is still consumed.
     */
    public final boolean handlePointerRelease(final int px, final int py) {
        MenuList list = null;
        if (leftCommand != null && leftCommand.focused) {
            if (leftCommand.contains(px, py)) {
                if (leftMenuList.active || rightMenuList.active) {
                    handleKeyRelease(Battle.getLeftSoftKey(), 0, true);
                } else {
                    if (!leftMenuList.isEmpty()) {
                        openMenu(true);
                    } else {
                        parent.dispatchAction(leftCommand);
                    }
                }
            }
            return true;
        }

        if (rightCommand != null && rightCommand.focused) {
            if (rightCommand.contains(px, py)) {
                if (rightMenuList.active || leftMenuList.active) {
                    handleKeyRelease(Battle.getRightSoftKey(), 0, true);
                } else {
                    if (!rightMenuList.isEmpty()) {
                        openMenu(false);
                    } else {
                        parent.dispatchAction(rightCommand);
                    }
                }
            }
            return true;
        }

        if (leftMenuList.active) {
            list = getActiveMenu(true);
        } else if (rightMenuList.active) {
            list = getActiveMenu(false);
        }

        if (list != null) {
            if (list.focused) {
                list.handlePointerRelease(px, py);

                // When the list reports scrolled, the release picks nothing; otherwise the
                // selected enabled item opens its submenu, or the menu closes and the item is
                // dispatched.
                if (list.openedButton != null && !list.scrolled) {
                    Button btn = list.openedButton;
                    if (btn.enabled) {
                        if (btn.hasSubmenu()) {
                            btn.setOpen(true);
                        } else {
                            closeMenu(leftMenuList.active);
                            parent.dispatchAction(btn);
                        }
                    }
                }
            } else {
                // A release after a press outside the list steps back one submenu level, or closes
                // the menu when it is already at the top level.
                if (list.backButton != null) {
                    list.backButton.setOpen(false);
                } else {
                    closeMenu(leftMenuList.active);
                }
            }
            return true;
        }

        return super.handlePointerRelease(px, py);
    }

    /**
     * Drags go only to the deepest open list and are not passed on to Panel handling when no menu
     * is open.
     */
    public final boolean handlePointerDrag( int x, int y )
    {
        if (leftMenuList.active)
        {
            getActiveMenu(true).handlePointerDrag(x, y);
            return true;
        }
        if (rightMenuList.active)
        {
            getActiveMenu(false).handlePointerDrag(x, y);
            return true;
        }
        return false;
    }
}
