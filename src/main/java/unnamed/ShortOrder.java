/*
 * Packet of type 64 carrying three bytes: unitType, targetId and the low byte of amount.
 */
package unnamed;

public final class ShortOrder extends Packet {
  public byte unitType;
  public byte targetId;
  public int amount;

  /**
   * The targetId field is set to -1 here whatever is passed.
   */
  public ShortOrder(byte unitType, byte targetId, int amount) {
    super(64);
    this.unitType = unitType;
    this.targetId = -1;
    this.amount = amount;
    this.timeout = 1800;
  }

  /**
   * Reads three signed bytes from offset, so amount 200 sent through toBytes comes back as -56.
   * Null data leaves the three fields at zero.
   */
  public ShortOrder(byte[] data, int offset) {
    super(64);
    this.timeout = 1800;
    if (data != null) {
      this.unitType = data[offset++];
      this.targetId = data[offset++];
      this.amount = data[offset];
    }

  }

  public final byte[] toBytes() {
    if (this.buffer == null) {
      this.buffer = new byte[3];
    }

    this.buffer[0] = this.unitType;
    this.buffer[1] = this.targetId;
    this.buffer[2] = (byte)this.amount;
    return this.buffer;
  }
}
