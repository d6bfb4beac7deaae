/*
 * Holds a kind byte plus two length-prefixed lists, ids and params. It converts between that
 * object and the layout kind, id count, ids, param count, params, and both constructors set
 * timeout to 1800.
 */
package unnamed;

public final class SkillUse extends Packet {
    public byte kind;
    
    public int[] params;
    public byte[] ids;
    
    public SkillUse(byte kind) {
        super(57);
        this.kind = kind;
        this.timeout = 1800;
    }
    
    public SkillUse(byte[] data, int start) {
        super(57);
        this.timeout = 1800;
        
        int offset = start;
        if(data != null) {
            this.kind = data[offset++];
            
            int len = data[offset++];
            // Each count is clamped to between zero and the bytes left, so a negative count reads
            // nothing. A new object has null lists, so both arrays are always allocated here.
            len = Math.max(0, Math.min(len, data.length - offset));
            if(this.ids == null) {
                this.ids = new byte[len];
            }
            for(int i=0;i<len;++i) {
                this.ids[i] = data[offset++];
            }
            
            len = data[offset++];
            len = Math.max(0, Math.min(len, data.length - offset));
            if(this.params == null) {
                this.params = new int[len];
            }
            for(int i=0;i<len;++i) {
                this.params[i] = data[offset++];
            }
        }
    }
    
    public final byte[] toBytes() {
        // The buffer is sized on the first call only, so ids and params must be non-null and keep
        // their lengths after it; params keep only their low byte.
        if(this.data == null) {
            this.data = new byte[3 + this.ids.length + this.params.length];
        }
        int offset = 0;
        this.data[offset++] = this.kind;
        
        this.data[offset++] = (byte)this.ids.length;
        for(int i=0;i<this.ids.length;++i) {
            this.data[offset++] = this.ids[i];
        }
        
        this.data[offset++] = (byte)this.params.length;
        for(int i=0;i<this.params.length;++i) {
            this.data[offset++] = (byte)this.params[i];
        }
        
        return this.data;
    }
}
