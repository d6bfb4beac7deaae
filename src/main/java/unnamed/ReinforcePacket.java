/*
 * Type-39 packet holding an actor id, a list of unit ids and an optional list of extra ids, each
 * written after a count byte. sendReinforce runs at most once while the actor's stats.count is
 * below 1. It removes the listed items, adds the extras as cards, bumps the count, restarts the
 * timer, sends itself and shows a message that names each known unit from Battle.catalog.
 */
package unnamed;

public final class ReinforcePacket
extends Packet {
    public byte unitType;
    public int[] unitIds;
    public int[] extraIds;

    public ReinforcePacket(byte by, int[] nArray) {
        super(39);
        this.unitType = by;
        this.unitIds = nArray;
        this.timeout = 1800;
    }

    public ReinforcePacket(byte[] byArray, int n) {
        super(39);
        this.timeout = 1800;
        if (byArray == null) {
            return;
        }
        this.unitType = byArray[n++];
        // readCount caps the count at the bytes that remain, so the loop stays inside the array.
        int n2 = ReinforcePacket.readCount(byArray, n++);
        if (this.unitIds == null) {
            this.unitIds = new int[n2];
        }
        int n3 = 0;
        while (n3 < n2) {
            this.unitIds[n3] = byArray[n++];
            ++n3;
        }
        // A zero count leaves extraIds null, which toBytes writes back as a zero count.
        if ((n2 = ReinforcePacket.readCount(byArray, n++)) > 0) {
            this.extraIds = new int[n2];
            n3 = 0;
            while (n3 < n2) {
                this.extraIds[n3] = byArray[n++];
                ++n3;
            }
        }
    }

    private static int readCount(byte[] byArray, int n) {
        if (n < 0 || n >= byArray.length) {
            return 0;
        }
        int n2 = byArray[n];
        return n2 < 0 ? 0 : Math.min(n2, byArray.length - n - 1);
    }

    public final byte[] toBytes() {
        if (this.extraIds == null) {
            // The buffer is rebuilt on every call to fit the current lists; two units and no
            // extras give 5 bytes: type, 2, id, id, 0.
            this.data = new byte[3 + this.unitIds.length];
        } else {
            this.data = new byte[3 + this.unitIds.length + this.extraIds.length];
        }
        this.data[0] = this.unitType;
        this.data[1] = (byte)this.unitIds.length;
        int n = 2;
        for (int i = 0; i < this.unitIds.length; ++i) {
            this.data[n++] = (byte)this.unitIds[i];
        }
        this.data[n++] = (byte)(this.extraIds == null ? 0 : this.extraIds.length);
        if (this.extraIds != null) {
            for (int i = 0; i < this.extraIds.length; ++i) {
                this.data[n++] = (byte)this.extraIds[i];
            }
        }
        return this.data;
    }

    public final void sendReinforce() {
        Player player = ActorUtil.getActor(this.unitType);
        // Incrementing count below means a repeat call does nothing while count stays at 1 or
        // more.
        if (player.stats.count < 1) {
            player.removeItems(this.unitIds);
            // extraIds may be null here when the packet had no extras.
            player.addCards(this.extraIds);
            ++player.stats.count;
            player.startTimer(30000L);
            Battle.ui.sender.send(this);
            BattleQueue.queue.removeAllElements();
            BattleQueue.queue.addElement(player.cursor.name);
            BattleQueue.queue.addElement(new int[] { 69804, 85212, 46170, 60282, 522, 90342, 43470, 540, 3582, 64206, 35334 });
            int n = 0;
            while (n < this.unitIds.length) {
                int n2 = this.unitIds[n];
                // Ids outside the catalog are left out of the message but were still removed
                // above.
                if (n2 >= 0 && n2 < Battle.catalog.length) {
                    BattleQueue.queue.addElement(Battle.catalog[n2].getName());
                }
                ++n;
            }
            int[] nArray = BattleQueue.build(BattleQueue.queue);
            Battle.ui.send(nArray, true);
        }
    }
}
