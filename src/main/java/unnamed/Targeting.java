/*
 * Packet of type 28 naming a caster seat, a target seat and an optional list of choices. When
 * choices is null, execute applies the current action entry as it stands. Otherwise execute
 * cancels those choices on the target's seat, releases them from the hand, adjusts the score
 * weights between the two seats by 10, and resumes the current action at state 6.
 */
package unnamed;

public final class Targeting extends Packet {
    public byte casterSlot;
    public byte targetSlot;
    public int[] choices;

    public Targeting( byte casterSlot, byte targetSlot ) {
        super( 28 );

        this.casterSlot   = casterSlot;
        this.targetSlot = targetSlot;
    }

    /**
     * The buffer is allocated again on every call, so a changed choices length is written
     * correctly. A null list is written as count 0.
     */
    public final byte[] toBytes() {
        if( this.choices == null ) {
            this.bytes = new byte[ 3 ];
        }
        else {
            this.bytes = new byte[ 3 + this.choices.length ];
        }

        int    i  = 0;
        byte[] buffer = this.bytes;

        buffer[ i++ ] = this.casterSlot;
        buffer[ i++ ] = this.targetSlot;

        if( this.choices == null ) {
            buffer[ 2 ] = 0;
        }
        else {
            buffer[ i++ ] = (byte)this.choices.length;

            for( int j = 0; j < this.choices.length ; j++ ) {
                buffer[ i++ ] = (byte)this.choices[ j ];
            }
        }

        return this.bytes;
    }

    public final void execute( GameRoom battle ) {
        if( choices == null ) {
            // With no choices to take, the current action proceeds without a state change.
            final ActionEntry action = (ActionEntry)battle.actions.getCurrentData();
            action.apply( battle );
        }
        else {
            final RequestSlot prompt = battle.seatViews[ targetSlot ];
            prompt.cancelAll( choices );
            battle.hand.releaseMany( choices );

            battle.scoreBook.adjustWeights( casterSlot, targetSlot, 10 );

            final ActionEntry action = (ActionEntry)battle.actions.getCurrentData();
            action.state = 6;

            action.resume( battle );
        }
    }
}
