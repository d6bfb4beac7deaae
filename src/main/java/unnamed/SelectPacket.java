/*
 * Packet type 62 carrying a player index and a card value as two bytes. execute gives the card to
 * that player and rests them when the value is valid, and otherwise pushes action 134 onto their
 * queue and sends their turn state.
 */
package unnamed;

public final class SelectPacket extends Packet
{
    public byte color;
    public int value;
    
    public SelectPacket(final byte color) {
        super(62);
        this.color = color;
        // -1 until decoded or set; execute passes it through ActorUtil.isValid like any other
        // value.
        this.value = -1;
        this.timeout = 1800;
    }
    
    public SelectPacket(final byte[] array, final int start) {
        super(62);
        this.timeout = 1800;
        if (array != null) {
            int offset = start;
            this.color = array[offset++];
            // The value byte is sign-extended, so a decoded value lies between -128 and 127.
            this.value = array[offset];
        }
    }
    
    public final byte[] toBytes() {
        if (this.buffer == null) {
            this.buffer = new byte[2];
        }
        this.buffer[0] = this.color;
        this.buffer[1] = (byte)this.value;
        return this.buffer;
    }
    
    /** Player's name for execute. */
    public final void apply() {
        execute();
    }

    public final void execute() {
        // color is the index into playerList.
        final Player player = (Player)Battle.playerList.get(this.color);
        if (ActorUtil.isValid(this.value)) {
            player.addCard(this.value);
            player.rest();
            return;
        }
        player.actionQueue.push(134);
        player.sendTurnState(true);
    }
}
