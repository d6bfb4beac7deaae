/*
 * Packet type 15 that runs a round in which players, in the sequence held in order, get a chance
 * to act and a card from list is handed out. It carries one-byte team and hero fields, a round
 * size in repeatCount, a count, the order array and, when decoded, the card list with a per-card
 * taken flag in step. execute either gives the first untaken card on the last round or starts a
 * 30-second timer and posts a chat prompt. execute3 moves to the next player in order, and finish
 * pops every player's current action, frees the other teams and hands the turn back to team.
 */
package unnamed;

public final class DeployPacket extends Packet
{
    public byte team;
    public byte sourceHero;
    public byte targetHero;
    public byte repeatCount;
    public int count;
    public int[] list;
    public byte[] step;
    public byte[] order;
    public int index;
    
    /**
     * Sets targetHero to 1 and list to null, so step stays null and toBytes writes a list length
     * of 0.
     */
    public DeployPacket(final byte team, final byte sourceHero, final byte targetHero, final byte repeatCount, final int count, final int[] list, final byte[] order) {
        super(15);
        this.index = 0;
        this.team = team;
        this.sourceHero = sourceHero;
        this.targetHero = 1;
        this.repeatCount = repeatCount;
        this.count = count;
        this.list = null;
        this.order = order;
        if (this.list != null) {
            this.step = new byte[this.list.length];
        }
        this.timeout = -1;
    }
    
    public DeployPacket(final byte[] array, final int start) {
        super(15);
        this.index = 0;
        this.timeout = -1;
        // Layout: team, sourceHero, targetHero, repeatCount, count, order length, order bytes,
        // list length, then list and step bytes; fewer than 7 bytes after start leaves every field
        // at its default.
        if (array != null && start >= 0 && array.length - start >= 7) {
            int n = start;
            this.team = array[n++];
            this.sourceHero = array[n++];
            this.targetHero = array[n++];
            this.repeatCount = array[n++];
            this.count = array[n++];
            final byte orderLength = array[n++];
            // A negative or oversized order length leaves order empty and stops decoding, so list
            // and step stay null; the +1 reserves the list-length byte.
            if (orderLength < 0 || array.length - n < orderLength + 1) {
                this.order = new byte[0];
                return;
            }
            if (this.order == null) {
                this.order = new byte[orderLength];
            }
            for (int i = 0; i < orderLength; ++i) {
                this.order[i] = array[n++];
            }
            final byte listLength;
            if ((listLength = array[n++]) > 0) {
                // list and step together need 2*listLength bytes, e.g. 6 for 3 cards; shorter
                // input leaves list null.
                if (array.length - n < 2 * listLength) {
                    return;
                }
                if (this.list == null) {
                    this.list = new int[listLength];
                }
                for (int j = 0; j < listLength; ++j) {
                    // Card ids travel as one signed byte each.
                    this.list[j] = array[n++];
                }
                if (this.step == null) {
                    this.step = new byte[listLength];
                }
                for (int k = 0; k < listLength; ++k) {
                    this.step[k] = array[n++];
                }
            }
        }
    }
    
    public final byte[] toBytes() {
        if (this.list == null) {
            // 6 header bytes, the order bytes and one list-length byte; with 3 order entries and 2
            // cards the full form is 7+2+2+3 = 14 bytes.
            this.buffer = new byte[7 + this.order.length];
        }
        else {
            this.buffer = new byte[7 + this.list.length + this.step.length + this.order.length];
        }
        int n = 0;
        this.buffer[n++] = this.team;
        this.buffer[n++] = this.sourceHero;
        this.buffer[n++] = this.targetHero;
        this.buffer[n++] = this.repeatCount;
        this.buffer[n++] = (byte)this.count;
        this.buffer[n++] = (byte)this.order.length;
        for (int i = 0; i < this.order.length; ++i) {
            this.buffer[n++] = this.order[i];
        }
        if (this.list == null) {
            // No n++ here, because the list length is the last byte.
            this.buffer[n] = 0;
        }
        else {
            this.buffer[n++] = (byte)this.list.length;
            for (int j = 0; j < this.list.length; ++j) {
                this.buffer[n++] = (byte)this.list[j];
            }
            for (int k = 0; k < this.step.length; ++k) {
                this.buffer[n++] = this.step[k];
            }
        }
        return this.buffer;
    }
    
