/*
 * Packet type 13 with an index, a value and an optional int list, parsed from and written to the
 * layout index, value, count, list. Both apply and execute pop action state 138, then give the
 * list to the indexed seat or leave it out, and move play on.
 */
package unnamed;

public final class ValuePacket2 extends Packet {
    public byte index;
    public int value;
    public int[] data;

    public ValuePacket2(byte i, int v) {
        super(13);
        this.index = i;
        this.value = v;
        this.timeout = 1800;
    }
    public ValuePacket2(byte[] buf, int off) {
        super(13);
        this.timeout = 1800;
        int idx = off;
        if (buf != null && off >= 0 && off <= buf.length - 3) {
            this.index = buf[idx++];
            this.value = buf[idx++];
            int len;
            // A zero or negative count, or no bytes left, leaves data null. For example, {4, 7, 2,
            // 9, 1} gives index 4, value 7 and data {9, 1}.
            if ((len = Math.min(buf[idx++], buf.length - idx)) > 0) {
                this.data = new int[len];
                for (int i = 0; i < len; i++) this.data[i] = buf[idx++];
            }
        }
    }

    public final byte[] toBytes() {
        if (this.data == null) this.bytes = new byte[3];
        else if (this.data != null) this.bytes = new byte[3 + this.data.length];
        int idx = 0;
        this.bytes[idx++] = this.index;
        this.bytes[idx++] = (byte) this.value;
        // A null list is sent as a zero count, which the parsing constructor reads back as null
        // data.
        if (this.data == null) this.bytes[2] = 0;
        else {
            this.bytes[idx++] = (byte) this.data.length;
            for (int i = 0; i < this.data.length; i++) this.bytes[idx++] = (byte) this.data[i];
        }
        return this.bytes;
    }

    public final void apply(GameRoom view, boolean honor) {
        view.actions.popState(138);
        RequestSlot p = view.seatViews[this.index];
        // When honor is true the list goes to the seat view's slots, otherwise to the hand's free
        // list; the turn passes on either way.
        if (honor) p.addSlots(this.data);
        else view.hand.addFree(this.data);
        view.nextTurn();
    }

    /**
     * The seat's side of apply: once the answers are in, the cards go to the seat's hand (honor)
     * or stay out of it, and the seat's turn goes on.
     */
    public final void execute(boolean honor) {
        Battle.localPlayer.actionQueue.popState(138);
        Player p = ActorUtil.getActor(this.index);
        if (honor) p.addCards(this.data);
        p.startTimer(30000L);
        // The timer restarts on the indexed actor whatever the outcome, but only when that actor
        // is the local player does the action panel come back.
        if (Battle.localPlayer.ordinal == p.ordinal) {
            Game.ui.actionPanel.setEnabled(true);
        }
    }
}
