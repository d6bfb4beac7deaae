/*
 * Holder pairing a byte array with a length count; it has no methods.
 */
package unnamed;

public final class PacketBuffer {
    protected byte[] buffer;
    protected int length;

    protected PacketBuffer() {
    }
}
