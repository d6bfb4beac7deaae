package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A rectangular part of a screen (label, list, bar, menu button): it paints itself at x, y and
 * can be ticked by RenderConfig.
 */
public abstract class Panel implements Interactive {
    /**
     * x and y start at 0; subclasses place the panel after construction.
     */
    public int x, y, width, height;
    /**
     * Panels start enabled and hidden.
     */
    public boolean visible, enabled = true, focused, owned, selectable, wrap, wrapping, active;
    public Widget3 parent;

    protected Panel(int width, int height) {
        this.width = width;
        this.height = height;
    }

    protected abstract void paint(Graphics g);

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public boolean contains(int px, int py) {
        // The bounds are half-open, so a pixel at x + width or y + height lies outside.
        return px >= x && px < x + width && py >= y && py < y + height;
    }

    /**
     * The screen moves the key focus between its panels: the one that gets it is activated.
     */
    public void onActivate() {
        focused = true;
    }

    public void onDeactivate() {
        focused = false;
    }

    /**
     * Keys and presses the screen hands to a panel; true when the panel took them.
     */
    public boolean handleKey(int keyCode, int action, boolean triggersCommand) {
        return false;
    }

    public boolean handlePress(int px, int py) {
        return false;
    }

    /**
     * A still panel has nothing to move; animated ones add their area to dirty.
     */
    public void update(BoundingBox dirty, long now) {
    }

    /**
     * A press or release on a shown panel is taken by it, so it does not reach what lies below.
     */
    public boolean handlePointerPress(int px, int py) {
        // A hidden panel never takes a press, even when the point is inside it.
        return visible && contains(px, py);
    }

    public boolean handlePointerRelease(int px, int py) {
        return visible && contains(px, py);
    }
}
