/*
 * Packet type 74 names a seat and a list of card values. apply removes those cards from both the
 * seat's slots and the room hand. The wire form is a seat byte, a count byte, then one byte per
 * card. fromBytes reads it back, clamping the count to the bytes present.
 */
package unnamed;

public final class TypedIntArrayPacket extends Packet
{
    public byte seat;
    public int count;
    public int[] cards;

    /**
     * The second argument is not stored. count starts at 0, so toBytes writes just two bytes until
     * cards and count are set.
     */
    public TypedIntArrayPacket(byte type, int unused)
    {
        super(74);
        this.seat = type;
        this.count = 0;
        super.timeout = 1800;
    }

    public TypedIntArrayPacket(byte[] data, int offset)
    {
        super(74);
        super.timeout = 1800;
        fromBytes(data, offset);
    }

    /**
     * A fresh buffer is built each call, and count must not exceed cards.length.
     */
    public final byte[] toBytes()
    {
        super.buffer = new byte[2 + this.count];
        int i = 0;
        super.buffer[i++] = this.seat;
        super.buffer[i++] = (byte) this.count;
        if (this.count > 0)
        {
            for (int j = 0; j < this.count; j++)
            {
                super.buffer[i++] = (byte) this.cards[j];
            }
        }
        return super.buffer;
    }

    /**
     * A null array leaves the fields unchanged. Fewer than two bytes from offset clears count and
     * cards. A count larger than the rest is clamped; for example, count 5 with 3 bytes left reads
     * 3 cards.
     */
    public final void fromBytes(byte[] data, int offset)
    {
        if (data == null)
        {
            return;
        }
        int i = offset;
        if (i < 0 || data.length - i < 2)
        {
            this.count = 0;
            this.cards = null;
            return;
        }
        this.seat = data[i++];
        this.count = data[i++];
        if (this.count > data.length - i)
        {
            this.count = data.length - i;
        }
        if (this.count > 0)
        {
            this.cards = new int[this.count];
            for (int j = 0; j < this.count; j++)
            {
                this.cards[j] = data[i++];
            }
            return;
        }
        this.cards = null;
    }

    public final void apply(GameRoom battleContext)
    {
        // A seat outside seatViews is ignored, and a count of zero or less removes nothing.
        if (this.seat < 0 || this.seat >= battleContext.seatViews.length)
        {
            return;
        }
        RequestSlot playerData = battleContext.seatViews[this.seat];
        if (this.count > 0) // remove the cards
        {
          playerData.removeSlots(this.cards);
          battleContext.hand.removeCards(this.cards);
        }
    }
}
