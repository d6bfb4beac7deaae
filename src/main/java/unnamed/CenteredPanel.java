/*
 * Shows one ImageSprite inside a scrolling panel, centring it on each axis where it is smaller
 * than the view. A single shared instance is created on first request. createChildren sizes the
 * scroll area from the sprite and places it, and paintContent draws it clipped to the view with
 * the scrollbars on top.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CenteredPanel extends ScrollPanel
{
    ImageSprite content;
    private static CenteredPanel instance;
    
    private CenteredPanel(final int x, final int y, final int width, final int height) {
        super(5, 5, width, height, true);
    }
    
    /**
     * The first call's width and height fix the panel; later calls return the same object and
     * ignore their arguments.
     */
    static final CenteredPanel getInstance(final int width, final int height) {
        if (CenteredPanel.instance == null) {
            CenteredPanel.instance = new CenteredPanel(5, 5, width, height);
        }
        return CenteredPanel.instance;
    }
    
    /**
     * content must be set before this runs, since its size is read without a null check.
     */
    final void createChildren() {
        this.contentWidth = this.content.width;
        this.contentHeight = this.content.height;
        // Content as wide as the view or wider starts at offset 0, so it scrolls from its left
        // edge.
        if (this.contentWidth >= this.viewWidth) {
            final ImageSprite content = this.content;
            this.content.margin = 0;
            content.offsetX = 0;
        }
        else {
            // Half the spare width; e.g. view 176 and content 100 give 38, stored in both margin
            // and offsetX.
            this.content.offsetX = (this.content.margin = this.viewWidth - this.contentWidth >> 1);
        }
        if (this.contentHeight >= this.viewHeight) {
            final ImageSprite content2 = this.content;
            this.content.padding = 0;
            content2.offsetY = 0;
            return;
        }
        this.content.offsetY = (this.content.padding = this.viewHeight - this.contentHeight >> 1);
    }
    
    final void paintContent(final Graphics graphics) {
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        // The caller's clip is saved above and restored after, so the sprite and scrollbars cannot
        // draw outside the view rectangle.
        graphics.setClip(this.originX, this.originY, this.viewWidth, this.viewHeight);
        if (this.content != null) {
            this.content.render(graphics);
        }
        super.paintScrollbars(graphics);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
