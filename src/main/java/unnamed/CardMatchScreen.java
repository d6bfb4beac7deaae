/*
 * Shows a grid of card slots where the player reorders cards by swapping two chosen slots and then
 * submits the result. setCardIds adds one empty slot per id, and reset shows the first page of at
 * most 12 slots and clears the checks and any pending swap. paint draws each visible slot with its
 * frame, card, check mark and a tag, and a timer while the local player is busy. A swap needs two
 * selections, made with the fire key or a tap on the selected slot. submitCards splits the slots
 * at cardIds.length into two id lists and sends them with the queued action as message 142.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CardMatchScreen extends CardGridScreen {
  private Image cardImage;
  private int[] cardIds;
  /**
   * Index of the first slot chosen for a swap, or -1 when none is waiting.
   */
  private int pendingSwapIndex;

  public CardMatchScreen() {
    super.setIds(new int[] { 522, 41652, 80208, 540, 81216, 61578 });
    try {
      cardImage = Image.createImage("/cardinfo.png");
    } catch (IOException ex) {
      ex.printStackTrace();
    }
  }

  public final void setCardIds(int[] ids) {
    this.slots.clear();
    super.setEntries(ids, null);
    cardIds = ids;
    for (int i = 0; i < ids.length; i++) {
      // Each new slot starts with card id -1, which paint and submitCards treat as empty.
      this.slots.add(new CardSlot(-1));
    }
  }

  public final void reset() {
    GameCanvas.getInstance().show();

    if (slots.count > 0) {
      this.firstIndex = 0;
      // Example: 20 slots show indices 0 to 11 on the first page; 5 slots show 0 to 4.
      this.lastIndex = slots.count < 12 ? slots.count : 12;
      updateLayout();
    }

    if (selectedIndex >= 0) {
      CardSlot slot = null;
      for (int i = 0; i < this.slots.count; i++) {
        slot = (CardSlot)this.slots.get(i);
        slot.checked = false;
      }
    }

    dirty = false;
    this.scrollX = 0;
    // Reads cardIds.length, so setCardIds must have run before reset.
    this.slotLimit = cardIds.length;
    pendingSwapIndex = -1;
    super.reset();
  }

  protected final void paint(Graphics g) {
    // Fills the screen one row at a time with the shade line centred horizontally (anchor 17 is
    // HCENTER|TOP).
    for (int i = 0; i < GameCanvas.height; i++) {
      g.drawImage(Battle.shadeLine, GameCanvas.width >> 1, i, 17);
    }

    Battle.drawFrame(this.frameX, this.frameY, this.frameWidth, this.frameHeight, g);
    if(this.overlayImage != null) {
      g.setColor(0xFF000000);
      Battle.textRenderer.drawText(this.overlayImage, overlayPos.first, overlayPos.second, g);
    }

    CardSlot slot = null;
    for (int i = this.firstIndex; i < this.lastIndex; i++) {
      slot = (CardSlot)this.slots.get(i);

      // slotPositions is indexed by position on the page (i - firstIndex); each frame starts 2
      // pixels up and left of its slot.
      if (selectedIndex == i) {
        Battle.selectedFrame.draw(slotPositions[i - this.firstIndex][0] - 2, 
            slotPositions[i - this.firstIndex][1] - 2, 48, 64, g);
      } else {
        Battle.normalFrame.draw(slotPositions[i - this.firstIndex][0] - 2, 
            slotPositions[i - this.firstIndex][1] - 2, 48, 64, g);
      }

      if (slot.cardId >= 0) {
        Battle.drawCard(Battle.catalog[slot.cardId], g,
            slotPositions[i - this.firstIndex][0], 
            slotPositions[i - this.firstIndex][1]);
      }

      if (slot.checked) {
        // Anchor 40 is RIGHT|BOTTOM, so the check's bottom-right corner sits at offset (44, 60)
        // from the slot.
        g.drawImage(Battle.checkImage, 
            slotPositions[i - this.firstIndex][0] + 44, 
            slotPositions[i - this.firstIndex][1] + 60, 40);
      }

      // Slots before cardIds.length get the left 32x16 region of cardImage as a tag and the rest
      // get the right region; anchor 24 is RIGHT|TOP.
      if(i < cardIds.length) {
        g.drawRegion(cardImage, 0, 0, 32, 16, 
            0, slotPositions[i - this.firstIndex][0] + 44, 
            slotPositions[i - this.firstIndex][1], 24);
      } else {
        g.drawRegion(cardImage, 32, 0, 32, 
            16, 0, 
            slotPositions[i - this.firstIndex][0] + 44, 
            slotPositions[i - this.firstIndex][1], 24);
      }
    }

    if(Battle.localPlayer.busy) {
      Battle.drawTimer(g, Battle.localPlayer.timeLeft, Battle.localPlayer.lastUpdateTime, 
          panelBounds.x, panelBounds.y, panelBounds.width, panelBounds.height, false);
    } 
  }

  /**
   * The first call records selectedIndex. A second call on another slot swaps the two card ids and
   * clears both checks, and choosing the same slot again cancels. Example: select 2, then 5, and
   * slots 2 and 5 exchange ids while pendingSwapIndex returns to -1.
   */
  private final void swapSelected() {
    if (pendingSwapIndex < 0) {
      pendingSwapIndex = selectedIndex;
    } else if (pendingSwapIndex != selectedIndex) {
      CardSlot first = (CardSlot)slots.get(pendingSwapIndex);
      CardSlot last = (CardSlot)slots.get(selectedIndex);

      int tmp = first.cardId;
      first.cardId = last.cardId;
      last.cardId = tmp;

      pendingSwapIndex = -1;
      first.checked = last.checked = false;
    } else {
      pendingSwapIndex = -1;
    }
  }

  /**
   * Sends the queued action without filling in cards; while a computer plays for the player, a message is
   * queued instead and the screen stays open.
   */
  public final void onLeftKey() {
    if (Battle.paused) {
      Battle.hideTip();
    }

    // Under computer control the queued action is left in place and the screen does not finish.
    if (Battle.localPlayer.trustee) {
      Battle.battleScreen.enqueueAction(new int[] { 65628, 78534, 65988, 79452, 522, 75294, 41670, 540 }, false);
    } else {
      Battle.localPlayer.send(142, 
          (ArrayPairPacket)(Battle.localPlayer.actionQueue.poll()));
      super.finish();
    }
  }

  public final void submitCards() {
    if (Battle.paused) {
      Battle.hideTip();
    }

    if (Battle.localPlayer.trustee) {
      Battle.battleScreen.enqueueAction(new int[] { 65628, 78534, 65988, 79452, 522, 75294, 41670, 540 }, false);
    } else {
      IntList leftList = new IntList(12);
      CardSlot slot = null;

      // Slots before cardIds.length form the first list and the rest form the second; empty slots
      // (id below 0) are skipped in both.
      for (int i = 0; i < cardIds.length; i++) {
        slot = (CardSlot)slots.get(i);
        if (slot.cardId >= 0) {
          leftList.add(slot.cardId);
        }
      }
      int[] leftIds = leftList.toArray();

      leftList.clear();
      for (int i = cardIds.length; 
          i < this.slots.count; i++) {
        slot = (CardSlot)this.slots.get(i);
        if (slot.cardId >= 0) {
          leftList.add(slot.cardId);
        }
      }
      int[] rightIds = leftList.toArray();

      Player player = Battle.localPlayer;
      // The action is taken off the player's queue and filled with both lists before it is sent as
      // 142, after which the screen finishes.
      ArrayPairPacket t = (ArrayPairPacket)(player.actionQueue.poll());
      t.values = leftIds;
      t.extra = rightIds;
      player.send(142, t);
      super.finish();
    }
  }

  public final void onKey(int keyCode, int gameAction, boolean pressed) {
    super.onKey(keyCode, gameAction, pressed);
    // gameAction 8 is FIRE in MIDP's Canvas numbering; only the press, not the release, counts
    // toward a swap.
    if(pressed && gameAction == 8) {
      swapSelected();
    }
  }

  public final void onPointerPressed(int x, int y) {
    super.onPointerPressed(x, y);
    // A tap swaps only when it lands on the slot that is selected after the parent has handled the
    // press.
    if((selectedIndex >= 0) && hitSlot(selectedIndex, x, y)) {
      swapSelected();
    }
  }

}
