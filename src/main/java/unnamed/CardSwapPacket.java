/*
 * Packet type 22 that moves a card between two seat views of a GameRoom and relays the outcome as
 * a type-98 packet; four bytes on the wire hold the two slots, moveId and moveResult.
 */
package unnamed;

public final class CardSwapPacket extends Packet {

    // Fields
    public byte sourceSlot;
    public byte targetSlot;
    public int moveId;
    public int moveResult;

    // Constructors
    public CardSwapPacket( byte s1, byte s2 ) {
        super( 22 );
        sourceSlot = s1;
        targetSlot = s2;
        // -1 marks that no move is chosen yet; resolve then takes the result from the room.
        moveId = -1;
        moveResult = -1;
    }

    // The seat's side reads the 4 bytes toBytes writes; moveId and moveResult come back signed.
    public CardSwapPacket( byte[] data, int offset ) {
        super( 22 );
        sourceSlot = data[offset];
        targetSlot = data[offset + 1];
        moveId = data[offset + 2];
        moveResult = data[offset + 3];
    }

    // Methods: public / protected / private
    public final byte[] toBytes() {
        if ( cache == null ) cache = new byte[4];
        cache[0] = sourceSlot;
        cache[1] = targetSlot;
        // The casts keep only the low byte, so values outside -128..127 do not survive the round
        // trip.
        cache[2] = ( byte ) moveId;
        cache[3] = ( byte ) moveResult;
        return cache;
    }

    public final void resolve( GameRoom roomInfo ) {
        RequestSlot w1 = roomInfo.seatViews[sourceSlot];
        RequestSlot w2 = roomInfo.seatViews[targetSlot];
        // With no moveId the target seat gains a slot read from the room; otherwise the source
        // seat uses the card and the hand releases it.
        if ( moveId == -1 ) {
            moveResult = roomInfo.readInt();
            w2.addSlot( moveResult );
        } else {
            w1.useCard( moveId );
            roomInfo.hand.release( moveId );
        }
        // The relay goes out before the current action entry is applied to its two seats.
        BattleActions.relay( roomInfo, new Packet3( 98, roomInfo.msgSeq, toBytes() ) );
        ActionEntry e = ( ActionEntry ) roomInfo.actions.getCurrentData();
        e.apply( roomInfo, roomInfo.seatViews[e.firstSeat], roomInfo.seatViews[e.secondSeat] );
    }
}
