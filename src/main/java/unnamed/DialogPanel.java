/*
 * Builds a bar with a title sprite on the left and a framed message of at most two lines to its
 * right. handleKey lays out both children from the given width. render paints a gradient
 * background with a two-line top edge, then the title, then the message over its own gradient box
 * and border.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DialogPanel extends Widget {

    private Renderable backgroundPainter;
    ImageSprite titleLabel;
    TextWidget messageLabel;
    private Renderable borderPainter;

    DialogPanel() {
        messageLabel = new TextWidget("", this, AdBanner.plainFont,
                0xff000000, 1);

    }

    /**
     * Precondition: titleLabel must be assigned first, because its height and width are read here.
     * Row height is the larger of the font height plus 4 and the title height, plus 3 pixels above
     * and below. With a 12-pixel font and a 20-pixel title that gives max(16, 20) + 6 = 26, which
     * puts the title at offsetY (26 - 20) >> 1 = 3. Only width is used; the height and visible
     * arguments are ignored.
     */
    final void handleKey(int width, int height, boolean visible) {
        this.width = width;
        int i = AdBanner.plainFont.getHeight() + 2 + 2;
        int j = titleLabel.height < i ? i
                : titleLabel.height;
        int k = j + 3 * 2;
        this.height = k;
        titleLabel.offsetX = 3;
        titleLabel.offsetY = this.height - titleLabel.height >> 1;
        messageLabel.maxLines = 2;
        // The message gets the width left over after the title and three 5-pixel gaps, with -1
        // passed as its height.
        messageLabel.handleKey(this.width - 5 * 3 - ((ImageSprite) titleLabel).width, -1,
                true);
        messageLabel.offsetX = ((ImageSprite) titleLabel).width + 3 * 3;
        messageLabel.offsetY = this.height - messageLabel.height >> 1;
    }

    final void render(Graphics graphics) {
        if (!isVisible())
            return;
        // Both painters are built on the first render and kept after that.
        if (this.backgroundPainter == null)
            this.backgroundPainter = new GradientBar(0xffcccccc, 0xff999999);
        this.backgroundPainter.paint(super.getAbsoluteX(), super.getAbsoluteY(),
                this.width, this.height, graphics, true);
        graphics.setColor(0xff8e8e8e);
        graphics.drawLine(this.x, this.y, this.x + this.width - 1, this.y);
        graphics.setColor(0xffe5e5e5);
        graphics.drawLine(this.x, this.y + 1, this.x + this.width - 1, this.y + 1);
        if (titleLabel != null) {
            titleLabel.render(graphics);
        }
        if (messageLabel != null) {
            if (this.borderPainter == null)
                this.borderPainter = new GradientBar(0xffc1c1c1, 0xffffffff);
            this.borderPainter.paint(messageLabel.getAbsoluteX(), 
                    messageLabel.getAbsoluteY(),
                    messageLabel.width, messageLabel.height, 
                    graphics, true);
            graphics.setColor(0xff666666);
            graphics.drawRect(messageLabel.x, 
                    messageLabel.y,
                    messageLabel.width - 1, messageLabel.height - 1);
            messageLabel.render(graphics);
        }
    }
}
