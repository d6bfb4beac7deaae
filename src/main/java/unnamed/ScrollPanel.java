/*
 * Abstract panel that scrolls its child widgets inside a fixed viewport by touch drag, fling and
 * keys, with proportional scrollbars and a shared corner overlay image. handleKey(int, int,
 * boolean) lays it out: it resets the scroll, calls createChildren, then sizes the bars. Touch
 * input goes through onPressed, onDragged and onReleased. update, run by UpdateThread while the
 * panel is scheduled, moves the children with the finger during a press and eases scrollX and
 * scrollY toward targetX and targetY afterwards. Scroll offsets stay at zero or below, down to
 * getMinOffsetX and getMinOffsetY.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class ScrollPanel extends Widget {
  private boolean dragEnabled;
  int originX;
  int originY;
  int viewWidth;
  int viewHeight;
  int contentWidth;
  int contentHeight;
  Widget selected;
  int selectedIndex;
  private boolean scrolling;
  private boolean pressed;
  boolean dragged;
  private int pressX;
  private int pressY;
  private int dragDx;
  private int dragDy;
  private long lastTapTime;
  private long lastDragTime;
  private int halfWidth;
  private int halfHeight;
  private int dragStartX;
  private int dragStartY;
  private int targetY;
  private int scrollY;
  private int minOffsetY;
  private int targetX;
  private int scrollX;
  private int minOffsetX;
  private ShadowPanel verticalBar;
  private ShadowPanel horizontalBar;
  ScrollPanel parent2;
  private static Image closeImage = null;
  static ImageSprite overlay = null;

  /**
   * Height loses 4 pixels, and halfWidth and halfHeight, the key-scroll step, are fixed here from
   * the constructor size. The overlay is one static sprite, created by the first panel and shared
   * by all.
   */
  ScrollPanel(int px, int py, int pw, int ph, boolean dragEnabled) {
    this.dragEnabled = dragEnabled;
    this.setVisible(false);
    if (overlay == null) {
      overlay = new ImageSprite(loadBusyIcon(), null, null);
      overlay.handleKey(-1, -1, true);
    }

    this.x = px;
    this.y = py;
    this.width = pw;
    this.height = ph - 4;
    this.halfWidth = this.width >> 1;
    this.halfHeight = this.height >> 1;
  }

  /**
   * The image is loaded once. If loading throws, the trace is printed, null is returned and the
   * next call tries again.
   */
  private static Image loadBusyIcon() {
    if (closeImage == null) {
      try {
        closeImage = Image.createImage("/net/youmi/me/res/close.png");
      } catch (Throwable ex) {
        ex.printStackTrace();
      }
    }

    return closeImage;
  }

  final void setParent(ScrollPanel parent) {
    if (this.parent2 != parent) {
      this.parent2 = parent;
    }
  }

  /**
   * Turning on restarts the frame counter and alpha and schedules updates. Turning off unschedules
   * only when no press or easing still needs update ticks.
   */
  final void setActive(boolean active) {
    if (this.dirty != active) {
      this.dirty = active;
      if (active) {
        this.frame = 0;
        this.alpha = 16;
        UpdateThread.getInstance().schedule(this);
      } else if (!this.pressed && !this.scrolling) {
        UpdateThread.getInstance().unschedule(this);
      }
    }
  }

  /**
   * Showing the panel clears dirty, so a shown panel accepts touch and key input until
   * setActive(true).
   */
  void setVisible(boolean visible) {
    super.setVisible(visible);
    if (visible) {
      this.dirty = false;
    }

    super.updatePosition(true);
  }

  /**
   * Origin and view size are copied from the current bounds, and the scroll is reset to zero
   * before createChildren runs. The overlay is then pinned to the bottom right corner.
   */
  final void handleKey(int x1, int y1, boolean flag) {
    this.originX = this.x;
    this.originY = this.y;
    this.viewWidth = this.width;
    this.viewHeight = this.height;
    this.scrollY = 0;
    this.scrollX = 0;
    this.createChildren();
    if (overlay.isVisible()) {
      ((ImageSprite)overlay).x = this.x + this.width - ((ImageSprite)overlay).width;
      ((ImageSprite)overlay).y = this.y + this.height - overlay.height;
    }

    int barSize;
    if (this.contentHeight > this.viewHeight) {
      if (this.verticalBar == null) {
        this.verticalBar = new ShadowPanel();
      }

      this.verticalBar.setVisible(true);
      // bar length in proportion to the visible part, in 10-bit fixed point
      barSize = this.viewHeight << 10;
      barSize /= this.contentHeight;
      // Example: viewHeight 200 and contentHeight 800 give 204800 / 800 = 256, then 256 * 200 >>
      // 10 = 50 pixels, a quarter of the view.
      barSize = barSize * this.viewHeight >> 10;
      this.verticalBar.handleKey(3, barSize, false);
      // The vertical bar sits against the right edge of the view, with its track starting at
      // originY and as long as the view.
      this.verticalBar.offsetX2 = ((ShadowPanel)this.verticalBar).x = this.x + this.viewWidth - ((ShadowPanel)this.verticalBar).width;
      this.verticalBar.offsetY2 = ((ShadowPanel)this.verticalBar).y = this.originY;
      this.verticalBar.shadowSize = this.viewHeight;
    } else if (this.verticalBar != null) {
      this.verticalBar.setVisible(false);
    }

    if (this.contentWidth > this.viewWidth) {
      if (this.horizontalBar == null) {
        this.horizontalBar = new ShadowPanel();
      }

      this.horizontalBar.setVisible(true);
      barSize = this.viewWidth << 10;
      barSize /= this.contentWidth;
      barSize = barSize * this.viewWidth >> 10;
      this.horizontalBar.handleKey(barSize, 3, true);
      // The horizontal bar mirrors this along the bottom edge, with its track starting at originX.
      this.horizontalBar.offsetY2 = ((ShadowPanel)this.horizontalBar).y = this.y + this.viewHeight - this.horizontalBar.height;
      this.horizontalBar.offsetX2 = ((ShadowPanel)this.horizontalBar).x = this.originX;
      this.horizontalBar.shadowSize = this.viewWidth;
    } else if (this.horizontalBar != null) {
      this.horizontalBar.setVisible(false);
    }

  }

  abstract void createChildren();

  /**
   * The whole screen is cleared to black and the panel area to white (-1) before paintContent, so
   * content is drawn on a fresh background on each call. The overlay is drawn last, above
   * everything.
   */
  final void render(Graphics graphics) {
    graphics.setColor(0xff000000);
    graphics.fillRect(0, 0, AdBanner.screenWidth, AdBanner.screenHeight);
    graphics.setColor(-1);
    graphics.fillRect(this.x, this.y, this.width, this.height);
    this.paintContent(graphics);
    if (this.dirty) {
      this.paint(graphics);
    }

    overlay.render(graphics);
  }

  /**
   * Bars show at all times when dragEnabled is set, and otherwise only while a press or easing is
   * in progress.
   */
  final void paintScrollbars(Graphics graphics) {
    if (this.verticalBar != null && this.verticalBar.isVisible() && (this.dragEnabled || this.pressed || this.scrolling)) {
      this.verticalBar.render(graphics);
    }

    if (this.horizontalBar != null && this.horizontalBar.isVisible() && (this.dragEnabled || this.pressed || this.scrolling)) {
      this.horizontalBar.render(graphics);
    }

  }

  abstract void paintContent(Graphics graphics);

  /**
   * Returns the most negative allowed scrollX and stores it in minOffsetX, which onReleased reads
   * right after calling this. Example: view 200 and content 500 give -300, and content that fits
   * gives 0.
   */
  private int getMinOffsetX() {
    if (this.contentWidth < this.viewWidth) {
      this.minOffsetX = 0;
    } else {
      this.minOffsetX = this.viewWidth - this.contentWidth;
    }

    return this.minOffsetX;
  }

  private int getMinOffsetY() {
    if (this.contentHeight < this.viewHeight) {
      this.minOffsetY = 0;
    } else {
      this.minOffsetY = this.viewHeight - this.contentHeight;
    }

    return this.minOffsetY;
  }

  /**
   * Moves each child to scrollX plus its margin and slides the thumb the opposite way in
   * proportion. Example: scrollX -300 with content 800 and view 200 gives -384, then -75, so the
   * thumb sits 75 pixels past originX. force skips the unchanged-value check.
   */
  private void setScrollX(int value, boolean force) {
    if (force || this.scrollX != value) {
      this.scrollX = value;
      int size = this.children.size();

      for (int i = 0; i < size; ++i) {
        Widget child = (Widget) this.children.elementAt(i);
        child.offsetX = this.scrollX + child.margin;
      }

      if (this.horizontalBar != null && this.horizontalBar.isVisible()) {
        int t = this.scrollX << 10;
        t /= this.contentWidth;
        t = t * this.viewWidth >> 10;
        ((ShadowPanel)this.horizontalBar).x = this.originX - t;
      }

    }
  }

  /**
   * Sets targetX to scrollX plus delta, clamped between minOffsetX and 0 (0 when the content
   * fits), and starts easing; update then moves scrollX there. A huge delta from onReleased
   * therefore lands exactly on the far end.
   */
  private void dragX(int delta) {
    this.targetX = this.scrollX + delta;
    int minX = this.getMinOffsetX();
    if (minX == 0) {
      this.targetX = minX;
    } else if (this.targetX > 0) {
      this.targetX = 0;
    } else if (this.targetX < minX) {
      this.targetX = minX;
    }

    if (!this.scrolling) {
      this.scrolling = true;
      UpdateThread.getInstance().schedule(this);
    }

  }

  /**
   * Same as setScrollX on the vertical axis, using each child's padding.
   */
  private void setScrollY(int value, boolean force) {
    if (force || this.scrollY != value) {
      this.scrollY = value;
      int size = this.children.size();

      for (int i = 0; i < size; ++i) {
        Widget child = (Widget) this.children.elementAt(i);
        child.offsetY = this.scrollY + child.padding;
      }

      if (this.verticalBar != null && this.verticalBar.isVisible()) {
        int t = this.scrollY << 10;
        t /= this.contentHeight;
        t = t * this.viewHeight >> 10;
        ((ShadowPanel)this.verticalBar).y = this.originY - t;
      }

    }
  }

  /**
   * Vertical twin of dragX, clamped between minOffsetY and 0.
   */
  private void dragY(int delta) {
    this.targetY = this.scrollY + delta;
    int minY = this.getMinOffsetY();
    if (minY == 0) {
      this.targetY = minY;
    } else if (this.targetY > 0) {
      this.targetY = 0;
    } else if (this.targetY < minY) {
      this.targetY = minY;
    }

    if (!this.scrolling) {
      this.scrolling = true;
      UpdateThread.getInstance().schedule(this);
    }

  }

  /**
   * Compares centres in doubled coordinates to avoid halving. Twice the centre distance on each
   * axis must not exceed the sum of the sizes, so any widget that overlaps or touches the viewport
   * passes.
   */
  final boolean overlaps(Widget widget) {
    int absX = widget.getAbsoluteX() << 1;
    int absY = widget.getAbsoluteY() << 1;
    int wLeft = (this.originX << 1) + this.viewWidth;
    int hLeft = (this.originY << 1) + this.viewHeight;
    absX = absX + widget.width - wLeft;
    absY = absY + widget.height - hLeft;
    if (Math.abs(absX) <= widget.width + this.viewWidth && Math.abs(absY) <= widget.height + this.viewHeight) {
      return true;
    }
    else return false;
  }

  /**
   * Edge bounce: the scroll jumps 20 pixels while the target keeps the old value, so update eases
   * it back. The codes are the MIDP game actions UP 1, LEFT 2, RIGHT 5 and DOWN 6. Nothing happens
   * while a press or easing is running.
   */
  private void keyScroll(int code) {
    if (!this.scrolling && !this.pressed) {
      switch(code) {
        case 1:
          this.targetY = this.scrollY;
          this.scrollY += 20;
          break;
        case 2:
          this.targetX = this.scrollX;
          this.scrollX += 20;
          break;
        case 5:
          this.targetX = this.scrollX;
          this.scrollX -= 20;
          break;
        case 6:
          this.targetY = this.scrollY;
          this.scrollY -= 20;
      }

      if (!this.scrolling) {
        this.scrolling = true;
        UpdateThread.getInstance().schedule(this);
      }

    }
  }

  /**
   * While dirty, frame cycles from 0 to 7 and alpha climbs by 16, from 16 up to 160.
   */
  final void update(long now, BoundsTracker tracker) {
    super.update(now, tracker);
    int t;
    if (this.dirty) {
      tracker.include(this.x, this.y, this.x + this.width, this.y + this.height);
      ++this.frame;
      if (this.frame >= 8) {
        this.frame = 0;
      }

      if (this.alpha <= 144) {
        this.alpha += 16;
      }
    }

    if (this.pressed) {
      // During a press the content follows half the finger movement from the scroll held at press
      // time, without clamping. Example: a start of -100 and a finger moving down 60 give -70.
      // onReleased corrects any overscroll.
      this.setScrollY(this.dragStartY + (this.dragDy >> 1), false);
      if (this.dragEnabled) {
        this.setScrollX(this.dragStartX + (this.dragDx >> 1), false);
      }

      tracker.include(this.originX, this.originY, this.originX + this.viewWidth, this.originY + this.viewHeight);
    } else if (this.scrolling) {
      // ease toward the target, a third of the remaining distance per frame
      if (this.targetX != this.scrollX && this.dragEnabled) {
        t = (this.targetX - this.scrollX) / 3;
        // The extra pixel keeps each step nonzero, because a remaining distance below 3 divides to
        // 0 and would never close. Example going from 20 to 0: 20, 13, 8, 5, 3, 1, 0.
        t = t + (this.targetX > this.scrollX ? 1 : -1);
        this.setScrollX(this.scrollX + t, true);
      }

      if (this.targetY != this.scrollY) {
        t = (this.targetY - this.scrollY) / 3;
        t = t + (this.targetY > this.scrollY ? 1 : -1);
        this.setScrollY(this.scrollY + t, true);
      }

      tracker.include(this.originX, this.originY, this.originX + this.viewWidth, this.originY + this.viewHeight);
      // Updates are unscheduled only once both axes sit on their targets.
      if (this.scrollY == this.targetY && this.scrollX == this.targetX) {
        this.scrolling = false;
        UpdateThread.getInstance().unschedule(this);
      }
    }

  }

  /**
   * Closes the current screen, and a dirty panel also posts 7 to the session.
   */
  final void onAction() {
    AdBanner.instance.closeScreen();
    if (this.dirty) {
      Session.getInstance().post(7, true);
    }

  }

  /**
   * Handles game actions only when visible and not dirty, yet returns visibility either way. Up
   * and down move the selection to the nearest visible, focused child before or after
   * selectedIndex. With no such child they scroll half a view, or bounce at an edge. Left and
   * right scroll sideways only when dragEnabled is set.
   */
  final boolean handleKey(int keyCode) {
    boolean visible;
    if ((visible = this.isVisible()) && !this.dirty) {
      GameCanvas canvas = GameCanvas.getInstance();
      int key = canvas.getGameAction(keyCode);
      Widget current;
      int gap;
      int top;
      switch(key) {
        case 1:
          if (this.selected != null && this.selectedIndex >= 0) {
            current = null;

            for (int i = this.selectedIndex - 1; i >= 0; --i) {
              Widget child;
              if ((child = (Widget) this.children.elementAt(i)).isVisible() && child.focused) {
                current = child;
                break;
              }
            }
          } else {
            current = null;
          }

          if (current == null) {
            // Already at the top (scrollY >= 0), or with content that fits, there is nothing to
            // scroll, so the edge bounce plays.
            if (this.viewHeight >= this.contentHeight || this.scrollY >= 0) {
              this.keyScroll(1);
            } else {
              this.dragY(this.halfHeight);
            }
          } else if (this.overlaps(current)) {
            this.selected = current;
            this.selectedIndex = this.children.indexOf(current);
            // gap is how far the new child's top lies above the viewport, and top is how far its
            // bottom reaches below the viewport top. A child cut off by less than half a view
            // scrolls by exactly gap, and a larger cut scrolls half a view.
            gap = this.originY - this.selected.getAbsoluteY();
            top = ((Widget)this.selected).y + this.selected.height - this.originY;
            if (gap > 0) {
              if (gap < this.halfHeight) {
                if (top < this.halfHeight) {
                  this.dragY(gap);
                }
              }
              else if (top < this.halfHeight) {
                this.dragY(this.halfHeight);
              }
            }
          }
          else {
            // A candidate outside the viewport is not selected, and the view scrolls half a height
            // instead.
            this.dragY(this.halfHeight);
          }

          super.updatePosition(false);
          break;
        case 2:
          if (this.dragEnabled) {
            // scrollX < 0 means content is hidden to the left, so the view moves half a width
            // right.
            if (this.viewWidth < this.contentWidth && this.scrollX < 0) {
              this.dragX(this.halfWidth);
            } else {
              this.keyScroll(2);
            }
          }
          break;
        case 5:
          if (this.dragEnabled) {
            // Content extends past the right edge while scrollX + contentWidth exceeds viewWidth,
            // so the view moves half a width left.
            if (this.viewWidth < this.contentWidth  && this.scrollX + this.contentWidth > this.viewWidth) {
              this.dragX(-this.halfWidth);
            } else {
              this.keyScroll(5);
            }
          }
          break;
        case 6:
          if (this.selected != null && this.selectedIndex >= 0) {
            current = null;

            int size = this.children.size();
            for (int i = this.selectedIndex + 1; i < size; ++i) {
              Widget child;
              if ((child = (Widget) this.children.elementAt(i)).isVisible() && child.focused) {
                current = child;
                break;
              }
            }
          } else {
            current = null;
          }

          if (current == null) {
            if (this.viewHeight >= this.contentHeight || this.scrollY + this.contentHeight <= this.viewHeight) {
              this.keyScroll(6);
            } else {
              this.dragY(-this.halfHeight);
            }
          } else if (this.overlaps(current)) {
            this.selected = current;
            this.selectedIndex = this.children.indexOf(current);
            // Mirror of the up case, measured against the viewport bottom: top is how far the
            // child's bottom hangs below it.
            gap = this.originY + this.viewHeight - this.selected.getAbsoluteY();
            top = ((Widget)this.selected).y + this.selected.height - this.originY - this.viewHeight;
            if (top > 0) {
              if (top < this.halfHeight) {
                if (gap < this.halfHeight) {
                  this.dragY(-top);
                }
              }
              else if (gap < this.halfHeight) {
                this.dragY(-this.halfHeight);
              }
            }
          }
          else {
            this.dragY(-this.halfHeight);
          }

          super.updatePosition(false);
      }

    }
    return visible;
  }

  /**
   * A key that the listener recognizes while the overlay shows triggers onAction.
   */
  boolean onKeyUp(int keyCode) {
    boolean visible = this.isVisible();
    if (overlay.isVisible() && AdBanner.instance.listener.isTargetCode(keyCode)) {
      this.onAction();
    }

    return visible;
  }

  /**
   * Ignored while dirty. A press inside the viewport starts finger tracking, stops any easing and
   * remembers the scroll to drag from. Separately, the first visible, focused child that overlaps
   * the viewport and contains the point becomes selected.
   */
  final boolean onPressed(int x, int y) {
    boolean visible;
    if ((visible = super.isVisible()) && !this.dirty) {
      this.pressX = x;
      this.pressY = y;
      this.dragDy = 0;
      this.dragDx = 0;
      this.dragged = false;
      this.lastDragTime = 0L;
      this.lastTapTime = 0L;
      if (RandomUtil.isInRange(this.originX, this.originY, this.viewWidth, this.viewHeight, x, y)) {
        this.pressed = true;
        this.scrolling = false;
        this.dragStartX = this.scrollX;
        this.dragStartY = this.scrollY;
        UpdateThread.getInstance().schedule(this);
      }

      int size = this.children.size();
      Widget child;

      for (int i = 0; i < size; ++i) {
        if ((child = (Widget)this.children.elementAt(i)).isVisible() && child.focused && this.overlaps(child) && child.contains(x, y)) {
          this.selected = child;
          this.selectedIndex = i;
          break;
        }
      }
    }
    return visible;
  }

  /**
   * A tap on the overlay that was not a drag triggers onAction. Then, per axis: overscroll above 0
   * or below the minimum eases back to the edge. A flick of more than 5 pixels that ends within
   * 200 ms of crossing the drag threshold throws the view to the far end. Otherwise the axis stays
   * put and is flagged at rest.
   */
  boolean onReleased(int px, int py) {
    boolean visible;
    if (visible = super.isVisible()) {
      if (!this.dragged && overlay.isVisible() && overlay.contains(px, py)) {
        this.onAction();
      }

      if (this.pressed && !this.dirty) {
        this.pressed = false;
        int limitX = 0;
        int limitY = 0;
        int targetX = 0;
        int targetY = 0;
        if (this.dragEnabled) {
          if (this.scrollX > 0) {
            targetX = -this.scrollX;
          } else if (this.scrollX < this.getMinOffsetX()) {
            // Calling getMinOffsetX in the condition has just refreshed minOffsetX. Example:
            // scrollX -340 with a minimum of -300 gives delta 40, so the target is -300.
            targetX = -this.scrollX + this.minOffsetX;
          } else if (this.lastDragTime != 0L && this.lastDragTime - this.lastTapTime < 200L) {
            if (this.dragDx < -5) {
              // -2^30 as a delta is clamped by dragX to the far end.
              targetX = Integer.MIN_VALUE + (1 << 30);
            } else if (this.dragDx > 5) {
              targetX = Integer.MAX_VALUE - (1 << 30);
            }
          } else {
            this.targetX = this.scrollX;
            limitX = 1;
          }
        }

        if (this.scrollY > 0) {
          targetY = -this.scrollY;
        } else if (this.scrollY < this.getMinOffsetY()) {
          targetY = -this.scrollY + this.minOffsetY;
        } else if (this.lastDragTime != 0L && this.lastDragTime - this.lastTapTime < 200L) {
          if (this.dragDy < -5) {
            targetY = Integer.MIN_VALUE + (1 << 30);
          } else if (this.dragDy > 5) {
            targetY = Integer.MAX_VALUE - (1 << 30);
          }
        } else {
          this.targetY = this.scrollY;
          limitY = 1;
        }

        // When every active axis is at rest, updates stop. Otherwise only the moving axes get a
        // new target.
        if (this.dragEnabled) {
          if (limitX != 0 && limitY != 0) {
            UpdateThread.getInstance().unschedule(this);
            super.updatePosition(false);
            return visible;
          }

          if (limitX == 0) {
            this.dragX(targetX);
          }

          if (limitY != 0) {
            return visible;
          }
        }
        else if (limitY != 0) {
          UpdateThread.getInstance().unschedule(this);
          super.updatePosition(false);
          return visible;
        }

        this.dragY(targetY);
      }
    }

    return visible;
  }

  final boolean onDragged(int px, int py) {
    boolean visible;
    if ((visible = super.isVisible()) && !this.dirty) {
      // lastTapTime follows each event until the 5-pixel threshold is crossed, and lastDragTime
      // each event after it. Their difference measures how long the drag lasted past the
      // threshold.
      this.dragDx = px - this.pressX;
      this.dragDy = py - this.pressY;
      if (!this.dragged) {
        this.lastTapTime = System.currentTimeMillis();
      } else {
        this.lastDragTime = System.currentTimeMillis();
      }

      // Crossing 5 pixels on either axis marks the gesture as a drag, which keeps onReleased from
      // treating it as an overlay tap.
      if (this.dragDx > 5 || this.dragDx < -5 || this.dragDy > 5 || this.dragDy < -5) {
        this.dragged = true;
      }
    }
    return visible;
  }
}
