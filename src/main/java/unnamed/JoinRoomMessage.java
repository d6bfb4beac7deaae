/*
 * Message 43 that carries an owner id and a card list stored one byte per card; it is parsed here,
 * encoded here and applied to the owning player here.
 */
package unnamed;

public final class JoinRoomMessage extends Message {
  public byte ownerId;
  private int[] cardIds;

  /**
   * Parsing stops at the end of the array: the count is clipped to the bytes left, and a count
   * byte above 127 reads as negative, so no cards are kept. Example: bytes {3, 5, 9, 11} at pos 0
   * give owner 3 and a count of 5 clipped to 2, so the cards are {9, 11}.
   */
  public JoinRoomMessage(byte[] bytes, int pos) {
    super(43);
    this.timeout = 1800;

    int index = pos;
    if (bytes != null && index >= 0 && index < bytes.length) {
      this.ownerId = bytes[index++];

      byte cardCount = 0;
      if (index < bytes.length) {
        cardCount = bytes[index++];
      }
      if (cardCount > bytes.length - index) {
        cardCount = (byte)(bytes.length - index);
      }
      if (cardCount > 0) {
        this.cardIds = new int[cardCount];
        for (int i = 0; i < cardIds.length; i++) {
          this.cardIds[i] = bytes[index++];
        }
      }
    }
  }

  /**
   * Layout is owner, count, then one byte per card, so ids above 127 wrap when cast. With no cards
   * the two-byte buffer carries a count of 0.
   */
  public final byte[] toBytes() {
    if (this.cardIds == null) {
      this.buffer = new byte[2];
    } else if (this.cardIds != null) {
      this.buffer = new byte[2 + cardIds.length];
    }

    int i = 0;
    this.buffer[i++] = ownerId;
    if (cardIds == null) {
      this.buffer[1] = 0;
    } else {
      this.buffer[i++] = (byte)cardIds.length;
      for (int j = 0; j < cardIds.length; j++) {
        this.buffer[i++] = (byte)cardIds[j];
      }
    }

    return this.buffer;
  }

  /**
   * Only a player still alive gets the cards and a 30-second timer; for a dead one, busy is
   * cleared and its state 4 is popped.
   */
  public final void execute() {
    Battle.localPlayer.actionQueue.popState(80);
    Player player = ActorUtil.getActor(ownerId);
    if (!player.dead) {
      Battle.queue.push(BattleQueue.create(
          player.cursor.name, new int[] { 45432, 34452, 54648, 88632,
              61578 }), true);

      player.addCards(cardIds);

      player.startTimer(30000L);

      // Only the device whose player owns the message turns its input on.
      if (Battle.localPlayer.ordinal == ownerId) {
        Battle.queue.dispatcher.setActive(true);
        Battle.queue.dispatcher.setKeys(true, true, true, false);
      }
    } else {
      player.busy = false;
      player.actionQueue.popState(4);
    }
  }
}
