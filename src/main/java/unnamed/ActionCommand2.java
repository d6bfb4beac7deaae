/*
 * Builds and sends a type-69 packet naming a source and a target player, then applies its outcome
 * locally. toBytes lays out an eight-byte header, both payloads and a trailing extraData block.
 * execute pops state 12 from the local action queue, sends the packet, and then looks at the
 * source's sentCount. A source with a positive sentCount is handed to the handler that owns the
 * current queue state. A source with none is eliminated, after which play either continues through
 * a similar state dispatch or, when ActorUtil.isBlocked reports true, stops and shows the player
 * table.
 */
package unnamed;

public final class ActionCommand2
  extends Packet {
  public byte typeCode;
  public byte subtype;
  public byte flags;
  public byte version;
  public byte count;
  public byte extra;
  public byte[] payloadA;
  public byte[] payloadB;
  public int[] extraData;
  
  public ActionCommand2(byte typeCode, byte subtype, byte flags, byte extraByte, byte count, byte[] payloadA) {
    super(69);
    this.typeCode = typeCode;
    this.subtype = subtype;
    this.flags = flags;
    extra = -1;
    version = (byte) 1;
    this.count = count;
    this.payloadA = payloadA;
    // payloadB starts as a zeroed array as long as payloadA, so toBytes writes the same number of
    // bytes for each.
    payloadB = new byte[this.payloadA.length];
    // A timeout of -1 makes toBytes emit the flag byte -1 until execute sets a real timeout.
    timeout = -1;
  }
  
  public final byte[] toBytes() {
    // The size is 8 header bytes, payloadA, payloadB (sized as payloadA) and one count byte, plus
    // one byte per extraData entry. Example: 3-byte payloads and 2 extras give 9 + 6 + 2 = 17.
    if(extraData == null){
    	bytes = new byte[9 + 2 * payloadA.length];
    }else {
        bytes = new byte[9 + 2 * payloadA.length + extraData.length];
    }
    int headerIndex = 0;
    bytes[headerIndex++] = typeCode;
    bytes[headerIndex++] = subtype;
    bytes[headerIndex++] = this.flags;
    bytes[headerIndex++] = this.extra;
    bytes[headerIndex++] = this.version;
    bytes[headerIndex++] = this.count;
    bytes[headerIndex++] = this.timeout == -1 ? (byte) -1 : (byte) 1;
    // Only payloadA's length is written, and the cast keeps its low 8 bits; payloadB follows with
    // no length of its own.
    bytes[headerIndex++] = (byte) this.payloadA.length;
    for (int a = 0; a < this.payloadA.length; a++) {
      bytes[headerIndex++] = this.payloadA[a];
    }
    for (int b = 0; b < this.payloadB.length; b++) {
      bytes[headerIndex++] = this.payloadB[b];
    }
    if (extraData == null) {
      // With no extras, the final byte is a zero count, which fills the last slot of the 9-byte
      // base.
      bytes[headerIndex] = 0;
    } else {
      bytes[headerIndex++] = (byte) extraData.length;
      for (int c = 0; c < extraData.length; c++) {
        // Each int is narrowed to its low byte.
        bytes[headerIndex++] = (byte) extraData[c];
      }
    }
    return bytes;
  }
  
  /**
   * The rescue's code 12 is popped and timeout set before dispatch, so the packet is serialized
   * with the timeout flag 1.
   */
  public final void execute() {
    Battle.localPlayer.actionQueue.popState(12);
    timeout = 1800;
    Battle.server.sender.send(this);
    
    // typeCode and flags are used as actor ids for the source and the target.
    Player source = ActorUtil.getActor(typeCode);
    Player target = ActorUtil.getActor(flags);
    // A source with no remaining sentCount is eliminated: it is marked dead and hidden and linked
    // to the target.
    if (source.sentCount <= 0) {
      source.dead = true;
      source.hidden = true;
      ActorUtil.linkActors(source, target);
      if (!ActorUtil.isBlocked(source, Battle.players)) {
        // the pending action is read before the source is cleared
        int op = Battle.localPlayer.actionQueue.getCurrentState();
          
        source.clearAll();
        // Effects apply only to a living target on another team. A kind-1 source clears a kind-0
        // target, a kind-2 source passes extraData to the target as cards, and other kinds do
        // nothing.
        if ((target.team != source.team) && (!target.dead)) {
          switch (source.kind) {
          case 1: 
            if (target.kind == 0) {
              target.clearAll();
            }
            break;
          case 2: 
            target.addCards(this.extraData);
            break;
          }
        }
        // This dispatch mirrors the else branch, except that state 42 pushes states onto both
        // queues and finishes the active player's action instead of driving a MoveOrder.
        switch (op) {
        case 15:  case 17:  case 18: 
          ((UnitAction) Battle.localPlayer.actionQueue.getCurrentData()).resume(source);
          break;
        case 29: 
        case 30: 
          ((TroopMoveCommand) Battle.localPlayer.actionQueue.getCurrentData()).processOrder(source);
          break;
        case 32: 
        case 33: 
          ((Route) Battle.localPlayer.actionQueue.getCurrentData()).handleTurn(source);
          break;
        case 42: 
        	Battle.localPlayer.actionQueue.push(42);
            Battle.localPlayer.activePlayer.actionQueue.push(2);
            Battle.localPlayer.activePlayer.finishAction(true);
            break;
        case 46:  case 47: 
          ((Charge) Battle.localPlayer.actionQueue.getCurrentData()).onTurnEnd(source);
          break;
        case 80: 
          ((JoinRoomMessage) Battle.localPlayer.actionQueue.getCurrentData()).execute();
          break;
        case 86:  case 87:  case 90: 
          ((ProcessAction) Battle.localPlayer.actionQueue.getCurrentData()).process(source);
          break;
        case 114:  case 115:  case 116: 
          ((WaitRequest) Battle.localPlayer.actionQueue.getCurrentData()).handleResult(source);
          break;
        }
        return;
      }
      // When isBlocked holds, play stops: the display returns to the game canvas and the player
      // table is rebuilt.
      Player localPlayer = Battle.localPlayer;
      Battle.display.setCurrent(GameCanvas.getInstance());
      PlayerTableScreen playerPanel = PlayerTableScreen.getInstance();
      // The lock on the local player keeps the state push, slot assignment, save and per-player
      // reset together.
      synchronized (localPlayer) {
        localPlayer.actionQueue.pushState(9);
        BlockUtil.assignSlots(true, Battle.players);
        SaveManager.save(Battle.localPlayer.host);
        Player[] players = Battle.players;
        for (int i = 0; i < players.length; i++)
        {
          Player unit = players[i];
          unit.removeFromQueue();
          // Each host's slotCount is rolled back to its lastSlot before the table receives the
          // players.
          unit.host.slotCount = unit.host.lastSlot;
          players[i] = unit;
        }
        playerPanel.setPlayers(players);
        playerPanel.refresh();
      }
    } else {
      // With sentCount above zero the source survives, and the current queue state picks which
      // handler receives it; unlisted states do nothing.
      switch (Battle.localPlayer.actionQueue.getCurrentState()) {
      case 15:  case 17:  case 18: 
        ((UnitAction) Battle.localPlayer.actionQueue.getCurrentData()).resume(source);
        break;
      case 29: 
      case 30: 
        ((TroopMoveCommand) Battle.localPlayer.actionQueue.getCurrentData()).processOrder(source);
        break;
      case 32: 
      case 33: 
        ((Route) Battle.localPlayer.actionQueue.getCurrentData()).handleTurn(source);
        break;
      case 42: 
        // In state 42 the queued MoveOrder tries an attack and is finished only when tryAttack
        // returns false.
        MoveOrder attack = (MoveOrder) Battle.localPlayer.actionQueue.getCurrentData();
        if (!attack.tryAttack()) {
          attack.finish();
        }
        break;
      case 46:  case 47: 
        ((Charge) Battle.localPlayer.actionQueue.getCurrentData()).onTurnEnd(source);
        break;
      case 80: 
        ((JoinRoomMessage) Battle.localPlayer.actionQueue.getCurrentData()).execute();
        break;
      case 86:  case 87:  case 90: 
        ((ProcessAction) Battle.localPlayer.actionQueue.getCurrentData()).process(source);
        break;
      case 114:  case 115:  case 116: 
        ((WaitRequest) Battle.localPlayer.actionQueue.getCurrentData()).handleResult(source);
        break;
      }
    }
  }
}
