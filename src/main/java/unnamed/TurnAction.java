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

    public final void execute( final GameRoom battle ) {
        battle.hand.remove( value );

        if( mode == 1 ) {
            final ActionEntry action = (ActionEntry)battle.actions.poll();
            action.type = 7;
            action.execute( battle );
        }
        else {
            final ActionEntry action = (ActionEntry)battle.actions.poll();
            action.apply( battle, battle.seatViews[ action.fromSlot ], battle.seatViews[ action.toSlot ] );
        }
    }
}
