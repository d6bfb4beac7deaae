/*
 * Hosts one room of up to eight seats: it admits and removes players from room packets, then, once
 * seats are arranged, runs each round on its own thread. Round state is a stack of numbered states
 * in actions. handleMessage accepts an incoming Packet3 only when its sequence byte equals msgSeq
 * and the top state and sending seat fit the code; it then applies the move, relays it to the
 * seats through BattleActions and pushes the next state, and otherwise rejects it. run waits up to
 * the turn time and, when nothing woke it, plays a default answer for the top state. A turn flows
 * setTurn, resolveTurn, declareTiles, nextTurn and finishTurn, then setTurn for the next seat;
 * cards come from the hand pool and go back to it when played. handleInternal and run's default
 * block synchronize on the room.
 */
package unnamed;

public final class GameRoom implements Runnable {
    /**
     * Set to 8 in the constructor whatever size is asked for; freeSeats is sized from it, and
     * joins are refused once playerCount reaches it.
     */
    public final int          maxPlayers;
    /**
     * Number of admitted records: raised by a join, lowered by a leave (0x8), zeroed by reset. A
     * value of 0 marks the next joiner as the first seat.
     */
    public int                playerCount;
    /**
     * Count of records whose ready flag is set. Joins, leaves and 0xA toggles keep it in step one
     * at a time, and the two broadcast methods recount it from scratch.
     */
    private int               readyCount;
    /**
     * Entry i is true while seat id i+1 is unused; join takes the lowest true entry, leave sets
     * entry id-1 back to true.
     */
    private boolean[]         freeSeats;
    /**
     * The CharacterData records, in join order until arrangeSeats writes them back in seat-id
     * order so that index i matches seatViews[i].
     */
    public final RecordList   seats;
    /**
     * Raised when a joiner with computer set is admitted as a non-first seat, lowered when a
     * record with computer set leaves.
     */
    public int                humanCount;
    /**
     * One RequestSlot per seat, where index equals ordinal after arrangeSeats. It is null before
     * that and after stopRoom, and isSeat treats a null array as "no seat exists", so every seat
     * check fails then.
     */
    public RequestSlot[]      seatViews;
    /**
     * The seat whose turn setTurn began; most handlers accept a play only when the named seat's
     * ordinal equals this seat's ordinal.
     */
    public RequestSlot        currentSeat;
    /**
     * Index of the seat dealt stage kind 0 in run. That seat chooses its hero first in
     * offerDiscard, and claimTile starts the first turn with it.
     */
    public byte               localSeat;
    /**
     * Table of hero ids: run fills it with initTable and takes the first seat's offer from
     * encodeRecord, and offerDiscard splits the rest into three-hero rows for the other seats.
     */
    private ShuffledTable     deck;
    /**
     * Pool of card ids: readInt and readInts take ids from it, and played or dropped cards go back
     * through release, releaseMany or addFree.
     */
    public final IdPool       hand;
    /**
     * The state stack; getCurrentState is the top state that handleMessage and run's default block
     * switch on, and most states carry a data object read with getCurrentData.
     */
    public final StateMachine actions;
    /**
     * Per-step answer time, 30000 ms after reset; run and wakeLoop wait this plus 1000 ms, so
     * 31000 ms by default.
     */
    private int               turnTimeMs;
    /**
     * True while a run thread should loop. wakeLoop sets it before starting a thread so a second
     * call only notifies, and stopRoom clears it so run leaves its loop.
     */
    private boolean           running;
    /**
     * While true, run waits on the room with no timeout, so no default answer is played until
     * resumeRound, wakeLoop or stopRoom notifies.
     */
    private boolean           paused;
    /**
     * Set by wakeLoop. When run's wait ends with it still set, the default answer is skipped and
     * the loop waits again, so a step that has just started is not answered at once.
     */
    private boolean           wakeFlag;
    /**
     * Time left in the current wait. run subtracts the time it actually waited; at 0 or below it
     * does not wait at all before playing the default.
     */
    private long              waitMillis;
    /**
     * Time pauseRound was called; resumeRound uses it to shift seat timers by the pause length.
     */
    private long              pausedAt;
    /**
     * Set at the start of run so its first pass deals stages and the hero offer before any
     * waiting.
     */
    private boolean           roundPending;
    /**
     * Sequence byte put in every outgoing Packet3 and compared with each incoming message's type.
     * setTurn raises it once per turn, so a message built during an earlier turn no longer matches
     * and is rejected. As a byte it goes from 127 to -128.
     */
    public byte               msgSeq;
    /**
     * The BattleActions thread that room packets are posted to; ensureThread replaces it when it
     * is null or has ended.
     */
    public BattleActions      netThread;
    /**
     * Per-seat weights; handlers add to a pair of seats after moves such as takes and attacks (+10
     * to +30) and subtract after heals, aid, rescues and transfers (-20 or -30).
     */
    public final WeightMatrix scoreBook;
    /** scoreBook under the name Card uses. */
    public final WeightMatrix animations;

    public GameRoom(int playersNum) {
        // The pools and the stack are built before reset runs, since reset uses seats and
        // freeSeats; reset also starts the network thread, so building a room starts one.
        this.deck = new ShuffledTable();
        this.hand = new IdPool();
        this.actions = new StateMachine();
        // Must be set before the next line, because freeSeats takes its length from it.
        this.maxPlayers = 8;
        this.freeSeats = new boolean[this.maxPlayers];
        this.seats= new RecordList();
        this.scoreBook = new WeightMatrix(this);
        // The same object as scoreBook, so a change made through either name shows through the
        // other.
        this.animations = this.scoreBook;
        this.reset();
    }

    /**
     * Returns the room to an empty lobby: no records, every seat free, 30 s turns. seatViews,
     * running and the state stack are not touched here.
     */
    public final void reset() {
        this.playerCount=0;
        this.readyCount=0;
        this.turnTimeMs = 30000;
        // removeAllElements empties the shared Vector in place, so other holders of seats see the
        // empty list too.
        this.seats.items.removeAllElements();
        this.humanCount=0;
        for(int i=0; i<this.freeSeats.length; i++) {
            this.freeSeats[i]=true;
        }
        // reset is also how a room recovers a network thread that has stopped.
        this.ensureThread();
    }

    /**
     * Starts a new BattleActions thread when none exists or the old one is no longer alive; a live
     * thread is kept.
     */
    public final void ensureThread() {
        if(this.netThread==null || !this.netThread.isAlive()) {
            this.netThread= BattleActions.create(this);
            this.netThread.start();
        }
    }


    /**
     * Builds seatViews from the records, orders them by seat id, renumbers seats to 1..n without
     * gaps, marks the game as started, sends packet 0xE and starts the round loop.
     */
    private void arrangeSeats() {
        int playerNum= this.seats.items.size();
        this.seatViews=new RequestSlot[playerNum];
        for(byte i = 0; i<playerNum; i++){
            CharacterData player= this.seats.get(i);
            this.seatViews[i]=new RequestSlot(this,player,i);
            this.seatViews[i].reset();
            // Computer records start active; later code calls arm on an active seat so the room
            // answers for it, and waits for a message from an inactive one.
            if(player.computer) this.seatViews[i].setActive(true);
            else this.seatViews[i].setActive(false);
        }
        //sort
        RequestSlot tmp=null;
        // Exchange sort by host.seatId, smallest first. Example with ids 3,1,2: i=0 swaps in 1
        // giving 1,3,2; i=1 swaps 2 and 3 giving 1,2,3. tmp always holds the current minimum at
        // position i.
        for(int i=0; i<this.seatViews.length-1; i++){
            tmp=this.seatViews[i];
            for(int j=i+1; j<this.seatViews.length; j++){
                if(this.seatViews[j].host.seatId<tmp.host.seatId) {
                    this.seatViews[i]=this.seatViews[j];
                    this.seatViews[j]=tmp;
                    tmp=this.seatViews[i];
                }
            }
        }
        // Frees every seat and then re-marks only the first n, because the renumbering below
        // closes gaps left by leavers.
        for(int i=0; i<this.freeSeats.length; i++) {
            this.freeSeats[i]=true;
        }
        // Seat at index k gets ordinal k and seat id k+1. Example: ids 1,4,6 become 1,2,3 and only
        // freeSeats[0..2] stay taken.
        for(byte seat=0; seat<this.seatViews.length; seat++) {
            this.seatViews[seat].ordinal=seat;
            this.seatViews[seat].host.seatId=(byte) (seat+1);
            // Writes the sorted records back over the Vector, so seats.get(i) and seatViews[i]
            // refer to the same record.
            this.seats.items.setElementAt(this.seatViews[seat].host,seat);
            this.freeSeats[seat]=false;
        }
        // Set before the loop starts; join requests are refused while this flag is set.
        Game.gameInProgress = true;
        Packet2 packet=new Packet2((byte)0xE,null);
        BattleActions.send(packet);
        // The first call starts the run thread, which deals the round on its first pass.
        this.wakeLoop();
    }

