/*
 * Singleton widget that draws a background image and slides an overlay onto it from one randomly
 * chosen edge. setImages picks the starting offset, each handleInput call moves the offset toward
 * zero, and draw paints both images clipped to the given rectangle. needsRedraw is set once both
 * offsets reach zero.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FlyInOutEffect extends Widget2
{
	private int offsetX;
    private int offsetY;

	/**
	 * Created lazily by getInstance without locking, so it is meant to be reached from one thread.
	 */
	private static FlyInOutEffect instance;

	private FlyInOutEffect()
	{
		super("FlyInOutEffect");
	}

	static final FlyInOutEffect getInstance()
	{
		if (instance == null)
		{
			instance = new FlyInOutEffect();
		}
		return instance;
	}

	public final void setImages(Image backgroundImage, Image overlayImage)
	{
		super.setImages(backgroundImage, overlayImage);
		// pick the side the overlay flies in from
		switch (DrawUtil.randomIndex(4))
		{
			// Each start offset puts the overlay just outside one edge: left by its own width,
			// right by the background width, top by its height, bottom by the background height.
			case 0:
				this.offsetY = 0;
				this.offsetX = -overlayImage.getWidth();
				return;
			case 1:
				this.offsetY = 0;
				this.offsetX = backgroundImage.getWidth();
				return;
			case 2:
				this.offsetX = 0;
				this.offsetY = -overlayImage.getHeight();
				return;
			case 3:
				this.offsetX = 0;
				this.offsetY = backgroundImage.getHeight();
				return;
		}
	}

	public final void handleInput(int keyEvent)
	{
		super.handleInput(keyEvent);
		// move roughly halfway toward the resting position each tick
		if (0 != this.offsetX)
		{
			// The shift halves the remaining distance, and the extra 1 keeps it moving when the
			// half rounds to 0. For example, -100 goes to -49, -24, -11, -5, -2, then 0.
			int step = 0 - this.offsetX >> 1;
			int dir = 0 > this.offsetX ? 1 : -1;
			this.offsetX += step + dir;
		}
		if (0 != this.offsetY)
		{
			int step = 0 - this.offsetY >> 1;
			int dir = 0 > this.offsetY ? 1 : -1;
			this.offsetY += step + dir;
		}
		if (this.offsetX == 0 && this.offsetY == 0)
        {
            super.needsRedraw = true;
        }
	}

	public final boolean draw(int x, int y, int width, int height, boolean dirty,
							  Graphics graphics)
	{
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipWidth = graphics.getClipWidth();
		int clipHeight = graphics.getClipHeight();
		// The caller's clip is saved and restored, so the overlay part outside the widget
		// rectangle is hidden only during this draw. Anchor 20 is TOP | LEFT.
		graphics.setClip(x, y, width, height);
		graphics.drawImage(Widget2.backgroundImage, x, y, 20);
		graphics.drawImage(Widget2.overlayImage, x + this.offsetX, y + this.offsetY, 20);
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
		return needsRedraw;
	}
}
