package unnamed;

public final class TurnAction extends Packet {
    public byte unitSlot;
    public int value;
    public byte mode;

    public TurnAction( byte unitSlot, final int dieValue ) {
        super( 36 );

        this.unitSlot = unitSlot;
        this.value = -1;
        timeout = 1800;
    }

    /** Packet 104 on the phones: the seat, the judged card, the outcome and the lifetime flag. */
    public TurnAction( final byte[] data, final int offset ) {
        super( 36 );
        unitSlot = data[ offset ];
        value = data[ offset + 1 ];
        mode = data[ offset + 2 ];
        timeout = data[ offset + 3 ] == -1 ? -1 : 1800;
    }

    public final byte[] toBytes() {
        if( bytes == null ) {
            bytes = new byte[ 4 ];
        }

        bytes[ 0 ] = unitSlot;
        bytes[ 1 ] = (byte)value;
        bytes[ 2 ] = mode;
        bytes[ 3 ] = timeout == -1 ? (byte)-1 : (byte)1;
        return bytes;
    }

    /**
     * On the phones, as execute: a red judge (mode 1) lands the waiting kill with state 7; else its
     * target must still dodge. A judge that waited for a change (135) is taken off first.
     */
    public final void apply() {
        if( Battle.localPlayer.actionQueue.getCurrentState() == 135 ) {
            Battle.localPlayer.actionQueue.popState( 135 );
        }
        final UnitAction action = (UnitAction)Battle.localPlayer.actionQueue.getCurrentData();
        if( mode == 1 ) {
            action.state = 7;
            action.dispatchMode();
        }
        else {
            action.applyGuard( ActorUtil.getActor( action.kind ), ActorUtil.getActor( action.slot ) );
        }
    }

    public final void execute( final GameRoom battle ) {
        battle.hand.remove( value );

        if( mode == 1 ) {
            final ActionEntry action = (ActionEntry)battle.actions.peek();
            action.state = 7;
            action.execute( battle );
        }
        else {
            final ActionEntry action = (ActionEntry)battle.actions.peek();
            action.apply( battle, battle.seatViews[ action.fromSlot ], battle.seatViews[ action.toSlot ] );
        }
    }
}
