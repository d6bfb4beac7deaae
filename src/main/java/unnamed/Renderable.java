/*
 * Base type for items painted into a rectangle with an lcdui Graphics, optionally as selected.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Renderable {
    
    public abstract void paint(int x, int y, int w, int h, Graphics g, boolean isSelected);
    
}
