/*
 * Carries a wait from a source slot to a target slot with a move id, a phase and argument ids,
 * encoded as a length-prefixed byte record. Phase 1 prompts a target holding at least two slots.
 * Otherwise start charges the target a chip and starts its turn, sends a spawn or time sync, or
 * ends the turn; any other phase ends it at once. finishTurn pops every queue's top entry and
 * passes the type now current to onAction, which resumes the matching queued object.
 */
package unnamed;

public final class WaitRequest extends Packet {
    public byte sourceSlot, targetSlot, phase;
    public int moveId;
    public int[] argIds;
    
    public WaitRequest(byte sourceSlot, byte targetSlot) {
        super(56);
        this.sourceSlot = sourceSlot;
        this.targetSlot = targetSlot;
        this.phase = 0;
        this.timeout = 1800;
    }
    
    /**
     * The layout is source, target, moveId, phase, count, then args; moveId and args keep only
     * their low byte.
     */
    public final byte[] toBytes() {
        if(this.argIds == null) {
            this.data = new byte[5];
        } else {
            this.data = new byte[5 + this.argIds.length];
        }
        
        int offset = 0;
        
        this.data[offset++] = this.sourceSlot;
        this.data[offset++] = this.targetSlot;
        this.data[offset++] = (byte)this.moveId;
        this.data[offset++] = this.phase;
        
        if(this.argIds == null) {
            this.data[offset++] = 0;
        } else {
            this.data[offset++] = (byte)this.argIds.length;
            for(int i=0;i<this.argIds.length;++i) {
                this.data[offset++] = (byte)this.argIds[i];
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
        this.moveId = data[offset++];
        this.phase = data[offset++];
        
        int len = data[offset++];
        // Clipped to the bytes left; a count of zero or less resets argIds to null, whereas
        // ChoiceRequest.parse leaves its list unchanged.
        len = Math.min(len, data.length - offset);
        if(len > 0) {
            this.argIds = new int[len];
            
            for(int i=0;i<this.argIds.length;++i) {
                this.argIds[i] = data[offset++];
            }
        } else {
            this.argIds = null;
        }
    }
    
    /** Player's names: the answer 123 is read back as parse reads it; the refusal 124 costs the target as start does. */
    public final void syncDispatch(byte[] data, int start) {
        parse(data, start);
    }

    public final void cancel() {
        start();
    }

    public final void execute() {
        if(this.phase == 1) {

            Player dst = ActorUtil.getActor(this.targetSlot);
            if(dst.slots.size >= 2) {
                dst.startTimer(30000L);
                if(Battle.currentPlayer.id == dst.id) {
                    Battle.display.inputPanel.clear();
                    Battle.display.inputPanel.setItems(dst.slots.toArray(), null);

                    Battle.display.inputPanel.setPrompt(new int[]{65628, 81216, 87732, 83070, 64206, 34470, 54648,
                            88632, 61578}, true, true, 2);

                    Battle.display.showMessage(new int[]{39852, 55026, 61758, 35658, 31176, 40698, 3582, 60822, 28062,
                            80856, 64206, 54648, 88632, 70326, 61578, 45450, 89100, 35334, 83376, 34650, 81378}, false);
                }
            } else {
                this.start();
            }
        } else {
            this.finishTurn();
        }
    }
    
    public final void start() {
        Player dst = ActorUtil.getActor(this.targetSlot);
        dst.busy = false;

        dst.subtractChips(1);
        // Zero or less starts the target's turn against the source; otherwise finishTurn runs only
        // when tryHandle sends nothing.
        if(dst.sentCount <= 0) {
            dst.startTurn(this.sourceSlot);
        } else if(!this.tryHandle(dst)) {
            this.finishTurn();
        }
    }
    
    /**
     * The source is released first. Then 15, 17 and 18 finish a UnitAction, 32 and 33 advance a
     * Route, 29 and 30 step a TroopMoveCommand, 46 and 47 proceed a Charge, and 86, 87 and 90
     * resolve a ProcessAction. Any other type does nothing.
     */
    public final void onAction(int action) {
        Player src = ActorUtil.getActor(this.sourceSlot);
        src.busy = false;

        switch(action) {
            case 15:
            case 17:
            case 18: {
                UnitAction ua = (UnitAction)Battle.currentPlayer.actionQueue.current();
                ua.finish();
                return;
            }
            case 32:
            case 33: {
                Route r = (Route)Battle.currentPlayer.actionQueue.current();
                r.advance();
                return;
            }

            case 29:
            case 30: {
                TroopMoveCommand tc = (TroopMoveCommand)Battle.currentPlayer.actionQueue.current();
                tc.advanceStep();
                return;
            }

            case 46:
            case 47: {
                Charge rc = (Charge)Battle.currentPlayer.actionQueue.current();
                rc.proceed();
                break;
            }
            
            case 86: 
            case 87:
            case 90: {
                ProcessAction cc = (ProcessAction)Battle.currentPlayer.actionQueue.current();
                cc.resolve();
                break;
            }
        }
    }
    
    /**
     * Narrower than UnitAction.tryPending: only cursor kinds 16 and 20 send anything, and time
     * sync always uses 1.
     */
    private boolean tryHandle(Player player) {
        boolean r = false;

        switch(player.cursor.kind) {
            case 16: {
                player.sendSpawn(this.sourceSlot);
                r = true;
                break;
            }
            case 20: {
                player.sendTimeSync(1);
                r = true;
                break;
            }
        }
        return r;
        
    }
    
    public final void handleResult(Player player) {
        // A hidden player ends the turn at once; otherwise a sent command leaves it waiting.
        if(!player.hidden) {
            if(!this.tryHandle(player)) {
                this.finishTurn();
            }
        } else {
            this.finishTurn();
        }
    }
    
    public final void finishTurn() {
        Battle.display.controls.setActive(false);
        for(int i=0;i<Battle.playerList.size;++i) {
            Player player = (Player) Battle.playerList.get(i);
            player.actionQueue.popTopData();
        }

        // currentType is read only after every queue has lost its top entry, so it names what lay
        // beneath.
        this.onAction(Battle.currentPlayer.actionQueue.currentType());
    }
}
