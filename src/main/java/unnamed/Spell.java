/*
 * Packet of type 50 with a kind, a count and a list of small ints, serialised as kind, count, list
 * length, then one byte per item. The value-based constructor stores -1 as count whatever argument
 * is passed.
 */
package unnamed;

public final class Spell extends Packet {
   public byte kind;
   public byte count;
   public int[] items;

   public Spell(byte kind, byte count) {
      super(50);
      this.kind = kind;
      this.count = -1;
      this.timeout = 1800;
   }

   public Spell(byte[] data, int offset) {
      super(50);
      this.timeout = 1800;
      int pos = offset;
      byte[] src = data;
      Spell self = this;
      if (src != null) {
         int idx = pos;
         self.kind = src[idx++];
         self.count = src[idx++];
         byte size = src[idx++];
         // A negative length reads nothing, and a length beyond the remaining bytes is clamped,
         // e.g. 4 with 2 bytes left reads 2.
         int available = size < 0 ? 0 : Math.min(size, src.length - idx);
         if (self.items == null) {
            self.items = new int[available];
         }

         for(int k = 0; k < available && k < self.items.length; ++k) {
            self.items[k] = src[idx++];
         }
      }

   }

   public final byte[] toBytes() {
      if (this.buffer == null) {
         // Sized from items.length on the first call and reused afterwards; each item keeps only
         // its low 8 bits.
         this.buffer = new byte[3 + this.items.length];
      }

      this.buffer[0] = this.kind;
      this.buffer[1] = this.count;
      this.buffer[2] = (byte)this.items.length;
      int k = 0;

      for(int idx = 3; k < this.items.length; ++idx) {
         this.buffer[idx] = (byte)this.items[k];
         ++k;
      }

      return this.buffer;
   }
}
