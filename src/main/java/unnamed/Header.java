/*
 * A three-byte packet of type 17 carries kind, the low byte of value and a reserved byte, with
 * timeout 1800. The array constructor reads the same three bytes from offset, sign-extending
 * value.
 */
package unnamed;

public final class Header
  extends Packet
{
  public byte kind;
  public int value;
  private byte reserved;
  
  public Header(byte kind, int value, byte reserved)
  {
    super(17);
    this.kind = kind;
    this.value = value;
    this.reserved = 0;
    timeout = 1800;
  }
  
  public Header(byte[] data, int offset)
  {
    super(17);
    timeout = 1800;
    if (data != null)
    {
      int j = offset;
      kind = data[(j++)];
      value = data[(j++)];
      reserved = data[j];
    }
  }
  
  public final byte[] toBytes()
  {
    if (bytes == null) {
      bytes = new byte[3];
    }
    bytes[0] = kind;
    bytes[1] = ((byte)value);
    bytes[2] = reserved;
    return bytes;
  }
}
