/*
 * Base for windows painted as a translucent dark rectangle with an animated busy icon centred on
 * it. Widgets form a tree: setParent records the parent and adds the widget once to its children.
 * Absolute positions sum offsets up the parent chain and are cached back into x and y. markDirty
 * and markClean show or hide the widget and its direct children. Subclasses supply handleKey and
 * render.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 带背景 (半透明) 的窗口
 */
public abstract class Widget
{
	int x, y, alpha;

	int width, height;

	int offsetX, offsetY;

	int margin, padding;

	boolean dirty;

	private int[] pixels;

	private Widget parent;

	private boolean visible = true;

	boolean pressed;

	Vector children;

	boolean focused = false;
	
	int frame;
	
	/**
	 * Frames are 20x20 cells in the icon sheet; frame % 2 picks the cell column.
	 */
	private static final int BUSY_WIDTH	= 20;
	
	private static final int BUSY_HEIGHT = 20;
	
	private static Image busyIcon;
	
	/**
	 * Loads once. On failure busyIcon stays null and loading is tried again on the next call.
	 */
	private static Image loadBusyIcon()
	{
		if (busyIcon == null)
		{
			try
			{
				busyIcon = Image.createImage("/net/youmi/me/res/busy.png");
			}
			catch (final Throwable t)
			{
				t.printStackTrace();
			}
		}
		
		return busyIcon;
	}
	
	protected Widget()
	{
		this(null);
	}

	protected Widget(final Widget parent)
	{
		super();

		setParent(parent);
	}

	final void paint(final Graphics g)
	{
		// 绘制半透明背景
		if (pixels == null || pixels.length != width)
		{
			pixels = new int[width];

			for (int i = 0; i < pixels.length; ++i)
			{
				pixels[i] = 0x88000000;
			}
		}

		// While alpha is below 144, each paint blends a copy, so the cached row keeps its shade.
		int[] shade = pixels;
		if (alpha < 144)
		{
			shade = RandomUtil.blendPixels(pixels, alpha, true);
		}

		// The same one-pixel-high row is drawn height times to fill the rectangle.
		for (int i = 0; i < height; ++i)
		{
			g.drawRGB(shade, 0, width, x, y + i, width, 1, true);
		}
		
		int row = 0;
		
		// frame / 2 picks the Sprite transform: 0 none, 5 rot90, 3 rot180, 6 rot270. Frame 5 gives
		// rot180 from the second cell (x 20); frames from 8 fall back to 0.
		switch (frame / 2)
		{
		case 0:
			row = 0;
			break;
		case 1:
			row = 5;
			break;
		case 2:
			row = 3;
			break;
		case 3:
			row = 6;
			break;
		default:
			break;
		}
		
		g.drawRegion(loadBusyIcon(), frame % 2 * BUSY_WIDTH, 0, BUSY_WIDTH, BUSY_HEIGHT, row,
					x + (width >> 1), y + (height >> 1), Graphics.VCENTER | Graphics.HCENTER);
	}

	final void setParent(final Widget parent)
	{
		this.parent = parent;

		if (parent != null)
		{
			// Children are created lazily, and the contains check stops a widget being listed
			// twice.
			if (parent.children == null)
			{
				parent.children = new Vector();
			}

			if (!parent.children.contains(this))
			{
				parent.children.addElement(this);
			}
		}
	}

	abstract void handleKey(final int key, final int col, final boolean repeated);

	abstract void render(final Graphics g);

	final boolean isVisible()
	{
		return visible;
	}

	void setVisible(final boolean visible)
	{
		// Unlike markDirty and markClean, this leaves children as they are.
		if (this.visible != visible)
		{
			this.visible = visible;
		}
	}

	void markDirty()
	{
		visible = true;

		// 更新子控件状态
		if (children != null)
		{
			final int cc = children.size();
			for (int i = 0; i < cc; ++i)
			{
				((Widget) children.elementAt(i)).visible = true;
			}
		}
	}

	void markClean()
	{
		visible = false;

		// 更新子控件状态
		if (children != null)
		{
			final int cc = children.size();
			for (int i = 0; i < cc; ++i)
			{
				((Widget) children.elementAt(i)).visible = false;
			}
		}
	}

	public final int getAbsoluteX()
	{
		int absX = 0;
		Widget root;

		// Adds offsetX of this widget and of each ancestor below the root, then the root's x. For
		// root x 10, child offset 5 and grandchild offset 3, the grandchild gets 18, and the
		// result overwrites its x.
		for (root = this; root.parent != null; root = root.parent)
		{
			absX += root.offsetX;
		}

		x = absX + root.x;

		return x;
	}

	public final int getAbsoluteY()
	{
		int absY = 0;

		Widget root;

		for (root = this; root.parent != null; root = root.parent)
		{
			absY += root.offsetY;
		}
		
		y = absY + root.y;

		return y;
	}

	final boolean contains(final int absX, final int absY)
	{
		// Recomputes and stores the absolute position before the bounds test, so callers need not
		// update it first.
		return RandomUtil.inBounds(getAbsoluteX(), getAbsoluteY(), width, height, absX, absY);
	}

	/**
	 * Recomputes the absolute x and y, forced or not.
	 */
	final void updatePosition(final boolean force)
	{
		getAbsoluteX();
		getAbsoluteY();
	}

	void update(final long delta, final BoundsTracker bounds)
	{
	}
}