    /**
     * Called when drawing a card fails with errorCode 1: marks spectators and computer seats ready
     * and humans not, sends code 134 with all records, then stops the room without shutting the
     * network thread.
     */
    private synchronized void broadcastSeatStatus(){
        int count= this.seats.items.size();
        this.readyCount=0;
        for(int i=0; i<count; i++) {
            CharacterData player = this.seats.get(i);
            if (player.spectator || player.computer) {
                player.ready = true;
                this.readyCount++;
            } else{
                player.ready=false;
            }
        }
        try {
            // Packet code 134 with the current msgSeq and the serialized records; a failure to
            // build or relay it is printed and the room is stopped anyway.
            Packet3 update = new Packet3(134, this.msgSeq, this.seats.toBytes());
            BattleActions.relay(this, update);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.stopRoom(false);
    }


    /** The host back in the room (RoomScreen): every seat gets the room's records again. */
    public final void refresh() {
        try {
            BattleActions.relay(this, new Packet3((byte) 0x1, this.msgSeq, this.seats.toBytes()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recounts ready seats like broadcastSeatStatus, sends the records with code 1, and stops the
     * room.
     */
    public final synchronized void broadcastRoomState(){
        int count= this.seats.items.size();
        this.readyCount=0;
        // Runs before stopRoom below, which sets seatViews to null.
        ShuffledTable.assignSlots(true,this.seatViews);
        for(int i=0; i<count; i++) {
            CharacterData player = this.seats.get(i);
            // Double negation of "human and not spectator": the branch is taken for spectators or
            // computers, which are counted ready.
            if (!(!player.spectator && (!player.computer))) {
                player.ready = true;
                this.readyCount++;
            }else{
                player.ready=false;
            }
        }
        try {
            Packet3 update = new Packet3((byte)0x1, this.msgSeq, this.seats.toBytes());
            BattleActions.relay(this, update);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.stopRoom(false);
    }

    /**
     * Draws one card id from hand. When hasAvailable(1) is true, restoreAll runs first. On a
     * ProtocolException the result is 0, and errorCode 1 also ends the round through
     * broadcastSeatStatus.
     */
    public final int readInt() {
        int result = 0;
        try {
            if (this.hand.hasAvailable(1)) {
                this.hand.restoreAll();
            }
            result = this.hand.allocate();
        } catch (ProtocolException e) {
            e.printStackTrace();
            if (e.errorCode == 1)
                this.broadcastSeatStatus();
        }
        return result;
    }

    /**
     * Same as readInt for several ids. On failure the returned array is the zero-filled one made
     * here, with the requested length, so callers still index it safely.
     */
    public final int[] readInts(int length) {
        int[] result = new int[length];
        try {
            if (this.hand.hasAvailable(length)) {
                this.hand.restoreAll();
            }
            result = this.hand.allocateMany(length);
        } catch (ProtocolException e) {
            e.printStackTrace();
            if (e.errorCode == 1) {
                this.broadcastSeatStatus();
            }
        }
        return result;
    }

    /**
     * A second name for readInts.
     */
    public final int[] drawCards(int count) {
        return this.readInts(count);
    }

    // A seat that had to give up every card it held: the skills that answer lost cards do.
    public final void rewardKill(byte seat) {
        // Each call checks its own hero kind and may draw cards for the seat; order decides which
        // draw is relayed first.
        this.onHandEmptied(seat);
        this.onEquipmentLost(seat);
    }

    /**
     * Restarts the answer timer (turnTimeMs + 1000, 31000 ms by default) and marks the loop as
     * woken. It starts a run thread when none runs, otherwise it unpauses and notifies the waiting
     * one.
     */
    public final void wakeLoop() {
        this.waitMillis = this.turnTimeMs +1000;
        this.wakeFlag = true;
        if (!this.running) {
            // Set before the thread starts, so a second call made before run begins only notifies
            // and does not start another loop.
            this.running = true;
            new Thread(this).start();
        } else {
            this.paused = false;
            synchronized (this) { this.notifyAll(); }
        }
        this.paused = false;
    }

    /**
     * Marks the round paused and notifies; run, when woken, sees paused and waits with no timeout
     * until resumeRound or stopRoom.
     */
    public final void pauseRound() {
        this.paused = true;
        this.pausedAt = System.currentTimeMillis();
        synchronized (this) { this.notifyAll();}
    }

    /**
     * Ends a pause and moves the startTime of every active seat forward by the pause length, so
     * pause time is not counted against them. Example: pausedAt 50000 and now 57000 adds 7000 to
     * each active seat's startTime. seatViews must be set.
     */
    public final void resumeRound() {
        this.paused = false;
        long elapsed = System.currentTimeMillis() - this.pausedAt;
        RequestSlot seat = null;
        for (int i = 0; i < this.seatViews.length; i++) {
            seat =this.seatViews[i];
            if (seat.active)
                seat.startTime += elapsed;
        }
        synchronized (this) {  this.notifyAll(); }
    }

    /**
     * Ends the round: clears running and gameInProgress, wakes run so it leaves its loop,
     * optionally shuts the network thread, deactivates every seat and drops seatViews.
     */
    public final void stopRoom(boolean release) {
        this.running = false;
        Game.gameInProgress = false;
        synchronized (this) { this.notifyAll(); }
        // Only a true argument stops netThread; the broadcast methods pass false so the room can
        // still take joins and packets.
        if (release)
            this.netThread.shutdown();
        if(this.seatViews!=null){
            for(int i=0; i<this.seatViews.length; i++){
                this.seatViews[i].setActive(false);
            }
        }
        // After this every isSeat check fails until arrangeSeats builds the array again.
        this.seatViews =null;
    }

    /**
     * A seat's packet to the room (Player.sendPacket): over Bluetooth when this phone joined
     * another phone's room, else into this room's inbox.
     */
    public final void send(Packet2 packet) {
        if (Battle.session != null && !Battle.session.isHost) {
            Battle.session.sendToAll(packet);
        } else {
            this.postInternal(packet);
        }
    }

    public final void postInternal(Packet2 packet) {
        // Queues the packet on the network thread instead of handling it on the caller's thread.
        this.netThread.post(packet);
    }

    /**
     * Handles room packets by kind: 1 join, 0x8 leave, 0x9 end game, 0xA ready toggle, 0xD start
     * (arrange seats), 0x13 a wrapped in-game message. It is synchronized with run's default
     * block, so a packet and a timeout answer never change state together.
     */
    public final synchronized void handleInternal(String sender, Packet2 packet) {
        switch (packet.kind) {
            case 1: {
                // Joins are refused with packet 0x3 while a game runs (reason byte 1) or when all
                // eight seats are taken (reason byte 2).
                if (Game.gameInProgress) {
                    byte[] reasonCode=new byte[]{(byte)1};
                    Packet2 reject=new Packet2((byte)0x3,reasonCode);
                    BattleActions.send(reject);
                    break;
                }
                if (this.playerCount >= this.maxPlayers) {
                    byte[] reasonCode=new byte[]{(byte)2};
                    Packet2 reject=new Packet2((byte)0x3,reasonCode);
                    BattleActions.send(reject);
                    break;
                }
                try {
                    CharacterData newPlayer = new CharacterData(false);
                    // Reads the joiner's record from the packet data starting at offset 0.
                    newPlayer.load(packet.data, 0);
                    if (this.playerCount < this.maxPlayers) {
                        // take the first free seat
                        for (byte seat = 0; seat < this.freeSeats.length; seat++) {
                            if (!this.freeSeats[seat]) {
                                continue;
                            }
                            // Seat ids are 1-based: the first free index i gives seat id i+1, used
                            // as id and hostId as well.
                            newPlayer.seatId = (byte) (seat + 1);
                            newPlayer.id = newPlayer.hostId = newPlayer.seatId; // the seat's ids on every phone (Player.host)
                            this.freeSeats[seat] = false;
                            // The first record admitted is made a spectator and ready; later
                            // humans start not ready, later computers start ready.
                            if (this.playerCount <= 0) {
                                newPlayer.spectator = true;
                                newPlayer.ready = true;
                            } else if (!newPlayer.computer) {
                                newPlayer.spectator = false;
                                newPlayer.ready = false;
                            } else {
                                newPlayer.spectator = false;
                                newPlayer.ready = true;
                                this.humanCount++;
                            }
                            this.playerCount++;
                            this.seats.add(newPlayer);
                            break;
                        }
                        // Counts the joiner in readyCount only when one of the branches above set
                        // ready.
                        if (newPlayer.ready) {
                            this.readyCount++;
                        }
                        byte[] packetList=null;
                        byte[] seatData=null;
                        try {
                            // Reply payload is the new seat id followed by all records. Example:
                            // 40 bytes of records give a 41-byte array with byte 0 holding the
                            // seat id.
                            packetList= this.seats.toBytes();
                            byte[] data = new byte[packetList.length + 1];
                            System.arraycopy(packetList, 0, data, 1, packetList.length);
                            data[0] = newPlayer.seatId;
                            packetList=data;
                            seatData=newPlayer.toBytes();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Without a Game.session the reply goes out through BattleActions.send and
                        // other seats are not told about the joiner.
                        if (Game.session == null) {
                            Packet2 response =  new Packet2((byte)0x2,packetList);
                            BattleActions.send(response);
                            return;
                        }
                        Packet2 response = new Packet2((byte)0x2,packetList);
                        // The full list goes to the new seat only; every other seat gets packet
                        // 0x4 with just the joiner's record.
                        BattleActions.relay(this, newPlayer.seatId, response);
                        int count= this.seats.items.size();
                        for(int i=0; i<count; i++){
                            CharacterData player=this.seats.get(i);
                            if(player.seatId!=newPlayer.seatId) {
                                Packet2 added=new Packet2((byte)0x4,seatData);
                                BattleActions.relay(this, player.seatId, added);
                            }
                        }
                        break;
                    }
                    // Reached only if the size check above fails; it is caught just below and
                    // printed.
                    throw new IllegalArgumentException("the room size is bigger than maxPlayerNums : " + this.maxPlayers);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            case 0x8: {
                // data[0] is the 1-based seat id of the leaver; an id no record has makes the
                // packet a no-op.
                byte leavingSeat = packet.data[0];
                CharacterData leaver = null;
                int count = this.seats.items.size();
                for (int i = 0; i < count; i++) {
                    CharacterData player = (CharacterData) this.seats.items.elementAt(i);
                    if (player.seatId == leavingSeat) {
                        leaver = player;
                        // Removed by index and the loop stops at once, so only the first record
                        // with that id is removed.
                        this.seats.items.removeElementAt(i);
                        break;
                    }
                }
                if (leaver == null)
                    return;
                if (leaver.ready)
                    this.readyCount--;
                this.playerCount--;
                // Seat id 3 frees freeSeats[2].
                this.freeSeats[leavingSeat-1]=true;
                if(leaver.computer)
                    this.humanCount--;
                // The leave packet is passed on unchanged once the room's counts are updated.
                BattleActions.send(packet);
                return;
            }
            case 0x9:
                this.stopRoom(false); // a player ended the game from its menu: all go back to the room
                BattleActions.send(packet);
                return;
            case 0xA: {
                // data[0] is a seat id matched by findById; data[1] is 0 to clear ready or 1 to
                // set it.
                byte seatId = packet.data[0];
                byte flag = packet.data[1];
                CharacterData member = this.seats.findById(seatId);
                if (member == null) {
                    return;
                }
                // readyCount changes only when the flag really flips, so repeated toggles do not
                // count twice. Other flag values change nothing but are still forwarded.
                if(flag==0) {
                    if (member.ready) {
                        member.ready = false;
                        this.readyCount--;
                    }
                }else if(flag==1 && !member.ready) {
                    member.ready = true;
                    this.readyCount++;
                }
                BattleActions.send(packet);
                return;
            }
            case 0xD:
                this.arrangeSeats();
                return;
            case 0x13:
                // Unwraps a Packet3 from the data at offset 0 and handles it as an in-game message
                // from the same sender.
                handleMessage(sender, new Packet3(packet.data, 0));
                break;
            default:
                break;
        }
    }

    /**
     * Round loop on its own thread. The first pass deals stages and starts the hero offer. Each
     * later pass waits up to waitMillis; if neither a message nor wakeLoop answered during the
     * wait, it plays the default answer for the top state.
     */
    public final void run() {
        this.roundPending = true;
        this.msgSeq = 0;
        this.running = true;
        this.paused = false;
        this.wakeFlag = false;
        while (this.running) {
            this.wakeFlag = false;
            if (this.roundPending) {
                this.roundPending = false;
                this.actions.pushState(7);
                // Deal table chosen by seat count, 2 to 8 seats; it is shuffled in place and entry
                // i becomes seat i's stage kind.
                byte[] stages = this.seats.items.size() == 2 ? Game.dealTable2 : this.seats.items.size() == 3 ? Game.dealTable3 : this.seats.items.size() == 4 ? Game.dealTable4 : this.seats.items.size() == 5 ? Game.dealTable5 : this.seats.items.size() == 6 ? Game.dealTable6 : this.seats.items.size() == 7 ? Game.dealTable7 : this.seats.items.size() == 8 ? Game.dealTable8 : null;
                HitTest.shuffle(stages);
                for (byte i = 0; i < this.seats.items.size(); i++) {
                    this.seatViews[i].kind = stages[i];
                    // rank 0 picks a character first
                    if (this.seatViews[i].kind == 0) {
                        this.localSeat = i;
                    }
                }
                // Code 5 tells every seat the dealt stages.
                Packet3 update = new Packet3((byte) 0x5, this.msgSeq, stages);
                BattleActions.relay(this, update);
                this.scoreBook.initWeights(this.seatViews.length);
                try {
                    this.deck.initTable(Game.heroes.length);
                    // kind -1 means the first seat has not chosen a hero yet; case 8 below and
                    // message 10 check it. operands holds the heroes offered to that seat.
                    StackMapFrame distribution = new StackMapFrame();
                    distribution.kind = -1;
                    distribution.operands = null;
                    distribution.payload = null;
                    distribution.table = null;
                    distribution.operands = this.deck.encodeRecord(5);
                    this.actions.pushStateWithData(8, distribution);
                    update = new Packet3((byte) 6, this.msgSeq, distribution.operands);
                    // Code 6 with the offer goes only to localSeat; the other seats get their
                    // offers after it chooses.
                    BattleActions.relay(this, this.localSeat, update);
                    RequestSlot me = this.seatViews[this.localSeat];
                    // An active seat is armed to choose at once; otherwise wakeLoop starts the
                    // answer timer.
                    if (me.active) {
                        me.arm(8, distribution);
                    } else {
                        this.wakeLoop();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Clears the wake made by the lines above and sets a full wait, so the first
                // choice is not skipped as already woken.
                this.wakeFlag = false;
                this.waitMillis = this.turnTimeMs +1000;
            }
            long loopNow = System.currentTimeMillis();
            // Example: waitMillis 31000 and a wakeLoop arriving 10000 ms after loopNow resets it
            // to 31000 and notifies; this line then leaves 21000, and wakeFlag makes the pass skip
            // the default.
            if (this.waitMillis > 0L) {
                synchronized (this) {
                    try {
                        this.wait(this.waitMillis);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                this.waitMillis -= System.currentTimeMillis() - loopNow;
            }
            // stopRoom notifies the wait, so the loop ends without playing a default.
            if (!this.running)
                break;
            // An untimed wait; once woken, the next pass starts over with a timed wait and may
            // still play a default.
            if (this.paused) {
                synchronized (this) {
                    try {
                        this.wait();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (!this.running)
                    break;
                try {
                    synchronized (this) {
                        // Reached only when the wait ran out without a wakeLoop call: the room
                        // answers for the seat whose answer the top state waits for.
                        if(!this.wakeFlag) {
                            switch (this.actions.getCurrentState()) {
                                case 4: {
                                    // No play arrived in state 4: moves to state 5 with an empty
                                    // card list. A seat holding no more cards than sentCount ends
                                    // its turn; otherwise code 14 is relayed and a new wait begins
                                    // for state 5.
                                    this.actions.popState(4);
                                    TypedIntArrayPacket header = new TypedIntArrayPacket(this.currentSeat.ordinal, 0);
                                    this.actions.pushStateWithData(5, header);
                                    if (this.currentSeat.sentCount >= this.currentSeat.slots.size) {
                                        this.finishTurn();
                                        break;
                                    }
                                    BattleActions.relay(this, new Packet3(14, this.msgSeq, header.toBytes()));
                                    this.wakeLoop();
                                    break;
                                }
                                case 5: {
                                    // A seat with hero kind 9 whose stack is not locked just ends
                                    // its turn (code 17 with its ordinal) instead of losing cards.
                                    if (this.currentSeat.cursor.kind == 9 && !this.currentSeat.stack.locked) {
                                        Packet3 fold = new Packet3(17, this.msgSeq, 4);
                                        fold.data[fold.offset++] = this.currentSeat.ordinal;
                                        BattleActions.relay(this, fold);
                                        this.finishTurn();
                                        break;
                                    }
                                    // Takes the surplus cards from the end of the hand. Example: 6
                                    // cards and sentCount 4 give remaining 2 and last 5, so the
                                    // list is slots[5], slots[4].
                                    int remaining = this.currentSeat.slots.size - this.currentSeat.sentCount;
                                    TypedIntArrayPacket header = (TypedIntArrayPacket) this.actions.getCurrentData();
                                    int[] reversedTiles = new int[remaining];
                                    int last = this.currentSeat.slots.size - 1;
                                    for (int i = 0; i < reversedTiles.length; i++) {
                                        reversedTiles[i] = this.currentSeat.slots.get(last - i);
                                    }
                                    header.count = reversedTiles.length;
                                    header.cards = reversedTiles;
                                    BattleActions.relay(this, new Packet3(15, this.msgSeq, header.toBytes()));
                                    header.apply(this);
                                    this.finishTurn();
                                    break;
                                }
                                case 8: {
                                    StackMapFrame selection = (StackMapFrame) this.actions.getCurrentData();
                                    // The first seat never chose, so it gets operands[0], the
                                    // first hero in its offer.
                                    if (selection.kind == -1) {
                                        this.offerDiscard(selection.operands[0]);
                                        break;
                                    }
                                    // Each other seat that has not chosen gets table[i][0], the
                                    // first of its three offered heroes; payload[i] is that seat's
                                    // index.
                                    for (int i = 0; i < selection.payload.length; i++) {
                                        RequestSlot holder = this.seatViews[selection.payload[i]];
                                        if (holder.cursor == null) {
                                            byte choice = selection.table[i][0];
                                            this.claimTile(holder.ordinal, choice);
                                        }
                                    }
                                    break;
                                }
                                case 12: {
                                    MoveCommandPacket chainMove = (MoveCommandPacket) this.actions.getCurrentData();
                                    // The seat being asked in the chain is recorded with response
                                    // 1, the same as message 52, and the chain moves to its next
                                    // seat.
                                    chainMove.responses[chainMove.step - 1] = 1;
                                    chainMove.lastIndex = (byte) (chainMove.step - 1);
                                    Packet3 reply = new Packet3(52, this.msgSeq, 4);
                                    reply.data[reply.offset++] = chainMove.type;
                                    BattleActions.relay(this, reply);
                                    this.advanceQueued(chainMove);
                                    break;
                                }
                                case 15: {
                                    // Same as message 37: relays code 37 with no data, marks the
                                    // entry with state 2 and executes it.
                                    BattleActions.relay(this, new Packet3(37, this.msgSeq, 3));
                                    ActionEntry registeredAction = (ActionEntry) this.actions.getCurrentData();
                                    registeredAction.state = 2;
                                    registeredAction.execute(this);
                                    break;
                                }
                                case 21: {
                                    ShieldCommand pick = (ShieldCommand) this.actions.popState(21);
                                    IntPair[] cards = this.seatViews[pick.toIndex].listCards(true);
                                    // A random card from the target seat's list. Example: 3 cards
                                    // give nextInt(3), an index from 0 to 2. The list must not be
                                    // empty, since nextInt(0) throws.
                                    pick.value = cards[HitTest.random.nextInt(cards.length)].first;
                                    BattleActions.relay(this, new Packet3(72, this.msgSeq, pick.toBytes()));
                                    pick.execute(this);
                                    break;
                                }
                                case 25: {
                                    FormationCommand take = (FormationCommand) this.actions.popState(25);
                                    IntPair[] cards = this.seatViews[take.toIndex].listCards(true);
                                    // As case 21, but relayed with code 70 and run through
                                    // FormationCommand.
                                    take.value = cards[HitTest.random.nextInt(cards.length)].first;
                                    BattleActions.relay(this, new Packet3(70, this.msgSeq, take.toBytes()));
                                    take.execute(this);
                                    break;
                                }
                                case 29: {
                                    AttackSequence chain = (AttackSequence) this.actions.getCurrentData();
                                    // Same path as message 60 from the attacked seat.
                                    chain.hit(this);
                                    break;
                                }
                                case 32: {
                                    DuelRequest duel = (DuelRequest) this.actions.getCurrentData();
                                    // Same path as message 55 from the duel's target.
                                    duel.respond(this);
                                    break;
                                }
                                case 38: {
                                    SharedPick pick = (SharedPick) this.actions.getCurrentData();
                                    Packet3 reply = new Packet3(75, this.msgSeq, 5);
                                    reply.data[reply.offset++] = pick.picker;
                                    // take the first card nobody has taken yet
                                    int i = 0;
                                    // The picker gets the first card whose taken entry is 0.
                                    // Example: taken 1,0,0 gives index 1. When every card is
                                    // taken, no card is added but pickCount still rises.
                                    while (i < pick.taken.length) {
                                        if (pick.taken[i] != 0) {
                                            i++;
                                            continue;
                                        }
                                        pick.taken[i] = 1;
                                        byte card = (byte) pick.cards[i];
                                        reply.data[reply.offset++] = card;
                                        this.seatViews[pick.picker].addSlot(card);
                                        break;
                                    }
                                    pick.pickCount++;
                                    BattleActions.relay(this, reply);
                                    pick.next(this);
                                    break;
                                }
                                case 46: {
                                    Card cardArgs = (Card) this.actions.getCurrentData();
                                    // The reply starts with the target's seat index; resolve adds
                                    // the rest, the same as message 81 from that seat.
                                    Packet3 reply = new Packet3(81, this.msgSeq, 4);
                                    reply.data[reply.offset++] = cardArgs.targetIndex;
                                    cardArgs.resolve(this, reply);
                                    break;
                                }
                                case 51: {
                                    Packet3 reply = new Packet3(79, this.msgSeq, 3);
                                    SwapUnitCommand attack = (SwapUnitCommand) this.actions.getCurrentData();
                                    attack.applyPacket(this, reply);
                                    break;
                                }
                                case 55: {
                                    // Same as message 40: relays code 40 and runs the option with
                                    // its fields unchanged.
                                    BattleActions.relay(this, new Packet3(40, this.msgSeq, 3));
                                    OptionReply option = (OptionReply) this.actions.popState(55);
                                    option.execute(this);
                                    break;
                                }
                                case 57: {
                                    // Pops 57 and cancels the ActionEntry it was stacked on, after
                                    // relaying code 34.
                                    this.actions.popState(57);
                                    BattleActions.relay(this, new Packet3(34, this.msgSeq, 3));
                                    ActionEntry registeredAction = (ActionEntry) this.actions.getCurrentData();
                                    registeredAction.cancel(this);
                                    break;
                                }
                                case 62: {
                                    CardSwapPacket pair = (CardSwapPacket) this.actions.popState(62);
                                    // Resolves the swap with its fields unchanged, like message 98
                                    // carrying no data.
                                    pair.resolve(this);
                                    break;
                                }
                                case 63: {
                                    // Same as message 43: relays code 43 and runs the target list
                                    // unchanged.
                                    BattleActions.relay(this, new Packet3(43, this.msgSeq, 3));
                                    Targeting list = (Targeting) this.actions.popState(63);
                                    list.execute(this);
                                    break;
                                }
                                case 72: {
                                    BattleStepPacket skillCommand = (BattleStepPacket) this.actions.getCurrentData();
                                    Packet3 reply = new Packet3(85, this.msgSeq, 4);
                                    reply.data[reply.offset++] = skillCommand.current;
                                    skillCommand.onResponse(this, reply);
                                    break;
                                }
                                case 88: {
                                    PairChallenge challenge = (PairChallenge) this.actions.popTopData();
                                    Packet3 reply = new Packet3(112, this.msgSeq, 4);
                                    // Answers 0 for the challenged seat: the byte is written,
                                    // relayed, then read back to resolve.
                                    reply.data[reply.offset] = 0;
                                    BattleActions.relay(this, reply);
                                    challenge.resolve(this, reply.data[reply.offset++]);
                                    break;
                                }
                                case 89: {
                                    PairChallenge challenge = (PairChallenge) this.actions.popTopData();
                                    Packet3 reply = new Packet3(114, this.msgSeq, 4);
                                    RequestSlot source = this.seatViews[challenge.source];
                                    // The counter uses the source seat's first card; that seat
                                    // must hold at least one card.
                                    reply.data[reply.offset] = (byte) source.slots.get(0);
                                    BattleActions.relay(this, reply);
                                    challenge.counter(this, (int) reply.data[reply.offset++]);
                                    break;
                                }
                                case 92: {
                                    BattleActions.relay(this, new Packet3(62, this.msgSeq, 3));
                                    // Same as message 62: runs the item with false.
                                    ItemPacket item = (ItemPacket) this.actions.popState(92);
                                    item.execute(this, false);
                                    break;
                                }
                                case 102: {
                                    ClaimCommand claim = (ClaimCommand) this.actions.getCurrentData();
                                    Packet3 reply = new Packet3(83, this.msgSeq, 4);
                                    reply.data[reply.offset++] = claim.targetIndex;
                                    claim.resolve(this, reply);
                                    break;
                                }
                                case 105: {
                                    BattleActions.relay(this, new Packet3(46, this.msgSeq, 3));
                                    // Same as message 46: runs the placement with false.
                                    PlaceCommand place = (PlaceCommand) this.actions.popState(105);
                                    place.execute(this, this.actions.getCurrentState(), false);
                                    break;
                                }
                                case 106: {
                                    Command2 counter = (Command2) this.actions.popState(106);
                                    counter.state = 2;
                                    // State 2 with a code 32 packet made from the counter's own
                                    // bytes takes the same path as message 32.
                                    counter.execute(this, new Packet3(32, this.msgSeq, counter.toBytes()));
                                    break;
                                }
                                case 110: {
                                    BattleActions.relay(this, new Packet3(51, this.msgSeq, 3));
                                    TargetReply target = (TargetReply) this.actions.popState(110);
                                    // Same as message 51: runs the target reply with false.
                                    target.execute(this, this.actions.getCurrentState(), false);
                                    break;
                                }
                                case 113: {
                                    BattleActions.relay(this, new Packet3(122, this.msgSeq, 3));
                                    // Same as message 122, including the -30 weight change.
                                    BattleAction give = (BattleAction) this.actions.popTopData();
                                    BattleAction.dispatch(this, this.actions.getCurrentState());
                                    this.scoreBook.adjustWeights(give.type, give.index, -30);
                                    break;
                                }
                                case 114: {
                                    Packet3 reply = new Packet3(124, this.msgSeq, 3);
                                    BattleAction give = (BattleAction) this.actions.getCurrentData();
                                    give.executeWithResponse(this, reply);
                                    break;
                                }
                                // States 118, 124, 134 and 139 are optional steps; the default
                                // takes the skip path of codes 30, 28, 26 and 141.
                                case 118:
                                    this.sendSkip(false);
                                    break;
                                case 124:
                                    this.sendWinNotice(false);
                                    break;
                                case 125: {
                                    BattleActions.relay(this, new Packet3(48, this.msgSeq, 3));
                                    ActionCommand command = (ActionCommand) this.actions.popState(125);
                                    // Same as message 48: runs the command with false.
                                    command.execute(this, this.actions.getCurrentState(), false);
                                    break;
                                }
                                case 134:
                                    this.sendPass(false);
                                    break;
                                case 136: {
                                    SwitchDispatch spell = (SwitchDispatch) this.actions.getCurrentData();
                                    Packet3 reply = new Packet3(64, this.msgSeq, 4);
                                    // The reply starts with the slot of the seat whose answer was
                                    // due, the same as message 64.
                                    reply.data[reply.offset++] = spell.slot;
                                    spell.executeWith(this, reply);
                                    break;
                                }
                                case 137: {
                                    BattleActions.relay(this, new Packet3(66, this.msgSeq, 3));
                                    UnitCommand judge = (UnitCommand) this.actions.popState(137);
                                    // Same as message 66: relays code 66 and dispatches with
                                    // action 3.
                                    judge.action = 3;
                                    judge.dispatch(this, this.actions.getCurrentState());
                                    break;
                                }
                                case 139:
                                    this.sendDiscardSkip(false);
                                    break;
                                case 140: {
                                    if (this.actions.getCurrentState() == 140) {
                                        // The cards drawn for the selection are all kept: the full
                                        // selection is relayed as code 142, its kept cards go back
                                        // to hand as free, and the turn goes on.
                                        DiscardSelection selection = (DiscardSelection) this.actions.popTopData();
                                        BattleActions.relay(this, new Packet3(142, this.msgSeq, selection.toBytes()));
                                        this.hand.addFree(selection.kept);
                                        this.resolveTurn(true);
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }
                            // Clears paused after any default answer, including one that called
                            // pauseRound.
                            this.paused = false;
                        }
                        this.wakeFlag = false;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Handles one in-game message. It first requires msg.type to equal msgSeq, then switches on
     * msg.code. Each case checks the top state and that the seat named in the message is the one
     * whose answer is due, and rejects anything else. Accepted moves change the seats and the
     * hand, are relayed, and push or pop states.
     */
    public final void handleMessage(String senderAddress, Packet3 msg) {
        if (msg.type == this.msgSeq) {
            switch (msg.code) {
                case 10: {
                    byte seat = msg.data[msg.offset++];
                    byte card = msg.data[msg.offset++];
                    // Hero choice: the seat must exist and the hero index must be below
                    // Game.heroes.length; negative bytes are rejected too.
                    if (!this.isSeat(seat) || card < 0 || card >= Game.heroes.length) {
                        BattleActions.reject(this, senderAddress);
                        return;
                    }
                    // The kind 0 seat's choice goes through offerDiscard, which then sends offers
                    // to the other seats; any other seat's choice goes through claimTile.
                    if (this.seatViews[seat].kind == 0) {
                        this.offerDiscard(card);
                        break;
                    }
                    this.claimTile(seat, card);
                    return;
                }
                case 14: {
                    // The current seat answered the play phase: the round moves to state 5 with
                    // the cards the message lists.
                    if (this.actions.getCurrentState() == 4) {
                        BattleActions.relay(this, msg);
                        this.actions.popState(4);
                        TypedIntArrayPacket header = new TypedIntArrayPacket(msg.data, msg.offset);
                        this.actions.pushStateWithData(5, header);
                        header.apply(this);
                        // An empty list while the seat still holds more than sentCount keeps the
                        // round in state 5 waiting for those cards; otherwise the turn ends.
                        if (header.count <= 0 && this.currentSeat.sentCount < this.currentSeat.slots.size) {
                            // a computer seat is asked for the cards it must throw away
                            if (this.currentSeat.active) this.currentSeat.arm(5, null); else
                            this.wakeLoop();
                            break;
                        }
                        this.finishTurn();
                        return;
                    }
                    BattleActions.reject(this, senderAddress);
                    return;
                }
                case 15: {
                    if (this.actions.getCurrentState() == 5) {
                        BattleActions.relay(this, msg);
                        TypedIntArrayPacket header = (TypedIntArrayPacket) this.actions.getCurrentData();
                        header.fromBytes(msg.data, msg.offset);
                        header.apply(this);
                        // The same rule as code 14: a seat still over the limit after an empty
                        // list stays in state 5 with no new wait begun here.
                        if (header.count <= 0 && this.currentSeat.sentCount < this.currentSeat.slots.size) {
                            break;
                        }
                        this.finishTurn();
                        break;
                    }
                    BattleActions.reject(this, senderAddress);
                    return;
                }
                case 17: {
                    int state = this.actions.getCurrentState();
                    // Ending a turn is allowed in state 4 or 5, and only from the current seat.
                    if (state != 4 && state != 5) {
                        BattleActions.reject(this, senderAddress);
                        return;
                    }
                    byte seat = msg.data[msg.offset++];
                    if (this.currentSeat.ordinal == seat) {
                        BattleActions.relay(this, msg);
                        this.finishTurn();
                        return;
                    }
                    BattleActions.reject(this, senderAddress);
                    break;
                }
                case 18: {
                    // Equip in state 4. The seat and card index must be in range and the seat must
                    // be current. An equipped id of 0 or more is released to hand and triggers
                    // onEquipmentLost before the new card replaces it. Game.catalog[value] must be
                    // an AttackHorse or the cast throws.
                    if (this.actions.getCurrentState() == 4) {
                        KeyValuePacket equip = new KeyValuePacket(msg.data, msg.offset);
                        if (!this.isSeat(equip.code) || !isCard(equip.value)) {
                            BattleActions.reject(this, senderAddress);
                            return;
                        }
                        RequestSlot seat = this.seatViews[equip.code];
                        if (this.currentSeat.ordinal == seat.ordinal) {
                            seat.takeCard(equip.value);
                            if (seat.waiter != null && seat.waiterId >= 0) {
                                this.hand.release(seat.waiterId);
                                this.onEquipmentLost(equip.code);
                            }
                            seat.waiter = (AttackHorse) Game.catalog[equip.value];
                            seat.waiterId = equip.value;
                            BattleActions.relay(this, msg);
                            this.nextTurn();
                            return;
                        }
                        BattleActions.reject(this, equip.code);
                        break;
                    }
                    BattleActions.reject(this, senderAddress);
                    return;
                }
                case 19: {
                    // As code 18 for the lockHolder slot; the card must be a DefenceHorse.
                    if (this.actions.getCurrentState() == 4) {
                        KeyValuePacket equip = new KeyValuePacket(msg.data, msg.offset);
                        if (!this.isSeat(equip.code) || !isCard(equip.value)) {
                            BattleActions.reject(this, senderAddress);
                            return;
                        }
                        RequestSlot seat = this.seatViews[equip.code];
                        if (this.currentSeat.ordinal == seat.ordinal) {
                            seat.takeCard(equip.value);
                            if (seat.lockHolder != null && seat.lockId >= 0) {
                                this.hand.release(seat.lockId);
                                this.onEquipmentLost(equip.code);
                            }
                            seat.lockHolder = (DefenceHorse) Game.catalog[equip.value];
                            seat.lockId = equip.value;
                            BattleActions.relay(this, msg);
                            this.nextTurn();
                            return;
                        }
                        BattleActions.reject(this, equip.code);
                        break;
                    }
                    BattleActions.reject(this, senderAddress);
                    return;
                }
                case 20: {
                    // As code 18 for the timer slot; the card must be a ShieldSprite.
                    if (this.actions.getCurrentState() == 4) {
                        ValuePacket equip = new ValuePacket(msg.data, msg.offset);
                        if (!this.isSeat(equip.kind) || !isCard(equip.value)) {
                            BattleActions.reject(this, senderAddress);
                            return;
                        }
                        RequestSlot seat = this.seatViews[equip.kind];
                        if (this.currentSeat.ordinal == seat.ordinal) {
                            seat.takeCard(equip.value);
                            if (seat.timer != null && seat.timerId >= 0) {
                                this.hand.release(seat.timerId);
                                this.onEquipmentLost(equip.kind);
                            }
                            seat.timer = (ShieldSprite) Game.catalog[equip.value];
                            seat.timerId = equip.value;
                            BattleActions.relay(this, msg);
                            this.nextTurn();
                            return;
                        }
                        BattleActions.reject(this, equip.kind);
                        break;
                    }
                    BattleActions.reject(this, senderAddress);
                    return;
                }
                case 21: {
                    // As code 18 for the marker slot; the card must be a Weapon.
                    if (this.actions.getCurrentState() == 4) {
                        SlotPacket equip = new SlotPacket(msg.data, msg.offset);
                        if (!this.isSeat(equip.slot) || !isCard(equip.itemId)) {
                            BattleActions.reject(this, senderAddress);
                            return;
                        }
                        RequestSlot seat = this.seatViews[equip.slot];
                        if (this.currentSeat.ordinal == seat.ordinal) {
                            seat.takeCard(equip.itemId);
                            if (seat.marker != null && seat.markerId >= 0) {
                                this.hand.release(seat.markerId);
                                this.onEquipmentLost(equip.slot);
                            }
                            seat.marker = (Weapon) Game.catalog[equip.itemId];
                            seat.markerId = equip.itemId;
                            BattleActions.relay(this, msg);
                            this.nextTurn();
                            return;
                        }
                        BattleActions.reject(this, equip.slot);
                        break;
                    }
                    BattleActions.reject(this, senderAddress);
                    return;
                }
                case 22: {
                    // Places a card from the current seat onto sourceId's secondaryChain; it is
                    // refused while that seat already has one. Weight +30 from the playing seat to
                    // the target seat.
                    if (this.actions.getCurrentState() == 4) {
                        MovePacket place = new MovePacket(msg.data, msg.offset);
                        if (!this.isSeat(place.cityId) || !this.isSeat(place.sourceId) || !isCard(place.targetId)) {
                            BattleActions.reject(this, senderAddress);
                            return;
                        }
                        RequestSlot seat = this.seatViews[place.cityId];
                        RequestSlot target = this.seatViews[place.sourceId];
                        if (this.currentSeat.ordinal == seat.ordinal && target.secondaryChain == null) {
                            seat.useCard(place.targetId);
                            target.secondaryChain = Game.catalog[place.targetId];
                            target.secondaryChainId = place.targetId;
                            BattleActions.relay(this, msg);
                            this.scoreBook.adjustWeights(place.cityId, place.sourceId, 30);
                            this.nextTurn();
                            return;
                        }
                        BattleActions.reject(this, place.cityId);
                        break;
                    }
                    BattleActions.reject(this, senderAddress);
                    return;
                }
                case 23: {
                    // Puts a card into the current seat's own chain slot. An old chain card is
                    // released to hand whatever its id, without onEquipmentLost.
                    if (this.actions.getCurrentState() == 4) {
                        Rally place = new Rally(msg.data, msg.offset);
                        if (!this.isSeat(place.slot) || !isCard(place.value)) {
                            BattleActions.reject(this, senderAddress);
                            return;
                        }
                        RequestSlot seat = this.seatViews[place.slot];
                        if (this.currentSeat.ordinal == seat.ordinal) {
                            seat.useCard(place.value);
                            if (seat.chain != null) {
                                this.hand.release(seat.chainId);
                            }
                            seat.chain = Game.catalog[place.value];
                            seat.chainId = place.value;
                            BattleActions.relay(this, msg);
                            this.nextTurn();
                            return;
                        }
                        BattleActions.reject(this, place.slot);
                        break;
                    }
                    BattleActions.reject(this, senderAddress);
                    return;
                }
                case 24: {
                    // Code 24 comes from the current seat in state 4, or from targetA while state
                    // 51 waits on it; the entry applies itself.
                    switch (this.actions.getCurrentState()) {
                        case 4: {
                            ActionEntry entry = new ActionEntry(msg.data, msg.offset);
                            if (entry.kind == this.currentSeat.ordinal) {
                                entry.apply(this, msg);
                                return;
                            }
                            BattleActions.reject(this, senderAddress);
                            break;
                        }
                        case 51: {
                            ActionEntry entry = new ActionEntry(msg.data, msg.offset);
                            SwapUnitCommand attack = (SwapUnitCommand) this.actions.getCurrentData();
                            if (entry.kind == attack.targetA) {
                                entry.apply(this, msg);
                                return;
                            }
                            BattleActions.reject(this, senderAddress);
                            break;
                        }
                        default:
                            BattleActions.reject(this, senderAddress);
                            return;
                    }
                    break;
                }
                case 25: {
                    // Answers the state 134 draw: a card is drawn and relayed. If a seat can
                    // counter it, state 134 is pushed again and that seat is prompted with kind 5;
                    // otherwise the judgment finishes.
                    if (this.actions.getCurrentState() == 134) {
                        TurnJudge judge = new TurnJudge(msg.data, msg.offset);
                        RequestSlot seat = this.seatViews[judge.seat];
                        if (this.currentSeat.ordinal == seat.ordinal) {
                            judge.card = this.readInt();
                            BattleActions.relay(this, new Packet3(25, this.msgSeq, judge.toBytes()));
                            byte responder;
                            if ((responder = ShuffledTable.findFirstCandidate(this.seatViews)) >= 0) {
                                this.actions.pushStateWithData(134, judge);
                                this.promptCounter(responder, judge.seat, judge.card, (byte) 5);
                                break;
                            }
                            judge.finish(this);
                            return;
                        }
                        BattleActions.reject(this, judge.seat);
                        break;
                    }
                    BattleActions.reject(this, senderAddress);
                    return;
                }
                case 26: {
                    if (this.actions.getCurrentState() == 134) {
                        this.sendPass(false);
                        break;
                    }
                    BattleActions.reject(this, senderAddress);
                    return;
                }
                case 27: {
                    // Taking the code 27 path in state 124 sets stack.ready and draws one card;
                    // code 28 draws two instead.
                    if (this.actions.getCurrentState() == 124) {
                        Header choice = new Header(msg.data, msg.offset);
                        RequestSlot seat = this.seatViews[choice.kind];
                        if (this.currentSeat.ordinal == seat.ordinal) {
                            seat.stack.ready = true;
                            BattleActions.relay(this, msg);
                            this.actions.popState(124);
                            this.declareTiles(this.readInts(1));
                            return;
                        }
                        BattleActions.reject(this, choice.kind);
                        break;
                    }
                    BattleActions.reject(this, senderAddress);
                    return;
                }
                case 28: {
                    if (this.actions.getCurrentState() == 124) {
                        this.sendWinNotice(false);
                        break;
                    }
                    BattleActions.reject(this, senderAddress);
                    return;
                }
                case 29: {
                    if (this.actions.getCurrentState() == 118) {
                        FormationPacket collect = new FormationPacket(msg.data, msg.offset);
                        // The collecting seat and every target must exist. Each target gives up
                        // its listed card, and the collector adds it.
                        if (!this.isSeat(collect.unitType) || !this.areSeats(collect.unitIds)) {
                            BattleActions.reject(this, senderAddress);
                            return;
                        }
                        RequestSlot seat = this.seatViews[collect.unitType];
                        if (this.currentSeat.ordinal == seat.ordinal) {
                            for (int i = 0; i < collect.unitIds.length; i++) {
                                byte target = collect.unitIds[i];
                                int card = collect.unitCounts[i];
                                this.seatViews[target].useCard(card);
                                seat.addSlot(card);
                            }
                            byte[] targets = collect.unitIds;
                            // Weights rise by 10 per target unless the only target is the
                            // collector itself.
                            if (targets.length != 1 || collect.unitType != targets[0]) {
                                for (int i = 0; i < targets.length; i++) {
                                    this.scoreBook.adjustWeights(collect.unitType, targets[i], 10);
                                }
                            }
                            BattleActions.relay(this, msg);
                            this.actions.popState(118);
                            this.nextTurn();
                            return;
                        }
                        BattleActions.reject(this, collect.unitType);
                        break;
                    }
                    BattleActions.reject(this, senderAddress);
                    return;
                }
                case 30: {
                    if (this.actions.getCurrentState() == 118) {
                        this.sendSkip(false);
                        break;
                    }
                    BattleActions.reject(this, senderAddress);
                    return;
                }
                case 31: {
                    // Fills the counter from seven bytes. The seventh is a flag: -1 keeps timeout
                    // at -1, anything else sets 1800.
                    if (this.actions.getCurrentState() == 106) {
                        Command2 counter = (Command2) this.actions.popState(106);
                        byte[] data = msg.data;
                        if (data != null) {
                            int i = msg.offset;
                            counter.x = data[i++];
                            counter.y = data[i++];
                            counter.type = data[i++];
                            counter.param = data[i++];
                            counter.state = data[i++];
                            counter.extra = data[i++];
                            counter.timeout = data[i] == -1 ? -1 : 1800;
                        }
                        counter.execute(this, msg);
                        break;
                    }
                    BattleActions.reject(this, senderAddress);
                    return;
                }
                case 32: {
                    if (this.actions.getCurrentState() == 106) {
                        Command2 counter = (Command2) this.actions.popState(106);
                        counter.state = 2;
                        counter.execute(this, msg);
                        break;
                    }
                    BattleActions.reject(this, senderAddress);
                    return;
                }
                case 33: {
                    if (this.actions.getCurrentState() == 57) {
                        BattleActionPacket reply = (BattleActionPacket) this.actions.popTopData();
                        byte[] data = msg.data;
                        if (data != null) {
                            int i = msg.offset;
                            reply.pos = data[i++];
                            reply.owner = data[i++];
                            // A zero or negative count gives an empty hand array and reads no more
                            // bytes.
                            byte count = data[i++];
                            reply.hand = new int[count > 0 ? count : 0];
                            for (int k = 0; k < count; k++) {
                                reply.hand[k] = data[i++];
                            }
                        }
                        reply.apply(this, msg);
                        break;
                    }
                    BattleActions.reject(this, senderAddress);
                    return;
                }
                case 34: {
                    if (this.actions.getCurrentState() == 57) {
                        BattleActionPacket reply = (BattleActionPacket) this.actions.popTopData();
                        reply.apply(this, msg);
                        break;
                    }
                    BattleActions.reject(this, senderAddress);
                    return;
                }
                case 35: {
                    // A seat answering with one card: the seat must be the entry's target (state
                    // 15), the attacked slot (state 29) or the claim's target (state 102). The
                    // card goes back to hand.
                    Header play = new Header(msg.data, msg.offset);
                    switch (this.actions.getCurrentState()) {
                        case 15: {
                            ActionEntry entry = (ActionEntry) this.actions.getCurrentData();
                            if (play.kind == entry.target) {
                                this.seatViews[play.kind].useCard(play.value);
                                this.hand.release(play.value);
                                BattleActions.relay(this, msg);
                                entry.finish(this);
                                return;
                            }
                            BattleActions.reject(this, play.kind);
                            break;
                        }
                        case 29: {
                            AttackSequence chain = (AttackSequence) this.actions.getCurrentData();
                            if (play.kind == chain.targetSlot) {
                                this.seatViews[play.kind].useCard(play.value);
                                this.hand.release(play.value);
                                BattleActions.relay(this, msg);
                                // The current link of the attack is marked 2, answered, and
                                // recorded as the last success before the attack moves on.
                                chain.targeted[chain.index - 1] = 2;
                                chain.succeeded = (byte) (chain.index - 1);
                                chain.nextTarget(this);
                                return;
                            }
                            BattleActions.reject(this, play.kind);
                            break;
                        }
                        case 102: {
                            ClaimCommand claim = (ClaimCommand) this.actions.getCurrentData();
                            if (play.kind == claim.targetIndex) {
                                this.seatViews[play.kind].useCard(play.value);
                                this.hand.release(play.value);
                                BattleActions.relay(this, msg);
                                claim.state = 2;
                                claim.finish(this);
                                return;
                            }
                            BattleActions.reject(this, play.kind);
                            break;
                        }
                        default:
                            BattleActions.reject(this, play.kind);
                            return;
                    }
                    break;
                }
                case 36: {
                    int state = this.actions.getCurrentState();
                    // A FreePlay is taken in state 4 or 12; it checks its own seat.
                    if (state == 4) {
                        new FreePlay(msg.data, msg.offset).execute(this, msg);
                        break;
                    }
                    if (state == 12) {
                        new FreePlay(msg.data, msg.offset).execute(this, msg);
                        break;
                    }
                    BattleActions.reject(this, senderAddress);
                    return;
                }
                case 37: {
                    if (this.actions.getCurrentState() == 15) {
                        byte seat = msg.data[msg.offset++];
                        ActionEntry entry = (ActionEntry) this.actions.getCurrentData();
                        if (entry.target == seat) {
                            BattleActions.relay(this, msg);
                            entry.state = 2;
                            entry.execute(this);
                            return;
                        }
                        BattleActions.reject(this, senderAddress);
                        break;
                    }
                    BattleActions.reject(this, senderAddress);
                    return;
                }
                case 38: {
                    // Reply with an option: the owner, target and choice bytes overwrite the
                    // stored ones before it runs. Code 40 runs it unchanged.
                    if (this.actions.getCurrentState() == 55) {
                        BattleActions.relay(this, msg);
                        OptionReply option = (OptionReply) this.actions.popState(55);
                        byte[] data = msg.data;
                        if (data != null) {
                            int i = msg.offset;
                            option.owner = data[i++];
                            option.target = data[i++];
                            option.choice = data[i];
                        }
                        option.execute(this);
                        break;
                    }
                    BattleActions.reject(this, senderAddress);
                    return;
                }
                case 40: {
                    if (this.actions.getCurrentState() == 55) {
                        BattleActions.relay(this, msg);
                        OptionReply option = (OptionReply) this.actions.popState(55);
                        option.execute(this);
                        break;
                    }
                    BattleActions.reject(this, senderAddress);
                    return;
                }
                case 41: {
                    if (this.actions.getCurrentState() == 63) {
                        BattleActions.relay(this, msg);
                        Targeting list = (Targeting) this.actions.popState(63);
                        byte[] data = msg.data;
                        if (data != null) {
                            int i = msg.offset;
                            list.casterSlot = data[i++];
                            list.targetSlot = data[i++];
                            byte count;
                            // Choices are replaced only for a positive count; otherwise the old
                            // choices are kept.
                            if ((count = data[i++]) > 0) {
                                list.choices = new int[count];
                                for (int k = 0; k < list.choices.length; k++) {
                                    list.choices[k] = data[i++];
                                }
                            }
                        }
                        list.execute(this);
                        break;
                    }
                    BattleActions.reject(this, senderAddress);
                    return;
                }
                case 43: {
                    if (this.actions.getCurrentState() == 63) {
                        BattleActions.relay(this, msg);
                        Targeting list = (Targeting) this.actions.popState(63);
                        list.execute(this);
                        break;
                    }
                    BattleActions.reject(this, senderAddress);
                    return;
                }
                case 45: {
                    // Codes 45 and 46 both run the placement; 45 passes true and 46 false.
                    if (this.actions.getCurrentState() == 105) {
                        BattleActions.relay(this, msg);
                        PlaceCommand place = (PlaceCommand) this.actions.popState(105);
                        place.execute(this, this.actions.getCurrentState(), true);
                        break;
                    }
                    BattleActions.reject(this, senderAddress);
                    return;
                }
                case 46: {
                    if (this.actions.getCurrentState() == 105) {
                        BattleActions.relay(this, msg);
                        PlaceCommand place = (PlaceCommand) this.actions.popState(105);
                        place.execute(this, this.actions.getCurrentState(), false);
                        break;
                    }
                    BattleActions.reject(this, senderAddress);
                    return;
                }
                case 47: {
                    // Codes 47 and 48 run the command with true and false; only 48 relays the
                    // message first.
                    if (this.actions.getCurrentState() == 125) {
                        ActionCommand command = (ActionCommand) this.actions.popState(125);
                        command.execute(this, this.actions.getCurrentState(), true);
                        break;
                    }
                    BattleActions.reject(this, senderAddress);
                    return;
                }
                case 48: {
                    if (this.actions.getCurrentState() == 125) {
                        BattleActions.relay(this, msg);
                        ActionCommand command = (ActionCommand) this.actions.popState(125);
                        command.execute(this, this.actions.getCurrentState(), false);
                        break;
                    }
                    BattleActions.reject(this, senderAddress);
                    return;
                }
                case 50: {
                    if (this.actions.getCurrentState() == 110) {
                        BattleActions.relay(this, msg);
                        TargetReply target = (TargetReply) this.actions.popState(110);
                        byte[] data = msg.data;
                        if (data != null) {
                            int i = msg.offset;
                            target.owner = data[i++];
                            target.target = data[i++];
                            target.choice = data[i];
                        }
                        target.execute(this, this.actions.getCurrentState(), true);
                        break;
                    }
                    BattleActions.reject(this, senderAddress);
                    return;
                }
                case 51: {
                    if (this.actions.getCurrentState() == 110) {
                        BattleActions.relay(this, msg);
                        TargetReply target = (TargetReply) this.actions.popState(110);
                        target.execute(this, this.actions.getCurrentState(), false);
                        break;
                    }
                    BattleActions.reject(this, senderAddress);
                    return;
                }
                case 52: {
                    // The seat being asked in the chain declines: its response is 1 and the chain
                    // asks the next seat.
                    if (this.actions.getCurrentState() == 12) {
                        byte seat = msg.data[msg.offset];
                        MoveCommandPacket chainMove = (MoveCommandPacket) this.actions.getCurrentData();
                        if (seat != chainMove.type) {
                            BattleActions.reject(this, senderAddress);
                            return;
                        }
                        chainMove.responses[chainMove.step - 1] = 1;
                        chainMove.lastIndex = (byte) (chainMove.step - 1);
                        BattleActions.relay(this, msg);
                        this.advanceQueued(chainMove);
                        break;
                    }
                    BattleActions.reject(this, senderAddress);
                    return;
                }
                case 54: {
                    if (this.actions.getCurrentState() == 4) {
                        DuelRequest duel = new DuelRequest(msg.data, msg.offset);
                        if (!this.isSeat(duel.source) || !this.isSeat(duel.target)) {
                            BattleActions.reject(this, senderAddress);
                            return;
                        }
                        // Duel from the current seat: onTrickUsed runs before state 32 is pushed.
                        // If no seat takes the answer step from promptResponse, the target is made
                        // untargetable and the duel runs at once.
                        if (this.currentSeat.ordinal == duel.source) {
                            this.onTrickUsed(duel.source);
                            this.actions.pushStateWithData(32, duel);
                            this.seatViews[duel.source].useCard(duel.card);
                            BattleActions.relay(this, msg);
                            if (!this.promptResponse(duel.source, duel.target, (byte) 4, duel.card)) {
                                this.seatViews[duel.target].stack.targetable = false;
                                duel.execute(this);
                            }
                            return;
                        }
                        BattleActions.reject(this, duel.source);
                        break;
                    }
                    BattleActions.reject(this, senderAddress);
                    return;
                }
                case 55: {
                    if (this.actions.getCurrentState() == 32) {
                        byte seat = msg.data[msg.offset];
                        DuelRequest duel = (DuelRequest) this.actions.getCurrentData();
                        // Only the duel's target may give this answer.
                        if (seat == duel.target) {
                            duel.respond(this);
                            return;
                        }
                        BattleActions.reject(this, senderAddress);
                        break;
                    }
                    BattleActions.reject(this, senderAddress);
                    return;
                }
                case 57: {
                    ExtendedRecord play = new ExtendedRecord(msg.data, msg.offset);
                    // Several cards played as an answer; the seat must be the one the top state is
                    // waiting on. In states 32 and 46 the cards go back to hand; in state 72 they
                    // are passed on to the step.
                    switch (this.actions.getCurrentState()) {
                        case 32: {
                            DuelRequest duel = (DuelRequest) this.actions.getCurrentData();
                            if (play.kind == duel.target) {
                                BattleActions.relay(this, msg);
                                this.seatViews[play.kind].takeCards(play.values);
                                this.hand.releaseMany(play.values);
                                // The current link of the duel is marked 2, answered.
                                duel.results[duel.position - 1] = 2;
                                duel.lastIndex = (byte) (duel.position - 1);
                                duel.advance(this);
                                return;
                            }
                            BattleActions.reject(this, play.kind);
                            break;
                        }
                        case 46: {
                            Card cardArgs = (Card) this.actions.getCurrentData();
                            if (play.kind == cardArgs.targetIndex) {
                                BattleActions.relay(this, msg);
                                this.seatViews[play.kind].takeCards(play.values);
                                this.hand.releaseMany(play.values);
                                cardArgs.retarget(this);
                                return;
                            }
                            BattleActions.reject(this, play.kind);
                            break;
                        }
                        case 72: {
                            BattleStepPacket step = (BattleStepPacket) this.actions.getCurrentData();
                            if (play.kind == step.current) {
                                BattleActions.relay(this, msg);
                                this.seatViews[play.kind].takeCards(play.values);
                                step.mode = 2;
                                step.execute(this, play.values);
                                return;
                            }
                            BattleActions.reject(this, play.kind);
                            break;
                        }
                        default:
                            BattleActions.reject(this, play.kind);
                            return;
                    }
                    break;
                }
                case 59: {
                    if (this.actions.getCurrentState() == 4) {
                        AttackSequence chain = new AttackSequence(msg.data, msg.offset);
                        if (!this.isSeat(chain.attackerSlot) || !this.isSeat(chain.targetSlot)) {
                            BattleActions.reject(this, senderAddress);
                            return;
                        }
                        // Attack from the current seat: state 29 is pushed. If no seat answers
                        // through promptResponse, the target's chain flags are cleared and the
                        // attack begins.
                        if (this.currentSeat.ordinal == chain.attackerSlot) {
                            this.onTrickUsed(chain.attackerSlot);
                            this.actions.pushStateWithData(29, chain);
                            this.seatViews[chain.attackerSlot].useCard(chain.amount);
                            BattleActions.relay(this, msg);
                            if (!this.promptResponse(chain.attackerSlot, chain.targetSlot, (byte) 3, chain.amount)) {
                                RequestSlot target = this.seatViews[chain.targetSlot];
                                target.stack.chained = false;
                                target.stack.chainCount = 0;
                                chain.beginAttack(this);
                            }
                            return;
                        }
                        BattleActions.reject(this, chain.attackerSlot);
                        break;
                    }
                    BattleActions.reject(this, senderAddress);
                    return;
                }
                case 60: {
                    if (this.actions.getCurrentState() == 29) {
                        byte seat = msg.data[msg.offset];
                        AttackSequence chain = (AttackSequence) this.actions.getCurrentData();
                        // Only the attacked slot may take the hit.
                        if (seat == chain.targetSlot) {
                            chain.hit(this);
                            return;
                        }
                        BattleActions.reject(this, senderAddress);
                        break;
                    }
                    BattleActions.reject(this, senderAddress);
                    return;
                }
                case 61: {
                    // Codes 61 and 62 both run the item; 61 first copies owner, target and choice
                    // from the message and passes true.
                    if (this.actions.getCurrentState() == 92) {
                        BattleActions.relay(this, msg);
                        ItemPacket item = (ItemPacket) this.actions.popState(92);
                        byte[] data = msg.data;
                        if (data != null) {
                            int i = msg.offset;
                            item.owner = data[i++];
                            item.target = data[i++];
                            item.choice = data[i];
                        }
                        item.execute(this, true);
                        break;
                    }
                    BattleActions.reject(this, senderAddress);
                    return;
                }
                case 62: {
                    if (this.actions.getCurrentState() == 92) {
                        BattleActions.relay(this, msg);
                        ItemPacket item = (ItemPacket) this.actions.popState(92);
                        item.execute(this, false);
                        break;
                    }
                    BattleActions.reject(this, senderAddress);
                    return;
                }
                case 63: {
                    if (this.actions.getCurrentState() == 136) {
                        SwitchDispatch spell = (SwitchDispatch) this.actions.getCurrentData();
                        Header play = new Header(msg.data, msg.offset);
                        // The seat whose answer is due plays a card: the card returns to hand and
                        // the phase count rises.
                        if (spell.slot == play.kind) {
                            this.onTrickUsed(play.kind);
                            this.seatViews[play.kind].useCard(play.value);
                            this.hand.release(play.value);
                            BattleActions.relay(this, msg);
                            SwitchDispatch current = (SwitchDispatch) this.actions.getCurrentData();
                            current.phase++;
                            byte[] helpers;
                            // the played card can itself be answered by others
                            if ((helpers = ShuffledTable.rotateToFront(play.kind, this.seatViews)) != null) {
                                current.opType = play.kind;
                                current.pairIndex = play.kind;
                                current.flag = 9;
                                current.arg = play.value;
                                current.slot = helpers[0];
                                current.index = 1;
                                current.count = (byte) helpers.length;
                                current.values = helpers;
                                current.execute(this);
                                break;
                            }
                            current.dispatch(this);
                            return;
                        }
                        BattleActions.reject(this, senderAddress);
                        break;
                    }
                    BattleActions.reject(this, senderAddress);
                    return;
                }
                case 64: {
                    if (this.actions.getCurrentState() == 136) {
                        SwitchDispatch spell = (SwitchDispatch) this.actions.getCurrentData();
                        byte seat = msg.data[msg.offset++];
                        // Only the seat whose answer is due may decline with code 64.
                        if (spell.slot == seat) {
                            spell.executeWith(this, msg);
                            return;
                        }
                        BattleActions.reject(this, senderAddress);
                        break;
                    }
                    BattleActions.reject(this, senderAddress);
                    return;
                }
                case 65: {
                    // Judgment draw: action 1 when the drawn card passes isTypeZeroOrTwo, 2
                    // otherwise, and mode 2 for a unit whose hero kind is 20. A counter candidate
                    // gets kind 3; with none the judgment runs.
                    if (this.actions.getCurrentState() == 137) {
                        UnitCommand judge = (UnitCommand) this.actions.popState(137);
                        judge.target = this.readInt();
                        if (ShuffledTable.isTypeZeroOrTwo(judge.target)) {
                            judge.action = 1;
                        } else {
                            judge.action = 2;
                        }
                        if (this.seatViews[judge.unit].cursor.kind == 20) {
                            judge.mode = 2;
                        }
                        BattleActions.relay(this, new Packet3(65, this.msgSeq, judge.toBytes()));
                        byte responder;
                        if ((responder = ShuffledTable.findFirstCandidate(this.seatViews)) >= 0) {
                            this.actions.pushStateWithData(137, judge);
                            this.promptCounter(responder, judge.unit, judge.target, (byte) 3);
                            return;
                        }
                        judge.execute(this);
                        break;
                    }
                    BattleActions.reject(this, senderAddress);
                    return;
                }
                case 66: {
                    // Ends the judgment with action 3 and dispatches on the state under it.
                    if (this.actions.getCurrentState() == 137) {
                        BattleActions.relay(this, msg);
                        UnitCommand judge = (UnitCommand) this.actions.popState(137);
                        judge.action = 3;
                        judge.dispatch(this, this.actions.getCurrentState());
                        break;
                    }
                    BattleActions.reject(this, senderAddress);
                    return;
                }
                case 67:
                    handleDoubleDraw(senderAddress, msg);
                    return;
                case 69:
                    handleTakeCard(senderAddress, msg);
                    return;
                case 70:
                    handleTakeCardReply(senderAddress, msg);
                    return;
                case 71:
                    handlePickCard(senderAddress, msg);
                    return;
                case 72:
                    handlePickCardReply(senderAddress, msg);
                    return;
                case 73: {
                    // Area heal from the current seat: its card goes back to hand and state 35 is
                    // pushed. A null target list finishes at once.
                    if (this.actions.getCurrentState() == 4) {
                        AreaHeal heal = new AreaHeal(msg.data, msg.offset);
                        if (!this.isSeat(heal.source)) {
                            BattleActions.reject(this, senderAddress);
                            return;
                        }
                        RequestSlot seat = this.seatViews[heal.source];
                        if (this.currentSeat.ordinal == seat.ordinal) {
                            this.onTrickUsed(heal.source);
                            seat.useCard(heal.card);
                            this.hand.release(heal.card);
                            this.actions.pushStateWithData(35, heal);
                            BattleActions.relay(this, msg);
                            if (heal.targets == null) {
                                AreaHeal.finish(this);
                                return;
                            }
                            if (!this.promptResponse(heal.source, heal.target, (byte) 6, heal.card)) {
                                // first and last are 1-based positions in targets; out-of-range
                                // positions and seats are skipped. Example: first 1, last 3 and
                                // two targets skip k=3. Each target gains one sentCount point, up
                                // to its sizeHint.
                                for (int k = heal.first; k <= heal.last; k++) {
                                    if (k - 1 < 0 || k - 1 >= heal.targets.length || !this.isSeat(heal.targets[k - 1])) {
                                        continue;
                                    }
                                    RequestSlot target = this.seatViews[heal.targets[k - 1]];
                                    if (target.sentCount < target.sizeHint) {
                                        target.sentCount++;
                                    }
                                }
                                AreaHeal.finish(this);
                            }
                            return;
                        }
                        BattleActions.reject(this, heal.source);
                        break;
                    }
                    BattleActions.reject(this, senderAddress);
                    return;
                }
                case 74:
                    handleSharedPick(senderAddress, msg);
                    return;
                case 75:
                    handleSharedPickChoice(senderAddress, msg);
                    return;
                case 76:
                    handleDoubleTarget(senderAddress, msg);
                    return;
                case 79:
                    handleDoubleTargetReply(senderAddress, msg);
                    return;
                case 80:
                    handleCard(senderAddress, msg);
                    return;
                case 81:
                    handleCardReply(senderAddress, msg);
                    return;
                case 82:
                    handleClaim(senderAddress, msg);
                    return;
                case 83:
                    handleClaimReply(senderAddress, msg);
                    return;
                case 84:
                    handleBattleStep(senderAddress, msg);
                    return;
                case 85:
                    handleBattleStepReply(senderAddress, msg);
                    return;
                case 86:
                    handleForcedAssist(senderAddress, msg);
                    return;
                case 98: {
                    // Fills source, target, move id and result from four bytes, then resolves;
                    // without data the stored values are used.
                    if (this.actions.getCurrentState() == 62) {
                        CardSwapPacket pair = (CardSwapPacket) this.actions.popState(62);
                        byte[] data = msg.data;
                        if (data != null) {
                            int i = msg.offset;
                            pair.sourceSlot = data[i++];
                            pair.targetSlot = data[i++];
                            pair.moveId = data[i++];
                            pair.moveResult = data[i];
                        }
                        pair.resolve(this);
                        break;
                    }
                    BattleActions.reject(this, senderAddress);
                    return;
                }
                case 102:
                    handleGroupAttack(senderAddress, msg);
                    break;
                case 103:
                    handleCardTransfer(senderAddress, msg);
                    return;
                case 106: {
                    if (this.actions.getCurrentState() == 4) {
                        CardExchange exchange = new CardExchange(msg.data, msg.offset);
                        if (!this.isSeat(exchange.seat)) {
                            BattleActions.reject(this, senderAddress);
                            return;
                        }
                        RequestSlot seat = this.seatViews[exchange.seat];
                        if (this.currentSeat.ordinal == seat.ordinal) {
                            // Card exchange once per turn: the listed cards go back to hand and as
                            // many new ones are drawn, and stack.skillUses blocks a second use.
                            if (seat.stack.skillUses < 1) {
                                seat.removeSlots(exchange.cards);
                                this.hand.releaseMany(exchange.cards);
                                exchange.drawn = this.readInts(exchange.cards.length);
                                seat.addSlots(exchange.drawn);
                                seat.stack.skillUses++;
                                BattleActions.relay(this, new Packet3(106, this.msgSeq, exchange.toBytes()));
                                this.nextTurn();
                                return;
                            }
                            BattleActions.reject(this, exchange.seat);
                            return;
                        }
                        BattleActions.reject(this, exchange.seat);
                        break;
                    }
                    BattleActions.reject(this, senderAddress);
                    return;
                }
                case 107:
                    handleHealthTrade(senderAddress, msg);
                    return;
                case 110:
                    handlePairChallenge(senderAddress, msg);
                    return;
                case 112:
                    handlePairChallengeReply(senderAddress, msg);
                    return;
                case 114:
                    handlePairChallengeCounter(senderAddress, msg);
                    return;
                case 118:
                    handleHeal(senderAddress, msg);
                    return;
                case 121: {
                    // The give step: state 113 is replaced by 114, a card is drawn and marked
                    // state 1 or 2 by isNotCallSite, and the draw is relayed. A counter candidate
                    // gets kind 6, otherwise the give runs; weight +30 either way.
                    if (this.actions.getCurrentState() == 113) {
                        BattleAction give = (BattleAction) this.actions.popTopData();
                        this.actions.pushStateWithData(114, give);
                        give.value = this.readInt();
                        if (ShuffledTable.isNotCallSite(give.value)) {
                            give.state = 1;
                        } else {
                            give.state = 2;
                        }
                        BattleActions.relay(this, new Packet3(121, this.msgSeq, give.toBytes()));
                        byte responder;
                        if ((responder = ShuffledTable.findFirstCandidate(this.seatViews)) >= 0) {
                            this.actions.pushStateWithData(114, give);
                            this.promptCounter(responder, give.type, give.value, (byte) 6);
                        } else {
                            give.execute(this);
                        }
                        this.scoreBook.adjustWeights(give.type, give.index, 30);
                        break;
                    }
                    BattleActions.reject(this, senderAddress);
                    return;
                }
                case 122: {
                    // Declining the give pops 113, dispatches on the state beneath, and lowers the
                    // weight by 30.
                    if (this.actions.getCurrentState() == 113) {
                        BattleActions.relay(this, msg);
                        BattleAction give = (BattleAction) this.actions.popTopData();
                        BattleAction.dispatch(this, this.actions.getCurrentState());
                        this.scoreBook.adjustWeights(give.type, give.index, -30);
                        break;
                    }
                    BattleActions.reject(this, senderAddress);
                    return;
                }
                case 123: {
                    if (this.actions.getCurrentState() == 114) {
                        BattleAction give = (BattleAction) this.actions.getCurrentData();
                        byte[] data = msg.data;
                        if (data != null) {
                            int i = msg.offset;
                            // Both seat bytes are checked before any field is written, so a bad
                            // seat leaves the stored give unchanged.
                            if (!this.isSeat(data[i]) || !this.isSeat(data[i + 1])) {
                                BattleActions.reject(this, senderAddress);
                                return;
                            }
                            give.type = data[i++];
                            give.index = data[i++];
                            give.value = data[i++];
                            give.state = data[i++];
                            byte count;
                            // A zero or negative count sets params to null.
                            if ((count = data[i++]) > 0) {
                                give.params = new int[count];
                                for (int k = 0; k < count; k++) {
                                    give.params[k] = data[i++];
                                }
                            } else {
                                give.params = null;
                            }
                        }
                        this.seatViews[give.index].takeCards(give.params);
                        this.hand.releaseMany(give.params);
                        BattleActions.relay(this, msg);
                        give.skip(this);
                        break;
                    }
                    BattleActions.reject(this, senderAddress);
                    return;
                }
                case 124: {
                    if (this.actions.getCurrentState() == 114) {
                        BattleAction give = (BattleAction) this.actions.getCurrentData();
                        give.executeWithResponse(this, msg);
                        break;
                    }
                    BattleActions.reject(this, senderAddress);
                    return;
                }
                case 131:
                    handleRescue(senderAddress, msg);
                    return;
                case 132:
                    handleAid(senderAddress, msg);
                    return;
                case 139: {
                    // Turns the room's own answering for a seat on (flag 1) or off; it is taken in
                    // any state, as long as the seat exists.
                    byte seat = msg.data[msg.offset++];
                    byte flag = msg.data[msg.offset++];
                    if (!this.isSeat(seat)) {
                        BattleActions.reject(this, senderAddress);
                        return;
                    }
                    RequestSlot slot = this.seatViews[seat];
                    if (flag == 1) {
                        slot.setActive(true);
                        break;
                    }
                    slot.setActive(false);
                    return;
                }
                case 140: {
                    // Optional draw step: state 139 becomes 140 with clampedCount(seatViews) cards
                    // drawn for the current seat. An active seat is armed to choose; otherwise the
                    // timer starts.
                    if (this.actions.getCurrentState() == 139) {
                        this.actions.popState(139);
                        DiscardSelection selection = new DiscardSelection(this.currentSeat.ordinal);
                        selection.kept = this.readInts(ShuffledTable.clampedCount(this.seatViews));
                        BattleActions.relay(this, new Packet3(140, this.msgSeq, selection.toBytes()));
                        this.actions.pushStateWithData(140, selection);
                        if (this.currentSeat.active) {
                            this.currentSeat.arm(140, selection);
                            return;
                        }
                        this.wakeLoop();
                        break;
                    }
                    BattleActions.reject(this, senderAddress);
                    return;
                }
                case 141: {
                    if (this.actions.getCurrentState() == 139) {
                        this.sendDiscardSkip(false);
                        break;
                    }
                    BattleActions.reject(this, senderAddress);
                    return;
                }
                case 142: {
                    if (this.actions.getCurrentState() == 140) {
                        // The selection is rebuilt from the message: seat, then a count and kept
                        // ids, then a count and dropped ids. A count of zero or less sets that
                        // list to null.
                        DiscardSelection selection = (DiscardSelection) this.actions.popTopData();
                        byte[] data = msg.data;
                        int i = msg.offset;
                        selection.seat = data[i++];
                        byte keptCount;
                        if ((keptCount = data[i++]) > 0) {
                            selection.kept = new int[keptCount];
                            for (int k = 0; k < keptCount; k++) {
                                selection.kept[k] = data[i++];
                            }
                        } else {
                            selection.kept = null;
                        }
                        byte droppedCount;
                        if ((droppedCount = data[i++]) > 0) {
                            selection.dropped = new int[droppedCount];
                            for (int k = 0; k < droppedCount; k++) {
                                selection.dropped[k] = data[i++];
                            }
                        } else {
                            selection.dropped = null;
                        }
                        BattleActions.relay(this, msg);
                        // Kept cards return to hand as free and dropped cards are released, then
                        // the turn goes on with its draw step.
                        this.hand.addFree(selection.kept);
                        this.hand.releaseMany(selection.dropped);
                        this.resolveTurn(true);
                        break;
                    }
                    BattleActions.reject(this, senderAddress);
                    return;
                }
                default:
                    break;
            }
            return;
        }
        // Any message whose sequence byte is not the current msgSeq is rejected.
        BattleActions.reject(this, senderAddress);
    }

    /**
     * False for every index while seatViews is null, that is before arrangeSeats and after
     * stopRoom.
     */
    private boolean isSeat(int seat) {
        return this.seatViews != null && seat >= 0 && seat < this.seatViews.length;
    }

    /**
     * A null list fails; an empty list passes.
     */
    private boolean areSeats(byte[] seats) {
        if (seats == null) {
            return false;
        }
        for (int i = 0; i < seats.length; i++) {
            if (!this.isSeat(seats[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Valid card ids are 0 up to Game.catalog.length - 1.
     */
    private static boolean isCard(int card) {
        return card >= 0 && card < Game.catalog.length;
    }

    /**
     * The first seat's hero choice. It is ignored once that seat has a hero. After the choice the
     * other seats are sent their offers and, if active, armed to choose.
     */
    private void offerDiscard(byte choice) {
        RequestSlot lord = this.seatViews[this.localSeat];
        if (lord.cursor != null)
            return;
        StackMapFrame selection = (StackMapFrame) this.actions.getCurrentData();
        selection.kind = choice;
        // flags counts heroes chosen; claimTile deals once it reaches the seat count.
        selection.flags++;
        lord.cursor = Game.heroes[choice];
        // With five or more seats the first seat starts one point above its hero's size. Example:
        // hero size 4 at a five-seat table gives sentCount and sizeHint 5.
        if (this.seats.items.size() >= 5) {
            lord.sentCount = lord.sizeHint = lord.cursor.size + 1;
        } else {
            lord.sentCount = lord.sizeHint = lord.cursor.size;
        }
        Packet3 pick = new Packet3(7, this.msgSeq, 4);
        pick.data[pick.offset] = choice;
        BattleActions.relay(this, this.localSeat, pick);
        // One row of three heroes for each of the other n-1 seats.
        selection.table = this.deck.splitRows(choice, this.seats.items.size() - 1, 3);
        selection.payload = new byte[this.seats.items.size() - 1];
        // payload lists every seat index except localSeat in order. Example: 4 seats with
        // localSeat 2 give 0,1,3.
        for (byte i = 0; i < this.seats.items.size(); i++) {
            if (i < this.localSeat) {
                selection.payload[i] = i;
            } else if (i > this.localSeat) {
                selection.payload[i - 1] = i;
            }
        }
        Packet3[] packets = new Packet3[2];
        packets[0] = pick;
        for (int i = 0; i < selection.payload.length; i++) {
            // Each other seat gets both the first seat's choice (code 7) and its own three options
            // (code 8), copied into the data at its offset.
            packets[1] = new Packet3(8, this.msgSeq, 6);
            System.arraycopy(selection.table[i], 0, packets[1].data, packets[1].offset, 3);
            byte seat = selection.payload[i];
            for (int k = 0; k < packets.length; k++) {
                BattleActions.relay(this, seat, packets[k]);
            }
        }
        // The timer starts before active seats are armed, so inactive seats get the full wait.
        this.wakeLoop();
        for (int i = 0; i < selection.payload.length; i++) {
            RequestSlot seat = this.seatViews[selection.payload[i]];
            if (seat.cursor == null && seat.active) {
                seat.arm(8, selection);
            }
        }
    }

    /**
     * A non-first seat's hero choice; it is ignored once that seat has a hero. When every seat has
     * one, the heroes are announced, four cards are dealt to each seat and the first turn starts.
     */
    private void claimTile(byte owner, byte choice) {
        RequestSlot a = this.seatViews[owner];
        if (a.cursor != null)
            return;
        StackMapFrame distribution = (StackMapFrame) this.actions.getCurrentData();
        distribution.flags++;
        a.cursor = Game.heroes[choice];
        a.sentCount = a.sizeHint = a.cursor.size;
        // once every seat has picked, deal the opening hands
        if (distribution.flags >= this.seats.items.size()) {
            // (n-1)<<1 binds after the minus, so this is 2(n-1)+3. Example: 4 seats give 3 pairs
            // of (seat, hero kind), 6 bytes + 3.
            Packet3 buildTile = new Packet3(9, this.msgSeq, (this.seats.items.size() - 1 << 1) + 3);
            for (byte i = 0; i < this.seats.items.size() - 1; i++) {
                buildTile.data[buildTile.offset++] = distribution.payload[i];
                buildTile.data[buildTile.offset++] = (byte) this.seatViews[distribution.payload[i]].cursor.kind;
            }
            BattleActions.relay(this, buildTile);
            this.actions.popState(8);
            // The hand pool is reset to the whole catalog before dealing.
            this.hand.reset(Game.catalog.length);
            // Seat k gets tiles[4k] to tiles[4k+3]. Example: 3 seats draw 12 cards; seat 1 gets
            // tiles 4 to 7.
            int[] tiles = this.readInts(4 * this.seats.items.size());
            int base = 0;
            for (byte k = 0; k < this.seats.items.size(); k++) {
                RequestSlot seat = this.seatViews[k];
                for(int m=0; m<4; m++) {
                    seat.addSlot(tiles[base+m]);
                }
                base+=4;
            }
            buildTile = new Packet3(11, this.msgSeq, tiles.length + 3);
            for(byte i=0; i<tiles.length; i++)
                buildTile.data[buildTile.offset++]=(byte)tiles[i];
            BattleActions.relay(this, buildTile);
            // The first turn goes to the seat that chose first.
            this.setTurn(this.localSeat);
        }
    }

    /**
     * Starts a turn for targetSeat: pushes state 1, moves the closed flag to the new seat, clears
     * its turn counters, and relays code 0xC. A seat with hero kind 3 first gets the optional draw
     * step (139), kind 21 the pool step (134), and any other goes straight to resolveTurn.
     */
    public final void setTurn(byte targetSeat) {
        this.actions.pushState(1);
        if(this.currentSeat != null)
            this.currentSeat.closed =false;
        this.currentSeat = this.seatViews[targetSeat];
        this.currentSeat.closed =true;
        this.currentSeat.stack.clear();
        Packet3 turn = new Packet3((byte) 0xC, this.msgSeq,new byte[]{targetSeat});
        BattleActions.relay(this, turn);
        // Raised after the 0xC packet is built, so that packet carries the old sequence and every
        // later message in the turn uses the new one.
        this.msgSeq++;
        switch (this.currentSeat.cursor.kind) {
            case 3:
                this.actions.pushState(139);
                if (this.currentSeat.active) {
                    this.currentSeat.arm(139, null);
                    break;
                }
                this.wakeLoop();
                return;
            case 21:
                this.drawFromPool();
                return;
            default:
                this.resolveTurn(true);
                break;
        }
    }

    /**
     * Moves the turn to state 2 and handles the current seat's chain cards. It then moves to state
     * 3 and draws by hero kind: 3 cards for kind 11, an optional take for kind 18, an optional
     * choice for kind 19, otherwise 2.
     */
    public final void resolveTurn(boolean tValue) {
        if (this.actions.getCurrentState() != 2) {
            this.actions.popState(1);
            this.actions.pushState(2);
        }
        // A chain card starts a move toward the next unvisited seat in state 42, unless another
        // seat answers it through promptResponse. A false argument skips this step but still
        // reaches the secondaryChain check.
        if (this.currentSeat.chain!=null && tValue) {
            byte seat = this.currentSeat.ordinal;
            byte next = ShuffledTable.nextUnvisited(this.currentSeat, this.seatViews);
            int card = this.currentSeat.chainId;
            MoveCommand move = new MoveCommand(seat, next, card, -1);
            this.actions.pushStateWithData(42, move);
            if (!(this.promptResponse(move.unitIndex, move.unitIndex, (byte) 11, move.pathValue))) {
                move.execute(this);
            }
            return;
        }
        // A secondaryChain card starts its item command in state 41 the same way; this check does
        // not depend on the argument.
        if (this.currentSeat.secondaryChain!=null) {
            byte seat = this.currentSeat.ordinal;
            int card = this.currentSeat.secondaryChainId;
            UseItemCommand quiet = new UseItemCommand(seat, card, -1);
            this.actions.pushStateWithData(41, quiet);
            if (!(this.promptResponse(quiet.unitIndex, quiet.unitIndex, (byte) 10, quiet.messageId))) {
                quiet.execute(this);
            }
            return;
        }
        if (this.actions.getCurrentState() != 3) {
            this.actions.popState(2);
            this.actions.pushState(3);
        }
        switch (this.currentSeat.cursor.kind) {
            case 11:
                this.declareTiles(this.readInts(3));
                return;
            case 18: {
                BaseEntity self = this.currentSeat;
                RequestSlot[] all = this.seatViews;
                boolean hasTarget = false;
                for (int i = 0; i < all.length; i++) {
                    BaseEntity other = all[i];
                    // A take is offered only if some other living seat holds at least one card;
                    // otherwise the seat draws 2.
                    if (!other.dead && other.slots.size > 0 && other.ordinal != self.ordinal) {
                        hasTarget = true;
                        break;
                    }
                }
                if (hasTarget) {
                    this.actions.pushState(118);
                    if (this.currentSeat.active) {
                        this.currentSeat.arm(118, null);
                        break;
                    }
                    this.wakeLoop();
                    break;
                }
                this.declareTiles(this.readInts(2));
                return;
            }
            case 19:
                this.actions.pushState(124);
                if (this.currentSeat.active) {
                    this.currentSeat.arm(124, null);
                    break;
                }
                this.wakeLoop();
                return;
            default:
                this.declareTiles(this.readInts(2));
                break;
        }
    }

    /**
     * Adds the drawn ids to the current seat and relays code 0xD with the count followed by each
     * id as a byte, then opens the play phase.
     */
    public final void declareTiles(int[] tiles) {
        this.currentSeat.addSlots(tiles);
        Packet3 declare = new Packet3((byte) 0xD, this.msgSeq, 4 + tiles.length);
        declare.data[declare.offset++] = (byte) tiles.length;
        for (int i = 0; i < tiles.length; i++) {
            declare.data[declare.offset++] = (byte)tiles[i];
        }
        BattleActions.relay(this, declare);
        this.nextTurn();
    }

    /**
     * Puts the turn in state 4. While stack.busy is set the seat may keep playing, so it is armed
     * or the timer starts. Otherwise the turn moves to state 5 and either ends, when the hand is
     * within sentCount, or waits for the surplus cards.
     */
    public final void nextTurn() {
        if (this.actions.getCurrentState() != 4) {
            this.actions.popState(3);
            this.actions.pushState(4);
        }
        if (this.currentSeat.stack.busy) {
            if (this.currentSeat.active) {
                this.currentSeat.arm(4, null);
                return;
            }
            this.wakeLoop();
            return;
        }
        if (this.actions.getCurrentState() != 5) {
            this.actions.popState(4);
            TypedIntArrayPacket handle = new TypedIntArrayPacket(this.currentSeat.ordinal, 0);
            this.actions.pushStateWithData(5, handle);
        }
        // Example: 3 cards with sentCount 4 need no loss, so the turn ends.
        if (this.currentSeat.slots.size <= this.currentSeat.sentCount) {
            this.finishTurn();
            return;
        }
        if (this.currentSeat.active) {
            this.currentSeat.arm(5, null);
            return;
        }
        this.wakeLoop();
    }

    /**
     * Pops the top state and clears the seat's turn counters. A living hero of kind 24 draws one
     * bonus card (code 133). The turn then passes to the next unvisited seat.
     */
    private void finishTurn() {
        this.actions.popTopData();
        this.currentSeat.stack.clear();
        if (this.currentSeat.cursor.kind == 24 && !this.currentSeat.dead) {
            int card = this.readInt();
            FreeDraw bonus = new FreeDraw(this.currentSeat.ordinal, card);
            this.seatViews[bonus.seat].addSlot(bonus.card);
            BattleActions.relay(this, new Packet3(133, this.msgSeq, bonus.toBytes()));
        }
        this.setTurn(ShuffledTable.nextUnvisited(this.currentSeat, this.seatViews));
    }

    /**
     * Opens a state 12 chain asking the seats from depthsFromPivot in turn about seat amount. Step
     * 1 starts with that seat, which is armed or timed first.
     */
    public final void enqueueAction(byte slotIndex, byte amount) {
        byte[] chain = ShuffledTable.depthsFromPivot(amount, this.seatViews);
        MoveCommandPacket move = new MoveCommandPacket(slotIndex, amount, amount, (byte) 1, (byte) chain.length, chain);
        this.actions.pushStateWithData(12, move);
        RequestSlot a = this.seatViews[amount];
        if (a.active) {
            a.arm(12, move);
            return;
        }
        this.wakeLoop();
    }

    /**
     * step is 1-based. While it is below count, the next seat in targets is asked: armed if
     * active, and the timer is restarted either way. After the last seat the chain applies.
     */
    private void advanceQueued(MoveCommandPacket move) {
        if (move.step < move.count) {
            move.step++;
            move.type = move.targets[move.step - 1];
            RequestSlot a = this.seatViews[move.type];
            if (a.active) {
                a.arm(12, move);
            }
            this.wakeLoop();
            return;
        }
        move.apply(this);
    }

    /**
     * Enters state 134 unless already in it, then arms or times the current seat.
     */
    public final void drawFromPool() {
        if (this.actions.getCurrentState() != 134) {
            this.actions.pushState(134);
        }
        if (this.currentSeat.active) {
            this.currentSeat.arm(134, null);
            return;
        }
        this.wakeLoop();
    }

    /**
     * Skip of the pool step: pops 134, relays code 26, and continues the turn with its draw.
     */
    private void sendPass(boolean forced) {
        this.actions.popState(134);
        Packet3 pass = new Packet3(26, this.msgSeq, 3);
        BattleActions.relay(this, pass);
        this.resolveTurn(true);
    }

    /**
     * Skip of the optional draw step: pops 139, relays code 141, and continues the turn.
     */
    private void sendDiscardSkip(boolean forced) {
        this.actions.popState(139);
        Packet3 skip = new Packet3(141, this.msgSeq, 3);
        BattleActions.relay(this, skip);
        this.resolveTurn(true);
    }

    /**
     * Skip of the take: pops 118, relays code 30, and draws 2 cards instead.
     */
    private void sendSkip(boolean forced) {
        this.actions.popState(118);
        Packet3 skip = new Packet3(30, this.msgSeq, 3);
        BattleActions.relay(this,skip);
        this.declareTiles(this.readInts(2));
    }

    /**
     * Skip of the state 124 choice: pops 124, relays code 28, and draws 2 cards instead.
     */
    private void sendWinNotice(boolean forced) {
        this.actions.popState(124);
        Packet3 notice = new Packet3(28, this.msgSeq, 3);
        BattleActions.relay(this,notice);
        this.declareTiles(this.readInts(2));
    }

    /**
     * Asks seat owner whether to counter: pushes state 106 with the card in extra and kind as the
     * reason. It is answered by codes 31 and 32 or by the default.
     */
    public final void promptCounter(byte owner, byte target, int amount, byte kind) {
        Command2 action = new Command2(owner, target, kind);
        action.extra = amount;
        this.actions.pushStateWithData(106, action);
        RequestSlot a = this.seatViews[owner];
        if (a.active) {
            a.arm(106, action);
            return;
        }
        wakeLoop();
    }

    /**
     * Pushes state 92 for seat index with the seats that may react; answered by codes 61 and 62.
     */
    public final void promptReactors(byte index, BaseEntity[] targets) {
        ItemPacket evt = new ItemPacket(index);
        evt.targets = targets;
        this.actions.pushStateWithData(92, evt);
        RequestSlot a = this.seatViews[index];
        if (a.active) {
            a.arm(92, evt);
            return;
        }
        wakeLoop();
    }

    /**
     * Pushes state 105 asking seat slotIndex about the given cards; answered by codes 45 and 46.
     */
    public final void promptCards(byte slotIndex, int[] tiles) {
        PlaceCommand action = new PlaceCommand(slotIndex, tiles);
        this.actions.pushStateWithData(105, action);
        RequestSlot a = this.seatViews[slotIndex];
        if (a.active) {
            a.arm(105, action);
            return;
        }
        wakeLoop();
    }

    /**
     * Pushes state 125 with the count cut to a byte; unlike the other prompts, the seat is armed
     * with null data.
     */
    public final void promptCount(byte slotIndex, int amount) {
        ActionCommand action = new ActionCommand(slotIndex);
        action.value = (byte) amount;
        this.actions.pushStateWithData(125, action);
        RequestSlot a = this.seatViews[slotIndex];
        if (a.active) {
            a.arm(125, null);
            return;
        }
        wakeLoop();
    }

    /**
     * Pushes state 110 asking seat slotIndex about a target; answered by codes 50 and 51.
     */
    public final void promptTarget(byte slotIndex, byte toIndex) {
        TargetReply action = new TargetReply(slotIndex, toIndex, -1);
        this.actions.pushStateWithData(110, action);
        RequestSlot a = this.seatViews[slotIndex];
        if (a.active) {
            a.arm(110, action);
            return;
        }
        wakeLoop();
    }

    /** A damaged hero's own answer to damage from source (heroes 16, 17 and 20); true when it was asked for. */
    final boolean promptDamageAnswer(RequestSlot slot, byte source) {
        // Kind 16 answers only while the damage source is alive; kinds 17 and 20 always answer;
        // other kinds return false so the caller goes on.
        switch (slot.cursor.kind) {
            case 16:
                if (!this.seatViews[source].dead) {
                    this.promptTarget(slot.ordinal, source);
                    return true;
                }
                return false;
            case 17:
                this.promptGive(slot.ordinal, source);
                return true;
            case 20:
                this.promptCount(slot.ordinal, 1);
                return true;
            default:
                return false;
        }
    }

    /**
     * Pushes state 113 asking seat slotIndex to give to toIndex; answered by codes 121 and 122.
     */
    public final void promptGive(byte slotIndex, byte toIndex) {
        BattleAction action = new BattleAction(slotIndex, toIndex);
        this.actions.pushStateWithData(113, action);
        RequestSlot a = this.seatViews[slotIndex];
        if (a.active) {
            a.arm(113, action);
            return;
        }
        wakeLoop();
    }

    /**
     * Offers other seats the chance to answer a card. When rotateToFront returns responders, state
     * 136 is pushed, the first one is asked, and true is returned. False means nobody can answer,
     * and the caller resolves the card itself.
     */
    public final boolean promptResponse(byte fromIndex, byte toIndex, byte amount, int code) {
        boolean promptmatch = false;
        byte[] vm;
        if ((vm = ShuffledTable.rotateToFront(fromIndex, this.seatViews)) != null) {
            SwitchDispatch quest = new SwitchDispatch(fromIndex, toIndex, amount, code, vm);
            this.actions.pushStateWithData(136, quest);
            quest.execute(this);
            promptmatch=true;
        }
        return promptmatch;
    }

    /**
     * Pushes state 137 for a judgment on seat slotIndex, with no card yet (-1); answered by codes
     * 65 and 66.
     */
    public final void promptJudge(byte slotIndex) {
        UnitCommand action = new UnitCommand(slotIndex, -1);
        this.actions.pushStateWithData(137, action);
        RequestSlot a = this.seatViews[slotIndex];
        if (a.active) {
            a.arm(137, action);
            return;
        }
        wakeLoop();
    }

    // The names Card uses for the steps above.
    public final void selectSeat(byte seat) { this.onTrickUsed(seat); }
    public final boolean tryIntercept(byte from, byte to, byte kind, int card) { return this.promptResponse(from, to, kind, card); }
    public final void queueAction(byte seat, byte source) { this.enqueueAction(seat, source); }
    public final void queueSelection(byte seat, int[] cards) { this.promptCards(seat, cards); }
    public final void queuePong(byte seat, byte to) { this.promptTarget(seat, to); }
    public final void queueBonus(byte seat, byte to) { this.promptGive(seat, to); }
    public final void queueDrop(byte seat, int count) { this.promptCount(seat, count); }

    /**
     * Double draw by the current seat: 2 cards are drawn and relayed with the play before state
     * 138 is pushed. The effect applies at once unless another seat answers it (kind 5).
     */
    private void handleDoubleDraw(String senderAddress, Packet3 msg) {
        if (this.actions.getCurrentState() == 4) {
            ValuePacket2 draw = new ValuePacket2(msg.data, msg.offset);
            if (this.currentSeat.ordinal != draw.index) {
                BattleActions.reject(this, draw.index);
                return;
            }
            this.onTrickUsed(draw.index);
            draw.data = this.readInts(2);
            this.seatViews[draw.index].useCard(draw.value);
            this.hand.release(draw.value);
            BattleActions.relay(this, new Packet3(67, this.msgSeq, draw.toBytes()));
            this.actions.pushStateWithData(138, draw);
            if (!this.promptResponse(draw.index, draw.index, (byte) 5, draw.value)) {
                draw.apply(this, true);
            }
        } else {
            BattleActions.reject(this, senderAddress);
        }
    }

    /**
     * Take by the current seat from a valid toIndex: the card returns to hand and state 28 is
     * pushed with weight +10. It starts at once unless another seat answers it (kind 2).
     */
    private void handleTakeCard(String senderAddress, Packet3 msg) {
        if (this.actions.getCurrentState() == 4) {
            FormationCommand take = new FormationCommand(msg.data, msg.offset);
            if (this.currentSeat.ordinal != take.fromIndex || !this.isSeat(take.toIndex)) {
                BattleActions.reject(this, take.fromIndex);
                return;
            }
            this.onTrickUsed(take.fromIndex);
            this.seatViews[take.fromIndex].useCard(take.amount);
            this.hand.release(take.amount);
            BattleActions.relay(this, msg);
            this.actions.pushStateWithData(28, take);
            this.scoreBook.adjustWeights(take.fromIndex, take.toIndex, 10);
            if (!this.promptResponse(take.fromIndex, take.toIndex, (byte) 2, take.amount)) {
                take.start(this, true);
            }
        } else {
            BattleActions.reject(this, senderAddress);
        }
    }

    /**
     * Answer to a take in state 25: the take is re-read from the message before it runs.
     */
    private void handleTakeCardReply(String senderAddress, Packet3 msg) {
        if (this.actions.getCurrentState() == 25) {
            BattleActions.relay(this, msg);
            FormationCommand take = (FormationCommand) this.actions.popState(25);
            take.fromBytes(msg.data, msg.offset);
            take.execute(this);
            return;
        }
        BattleActions.reject(this, senderAddress);
    }

    /**
     * Pick by the current seat: the card returns to hand and state 22 is pushed. It starts at once
     * unless another seat answers it (kind 1).
     */
    private void handlePickCard(String senderAddress, Packet3 msg) {
        if (this.actions.getCurrentState() == 4) {
            ShieldCommand pick = new ShieldCommand(msg.data, msg.offset);
            if (!this.isSeat(pick.fromIndex) || !this.isSeat(pick.toIndex)) {
                BattleActions.reject(this, senderAddress);
                return;
            }
            if (this.currentSeat.ordinal == pick.fromIndex) {
                this.onTrickUsed(pick.fromIndex);
                this.seatViews[pick.fromIndex].useCard(pick.amount);
                this.hand.release(pick.amount);
                BattleActions.relay(this, msg);
                this.actions.pushStateWithData(22, pick);
                if (!this.promptResponse(pick.fromIndex, pick.toIndex, (byte) 1, pick.amount)) {
                    pick.start(this, true);
                }
            } else {
                BattleActions.reject(this, pick.fromIndex);
            }
            this.scoreBook.adjustWeights(pick.fromIndex, pick.toIndex, 10);
            return;
        }
        BattleActions.reject(this, senderAddress);
    }

    /**
     * Answer to a pick in state 21: the pick is re-read from the message before it runs.
     */
    private void handlePickCardReply(String senderAddress, Packet3 msg) {
        if (this.actions.getCurrentState() == 21) {
            BattleActions.relay(this, msg);
            ShieldCommand pick = (ShieldCommand) this.actions.popState(21);
            pick.fromBytes(msg.data, msg.offset);
            pick.execute(this);
            return;
        }
        BattleActions.reject(this, senderAddress);
    }

    /**
     * Shared pick by the current seat: one card is drawn per participant, all marked untaken, and
     * state 38 is pushed. The picking starts unless another seat answers it (kind 7).
     */
    private void handleSharedPick(String senderAddress, Packet3 msg) {
        if (this.actions.getCurrentState() == 4) {
            SharedPick pick = new SharedPick(msg.data, msg.offset);
            if (this.currentSeat.ordinal != pick.source || !this.isSeat(pick.picker)) {
                BattleActions.reject(this, pick.source);
                return;
            }
            this.onTrickUsed(pick.source);
            pick.cards = this.readInts(pick.participants.length);
            pick.taken = new byte[pick.participants.length];
            this.seatViews[pick.source].useCard(pick.card);
            this.hand.release(pick.card);
            this.actions.pushStateWithData(38, pick);
            BattleActions.relay(this, new Packet3(74, this.msgSeq, pick.toBytes()));
            if (!this.promptResponse(pick.source, pick.picker, (byte) 7, pick.card)) {
                pick.execute(this);
            }
        } else {
            BattleActions.reject(this, senderAddress);
        }
    }

    /**
     * Only the picker named in the state may choose. The chosen card is added to its hand and the
     * first equal entry in cards is marked taken.
     */
    private void handleSharedPickChoice(String senderAddress, Packet3 msg) {
        if (this.actions.getCurrentState() == 38) {
            byte seat = msg.data[msg.offset++];
            SharedPick pick = (SharedPick) this.actions.getCurrentData();
            if (pick.picker == seat) {
                BattleActions.relay(this, msg);
                byte card = msg.data[msg.offset++];
                this.seatViews[seat].addSlot(card);
                for (int i = 0; i < pick.cards.length; i++) {
                    if (pick.cards[i] == card) {
                        pick.taken[i] = 1;
                        break;
                    }
                }
                pick.pickCount++;
                pick.next(this);
                return;
            }
            BattleActions.reject(this, senderAddress);
            return;
        }
        BattleActions.reject(this, senderAddress);
    }

    /**
     * Attack on two seats by the current seat: state 51 is pushed, targetA made untargetable, and
     * weights raised by 10 for targetA and 20 for targetB. It proceeds at once unless another seat
     * answers it (kind 8).
     */
    private void handleDoubleTarget(String senderAddress, Packet3 msg) {
        if (this.actions.getCurrentState() == 4) {
            SwapUnitCommand attack = new SwapUnitCommand(msg.data, msg.offset);
            if (this.currentSeat.ordinal != attack.unitIndex || !this.isSeat(attack.targetA) || !this.isSeat(attack.targetB)) {
                BattleActions.reject(this, attack.unitIndex);
                return;
            }
            this.onTrickUsed(attack.unitIndex);
            this.seatViews[attack.unitIndex].useCard(attack.value);
            this.hand.release(attack.value);
            this.actions.pushStateWithData(51, attack);
            BattleActions.relay(this, msg);
            this.seatViews[attack.targetA].stack.targetable = false;
            this.scoreBook.adjustWeights(attack.unitIndex, attack.targetA, 10);
            this.scoreBook.adjustWeights(attack.unitIndex, attack.targetB, 20);
            if (!this.promptResponse(attack.unitIndex, attack.targetA, (byte) 8, attack.value)) {
                attack.checkReady(this);
            }
        } else {
            BattleActions.reject(this, senderAddress);
        }
    }

    /**
     * Answer in state 51; the SwapUnitCommand checks the message itself.
     */
    private void handleDoubleTargetReply(String senderAddress, Packet3 msg) {
        if (this.actions.getCurrentState() == 51) {
            SwapUnitCommand attack = (SwapUnitCommand) this.actions.getCurrentData();
            attack.applyPacket(this, msg);
            return;
        }
        BattleActions.reject(this, senderAddress);
    }

    /**
     * A Card play in state 4; Card.apply checks the seat and relays it.
     */
    private void handleCard(String senderAddress, Packet3 msg) {
        if (this.actions.getCurrentState() == 4) {
            Card card = new Card(msg.data, msg.offset);
            card.apply(this, msg, false);
            return;
        }
        BattleActions.reject(this, senderAddress);
    }

    /**
     * Only the card's target may answer in state 46.
     */
    private void handleCardReply(String senderAddress, Packet3 msg) {
        if (this.actions.getCurrentState() == 46) {
            byte seat = msg.data[msg.offset];
            Card card = (Card) this.actions.getCurrentData();
            if (card.targetIndex != seat) {
                BattleActions.reject(this, senderAddress);
                return;
            }
            card.resolve(this, msg);
        } else {
            BattleActions.reject(this, senderAddress);
        }
    }

    /**
     * Claim by the seat under attack: the entry's target in state 15, or the attacked slot in
     * state 29.
     */
    private void handleClaim(String senderAddress, Packet3 msg) {
        int state = this.actions.getCurrentState();
        ClaimCommand claim = new ClaimCommand(msg.data, msg.offset);
        switch (state) {
            case 15: {
                ActionEntry entry = (ActionEntry) this.actions.getCurrentData();
                if (entry.target == claim.source) {
                    claim.apply(this, msg);
                    break;
                }
                BattleActions.reject(this, senderAddress);
                return;
            }
            case 29: {
                AttackSequence chain = (AttackSequence) this.actions.getCurrentData();
                if (chain.targetSlot == claim.source) {
                    claim.apply(this, msg);
                    break;
                }
                BattleActions.reject(this, senderAddress);
                return;
            }
            default:
                BattleActions.reject(this, senderAddress);
                break;
        }
    }

    /**
     * Only the claim's target may answer in state 102.
     */
    private void handleClaimReply(String senderAddress, Packet3 msg) {
        switch (this.actions.getCurrentState()) {
            case 102: {
                ClaimCommand claim = (ClaimCommand) this.actions.getCurrentData();
                byte seat = msg.data[msg.offset];
                if (claim.targetIndex == seat) {
                    claim.resolve(this, msg);
                    break;
                }
                BattleActions.reject(this, senderAddress);
                return;
            }
            default:
                BattleActions.reject(this, senderAddress);
                break;
        }
    }

    /**
     * Battle step started by the seat under attack, in states 32, 46 and 51.
     */
    private void handleBattleStep(String senderAddress, Packet3 msg) {
        int state = this.actions.getCurrentState();
        BattleStepPacket step = new BattleStepPacket(msg.data, msg.offset);
        switch (state) {
            case 32: {
                DuelRequest duel = (DuelRequest) this.actions.getCurrentData();
                if (duel.target == step.source) {
                    step.start(this, msg);
                    break;
                }
                BattleActions.reject(this, senderAddress);
                return;
            }
            case 46: {
                Card card = (Card) this.actions.getCurrentData();
                if (card.targetIndex == step.source) {
                    step.start(this, msg);
                    break;
                }
                BattleActions.reject(this, senderAddress);
                return;
            }
            case 51: {
                SwapUnitCommand attack = (SwapUnitCommand) this.actions.getCurrentData();
                if (attack.targetA == step.source) {
                    step.start(this, msg);
                    break;
                }
                BattleActions.reject(this, senderAddress);
                return;
            }
            default:
                BattleActions.reject(this, senderAddress);
                break;
        }
    }

    /**
     * Only the seat named in step.current may answer in state 72.
     */
    private void handleBattleStepReply(String senderAddress, Packet3 msg) {
        switch (this.actions.getCurrentState()) {
            case 72: {
                BattleStepPacket step = (BattleStepPacket) this.actions.getCurrentData();
                byte seat = msg.data[msg.offset];
                if (step.current == seat) {
                    step.onResponse(this, msg);
                    break;
                }
                BattleActions.reject(this, senderAddress);
                return;
            }
            default:
                BattleActions.reject(this, senderAddress);
                break;
        }
    }

    /**
     * Forced assist in state 4, once per turn through stack.giftUses. The seat's card becomes a
     * Card from target at victim, and state 131 is pushed with weight +30. A target whose hero
     * kind is 23 sets mode 2.
     */
    private void handleForcedAssist(String senderAddress, Packet3 msg) {
        switch (this.actions.getCurrentState()) {
            case 4: {
                ForcedAssist assist = new ForcedAssist(msg.data, msg.offset);
                if (!this.isSeat(assist.seat) || !this.isSeat(assist.target) || !this.isSeat(assist.victim)) {
                    BattleActions.reject(this, senderAddress);
                    return;
                }
                RequestSlot seat = this.seatViews[assist.seat];
                if (seat.stack.giftUses <= 0) {
                    BattleActions.relay(this, msg);
                    seat.stack.giftUses++;
                    seat.takeCard(assist.card);
                    this.actions.pushStateWithData(131, assist);
                    this.scoreBook.adjustWeights(assist.seat, assist.victim, 30);
                    Card card = new Card(assist.target, assist.victim, assist.victim, assist.card, (byte) 0);
                    if (this.seatViews[assist.target].cursor.kind == 23) {
                        card.mode = 2;
                    }
                    card.apply(this, null, true);
                    break;
                }
                BattleActions.reject(this, assist.seat);
                return;
            }
            default:
                BattleActions.reject(this, senderAddress);
                break;
        }
    }

    /**
     * Current seat gives cards to another seat and the play phase goes on, with weight -20.
     */
    private void handleCardTransfer(String senderAddress, Packet3 msg) {
        if (this.actions.getCurrentState() == 4) {
            CardTransfer transfer = new CardTransfer(msg.data, msg.offset);
            if (!this.isSeat(transfer.source) || !this.isSeat(transfer.target)) {
                BattleActions.reject(this, senderAddress);
                return;
            }
            RequestSlot giver = this.seatViews[transfer.source];
            RequestSlot receiver = this.seatViews[transfer.target];
            if (this.currentSeat.ordinal != giver.ordinal) {
                BattleActions.reject(this, transfer.source);
                return;
            }
            giver.takeCards(transfer.cards);
            receiver.addSlots(transfer.cards);
            boolean belowTwo = giver.stack.transfers < 2;
            giver.stack.transfers += transfer.cards.length;
            // giving away the second card restores one point once
            if (belowTwo && giver.stack.transfers >= 2 && giver.sentCount < giver.sizeHint) {
                giver.sentCount++;
            }
            BattleActions.relay(this, msg);
            this.scoreBook.adjustWeights(transfer.source, transfer.target, -20);
            this.nextTurn();
        } else {
            BattleActions.reject(this, senderAddress);
        }
    }

    /**
     * A hero of kind 6 draws one card whenever it plays a trick, relayed as code 105.
     */
    public final void onTrickUsed(byte seatIndex) {
        if (this.seatViews[seatIndex].cursor.kind == 6) {
            FreeDraw draw = new FreeDraw(seatIndex, -1);
            RequestSlot seat = this.seatViews[draw.seat];
            draw.card = this.readInt();
            seat.addSlot(draw.card);
            BattleActions.relay(this, new Packet3(105, this.msgSeq, draw.toBytes()));
        }
    }

    /**
     * A living hero of kind 13 with an empty hand draws one card, relayed as code 116.
     */
    public final void onHandEmptied(byte seatIndex) {
        RequestSlot owner = this.seatViews[seatIndex];
        if (owner.cursor.kind == 13 && !owner.dead) {
            FreeDraw draw = new FreeDraw(seatIndex, -1);
            RequestSlot seat = this.seatViews[draw.seat];
            if (seat.slots.size <= 0) {
                draw.card = this.readInt();
                seat.addSlot(draw.card);
                BattleActions.relay(this, new Packet3(116, this.msgSeq, draw.toBytes()));
            }
        }
    }

    /**
     * A living hero of kind 14 draws two cards after losing equipment, relayed as code 117.
     */
    public final void onEquipmentLost(byte seatIndex) {
        RequestSlot owner = this.seatViews[seatIndex];
        if (owner.cursor.kind == 14 && !owner.dead) {
            TargetPacket draw = new TargetPacket(seatIndex);
            RequestSlot seat = this.seatViews[draw.cityId];
            draw.unitIds = this.readInts(2);
            seat.addSlots(draw.unitIds);
            BattleActions.relay(this, new Packet3(117, this.msgSeq, draw.toBytes()));
        }
    }

    /**
     * Heal in state 4, once per turn through stack.healUses, only from a kind 14 hero to a
     * branching target below its sizeHint. The source gains one point up to its own sizeHint, and
     * the target one point. Weight -30.
     */
    private void handleHeal(String senderAddress, Packet3 msg) {
        if (this.actions.getCurrentState() == 4) {
            HealPlay heal = new HealPlay(msg.data, msg.offset);
            if (!this.isSeat(heal.source) || !this.isSeat(heal.target)) {
                BattleActions.reject(this, senderAddress);
                return;
            }
            RequestSlot source = this.seatViews[heal.source];
            RequestSlot target = this.seatViews[heal.target];
            if (this.currentSeat.ordinal != source.ordinal) {
                BattleActions.reject(this, heal.source);
                return;
            }
            if (source.cursor.kind == 14 && target.cursor.branching && target.sentCount < target.sizeHint && source.stack.healUses < 1) {
                source.takeCard(heal.card);
                this.hand.release(heal.card);
                if (source.sentCount < source.sizeHint) {
                    source.sentCount++;
                }
                target.sentCount++;
                source.stack.healUses++;
                BattleActions.relay(this, msg);
                this.scoreBook.adjustWeights(heal.source, heal.target, -30);
                this.nextTurn();
            } else {
                BattleActions.reject(this, heal.source);
            }
        } else {
            BattleActions.reject(this, senderAddress);
        }
    }

    /**
     * Rescue in state 12 by the seat the chain is asking: the dying seat gains one point and the
     * answer is recorded as 2. Example: sentCount -1 becomes 0, still not above 0, so the rescuer
     * is asked again; at 1 the chain applies.
     */
    private void handleRescue(String senderAddress, Packet3 msg) {
        if (this.actions.getCurrentState() == 12) {
            FreePlay rescue = new FreePlay(msg.data, msg.offset);
            MoveCommandPacket chainMove = (MoveCommandPacket) this.actions.getCurrentData();
            if (rescue.source == chainMove.type && this.isSeat(rescue.target)) {
                RequestSlot rescuer = this.seatViews[rescue.source];
                rescuer.takeCard(rescue.card);
                this.hand.release(rescue.card);
                RequestSlot dying = this.seatViews[rescue.target];
                dying.sentCount++;
                this.scoreBook.adjustWeights(rescue.source, rescue.target, -30);
                BattleActions.relay(this, msg);
                chainMove.responses[chainMove.step - 1] = 2;
                chainMove.lastIndex = (byte) (chainMove.step - 1);
                if (dying.sentCount > 0) {
                    chainMove.apply(this);
                } else {
                    if (!rescuer.active) {
                        this.wakeLoop();
                        return;
                    }
                    rescuer.arm(12, chainMove);
                }
            } else {
                BattleActions.reject(this, rescue.source);
            }
            return;
        }
        BattleActions.reject(this, senderAddress);
    }

    /**
     * Aid in state 4, once per turn through stack.swapUses: the card returns to hand and the
     * target, if below sizeHint, gains one point. Weight -30.
     */
    private void handleAid(String senderAddress, Packet3 msg) {
        if (this.actions.getCurrentState() == 4) {
            FreePlay aid = new FreePlay(msg.data, msg.offset);
            if (!this.isSeat(aid.source) || !this.isSeat(aid.target)) {
                BattleActions.reject(this, senderAddress);
                return;
            }
            RequestSlot source = this.seatViews[aid.source];
            RequestSlot target = this.seatViews[aid.target];
            if (this.currentSeat.ordinal != source.ordinal) {
                BattleActions.reject(this, aid.source);
                return;
            }
            if (source.stack.swapUses <= 0 && target.sentCount < target.sizeHint) {
                source.useCard(aid.card);
                this.hand.release(aid.card);
                target.sentCount++;
                source.stack.swapUses++;
                BattleActions.relay(this, msg);
                this.scoreBook.adjustWeights(aid.source, aid.target, -30);
                this.nextTurn();
            } else {
                BattleActions.reject(this, aid.source);
            }
        } else {
            BattleActions.reject(this, senderAddress);
        }
    }

    /**
     * Trade by the current seat: one point for two drawn cards, in state 80. Example: sentCount 2
     * becomes 1 and the trade applies; 1 becomes 0 and a state 12 chain about this seat starts
     * instead.
     */
    private void handleHealthTrade(String senderAddress, Packet3 msg) {
        if (this.actions.getCurrentState() == 4) {
            if (msg.data[msg.offset] == this.currentSeat.ordinal) {
                TargetPacket trade = new TargetPacket(this.currentSeat.ordinal);
                RequestSlot seat = this.seatViews[trade.cityId];
                if (seat.sentCount > 0) {
                    this.actions.pushStateWithData(80, trade);
                    trade.unitIds = this.readInts(2);
                    BattleActions.relay(this, new Packet3(107, this.msgSeq, trade.toBytes()));
                    seat.sentCount--;
                    if (seat.sentCount > 0) {
                        trade.apply(this);
                        return;
                    }
                    this.enqueueAction(trade.cityId, trade.cityId);
                } else {
                    BattleActions.reject(this, trade.cityId);
                }
                return;
            }
            BattleActions.reject(this, senderAddress);
            return;
        }
        BattleActions.reject(this, senderAddress);
    }

    /**
     * Pair challenge, once per turn through stack.pairUses: source, target, mode and both cards
     * are read from five bytes. State 86 is pushed, then 88 on top, so 86 remains after the
     * target's answer pops 88. Weight +30.
     */
    private void handlePairChallenge(String senderAddress, Packet3 msg) {
        if (this.actions.getCurrentState() == 4) {
            PairChallenge challenge = new PairChallenge((byte) -1, (byte) -1);
            byte[] data = msg.data;
            if (data != null) {
                int i = msg.offset;
                challenge.source = data[i++];
                challenge.target = data[i++];
                challenge.mode = data[i++];
                challenge.sourceCard = data[i++];
                challenge.targetCard = data[i];
            }
            if (!this.isSeat(challenge.source) || !this.isSeat(challenge.target)) {
                BattleActions.reject(this, senderAddress);
                return;
            }
            RequestSlot seat = this.seatViews[challenge.source];
            if (seat.stack.pairUses <= 0) {
                seat.stack.pairUses++;
                BattleActions.relay(this, msg);
                RequestSlot target = this.seatViews[challenge.target];
                this.actions.pushStateWithData(86, challenge);
                this.actions.pushStateWithData(88, challenge);
                this.scoreBook.adjustWeights(challenge.source, challenge.target, 30);
                if (!target.active) {
                    this.wakeLoop();
                    return;
                }
                target.arm(88, challenge);
            } else {
                BattleActions.reject(this, challenge.source);
            }
            return;
        }
        BattleActions.reject(this, senderAddress);
    }

    /**
     * The challenged seat's answer byte resolves the challenge popped from state 88.
     */
    private void handlePairChallengeReply(String senderAddress, Packet3 msg) {
        if (this.actions.getCurrentState() == 88) {
            BattleActions.relay(this, msg);
            PairChallenge challenge = (PairChallenge) this.actions.popTopData();
            challenge.resolve(this, msg.data[msg.offset++]);
            return;
        }
        BattleActions.reject(this, senderAddress);
    }

    /**
     * The counter byte goes to the challenge popped from state 89.
     */
    private void handlePairChallengeCounter(String senderAddress, Packet3 msg) {
        if (this.actions.getCurrentState() == 89) {
            BattleActions.relay(this, msg);
            PairChallenge challenge = (PairChallenge) this.actions.popTopData();
            challenge.counter(this, (int) msg.data[msg.offset++]);
            return;
        }
        BattleActions.reject(this, senderAddress);
    }

    /**
     * Group attack: the attacker and every target must exist. Each target with hero kind 12 that
     * has reactors from filterByDepthGap gets a state 92 prompt pushed above state 66. With no
     * prompts the attack runs at once.
     */
    private void handleGroupAttack(String senderAddress, Packet3 msg) {
        if (this.actions.getCurrentState() == 4) {
            IndexedBranch attack = new IndexedBranch(msg.data, msg.offset);
            boolean known = this.isSeat(attack.opType);
            for (int i = 0; known && i < attack.values.length; i++) {
                known = this.isSeat(attack.values[i]);
            }
            if (!known) {
                BattleActions.reject(this, senderAddress);
                return;
            }
            this.seatViews[attack.opType].useCard(attack.arg);
            BattleActions.relay(this, msg);
            this.actions.pushStateWithData(66, attack);
            boolean prompted = false;
            for (int i = 0; i < attack.values.length; i++) {
                RequestSlot target = this.seatViews[attack.values[i]];
                BaseEntity[] reactors;
                if (target.cursor.kind == 12 && (reactors = ShuffledTable.filterByDepthGap(target, attack.opType, this.seatViews)) != null) {
                    this.promptReactors(target.ordinal, reactors);
                    prompted = true;
                }
            }
            if (!prompted) {
                attack.execute(this);
            }
            return;
        }
        BattleActions.reject(this, senderAddress);
    }
}
