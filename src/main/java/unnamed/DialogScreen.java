/*
 * A single scrolling dialog stacks two soft-key bars, an optional title image, a
 * heading-and-button block, up to five item groups with headings, and a bottom bar. It turns key
 * and touch releases into actions on the chosen entry. createChildren fixes each widget's offsets
 * and the content height. paintContent then draws the list clipped to the view, with headings
 * shaded and the selected widget drawn last. Selections are resolved through the entries vector by
 * selectedIndex, while the bottom bar and the select key open the last entry. Entry actions go
 * through AdBanner, AdState and Session.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DialogScreen extends ScrollPanel {

	TextWidget leftSoftKey;
	private Renderable leftKeyPainter;
	TextWidget rightSoftKey;
	private Renderable rightKeyPainter;
	ImageSprite titleBar;
	TextWidget extraButton;
	TextWidget extraLabel;
	TextWidget optionOne;
	TextWidget optionTwo;
	TextWidget optionThree;
	TextWidget optionFour;
	TextWidget[] leftItems;
	TextWidget[] centerItems;
	TextWidget[] rightItems;
	TextWidget[] bottomItems;
	TextWidget[] extraItems;
	DialogPanel bottomBar;
	/**
	 * Read by selectedIndex in processSelectedEntry; its last element must hold a Thumbnail for
	 * processLastEntry.
	 */
	final Vector entries;
	final Entry stateHolder = new Entry(-1, null);

	private DialogScreen(int padLeft, int padRight, int width, int height) {
		super(5, 5, width, height, false);
		entries = new Vector();
	}

	static DialogScreen instance;

	/**
	 * The dialog is created once; later calls return the same instance and ignore their width and
	 * height.
	 */
	static final DialogScreen getInstance(int width, int height) {
		if (instance == null) {
			instance = new DialogScreen(5, 5, width, height);
		}
		return instance;
	}

	final void setVisible(boolean value) {
		super.setVisible(value);

		if (super.isVisible()) {
			UpdateThread updater = UpdateThread.getInstance();
			// A soft key is scheduled on the update thread only while its timestamp exceeds its
			// width. Hiding the dialog unschedules both keys whatever their values.
			if ((leftSoftKey != null) && (leftSoftKey.timestamp > leftSoftKey.width)) {
				updater.schedule(leftSoftKey);
			}
			if ((rightSoftKey != null) && (rightSoftKey.timestamp > rightSoftKey.width)) {
				updater.schedule(rightSoftKey);
			}
		} else {
			UpdateThread updater = UpdateThread.getInstance();
			if (leftSoftKey != null) {
				updater.unschedule(leftSoftKey);
			}
			if (rightSoftKey != null) {
				updater.unschedule(rightSoftKey);
			}
		}
	}

	final void setTitleImage(Image image) {
		if (titleBar != null) {
			titleBar.setSource(image, null);
			// The title is laid out at viewWidth - 6, leaving 3 pixels on each side, and its
			// height is added to the content.
			titleBar.handleKey(viewWidth - 6, -1, true);
			contentHeight += titleBar.height;
			if (children != null) {
				int n = children.size();
				// every child after the title moves down by the title's height
				for (int a = 1; a < n; a++) {
					Widget w = (Widget) children.elementAt(a);
					// padding and offsetY get the same shifted value. Example: a child at 40 with
					// a 30-pixel title moves to 70.
					w.offsetY = w.padding += titleBar.height;
				}
			}
			titleBar.setVisible(true);
			// Positions changed above, so updatePosition runs after the title is made visible.
			super.updatePosition(true);
		}
	}

	final void createChildren() {
		// contentHeight is rebuilt from zero. Each call also moves originY down and shrinks
		// viewHeight by the heights of the visible bars.
		contentWidth = viewWidth;
		contentHeight = 0;

		int offset = 0;

		if ((leftSoftKey != null) && (leftSoftKey.isVisible())) {
			leftSoftKey.x = originX;
			leftSoftKey.y = originY;
			leftSoftKey.alignment = 2;
			leftSoftKey.handleKey(viewWidth, -1, true);
			offset += leftSoftKey.height;
			// Soft keys sit above the scrolling area. Each one adds its height to offset but not
			// to contentHeight. Example: a 20-pixel key and a 30-pixel title give the title
			// offsetY 20, the next widget 50, and contentHeight 30.
			originY += leftSoftKey.height;
			viewHeight -= leftSoftKey.height;
		}
		if ((rightSoftKey != null) && (rightSoftKey.isVisible())) {
			rightSoftKey.x = originX;
			rightSoftKey.y = originY;
			rightSoftKey.alignment = 2;
			rightSoftKey.handleKey(viewWidth, -1, true);
			offset += rightSoftKey.height;
			originY += rightSoftKey.height;
			viewHeight -= rightSoftKey.height;
		}
		if (titleBar != null) {
			titleBar.margin = 3;
			titleBar.offsetX = 3;
			// The title is positioned even when hidden, but only a visible title takes space;
			// setTitleImage adds the space later.
			titleBar.padding = offset;
			titleBar.offsetY = offset;
			if (titleBar.isVisible()) {
				titleBar.handleKey(viewWidth - 6, -1, true);
				offset += titleBar.height;
				contentHeight += titleBar.height;
			}
		}
		int rowCount;
		// extraLabel is laid out only when extraButton is visible, and it is centred with
		// alignment 1, while the other rows use alignment 2.
		if ((extraButton != null) && (extraButton.isVisible())) {
			extraLabel.alignment = 1;
			extraLabel.handleKey(viewWidth - 6, -1, true);
			extraLabel.margin = 3;
			extraLabel.offsetX = 3;
			extraLabel.padding = offset;
			extraLabel.offsetY = offset;
			offset += extraLabel.height;
			contentHeight += extraLabel.height;

			extraButton.alignment = 2;
			extraButton.handleKey(viewWidth - 6, -1, true);
			extraButton.margin = 3;
			extraButton.offsetX = 3;
			extraButton.padding = offset;
			extraButton.offsetY = offset;
			offset += extraButton.height;
			contentHeight += extraButton.height;
		}
		TextWidget[] currentArray = null;
		TextWidget lastArray = null;

		// each item group is laid out under its heading; centerItems reuse optionOne only when leftItems is absent
		for (rowCount = 0; rowCount < 5; rowCount++) {
			switch (rowCount) {
			case 0:
				currentArray = leftItems;
				if (currentArray != null) {
					lastArray = optionOne;
					break;
				}
				lastArray = null;
				break;
			case 1:
				currentArray = centerItems;
				if (currentArray != null) {
					if (lastArray == null) {
						lastArray = optionOne;
						break;
					}
					lastArray = null;

				} else {
					lastArray = null;
				}
				break;
			case 2:
				currentArray = rightItems;
				if (currentArray != null) {
					lastArray = optionTwo;
					break;
				}
				lastArray = null;
				break;
			case 3:
				currentArray = bottomItems;
				if (currentArray != null) {
					lastArray = optionThree;
					break;
				}
				lastArray = null;
				break;
			case 4:
				currentArray = extraItems;
				if (currentArray != null) {
					lastArray = optionFour;
					break;
				}
				lastArray = null;
				break;
			}
			// Each present group places its heading, if it has one, then every non-null item,
			// advancing offset and contentHeight by each height; null items are skipped.
			if (currentArray != null) {
				if (lastArray != null) {
					lastArray.alignment = 2;
					lastArray.handleKey(viewWidth - 6, -1, true);

					lastArray.margin = 3;
					lastArray.offsetX = 3;
					lastArray.padding = offset;
					lastArray.offsetY = offset;

					offset += lastArray.height;
					contentHeight += lastArray.height;
				}
				for (int b = 0; b < currentArray.length; b++) {
					TextWidget btn;
					if ((btn = currentArray[b]) != null) {
						btn.alignment = 2;
						btn.handleKey(viewWidth
								- 6, -1, true);

						btn.margin = 3;
						btn.offsetX = 3;
						btn.padding = offset;
						btn.offsetY = offset;

						offset += btn.height;
						contentHeight += btn.height;
					}
				}
			}
		}
		if ((bottomBar != null) && (bottomBar.isVisible())) {
			bottomBar.handleKey(viewWidth, -1, true);
			bottomBar.x = originX;
			// The bottom bar is pinned to the panel's bottom edge, and its height comes out of the
			// view, not the content.
			bottomBar.y = y + height - bottomBar.height;
			viewHeight -= bottomBar.height;
		}
	}

	final void paintContent(Graphics g) {
		Widget w;
		if ((w = leftSoftKey) != null) {
			int absX = w.getAbsoluteX();
			int absY = w.getAbsoluteY();
			int width = w.width;
			int height = w.height;
			// Each painter is created on the first paint and reused afterwards.
			if (leftKeyPainter == null) {
				leftKeyPainter = new GradientBar(-1640453, -5911074);
			}
			leftKeyPainter.paint(absX, absY, width, height, g, true);

			// Two one-pixel lines along the bottom two rows separate the left key from what lies
			// below it.
			g.setColor(-1052689);
			g.drawLine(absX, absY + height - 2,
					absX + width - 1, absY + height - 2);
			g.setColor(-7829368);
			g.drawLine(absX, absY + height - 1,
					absX + width - 1, absY + height - 1);
			w.render(g);
		}
		if ((w = rightSoftKey) != null) {
			int absX = w.getAbsoluteX();
			int absY = w.getAbsoluteY();
			int width = w.width;
			int height = w.height;
			if (rightKeyPainter == null) {
				rightKeyPainter = new GradientBar(-3217424, -1);
			}
			rightKeyPainter.paint(absX, absY, width, height, g, true);
			w.render(g);
		}
		if ((w = bottomBar) != null) {
			w.render(g);
		}
		// The caller's clip is saved so the list can be clipped to the view, and it is restored
		// after the scrollbars are drawn.
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();

		g.setClip(originX, originY, viewWidth, viewHeight);

		int n = children.size();
		for (int c = 0; c < n; c++) {
			// The selected widget is skipped here and painted last, so its highlight stays on top.
			// Headings get a solid fill behind their text.
			if (((w = (Widget) children.elementAt(c)) != null) && (w != selected) && (w.isVisible())) {
				boolean special = false;
				if (w == extraLabel) {
					special = true;
				} else if (w == optionOne) {
					special = true;
				} else if (w == optionTwo) {
					special = true;
				} else if (w == optionThree) {
					special = true;
				} else if (w == optionFour) {
					special = true;
				}
				if (special) {
					g.setColor(-12085295);
					g.fillRect(w.getAbsoluteX(), w.getAbsoluteY(),
							w.width, w.height);
				}
				w.render(g);
			}
		}
		if ((w = selected) != null) {
			g.setColor(-4002818);
			g.fillRect(w.getAbsoluteX(), w.getAbsoluteY(),
					w.width, w.height);
			w.render(g);
		}
		super.paintScrollbars(g);

		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	private void processSelectedEntry() {
		int n = entries.size();
		int a;
		// An index outside the entries vector does nothing.
		if (((a = selectedIndex) >= 0) && (a < n)) {
			Entry entry = (Entry) entries.elementAt(a);
			switch (entry.kind) {
			case 0:
				PlayerInfo playerInfo = (PlayerInfo) entry.data;

				int result = AdBanner.instance.callPhone(playerInfo.name);
				// Results 1 and 2 mark the entry done and track it only on its first success.
				// Result 1 then calls exitIfRequested(true), 2 calls it with false, and other
				// results do nothing more.
				if ((!entry.done) && ((result == 1) || (result == 2))) {
					entry.done = true;
					AdState.getInstance().track(0, playerInfo.name);
				}
				if (result == 1) {
					AdBanner.instance.listener.exitIfRequested(true);
				} else if (result == 2) {
					AdBanner.instance.listener.exitIfRequested(false);
				}
				break;
			case 1:
				playerInfo = (PlayerInfo) entry.data;

				AdBanner.instance.showDisplay(SearchBox.show(null, playerInfo,
						entry.done));

				break;
			case 2:
				ServerInfo serverInfo = (ServerInfo) entry.data;

				Session session = Session.getInstance();
				// Tracking happens once per entry, but the session is filled from the server info
				// and posted with 6 on every selection.
				if (!entry.done) {
					entry.done = true;
					AdState.getInstance().track(2, serverInfo.key);
				}
				setActive(true);

				session.mode = serverInfo.detail;
				session.title = serverInfo.label;
				session.url = serverInfo.address;

				session.post(6, true);
				break;
			case 3:
				CityInfo cityInfo = (CityInfo) entry.data;
				result = AdBanner.instance.openUrl(cityInfo.kind);

				// Result handling is the same as for kind 0, tracked under code 3 by city name.
				if ((!entry.done) && ((result == 1) || (result == 2))) {
					entry.done = true;
					AdState.getInstance().track(3, cityInfo.name);
				}
				if (result == 1) {
					AdBanner.instance.listener.exitIfRequested(true);
				} else if (result == 2) {
					AdBanner.instance.listener.exitIfRequested(false);
				}
				break;
			case 4:
				UnitInfo unitInfo = (UnitInfo) entry.data;
				result = AdBanner.instance.openUrl(unitInfo.label);
				// Result handling is the same as for kind 0, tracked under code 4 by unit name.
				if ((!entry.done) && ((result == 1) || (result == 2))) {
					entry.done = true;
					AdState.getInstance().track(4, unitInfo.name);
				}
				if (result == 1) {
					AdBanner.instance.listener.exitIfRequested(true);
				} else {
					if (result != 2) {
						break;
					}
					AdBanner.instance.listener.exitIfRequested(false);
				}
				break;
			}
		}
	}

	private void processLastEntry() {
		// Needs a non-empty entries vector; Vector.lastElement throws on an empty one.
		Entry lastEntry = (Entry) entries.lastElement();
		Thumbnail thumbnail = (Thumbnail) lastEntry.data;

		AdBanner.instance.showDisplay(SearchBox.show(thumbnail, null,
				lastEntry.done));
	}

	final boolean onKeyUp(int keyCode) {
		// Returns the visibility from before handling, so a hidden dialog returns false and does
		// nothing.
		boolean wasVisible = super.isVisible();
		if (super.isVisible()) {
			// An overlay that claims the key takes priority; otherwise nothing happens while the
			// panel is dirty.
			if (ScrollPanel.overlay.isVisible() && AdBanner.instance.listener
					.isTargetCode(keyCode)) {
				onAction();
			} else if (!dirty) {
				// On devices without pointer events, the AdBanner select key opens the last entry
				// when AdBanner has a selection.
				if (!GameCanvas.getInstance().hasPointerEvents()
						&& (AdBanner.instance.selectedIndex >= 0)
						&& (keyCode == AdBanner.instance.selectKey)) {
					processLastEntry();
				} else {
					Widget widget;
					switch (GameCanvas.getInstance().getGameAction(
							keyCode)) {
					case 8: // FIRE
						// FIRE acts only on a selected widget that overlaps the visible area.
						if (((widget = selected) != null) && (overlaps(widget))) {
							processSelectedEntry();
						}
						break;
					default:
						break;
					}
				}
			}
		}
		return wasVisible;
	}

	final boolean onReleased(int px, int py) {
		boolean wasVisible = super.isVisible();
		if (super.isVisible()) {
			// super.onReleased runs before the checks below, which read dragged.
			super.onReleased(px, py);
			// A drag, a dirty panel or a tap inside a visible overlay suppresses any action. The
			// bottom bar is tested before the selected widget.
			if ((!dragged) && (!dirty) && ((!ScrollPanel.overlay.isVisible()) || (!ScrollPanel.overlay.contains(px, py)))) {
				Widget w;
				if (((w = bottomBar) != null) && (w.isVisible()) && (w.contains(px, py))) {
					processLastEntry();
				}
				else if (((w = selected) != null) && (w.contains(px, py)) && (overlaps(w))) {
					processSelectedEntry();
				}
			}
		}
		return wasVisible;
	}
}