    public final void execute() {
        Battle.table.chat.reset();
        final Player actor = ActorUtil.getActor(this.sourceHero);
        // Last round: the first card whose step flag is 0 is marked taken and given to the actor,
        // the result is announced and finish runs; one card is handed out per call.
        if (this.index == this.repeatCount - 1) {
            for (int i = 0; i < this.step.length; ++i) {
                if (this.step[i] == 0) {
                    this.step[i] = 1;
                    final int n;
                    actor.addCard(n = this.list[i]);
                    actor.busy = false;
                    BattleQueue.pending.removeAllElements();
                    BattleQueue.pending.addElement(actor.cursor.name);
                    BattleQueue.pending.addElement(new int[] { 45432, 34452 });
                    BattleQueue.pending.addElement(Battle.catalog[n].getName());
                    Battle.table.send(BattleQueue.serialize(BattleQueue.pending), true);
                    this.finish();
                    break;
                }
            }
        }
        else {
            actor.startTimer(30000L);
            // Players other than the actor get an active chat with a message naming the actor; the
            // actor gets an inactive chat and a fixed message.
            if (Battle.localPlayer.team != this.sourceHero) {
                Battle.table.chat.setActive(true);
                BattleQueue.pending.removeAllElements();
                BattleQueue.pending.addElement(new int[] { 34542, 33804 });
                BattleQueue.pending.addElement(actor.cursor.name);
                BattleQueue.pending.addElement(new int[] { 81216, 61578 });
                Battle.table.chat.sendMessage(BattleQueue.serialize(BattleQueue.pending));
            }
            else {
                Battle.table.chat.setActive(false);
                Battle.table.chat.sendMessage(new int[] { 65628, 81216, 87732, 60822, 83070, 34470, 61578 });
            }
        }
        // The packet is sent after local handling in both branches.
        Battle.table.sender.send(this);
    }
    
    public final void execute3() {
        // targetHero is a 1-based position in order; e.g. with order {2,0,3}, targetHero 1 moves
        // to 2 and picks sourceHero 0.
        if (this.targetHero < this.repeatCount) {
            ++this.targetHero;
            this.sourceHero = this.order[this.targetHero - 1];
            // When checkAction fails, the last round hands out a card and any other round prompts
            // again through execute; when it passes, only the chat is hidden.
            if (!Player.checkAction(this.team, this.sourceHero, (byte)7, this.count)) {
                if (this.index == this.repeatCount - 1) {
                    for (int i = 0; i < this.step.length; ++i) {
                        if (this.step[i] == 0) {
                            this.step[i] = 1;
                            final int n = this.list[i];
                            final Player actor;
                            (actor = ActorUtil.getActor(this.sourceHero)).addCard(n);
                            actor.busy = false;
                            BattleQueue.pending.removeAllElements();
                            BattleQueue.pending.addElement(actor.cursor.name);
                            BattleQueue.pending.addElement(new int[] { 45432, 34452 });
                            BattleQueue.pending.addElement(Battle.catalog[n].getName());
                            Battle.table.send(BattleQueue.serialize(BattleQueue.pending), true);
                            this.finish();
                            return;
                        }
                    }
                    return;
                }
                this.execute();
                return;
            }
            Battle.table.chat.hide();
            return;
        }
        // Every position up to repeatCount has been used, so the round ends.
        this.finish();
    }
    
    private void finish() {
        Battle.table.chat.hide();
        // Sent with timeout 1800 instead of the -1 set at construction.
        this.timeout = 1800;
        Battle.table.sender.send(this);
        // Expects each player to have this round's entry on top of their action queue, since one
        // entry is popped per player.
        for (int i = 0; i < Battle.playerList.size; ++i) {
            final Player player;
            (player = (Player)Battle.playerList.get(i)).actionQueue.popTopData();
            // Every seat takes off its entry for this card; only players on other teams are freed.
            if (player.team != this.team) {
                player.busy = false;
            }
        }
        final Player actor = ActorUtil.getActor(this.team);
        actor.startTimer(30000L);
        // Only a local player on the acting team gets an enabled action bar, with the first three
        // buttons on.
        if (Battle.localPlayer.team == actor.team) {
            Battle.table.actionBar.setEnabled(true);
            Battle.table.actionBar.setButtons(true, true, true, false);
            return;
        }
        Battle.table.actionBar.setEnabled(false);
    }
}
