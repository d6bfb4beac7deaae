/*
 * Type-57 packet holding an actor id plus two byte-length lists: unit ids and card values. The
 * network constructor reads each list after a count byte, and toBytes writes them back in the same
 * layout. sendFormation moves each card from the listed unit to the actor, builds a message naming
 * the actor and each listed unit, shows it, then pushes action 118 and advances the actor.
 */
package unnamed;

public final class FormationPacket
extends Packet {
    public byte unitType;
    public byte[] unitIds;
    public int[] unitCounts;

    public FormationPacket(byte b) {
        super(57);
        this.unitType = b;
        this.timeout = 1800;
    }

    public FormationPacket(byte[] byArray, int n) {
        super(57);
        this.timeout = 1800;
        if (byArray == null) {
            return;
        }
        int n2 = n;
        this.unitType = byArray[n2++];
        // readCount caps the count so the loop cannot read past the end of the array.
        int by = FormationPacket.readCount(byArray, n2++);
        // Both lists are still null in a new packet, so each is always read here.
        if (this.unitIds == null) {
            this.unitIds = new byte[by];
            for (int i = 0; i < by; ++i) {
                this.unitIds[i] = byArray[n2++];
            }
        }
        by = FormationPacket.readCount(byArray, n2++);
        if (this.unitCounts == null) {
            this.unitCounts = new int[by];
            for (int i = 0; i < by; ++i) {
                this.unitCounts[i] = byArray[n2++];
            }
        }
    }

    /**
     * Returns 0 for an offset out of range or a negative count byte, and otherwise caps the count
     * at the bytes after that offset; in a 10-byte array, offset 3 holding 20 gives min(20, 6) =
     * 6.
     */
    private static int readCount(byte[] byArray, int n) {
        if (n < 0 || n >= byArray.length) {
            return 0;
        }
        int n2 = byArray[n];
        return n2 < 0 ? 0 : Math.min(n2, byArray.length - n - 1);
    }

    public final byte[] toBytes() {
        if (this.data == null) {
            // The buffer is sized on the first call and reused after that; two ids and three
            // counts give 3 + 2 + 3 = 8 bytes.
            this.data = new byte[3 + this.unitIds.length + this.unitCounts.length];
        }
        this.data[0] = this.unitType;
        this.data[1] = (byte)this.unitIds.length;
        int n = 0;
        int n2 = 2;
        while (n < this.unitIds.length) {
            this.data[n2] = this.unitIds[n];
            ++n;
            ++n2;
        }
        int n3 = 2 + this.unitIds.length;
        this.data[n3] = (byte)this.unitCounts.length;
        int n4 = 0;
        int n5 = n3 + 1;
        while (n4 < this.unitCounts.length) {
            // Card values are cut to one byte.
            this.data[n5] = (byte)this.unitCounts[n4];
            ++n4;
            ++n5;
        }
        return this.data;
    }

    public final void sendFormation() {
        Player player = ActorUtil.getActor(this.unitType);
        // Only pairs up to the shorter list are applied.
        int n2 = Math.min(this.unitIds.length, this.unitCounts.length);
        for (int i = 0; i < n2; ++i) {
            byte by = this.unitIds[i];
            int n = this.unitCounts[i];
            ActorUtil.getActor(by).hasCard(n);
            player.addCard(n);
        }
        // The shared queue is cleared before each message so earlier parts do not leak in.
        BattleQueue.queue.removeAllElements();
        BattleQueue.queue.addElement(player.cursor.name);
        BattleQueue.queue.addElement(new int[] { 522, 74916, 78066, 540 });
        for (int i = 0; i < this.unitIds.length; ++i) {
            Player player2 = ActorUtil.getActor(this.unitIds[i]);
            BattleQueue.queue.addElement(new int[] { 522 });
            BattleQueue.queue.addElement(player2.cursor.name);
            BattleQueue.queue.addElement(new int[] { 540 });
        }
        int[] nArray = BattleQueue.build(BattleQueue.queue);
        Battle.ui.send(nArray, true);
        // Action 118 is pushed before advance so the actor processes it next.
        player.actionQueue.push(118);
        player.advance();
    }
}
