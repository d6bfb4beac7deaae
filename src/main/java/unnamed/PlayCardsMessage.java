/*
 * Message 71 that encodes a type, a sub-type and a card list as bytes: type, sub-type, count, then
 * one byte per card id.
 */
package unnamed;

public final class PlayCardsMessage extends Message {
  public byte type;
  public int[] cardIds;
  public byte subType;

  public PlayCardsMessage(byte type, int[] cardIds) {
    super(71);
    this.type = type;
    this.cardIds = cardIds;
    this.timeout = 1800;
  }

  public final byte[] toBytes() {
    // The buffer is sized from cardIds on the first call and reused after that, so later calls
    // overwrite it in place.
    if (this.buffer == null) {
      this.buffer = new byte[3 + cardIds.length];
    }
    
    int pos = 0;
    this.buffer[pos++] = type;
    this.buffer[pos++] = subType;
    this.buffer[pos++] = (byte) cardIds.length;

    for (int i = 0; i < this.cardIds.length; i++, pos++) {
      this.buffer[pos] = (byte) cardIds[i];
    }

    return this.buffer;
  }
}
