/*
 * Draws one frame of a transition: backgroundImage fills the box, then overlayImage shows only
 * inside a centred rectangle that is step eighths of the box's width and height. The shared
 * instance keeps the step that handleInput sets, so handleInput must run before draw.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The new picture grows out of the middle of the old one in eight steps.
 */
public final class ZoomEffect extends Widget2
{
	private int step;

	private static ZoomEffect instance;

	private ZoomEffect()
	{
		super("ZoomEffect");
	}

	static final ZoomEffect getInstance()
	{
		if (instance == null)
		{
			instance = new ZoomEffect();
		}
		return instance;
	}

	public final void handleInput(int frame)
	{
		super.handleInput(frame);
		this.step = frame + 1;
		if (this.step >= 8)
		{
			this.step = 8;
			super.needsRedraw = true;
		}
	}

	public final boolean draw(int x, int y, int width, int height, boolean horizontal, Graphics graphics)
	{
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipWidth = graphics.getClipWidth();
		int clipHeight = graphics.getClipHeight();
		graphics.setClip(x, y, width, height);
		graphics.drawImage(Widget2.backgroundImage, x, y, 20);
		int w = width * this.step >> 3;
		int h = height * this.step >> 3;
		// The offset is half the space left over. A width of 176 at step 2 gives w = 44 and a left
		// offset of (176 - 44) >> 1 = 66.
		graphics.clipRect(x + (width - w >> 1), y + (height - h >> 1), w, h);
		graphics.drawImage(Widget2.overlayImage, x, y, 20);
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
		return needsRedraw;
	}
}
