/*
 * Carries a choice from one player slot to another with a list of catalog skill indices, and
 * converts it to and from a length-prefixed byte record. On execute, a request without skills
 * hands over to waitTurn of the UnitAction at the head of the current player's queue. Otherwise it
 * announces the skills, removes them from the target and finishes that UnitAction in state 6.
 */
package unnamed;

public final class ChoiceRequest extends Packet {
    
    /**
     * Filled by UnitAction.dispatchMode for the input panel; neither this nor targetIds is written
     * to the byte record.
     */
    public boolean[] hitFlags;
    public byte sourceSlot, targetSlot;
    public int[] targetIds, skills;
    
    public ChoiceRequest(byte sourceSlot, byte targetSlot) {
        super(28);
        this.sourceSlot = sourceSlot;
        this.targetSlot = targetSlot;
    }
    
    /**
     * The layout is source, target, count, then one byte per skill; null skills give a count of 0
     * and three bytes. Skills keep only their low byte, so {5, 300} encodes as 5, 44.
     */
    public final byte[] toBytes() {
        if(this.skills == null) {
            this.data = new byte[3];
        } else {
            this.data = new byte[3+this.skills.length];
        }
        
        int offset = 0;
        
        this.data[offset++] = this.sourceSlot;
        this.data[offset++] = this.targetSlot;
        
        if(this.skills == null) {
            this.data[offset++] = 0;
        } else {
            this.data[offset++] = (byte)this.skills.length;
            for(int i=0;i<this.skills.length;++i) {
                this.data[offset++] = (byte)this.skills[i];
            }
        }
        return this.data;
    }
    
    public final void parse(byte[] data, int start) {
        if(data == null) {
            return;
        }
        
        int offset = start;
        this.sourceSlot = data[offset++];
        this.targetSlot = data[offset++];
        
        int len = data[offset++];
        // The count is clipped to the bytes left, so data {1,2,5,7,9} read from 0 gives skills
        // {7,9}. A count of zero or less leaves skills unchanged.
        len = Math.min(len, data.length - offset);
        if(len > 0) {
            this.skills = new int[len];
            for(int i=0;i<this.skills.length;++i) {
                this.skills[i] = data[offset++];
            }
        }
    }
    
    public final void execute() {
        if(this.skills == null) {
            UnitAction ua = (UnitAction)Battle.currentPlayer.actionQueue.current();
            ua.waitTurn();
        } else {
            Player src = ActorUtil.getActor(this.sourceSlot);
            Player dst = ActorUtil.getActor(this.targetSlot);
            
            BattleQueue.queue.removeAllElements();
            BattleQueue.queue.addElement(src.cursor.name);
            BattleQueue.queue.addElement(new int[]{36450});
            BattleQueue.queue.addElement(dst.cursor.name);
            BattleQueue.queue.addElement(new int[]{69804, 85212, 42534, 28656, 47412, 3582, 64206, 35334, 36450,
                    37728});
            
            for(int i=0;i<this.skills.length;++i) {
                // Negative or out-of-range indices are left out of the message but are still
                // passed to removeItems.
                if(this.skills[i] < 0 || this.skills[i] >= Battle.catalog.length) {
                    continue;
                }
                BattleQueue.queue.addElement(Battle.catalog[this.skills[i]].getName());
            }
            Battle.display.showMessage(BattleQueue.build(BattleQueue.queue), true);
            
            dst.removeItems(this.skills);
            UnitAction ua = (UnitAction)Battle.currentPlayer.actionQueue.current();
            ua.state = 6;
            ua.finish();
        }
    }
    
    
}
