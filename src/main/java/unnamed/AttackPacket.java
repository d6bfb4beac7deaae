/*
 * Type-9 packet that carries source and target actor ids, a troop count, a lane, a mode and a flag
 * in a fixed six-byte layout. execute pops network state 22 and starts the source actor's timer.
 * When its argument is true and the target returns candidates from getTargets, it sends a type-21
 * follow-up and, on the source's own seat, fills the command list with those candidates. Otherwise
 * it re-enables the first three action menu entries for that seat and queues itself through the UI
 * sender with timeout 1800.
 */
package unnamed;

public final class AttackPacket
extends Packet {
    public byte sourceId;
    public byte targetId;
    public int troopCount;
    public int lane;
    public byte mode;
    public byte flag;
    private IntPair[] targets;

    public AttackPacket(byte by, byte by2, int n, int n2, byte by3) {
        super(9);
        this.sourceId = by;
        this.targetId = by2;
        this.troopCount = n;
        // -1 becomes byte -1 in toBytes and sign-extends back to -1 in fromBytes, so "no lane"
        // survives the round trip.
        this.lane = -1;
        this.flag = 1;
        this.mode = by3;
        this.timeout = -1;
    }

    public AttackPacket(byte[] byArray, int n) {
        super(9);
        this.timeout = -1;
        this.mode = 0;
        this.fromBytes(byArray, n);
    }

    public final byte[] toBytes() {
        if (this.data == null) {
            this.data = new byte[6];
        }
        this.data[0] = this.sourceId;
        this.data[1] = this.targetId;
        // troopCount must fit in a signed byte to read back unchanged; 200, for example, reads
        // back as -56.
        this.data[2] = (byte)this.troopCount;
        this.data[3] = (byte)this.lane;
        this.data[4] = this.mode;
        this.data[5] = this.flag;
        return this.data;
    }

    /**
     * Reads six bytes starting at offset n, so the array must hold at least n + 6 bytes.
     */
    public final void fromBytes(byte[] byArray, int n) {
        if (byArray == null) {
            return;
        }
        int n2 = n;
        this.sourceId = byArray[n2++];
        this.targetId = byArray[n2++];
        this.troopCount = byArray[n2++];
        this.lane = byArray[n2++];
        this.mode = byArray[n2++];
        this.flag = byArray[n2];
    }

    public final void execute(boolean bl) {
        Battle.room.netThread.popState(22);
        Player player = ActorUtil.getActor(this.sourceId);
        if (bl) {
            this.targets = ActorUtil.getActor(this.targetId).getTargets(true);
            if (this.targets != null) {
                player.startTimer(30000L);
                Battle.room.netThread.send(21, this);
                // Only the seat that owns the source actor gets the local candidate list.
                if (Battle.room.seat == player.seat) {
                    Battle.ui.commandList.clear();
                    for (int i = 0; i < this.targets.length; i++) {
                        Battle.ui.commandList.add(this.targets[i].first, this.targets[i].second);
                    }
                    // After the candidates, one more fixed entry is added to the list.
                    Battle.ui.commandList.add(new int[] { 65628, 81216, 87732, 42264, 43200, 30186, 64944, 34470, 61578 }, false, true, 1);
                }
            } else {
                player.startTimer(30000L);
                if (Battle.room.seat == player.seat) {
                    Battle.ui.actionMenu.setActive(true);
                    // Enables play, discard and end turn, and leaves give-up off.
                    Battle.ui.actionMenu.setEnabled(true, true, true, false);
                }
                int[] nArray = new int[] { 36450, 37728, 57996, 61578, 54900 };
                Battle.ui.send(nArray, false);
                this.timeout = 1800;
                Battle.ui.sender.send(this);
            }
        } else {
            player.startTimer(30000L);
            if (Battle.room.seat == player.seat) {
                Battle.ui.actionMenu.setActive(true);
                Battle.ui.actionMenu.setEnabled(true, true, true, false);
            }
            this.timeout = 1800;
            Battle.ui.sender.send(this);
        }
    }
}
