package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A card frame drawn from its frame image at any size (Battle.cardFrame and the other frames): the
 * image's corners as they are, its edges repeated along the sides; the inside stays as it was, for
 * the figure or card drawn over it.
 */
final class ImageFrame
{
	private final Image image;
	private final int edge;

	/** edge is the width of the image's border in pixels. */
	ImageFrame(Image image, int edge)
	{
		this.image = image;
		this.edge = edge;
	}

	final void draw(int x, int y, int width, int height, Graphics g)
	{
		int e = edge, w = image.getWidth(), h = image.getHeight();
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		// The clip keeps the last repeated edge piece from running into the corners.
		g.clipRect(x + e, y, width - 2 * e, height);
		// Steps by the edge piece's length: a 30 pixel image with edge 10 repeats 10 pixel pieces.
		for (int i = x + e; i < x + width - e; i += w - 2 * e) {
			// Anchor 20 is Graphics.TOP | Graphics.LEFT.
			g.drawRegion(image, e, 0, w - 2 * e, e, 0, i, y, 20);
			g.drawRegion(image, e, h - e, w - 2 * e, e, 0, i, y + height - e, 20);
		}
		// The caller's clip comes back before the sides and the corners, which draw only inside
		// it.
		g.setClip(cx, cy, cw, ch);
		g.clipRect(x, y + e, width, height - 2 * e);
		for (int j = y + e; j < y + height - e; j += h - 2 * e) {
			g.drawRegion(image, 0, e, e, h - 2 * e, 0, x, j, 20);
			g.drawRegion(image, w - e, e, e, h - 2 * e, 0, x + width - e, j, 20);
		}
		g.setClip(cx, cy, cw, ch);
		// Corners go last, over the ends of the repeated edges.
		g.drawRegion(image, 0, 0, e, e, 0, x, y, 20);
		g.drawRegion(image, w - e, 0, e, e, 0, x + width - e, y, 20);
		g.drawRegion(image, 0, h - e, e, e, 0, x, y + height - e, 20);
		g.drawRegion(image, w - e, h - e, e, e, 0, x + width - e, y + height - e, 20);
	}
}
