/*
 * Shows either a fixed Image or frames pulled from a FrameSource, optionally turned a quarter
 * turn. setSource picks the content and sets its natural size, handleKey sets the drawn size and
 * orientation, and render draws the result, scaling into a reusable pixel buffer when sizes
 * differ. While the sprite is visible and frame-backed it is scheduled on UpdateThread. Each
 * update call there fetches a new frame once the source's delay has passed and reports the area to
 * the BoundsTracker.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ImageSprite extends Widget {
	Image image;

	private FrameSource source;
	private int[] buffer;
	private int[] pixels2;

	/**
	 * When false, the content is shown rotated by 90 degrees, so width and height are swapped
	 * against the content's own.
	 */
	private boolean horizontal = true;

	/**
	 * Clock time of the last frame fetch, compared against source.getDelay() in update.
	 */
	private long lastUpdate;

	ImageSprite(Image image, FrameSource source, Widget parent) {
		super(parent);
		setSource(image, source);
	}

	final void update(long deltaTime, BoundsTracker boundsTracker) {
		super.update(deltaTime, boundsTracker);

		if (!this.isVisible()) return;

		FrameSource source;
		if ((source = this.source) != null) {
			// Throttles fetches: with a delay of 100, a call 60 ms after the last fetch does
			// nothing, and one at 100 ms fetches.
			if (System.currentTimeMillis() - lastUpdate >= source.getDelay()) {
				pixels2 = source.getPixels();
				lastUpdate = System.currentTimeMillis();
				boundsTracker.include(this.getAbsoluteX(), this.getAbsoluteY(), this.x + this.width, this.y + this.height);
			}
		} else {
			// With no frame source there is nothing to animate, so the sprite takes itself off the
			// update schedule.
			UpdateThread.getInstance().unschedule(this);
		}
	}

	final void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			if (this.source != null)
				UpdateThread.getInstance().schedule(this);
			else
				UpdateThread.getInstance().unschedule(this);
		} else {
			UpdateThread.getInstance().unschedule(this);
		}
	}

	final void setSource(Image image, FrameSource source) {
		// Exactly one of image and source must be non-null; otherwise both are cleared and the
		// size is left as it was.
		if ((image == null && source == null) ||
				(image != null && source != null)) {
			this.image = null;
			this.source = null;
			return;
		}

		this.image = image;
		this.source = source;
		pixels2 = null;
		buffer = null;

		if (image != null) {
			if (horizontal) {
				width = image.getWidth();
				height = image.getHeight();
			} else {
				width = image.getHeight();
				height = image.getWidth();
			}
		} else if (source != null) {
			// The first frame is fetched at once, so render has pixels before the first update.
			source.prepare();
			pixels2 = source.getPixels();
			lastUpdate = System.currentTimeMillis();

			if (horizontal) {
				width = source.getWidth();
				height = source.getHeight();
			} else {
				width = source.getHeight();
				height = source.getWidth();
			}
		}
	}

	/**
	 * A width or height of zero or less keeps the content's natural size for that side; in rotated
	 * mode the natural sizes are swapped.
	 */
	final void handleKey(int width, int height, boolean horizontal) {
		Image image = this.image;
		FrameSource source = this.source;

		if (image != null) {
			if (horizontal) {
				this.width = width > 0 ? width : image.getWidth();
				this.height = height > 0 ? height : image.getHeight();

				// The held image is replaced by the scaled copy, so later calls scale from that
				// copy rather than the first image.
				if (image.getWidth() != this.width || image.getHeight() != this.height)
					this.image = RandomUtil.scaleImage(image, this.width, this.height);
			} else {
				this.width = width > 0 ? width : image.getHeight();
				this.height = height > 0 ? height : image.getWidth();

				if (image.getWidth() != this.height || image.getHeight() != this.width)
					this.image = RandomUtil.scaleImage(image, this.height, this.width);
			}
		} else if (source != null) {
			if (buffer == null || (this.width != width && width > 0) ||
					(this.height != height && height > 0)) {
				buffer = null;
			}

			if (horizontal) {
				this.width = width > 0 ? width : source.getWidth();
				this.height = height > 0 ? height : source.getHeight();
			} else {
				this.width = width > 0 ? width : source.getHeight();
				this.height = height > 0 ? height : source.getWidth();
			}
		}
		this.horizontal = horizontal;
	}

	final void render(Graphics graphics) {
		Image image = this.image;
		FrameSource source = this.source;
		if (image != null) {
			if (horizontal) {
				graphics.drawImage(image, this.getAbsoluteX(), this.getAbsoluteY(), Graphics.TOP | Graphics.LEFT);
			} else {
				graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(),
                        Sprite.TRANS_ROT90, this.getAbsoluteX(), this.getAbsoluteY(), Graphics.TOP | Graphics.LEFT);
			}
		} else if (source != null) {
			int[] pixels;
			if ((pixels = pixels2) != null) {
				if (horizontal) {
					if (this.width == source.getWidth() && this.height == source.getHeight())
						graphics.drawRGB(pixels, 0, this.width, this.getAbsoluteX(), this.getAbsoluteY(),
								this.width, this.height, true);
					else {
						if (buffer == null || buffer.length != this.width * this.height)
							buffer = new int[this.width * this.height];

						RandomUtil.transformPixels(pixels, source.getWidth(), source.getHeight(),
								buffer, this.width, this.height);
						graphics.drawRGB(buffer, 0, this.width, this.getAbsoluteX(), this.getAbsoluteY(),
								this.width, this.height, true);
					}
				} else {
					if (this.width != source.getHeight() || this.height != source.getWidth()) {
						if (buffer == null || buffer.length != this.width * this.height)
							buffer = new int[this.width * this.height];

						// The frame is scaled to the unrotated size, height by width, and then
						// turned while it is drawn.
						RandomUtil.transformPixels(pixels, source.getWidth(), source.getHeight(),
								buffer, this.height, this.width);
						drawRotated(buffer, this.getAbsoluteX(), this.getAbsoluteY(), this.width, this.height, graphics);
					} else
						drawRotated(pixels, this.getAbsoluteX(), this.getAbsoluteY(), this.width, this.height, graphics);
				}
			}
		}
	}

	// Draws the pixel array turned by a quarter, one point at a time.
	private static void drawRotated(int[] rgb, int x, int y, int width, int height, Graphics graphics) {
		// Reads rgb as width rows of height pixels. Each source column becomes a screen row, read
		// from the last row upward and drawn left to right, which turns the image clockwise. With
		// width 2 and height 3, start is 3, so screen row 0 takes indices 3 then 0.
		int y2 = 0;
		int start = (width - 1) * height;
		for (int col = 0; col < height; ++col) {
			int x2 = 0;
			int idx = start + col;
			for (int row = 0; row < width; ++row) {
				graphics.setColor(rgb[idx]);
				graphics.drawLine(x2 + x, y2 + y, x2 + x, y2 + y);
				++x2;
				idx -= height;
			}
			++y2;
		}
	}
}
