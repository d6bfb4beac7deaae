/*
 * Draws one frame of a transition: backgroundImage fills the box, then overlayImage shows only
 * over the first step eighths of its width or height, from the left or top edge. The single shared
 * instance keeps the step, so handleInput for a frame must run before that frame's draw.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The new picture is wiped over the old one in eight steps, along the banner's length.
 */
public final class WipeEffect extends Widget2
{
	private int step;

	private static WipeEffect instance;

	private WipeEffect()
	{
		super("WipeEffect");
	}

	static final WipeEffect getInstance()
	{
		if (instance == null)
		{
			instance = new WipeEffect();
		}
		return instance;
	}

	public final void handleInput(int frame)
	{
		super.handleInput(frame);
		this.step = frame + 1;
		// From frame 7 on, the step stays at 8, the whole box, and the flag that draw returns is
		// set.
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
		if (horizontal)
		{
			// A width of 176 at step 3 reveals 176 * 3 >> 3 = 66 pixels.
			graphics.clipRect(x, y, width * this.step >> 3, height);
		}
		else
		{
			graphics.clipRect(x, y, width, height * this.step >> 3);
		}
		graphics.drawImage(Widget2.overlayImage, x, y, 20);
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
		return needsRedraw;
	}
}
