/*
 * Message 72 that carries an owner, a target, a value, a seat and a kind in five bytes. execute
 * pushes a queue entry for the owner chosen by seat and may run an item selection. It then ends
 * the owner's secondary chain and resends its turn state.
 */
package unnamed;

public final class RoomActionMessage extends Message {
  public byte ownerId;
  public int targetId;
  public int value;
  public byte seat;
  public byte kind;
  
  /**
   * value starts at -1 and kind at 1; seat stays 0 until it is set.
   */
  public RoomActionMessage(byte ownerId, int targetId, int index) {
    super(72);
    this.ownerId = ownerId;
    this.targetId = targetId;
    this.value = -1;
    this.timeout = 1800;
    this.kind = 1;
  }
  
  /**
   * targetId and value are cut to their low byte, so a value of -1 is sent as 0xFF.
   */
  public final byte[] toBytes() {
    if (this.buffer == null) {
      this.buffer = new byte[5];
    }

    this.buffer[0] = this.ownerId;
    this.buffer[1] = (byte)this.targetId;
    this.buffer[2] = (byte)this.value;
    this.buffer[3] = this.seat;
    this.buffer[4] = this.kind;

    return this.buffer;
  }
  
  public final void execute() {
    Player source = null;
    // Seats 1 and 2 run ItemSelectCommand when kind is 2 and the owner's cursor kind is 20. Only
    // seat 1 also clears the owner's busy flag, and seat 3 only pushes its entry. Any other seat
    // pushes nothing but still reaches the steps below.
    switch (seat) {
      case 1: {
        source = ActorUtil.getActor(ownerId);
        Battle.queue.push(
            BattleQueue.create(
                source.cursor.name, new int[] { 522, 53406, 29232, 
            71550, 70812, 540, 61758, 35658, 31176, 40698, 3582, 29232,
            60282, 31986, 61578 }), true);
        
        if ((kind == 2) && (source.cursor.kind == 20)) {
          ItemSelectCommand cmd = new ItemSelectCommand(ownerId, value);
          cmd.execute();
        }
        source.state.busy = false;
        break;
      }
      case 2: {
        source = ActorUtil.getActor(ownerId);
        Battle.queue.push(
            BattleQueue.create(
                source.cursor.name, new int[] { 522, 53406, 29232, 
            71550, 70812, 540, 61758, 35658, 69480, 26442, 3582, 51480,
            83826, 31986, 61578 }), true);
        
        if ((kind == 2) && (source.cursor.kind == 20)) {
          ItemSelectCommand cmd = new ItemSelectCommand(ownerId, value);
          cmd.execute();
        }
        break;
      }
      case 3: {
        source = ActorUtil.getActor(ownerId);
        Battle.queue.push(
            BattleQueue.create(
                source.cursor.name, new int[] { 522, 53406, 29232, 
            71550, 70812, 540, 27540, 77238, 79938, 51480, 45540, 3582,
            51480, 83826, 31986, 61578 }), true);

        break;
      }
    }

    // These steps run for every seat. The owner is looked up again because source is still null
    // when no case matched.
    Battle.localPlayer.actionQueue.popState(41);
    source = ActorUtil.getActor(ownerId);
    source.secondaryChain = null;
    source.secondaryChainId = -1;
    source.sendTurnState(false);
  }
}
