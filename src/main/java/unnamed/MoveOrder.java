/*
 * Packet of type 73 that carries one move order and carries it out locally in execute. toBytes
 * writes the seven fields as one byte each into a buffer that is reused and overwritten on every
 * call. execute branches on phase. Phase 1 clears the acting player's chain, charges 3 chips, then
 * either starts a turn or attacks through tryAttack. Phases 2 and 3 walk a chain of actors,
 * reassign catalog slots and broadcast each change, and finish then pops action state 42 and sends
 * the turn state.
 */
package unnamed;

public final class MoveOrder extends Packet {
  public byte unitType;
  public byte targetId;
  public int amount;
  public int slot;
  public byte phase;
  public byte mode;
  public byte state;

  /**
   * Orders start in phase 2, mode 1 and state 1, with no slot (-1) and a timeout of 1800.
   */
  public MoveOrder(byte unitType, byte targetId, int amount, int extra) {
    super(73);
    this.unitType = unitType;
    this.targetId = targetId;
    this.amount = amount;
    this.slot = -1;
    this.phase = (byte)2;
    this.mode = (byte)1;
    this.state = (byte)1;
    this.timeout = 1800;
  }

  /**
   * amount and slot keep only their low byte, so slot -1 goes out as 0xFF and amount 300 goes out
   * as 44.
   */
  public final byte[] toBytes() {
    if (this.buffer == null) {
      this.buffer = new byte[7];
    }
    this.buffer[0] = this.unitType;
    this.buffer[1] = this.targetId;
    this.buffer[2] = (byte) this.amount;
    this.buffer[3] = (byte) this.slot;
    this.buffer[4] = this.phase;
    this.buffer[5] = this.mode;
    this.buffer[6] = this.state;
    return buffer;
  }

  public final void execute() {
    switch(this.phase) {
      case (byte)1:
        Player attacker = ActorUtil.getActor(this.unitType);
        if (this.mode == 2 && attacker.cursor.kind == 20) {
          (new ItemSelectCommand(this.unitType, this.slot)).dispatch();
        }
        attacker.chain = null;
        attacker.chainId = -1;
        attacker.subtractChips(3);
        // With nothing sent yet, the turn starts and finish is not reached. Otherwise finish runs
        // only when tryAttack found no action for the cursor kind.
        if (attacker.sentCount <= 0) {
          attacker.startTurn(this.unitType);
        } else {
          boolean hasTarget = this.tryAttack();
          if (!hasTarget) {
            this.finish();
          }
          return;
        }
        break;
      case (byte)2:
        attacker = ActorUtil.getActor(this.unitType);
        if (this.mode == 2 && attacker.cursor.kind == 20) {
          (new ItemSelectCommand(this.unitType, this.slot)).dispatch();
        }
        attacker.chain = null;
        attacker.chainId = -1;
        Player target = ActorUtil.getActor(this.targetId);
        // The first pass indexes Battle.catalog with amount before any check, so amount must be a
        // valid catalog index.
        int x = this.amount;
        // move each actor of the chain into the slot given up by the one before and broadcast it
        do {
          // The next actor is looked up before this actor's chainId is rewritten.
          byte direction = ActorUtil.nextUnvisited(target, Battle.playerArray);
          Player next = ActorUtil.getActor(direction);
          // Example: amount is 3, actor A held slot 1 and the next actor B held -1. A gets 3, B
          // gets 1, and the loop stops.
          int oldSlot = target.chainId;
          target.chainId = x;
          target.chain = Battle.catalog[x];
          // BattleQueue.entries is a shared list, so it is emptied before each message is built
          // from the actor name, the fixed int block and the new catalog entry's name.
          BattleQueue.entries.removeAllElements();
          BattleQueue.entries.addElement(target.cursor.name);
          BattleQueue.entries.addElement(new int[] { 25686, 91638, 522, 68256, 35100, 540, 3582, 61578, 76302 });
          BattleQueue.entries.addElement(Battle.catalog[target.chainId].getName());
          int[] packed = BattleQueue.toPacket(BattleQueue.entries);
          Battle.net.send(packed, true);
          x = oldSlot;
          target = next;
        } while(x >= 0);

        this.state = 2;
        this.finish();
        return;
      // Phase 3 does the same walk as phase 2 but skips the item-select dispatch for mode 2.
      case (byte)3:
        target = ActorUtil.getActor(this.unitType);
        target.chain = null;
        target.chainId = -1;
        Player targetPlayer = ActorUtil.getActor(this.targetId);
        int index = this.amount;

        do {
          byte next = ActorUtil.nextUnvisited(targetPlayer, Battle.playerArray);
          Player nextPlayer = ActorUtil.getActor(next);
          int prev = targetPlayer.chainId;
          targetPlayer.chainId = index;
          targetPlayer.chain = Battle.catalog[index];
          BattleQueue.entries.removeAllElements();
          BattleQueue.entries.addElement(targetPlayer.cursor.name);
          BattleQueue.entries.addElement(new int[] { 25686, 91638, 522, 68256, 35100, 540, 3582, 61578, 76302 });
          BattleQueue.entries.addElement(Battle.catalog[targetPlayer.chainId].getName());
          int[] packed = BattleQueue.toPacket(BattleQueue.entries);
          Battle.net.send(packed, true);
          index = prev;
          targetPlayer = nextPlayer;
        } while(index >= 0);

        this.state = 2;
        this.finish();
    }

  }

  /**
   * Cursor kind 15 requests a path to amount, and kind 20 sends time sync 3. Any other kind
   * returns false, so execute finishes the order at once.
   */
  public final boolean tryAttack() {
    Player actor = ActorUtil.getActor(this.unitType);
    boolean hasAction = false;
    switch(actor.cursor.kind) {
      case 15:
        actor.requestPath(this.unitType, new int[] { this.amount });
        hasAction = true;
        break;
      case 20:
        actor.sendTimeSync(3);
        hasAction = true;
    }

    return hasAction;
  }

  /**
   * Removes state 42 from the local player's action queue and sends a false turn state for the
   * acting player.
   */
  public final void finish() {
    Battle.localPlayer.actionQueue.popState(42);
    Player actor = ActorUtil.getActor(this.unitType);
    actor.sendTurnState(false);
  }
}
