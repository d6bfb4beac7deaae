/*
 * Full-screen singleton dialog that shows a scrolling log of text lines with a scroll bar on the
 * right. addLines wraps incoming text to the track width and stores the rows in a 250-slot ring
 * buffer, dropping the oldest once full, and updates the content height, thumb size and position.
 * scrollOffset is the vertical shift of all rows, kept between trackHeight - totalHeight (bottom)
 * and trackTop (top). Keys, touch drag and the auto-scroll toggle all move that offset, and
 * paintContent draws only rows that fall inside the track.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollPanel2 extends Dialog implements Callback {
   private Button scrollButton = new Button("滚动", 1, true, false);
   private Button cancelButton = new Button("取消", 2, true, false);
   private Button backButton = new Button("返回", 1, true, false);
   private boolean autoScroll;
   private int trackHeight;
   private int trackWidth;
   private int trackTop;
   private int scrollOffset;
   private int totalHeight;
   private int thumbHeight;
   private int thumbTop;
   private int thumbWidth;
   private int barWidth;
   private int lineCount;
   private final int[][] lines;
   private int firstLine;
   private int lastLine;
   private int dragStartY;
   private int dragStartOffset;
   private static ScrollPanel2 instance;

   private ScrollPanel2() {
      super(GameCanvas.screenWidth, GameCanvas.screenHeight);
      // Bar width follows screen height: up to 320 gives 8, up to 480 gives 14, taller gives 20;
      // the thumb is 2 narrower.
      if (GameCanvas.screenHeight <= 320) {
         this.barWidth = 8;
      } else if (GameCanvas.screenHeight <= 480) {
         this.barWidth = 14;
      } else {
         this.barWidth = 20;
      }

      this.thumbWidth = this.barWidth - 2;
      this.trackTop = 10;
      // The track runs from y = 10 down to the menu bar.
      this.trackHeight = GameCanvas.screenHeight - MenuBar.menuBarHeight - this.trackTop;
      this.trackWidth = GameCanvas.screenWidth - this.barWidth - 5;
      this.thumbHeight = this.trackHeight - 2;
      this.thumbTop = this.trackTop + 1;
      this.lineCount = 0;
      this.firstLine = -1;
      this.lastLine = -1;
      this.lines = new int[250][];
      this.autoScroll = true;
      ScrollPanel2 panel = this;
      ScrollPanel2 panel2 = this;
      // The dialog handles its own buttons in handle; with autoScroll on at start, cancel is shown
      // rather than scroll.
      this.listener = panel;
      super.addButton(this.backButton, false);
      super.addButton(this.cancelButton, true);
   }

   public static final ScrollPanel2 getInstance() {
      ScrollPanel2 result;
      if (instance == null) {
         result = instance = new ScrollPanel2();
      } else {
         result = instance;
      }

      return result;
   }

   /**
    * Empties the ring buffer and starts totalHeight at 20 rather than 0, with the thumb covering
    * the whole track.
    */
   public final void reset() {
      this.scrollOffset = 0;
      this.totalHeight = 20;
      this.thumbHeight = this.trackHeight;
      this.thumbTop = this.trackTop;
      this.lineCount = 0;
      this.firstLine = -1;
      this.lastLine = -1;

      for(int i = 0; i < this.lines.length; ++i) {
         this.lines[i] = null;
      }

   }

   public final void addLines(int[] newLines) {
      synchronized(this) {
         // Synchronized on the panel so the ring indices and heights change together; each input
         // may become several rows.
         int[][] wrapped = BattleQueue.wrap(newLines, this.trackWidth, Battle.lineRenderer);

         // lines is a ring buffer of 250 entries between firstLine and lastLine
         for(int i = 0; i < wrapped.length; ++i) {
            // The first row ever puts both ends at slot 0.
            if (this.lineCount <= 0) {
               this.lastLine = 0;
               this.firstLine = 0;
               ++this.lineCount;
            } else if (this.firstLine <= this.lastLine) {
               // Unwrapped ring at slot 249: last wraps to 0, and if first was 0 that slot is
               // about to be overwritten, so first moves to 1 and the count stays at 250.
               if (this.lastLine >= 249) {
                  if (this.firstLine == 0) {
                     ++this.firstLine;
                  } else {
                     ++this.lineCount;
                  }

                  this.lastLine = 0;
               } else {
                  ++this.lastLine;
                  ++this.lineCount;
               }
            } else {
               // Wrapped ring: when last catches up with first, the oldest row is dropped by
               // moving first on, wrapping at 250; otherwise the count grows.
               ++this.lastLine;
               if (this.lastLine >= this.firstLine) {
                  ++this.firstLine;
                  if (this.firstLine >= 250) {
                     this.firstLine = 0;
                  }
               } else {
                  ++this.lineCount;
               }
            }

            this.lines[this.lastLine] = wrapped[i];
         }

         // Once 250 rows are held, each new row replaces one, so totalHeight and the thumb size
         // stop changing.
         if (this.lineCount < 250) {
            this.totalHeight += (Battle.lineRenderer.lineHeight() + 2) * wrapped.length;
            if (this.totalHeight <= this.trackHeight) {
               this.thumbHeight = this.trackHeight - 2;
               this.thumbTop = this.trackTop + 1;
               this.scrollOffset = 0;
            } else {
               // Thumb height is trackHeight squared over totalHeight in 8-bit fixed point, e.g.
               // trackHeight 300 and totalHeight 600 give 150.
               this.thumbHeight = (this.trackHeight * this.trackHeight << 8) / this.totalHeight >> 8;
            }
         }

         if (this.autoScroll) {
            this.clampOffset();
         } else if (this.lineCount == 250) {
            this.scrollOffset += wrapped.length * Battle.lineRenderer.lineHeight();
            if (this.scrollOffset >= this.trackTop) {
               this.scrollOffset = this.trackTop;
               this.thumbTop = this.trackTop + 1;
            } else {
               // Thumb top is the share of content scrolled past, scaled to the track, e.g. offset
               // -300, trackHeight 300, totalHeight 600 give 150; it is kept below trackTop.
               this.thumbTop = (-this.scrollOffset * this.trackHeight << 8) / this.totalHeight >> 8;
               if (this.thumbTop <= this.trackTop) {
                  this.thumbTop = this.trackTop + 1;
               }
            }
         }

         super.refresh();
      }
   }

   /**
    * Snaps to the bottom so the last row ends at the track bottom and the thumb sits flush at the
    * track's end; content that fits leaves everything unchanged.
    */
   private void clampOffset() {
      if (this.totalHeight > this.trackHeight) {
         this.scrollOffset = this.trackHeight - this.totalHeight;
         this.thumbTop = this.trackTop + this.trackHeight - this.thumbHeight - 1;
      }

   }

   /**
    * Every refresh through this method snaps to the bottom; addLines and onDrag call super.refresh
    * so their own offsets are kept.
    */
   public final void refresh() {
      super.refresh();
      this.clampOffset();
   }

   public final void paintContent(Graphics graphics) {
      int y;
      for(y = 0; y < GameCanvas.screenHeight; ++y) {
         // The background is drawn once per pixel row, anchored at 17 (HCENTER | TOP).
         graphics.drawImage(Battle.backgroundImage, GameCanvas.screenWidth >> 1, y, 17);
      }

      graphics.setColor(-1);
      graphics.fillRoundRect(GameCanvas.screenWidth - this.barWidth - 3, this.trackTop, this.barWidth, this.trackHeight, 8, 8);
      graphics.setColor((int)-13312);
      graphics.fillRoundRect(GameCanvas.screenWidth - this.barWidth - 2, this.thumbTop, this.thumbWidth, this.thumbHeight, 8, 8);
      // The old clip is saved and restored at the end so rows are cut to the text area only.
      int clipX = graphics.getClipX();
      int clipY = graphics.getClipY();
      int clipWidth = graphics.getClipWidth();
      int clipHeight = graphics.getClipHeight();
      graphics.setClip(0, this.trackTop, this.trackWidth, this.trackHeight);
      graphics.setColor(-1);
      y = 0;
      int idx = 0;
      // Three layouts: a single row, a wrapped ring drawn from first to 249 and then 0 to last, or
      // a plain first-to-last run; each row sits at scrollOffset + trackTop + (lineHeight + 2)
      // times its position and is drawn only if that lies within the track.
      if (this.firstLine == this.lastLine) {
         // firstLine is -1 when empty, so nothing is drawn.
         if (this.firstLine >= 0 && (y = this.scrollOffset + this.trackTop + (Battle.lineRenderer.lineHeight() + 2) * 0) >= this.trackTop && y <= this.trackTop + this.trackHeight) {
            Battle.lineRenderer.drawLine(this.lines[this.firstLine], 2, y, graphics);
         }
      } else if (this.firstLine >= this.lastLine) {
         for(int i = this.firstLine; i < 250; ++i) {
            if ((y = this.scrollOffset + this.trackTop + (Battle.lineRenderer.lineHeight() + 2) * idx++) >= this.trackTop && y <= this.trackTop + this.trackHeight) {
               Battle.lineRenderer.drawLine(this.lines[i], 2, y, graphics);
            }
         }

         for(int i = 0; i <= this.lastLine; ++i) {
            if ((y = this.scrollOffset + this.trackTop + (Battle.lineRenderer.lineHeight() + 2) * idx++) >= this.trackTop && y <= this.trackTop + this.trackHeight) {
               Battle.lineRenderer.drawLine(this.lines[i], 2, y, graphics);
            }
         }
      } else {
         for(int i = this.firstLine; i <= this.lastLine; ++i) {
            if ((y = this.scrollOffset + this.trackTop + (Battle.lineRenderer.lineHeight() + 2) * idx++) >= this.trackTop && y <= this.trackTop + this.trackHeight) {
               Battle.lineRenderer.drawLine(this.lines[i], 2, y, graphics);
            }
         }
      }

      graphics.setClip(clipX, clipY, clipWidth, clipHeight);
   }

   /**
    * Action 1 shifts content down by half a track, capped at trackTop; action 6 shifts it up by
    * half a track, capped at the bottom; content that fits ignores both.
    */
   public final void handleKey(int keyCode, int action, boolean pressed) {
      if (pressed) {
         switch(action) {
         case 1:
            if (this.totalHeight <= this.trackHeight) {
               return;
            }

            int newOffset;
            if ((newOffset = this.scrollOffset + (this.trackHeight >> 1)) > this.trackTop) {
               this.scrollOffset = this.trackTop;
               this.thumbTop = this.trackTop + 1;
            } else {
               this.scrollOffset = newOffset;
               this.thumbTop = (-this.scrollOffset * this.trackHeight << 8) / this.totalHeight >> 8;
               if (this.thumbTop <= this.trackTop) {
                  this.thumbTop = this.trackTop + 1;
               }
            }
            break;
         case 6:
            if (this.totalHeight <= this.trackHeight) {
               return;
            }

            if ((newOffset = this.scrollOffset - (this.trackHeight >> 1)) + this.totalHeight < this.trackHeight) {
               this.scrollOffset = this.trackHeight - this.totalHeight;
               this.thumbTop = this.trackTop + this.trackHeight - this.thumbHeight - 1;
            } else {
               this.scrollOffset = newOffset;
               this.thumbTop = (-this.scrollOffset * this.trackHeight << 8) / this.totalHeight >> 8;
            }
         }

      }
   }

   /**
    * Remembers the touch start and offset so onDrag can move content by the finger's total travel.
    */
   protected final void onPress(int x, int y) {
      this.dragStartY = y;
      this.dragStartOffset = this.scrollOffset;
   }

   protected final void onDrag(int x, int y) {
      if (this.totalHeight > this.trackHeight) {
         int delta = y - this.dragStartY;
         int target;
         // Dragging down past the top or up past the bottom clamps the offset the same way the
         // keys do.
         if ((target = this.dragStartOffset + delta) > this.trackTop) {
            this.scrollOffset = this.trackTop;
            this.thumbTop = this.trackTop + 1;
         } else if (target + this.totalHeight < this.trackHeight) {
            this.scrollOffset = this.trackHeight - this.totalHeight;
            this.thumbTop = this.trackTop + this.trackHeight - this.thumbHeight - 1;
         } else {
            this.scrollOffset = target;
            this.thumbTop = (-this.scrollOffset * this.trackHeight << 8) / this.totalHeight >> 8;
            if (this.thumbTop <= this.trackTop) {
               this.thumbTop = this.trackTop + 1;
            }
         }

         super.refresh();
      }
   }

   /**
    * Scroll and cancel swap places and each flips autoScroll, so cancel shows while auto-scroll is
    * on; back hides the dialog.
    */
   public final void handle(Button button, Widget3 canvas) {
      if (button == this.scrollButton) {
         super.removeButton(this.scrollButton, true);
         super.addButton(this.cancelButton, true);
         this.autoScroll = !this.autoScroll;
      } else if (button == this.cancelButton) {
         super.removeButton(this.cancelButton, true);
         super.addButton(this.scrollButton, true);
         this.autoScroll = !this.autoScroll;
      } else if (button == this.backButton) {
         super.hide();
      }

   }
}
