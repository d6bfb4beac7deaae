/*
 * Encodes two slot bytes and a value as a fixed three-byte record, and decodes it from an array at
 * a given offset; timeout is 1800 either way.
 */
package unnamed;

public final class StatusRequest extends Packet {
    
    public byte sourceSlot, targetSlot;
    public int value;
    
    public StatusRequest(byte sourceSlot, byte targetSlot, int value) {
        super(63);
        this.sourceSlot = sourceSlot;
        this.targetSlot = targetSlot;
        this.value = value;
        this.timeout = 1800;
    }
    
    public StatusRequest(byte[] data, int start) {
        super(63);
        this.timeout = 1800;
        
        int offset = start;
        if(data != null) {
            this.sourceSlot = data[offset++];
            this.targetSlot = data[offset++];
            this.value = data[offset];
        }
    }
    
    public final byte[] toBytes() {
        if(this.data == null) {
            this.data = new byte[3];
        }
        this.data[0] = this.sourceSlot;
        this.data[1] = this.targetSlot;
        // Only the low byte survives, so a value of 200 is sent and read back as -56.
        this.data[2] = (byte)this.value;
        return this.data;
    }
    
}
