/*
 * Drives one seat of a networked card battle: the seat's hand, six single-card slots, turn timer,
 * chip count and a stack of numbered request states. Local button presses enter through
 * processEvent, applyEnabled, applyDisabled and processFirstAction. Each reads the state code on
 * top of actionQueue, builds a packet and sends it with sendData or sendByte, which wrap it in a
 * Packet3 sent as kind 19 by sendPacket. Incoming messages reach handleMessage by Packet2 kind;
 * kind 19 is unpacked into a Packet3 whose code picks a handler, and most handlers pop the state
 * the matching sender pushed. The seats share the static Battle fields (localPlayer, playerList,
 * playerArray, catalog and the screens), and startTimer hands the seat to Scheduler, which drives
 * the countdown in run.
 */
package unnamed;

/**
 * Reads the current action from actionQueue and turns it into an outgoing message; each handler is
 * keyed by the integer state code.
 */
// Order and command handlers that build packets, queue states and send them to
// the battle, plus the matching response handlers.
public final class Player
  extends BaseEntity
  implements Task, InputHandler
{
  /**
   * Seat whose turn is current, as seen by the seat that receives messages. Code 12 in
   * handleMessage sets it, after clearing closed and stopping the timer on the previous one. Codes
   * 13, 14, 15, 17, 26, 28, 30, 140, 141 and 142 act on it rather than on this.
   */
  public Player activePlayer;
  /**
   * Index into Battle.heroes received with code 7 (onHeroSelected). It picks the hero given to
   * whichever seat has kind 0.
   */
  public byte heroIndex;
  /**
   * Sequence byte copied into every Packet3 this seat builds (sendData, sendByte and state 38 in
   * processFirstAction). startGame and onPlayerStats set it to 0, each turn start (code 12) adds
   * one, and code 137 overwrites it with the value the packet carries.
   */
  public byte actionCounter;
  public int lastTurn;
  /**
   * Ordinal of the seat whose kind byte was 0 in the last code 5 (syncReady); reset sets it to -1.
   */
  public byte hostId;
  /**
   * Stack of pending request states for this player
   */
  public final StateMachine actionQueue;
  /**
   * True from startTimer until stopTimer, expiry in run, a send through sendData or sendByte, or
   * one of the handlers that clear it directly. isRunning reports it, and startTurn clears it on
   * every seat before arming a new timer.
   */
  public boolean busy;
  /**
   * Milliseconds left on the countdown. run recomputes it from lastUpdateTime and timerStart, and
   * once it reaches zero or below run does nothing more until startTimer arms it again.
   */
  public long timeLeft;
  /**
   * Length in milliseconds that the current countdown was started with. It is the base from which
   * run subtracts the elapsed time.
   */
  public long lastUpdateTime;
  /**
   * Wall-clock time from System.currentTimeMillis at the last startTimer; -1 after reset, before
   * any timer has run.
   */
  public long timerStart;
  public static long baseCooldown;
  /**
   * Set by connect, joinAsComputer and handleRoomInfo, and cleared by connectLocal.
   */
  public boolean connected;
  /** A computer plays for this seat until the player cancels it (the battle menu's trustee). */
  public boolean trustee;
  /** The turn state (stack) under the names the packets and the skill bar use. */
  public Stack status, stats, entity, state, pending;
  /** The hand (slots) under the name the skill bar uses. */
  public IntList blocks;
  /** The seat's ordinal under the names the packets use; set with it when the game starts. */
  public byte id, seat, team;
  /** actionQueue under the names the packets use. */
  public StateMachine actionStack, screens, netThread;
  
  /**
   * The flag goes to the new CharacterData. The hand gets room for 50 ids, and the turn stack and
   * request queue start empty. Each alias field holds the same object as stack, slots or
   * actionQueue, so a clear or push through any name is seen through all of them. The aliases are
   * assigned only here, so they keep pointing at the objects created now.
   */
  public Player(boolean paramBoolean)
  {
    this.host = new CharacterData(paramBoolean);
    this.slots = new IntList(50);
    this.actionQueue = new StateMachine();
    this.stack = new Stack();
    this.status = this.stats = this.entity = this.state = this.pending = this.stack;
    this.blocks = this.slots;
    this.actionStack = this.screens = this.netThread = this.actionQueue;
  }
  
  /**
   * Returns the seat to its state before a game: no hero, no cards, no slot items, an empty
   * request queue and turn stack, and a 30000 ms timer that is not running. startGame calls it on
   * every seat before ordering them, and endGame calls it before rebuilding the player list.
   */
  public final void reset()
  {
    // A seat whose host record is not local is played by the computer; the local seat is not.
    if (this.host.local) {
      this.host.computer = false;
    } else {
      this.host.computer = true;
    }
    this.active = false;
    this.trustee = false;
    this.hidden = false;
    this.kind = -1;
    this.lastTurn = -1;
    this.sentCount = -1;
    this.closed = false;
    this.dead = false;
    this.activePlayer = null;
    this.cursor = null;
    this.sprite = null;
    this.heroIndex = -1;
    this.hostId = -1;
    this.slots.clear();
    this.actionQueue.clear();
    this.stack.clear();
    this.busy = false;
    // 30000 ms is the same length startDefaultTimer uses. timerStart is left at -1 so a run before
    // any startTimer still sees 30000 in timeLeft.
    this.lastUpdateTime = 30000L;
    this.timeLeft = 30000L;
    this.timerStart = -1L;
    this.waiter = null;
    this.waiterId = -1;
    this.lockHolder = null;
    this.lockId = -1;
    this.marker = null;
    this.markerId = -1;
    this.timer = null;
    this.timerId = -1;
    this.secondaryChain = null;
    this.secondaryChainId = -1;
    this.chain = null;
    this.chainId = -1;
    this.depth = 0;
    this.limit = 0;
  }
  
  /**
   * Takes the seat off the Scheduler and clears busy, so isRunning reports false at once.
   */
  public final void removeFromQueue()
  {
    Scheduler.dequeue(this);
    this.busy = false;
  }
  
  public final void startDefaultTimer()
  {
    startTimer(30000L);
  }
  
  /**
   * Arms a countdown of paramLong milliseconds. The length goes into both timeLeft and
   * lastUpdateTime because run computes the remaining time as lastUpdateTime minus the elapsed
   * time. The seat is then registered with Scheduler and marked busy.
   */
  public final void startTimer(long paramLong)
  {
    this.timeLeft = paramLong;
    this.lastUpdateTime = paramLong;
    // The start time is recorded before the seat is enqueued, so the first run already has the new
    // base to subtract from.
    this.timerStart = System.currentTimeMillis();
    Scheduler.enqueue(this);
    this.busy = true;
    // The phone vibrates only for the local player and only while the vibration hint is on.
    if ((Battle.localPlayer.ordinal == this.ordinal) && (Battle.settings.vibrationHint)) {
      Battle.refreshBoard();
    }
  }
  
  public final void stopTimer()
  {
    this.busy = false;
  }
  
  public final boolean isRunning()
  {
    return this.busy;
  }
  
  /**
   * Countdown step called through Task. For example, a timer started with 30000 at time 1000 and
   * run at time 31500 gets 30000 - 30500 = -500, so it expires. Expiry runs under the seat's
   * monitor, the same lock processEvent and code 19 in handleMessage take, so a timeout cannot pop
   * a state while a button press or message for this seat is being handled.
   */
  public final void run()
  {
    // The guard keeps an expired timer from firing its expiry work again on later calls.
    if (this.timeLeft > 0L)
    {
      this.timeLeft = (this.lastUpdateTime - (System.currentTimeMillis() - this.timerStart));
      if (this.timeLeft <= 0L)
      {
        // Expiry clears busy, which is what isRunning reports, so the scheduler sees the task as
        // finished.
        this.busy = false;
        if (Battle.localPlayer.ordinal == this.ordinal) {
          synchronized (this)
          {
            // Only the local seat's screen is touched: the header, footer, side panel and any open
            // dialog are hidden before the pending request is dropped.
            BattleScreen localBattleScreen = Battle.battleScreen;
            localBattleScreen.headerPanel.hide();
            localBattleScreen.footerPanel.hide();
            if (localBattleScreen.dialogPanel != null) {
              localBattleScreen.dialogPanel.hide();
            }
            localBattleScreen.sidePanel.hide();
            // Each case pops the very state it matched, so the switch drops the top request only
            // when its code is in this list of 29 codes. Any other state, such as the play states
            // 4 and 5 pushed by advance, stays on the queue.
            switch (this.actionQueue.getCurrentState())
            {
            case 13: 
              this.actionQueue.popState(13);
              break;
            case 39: 
              this.actionQueue.popState(39);
              break;
            case 44: 
              this.actionQueue.popState(44);
              break;
            case 49: 
              this.actionQueue.popState(49);
              break;
            case 119: 
              this.actionQueue.popState(119);
              break;
            case 123: 
              this.actionQueue.popState(123);
              break;
            case 107: 
              this.actionQueue.popState(107);
              break;
            case 101: 
              this.actionQueue.popState(101);
              break;
            case 97: 
              this.actionQueue.popState(97);
              break;
            case 84: 
              this.actionQueue.popState(84);
              break;
            case 85: 
              this.actionQueue.popState(85);
              break;
            case 76: 
              this.actionQueue.popState(76);
              break;
            case 77: 
              this.actionQueue.popState(77);
              break;
            case 65: 
              this.actionQueue.popState(65);
              break;
            case 99: 
              this.actionQueue.popState(99);
              break;
            case 24: 
              this.actionQueue.popState(24);
              break;
            case 19: 
              this.actionQueue.popState(19);
              break;
            case 93: 
              this.actionQueue.popState(93);
              break;
            case 79: 
              this.actionQueue.popState(79);
              break;
            case 71: 
              this.actionQueue.popState(71);
              break;
            case 94: 
              this.actionQueue.popState(94);
              break;
            case 98: 
              this.actionQueue.popState(98);
              break;
            case 111: 
              this.actionQueue.popState(111);
              break;
            case 70: 
              this.actionQueue.popState(70);
              break;
            case 126: 
              this.actionQueue.popState(126);
              break;
            case 127: 
              this.actionQueue.popState(127);
              break;
            case 128: 
              this.actionQueue.popState(128);
              break;
            case 129: 
              this.actionQueue.popState(129);
              break;
            case 130: 
              this.actionQueue.popState(130);
            }
          }
        }
      }
    }
  }
  
  /**
   * Adds paramInt to sentCount and announces the gain on the battle screen. When sizeHint minus
   * sentCount is below one, the request is first replaced by that room. For example, sizeHint 4
   * and sentCount 4 give room 0, so paramInt becomes 0 and nothing is sent. Callers that add a
   * single chip (handleAttack, handleRepair, handleLoad, handleAreaEffect, handleTransfer) test
   * sentCount < sizeHint themselves first.
   */
  public final void addChips(int paramInt)
  {
    // When the remaining room (sizeHint - sentCount) is below one, the request is replaced by
    // that room, which is zero or negative, so the positive check below skips the send entirely.
    if (this.sizeHint - this.sentCount < 1) {
      paramInt = this.sizeHint - this.sentCount;
    }
    if (paramInt > 0)
    {
      // The count is raised before the message is built, so the number shown is the requested
      // amount, not the new total.
      this.sentCount += paramInt;
      // BattleQueue.queue is a shared static list, so it is emptied first to keep parts of an
      // earlier message out of this one.
      BattleQueue.queue.removeAllElements();
      BattleQueue.queue.addElement(this.cursor.name);
      BattleQueue.queue.addElement(new int[] { 
        73980, 54234, 87822, 46584 });
      BattleQueue.queue.addElement(BattleQueue.encodeValue(paramInt));
      // The message is the seat's hero name, a fixed id array and the encoded amount, flattened
      // into one int array.
      Battle.battleScreen.enqueueAction(BattleQueue.toIntArray(BattleQueue.queue), true);
    }
  }
  
  /**
   * Takes paramInt off sentCount with no lower bound. processMove can subtract 2 from 1, which
   * leaves -1, and the sentCount <= 0 checks in finishPlay, finishDiscard, processMove, code 114
   * and handleCancelOrder treat that the same as 0.
   */
  public final void subtractChips(int paramInt)
  {
    // The count drops before the message is shown. Unlike addChips, no room check applies here.
    this.sentCount -= paramInt;
    BattleQueue.queue.removeAllElements();
    BattleQueue.queue.addElement(this.cursor.name);
    BattleQueue.queue.addElement(new int[] { 
      73980, 54234, 47196, 68688 });
    BattleQueue.queue.addElement(BattleQueue.encodeValue(paramInt));
    Battle.battleScreen.enqueueAction(BattleQueue.toIntArray(BattleQueue.queue), true);
  }
  
  /**
   * Puts one card id into the hand; negative ids are ignored. The item panel is updated only when
   * this seat is the local player, since other seats' hands are not shown.
   */
  public final void addCard(int paramInt)
  {
    if (paramInt >= 0)
    {
      this.slots.add(paramInt);
      // Seats are compared by ordinal, which startGame sets to each seat's position after sorting
      // by host id.
      if (Battle.localPlayer.ordinal == this.ordinal) {
        Battle.battleScreen.itemPanel.addItem(paramInt, true);
      }
    }
  }
  
  /**
   * Adds every non-negative id to the hand; a null array does nothing. The panel receives the
   * array as passed, and the filter on negative ids applies only to slots.
   */
  public final void addCards(int[] paramArrayOfInt)
  {
    if (paramArrayOfInt != null)
    {
      for (int i = 0; i < paramArrayOfInt.length; i++) {
        if (paramArrayOfInt[i] >= 0) {
          this.slots.add(paramArrayOfInt[i]);
        }
      }
      if (Battle.localPlayer.ordinal == this.ordinal) {
        Battle.battleScreen.itemPanel.addItems(paramArrayOfInt, null);
      }
    }
  }
  
  /**
   * Takes one card id out of the hand and returns true only when IntList.remove reports a found
   * index of 0 or more. Negative ids return false and touch nothing. Many handlers call it to take
   * a played card out of its owner's hand and ignore the result.
   */
  public final boolean hasCard(int paramInt)
  {
    boolean bool = false;
    if (paramInt >= 0)
    {
      if (this.slots.remove(paramInt) >= 0) {
        bool = true;
      }
      // The local panel is told to remove the id even when the hand did not hold it.
      if (Battle.localPlayer.ordinal == this.ordinal) {
        Battle.battleScreen.itemPanel.removeItem(paramInt);
      }
    }
    return bool;
  }
  
  /**
   * Removes each non-negative id from the hand; null does nothing. Ids that are not held are
   * skipped by IntList.remove, and the local panel gets the whole array.
   */
  public final void removeCards(int[] paramArrayOfInt)
  {
    if (paramArrayOfInt != null)
    {
      for (int i = 0; i < paramArrayOfInt.length; i++) {
        if (paramArrayOfInt[i] >= 0) {
          this.slots.remove(paramArrayOfInt[i]);
        }
      }
      if (Battle.localPlayer.ordinal == this.ordinal) {
        Battle.battleScreen.itemPanel.removeItems(paramArrayOfInt);
      }
    }
  }
  
  /**
   * Removes one card id from wherever the seat holds it and reports whether it was found. The six
   * slots are checked in a fixed order (secondaryChain, chain, waiter, lockHolder, timer, marker),
   * and only the first slot whose id matches is cleared. For example, with chainId and waiterId
   * both 7, removeItem(7) clears only chain. Only when no slot matches is the hand searched
   * through hasCard.
   */
  public final boolean removeItem(int paramInt)
  {
    boolean bool = false;
    if (paramInt >= 0) {
      // A slot counts only when both its object and its id are set, so a stale id left beside a
      // null object does not match.
      if ((this.secondaryChain != null) && (this.secondaryChainId == paramInt))
      {
        this.secondaryChain = null;
        this.secondaryChainId = -1;
        bool = true;
      }
      else if ((this.chain != null) && (this.chainId == paramInt))
      {
        this.chain = null;
        this.chainId = -1;
        bool = true;
      }
      else if ((this.waiter != null) && (this.waiterId == paramInt))
      {
        this.waiter = null;
        this.waiterId = -1;
        bool = true;
      }
      else if ((this.lockHolder != null) && (this.lockId == paramInt))
      {
        this.lockHolder = null;
        this.lockId = -1;
        bool = true;
      }
      else if ((this.timer != null) && (this.timerId == paramInt))
      {
        this.timer = null;
        this.timerId = -1;
        bool = true;
      }
      else if ((this.marker != null) && (this.markerId == paramInt))
      {
        this.marker = null;
        this.markerId = -1;
        bool = true;
      }
      else
      {
        bool = hasCard(paramInt);
      }
    }
    return bool;
  }
  
  /**
   * Runs the same slot-then-hand search as removeItem for each id, without a result. A null array
   * does nothing and negative ids are skipped.
   */
  public final void removeItems(int[] paramArrayOfInt)
  {
    if (paramArrayOfInt != null) {
      for (int i = 0; i < paramArrayOfInt.length; i++)
      {
        int j = paramArrayOfInt[i];
        if (j >= 0) {
          if ((this.secondaryChain != null) && (this.secondaryChainId == j))
          {
            this.secondaryChain = null;
            this.secondaryChainId = -1;
          }
          else if ((this.chain != null) && (this.chainId == j))
          {
            this.chain = null;
            this.chainId = -1;
          }
          else if ((this.waiter != null) && (this.waiterId == j))
          {
            this.waiter = null;
            this.waiterId = -1;
          }
          else if ((this.lockHolder != null) && (this.lockId == j))
          {
            this.lockHolder = null;
            this.lockId = -1;
          }
          else if ((this.timer != null) && (this.timerId == j))
          {
            this.timer = null;
            this.timerId = -1;
          }
          else if ((this.marker != null) && (this.markerId == j))
          {
            this.marker = null;
            this.markerId = -1;
          }
          else
          {
            hasCard(j);
          }
        }
      }
    }
  }
  
  /**
   * Empties all six slots and the hand. Each slot's id is reset only when its object was set.
   */
  public final void clearAll()
  {
    if (this.secondaryChain != null)
    {
      this.secondaryChain = null;
      this.secondaryChainId = -1;
    }
    if (this.chain != null)
    {
      this.chain = null;
      this.chainId = -1;
    }
    if (this.waiter != null)
    {
      this.waiter = null;
      this.waiterId = -1;
    }
    if (this.lockHolder != null)
    {
      this.lockHolder = null;
      this.lockId = -1;
    }
    if (this.timer != null)
    {
      this.timer = null;
      this.timerId = -1;
    }
    if (this.marker != null)
    {
      this.marker = null;
      this.markerId = -1;
    }
    // The hand is cleared after the slots, and the local panel is emptied to match.
    this.slots.clear();
    if (Battle.localPlayer.ordinal == this.ordinal) {
      Battle.battleScreen.itemPanel.clear();
    }
  }
  
  /**
   * Routes a packet of the given kind stamped with this seat's host id. A seat that is joining, or
   * whose host is not local, sends it through Battle.network. A local, non-joining host broadcasts
   * it to every connection through Battle.session.sendToAll.
   */
  public final void sendPacket(byte paramByte, byte[] paramArrayOfByte)
  {
    Packet2 localPacket2 = new Packet2(paramByte, paramArrayOfByte);
    if ((this.host.joining) || (!this.host.local))
    {
      localPacket2.id = this.host.id;
      Battle.network.send(localPacket2);
    }
    else
    {
      localPacket2.id = this.host.id;
      Battle.session.sendToAll(localPacket2);
    }
  }
  
  /**
   * Sends an in-game command as kind 19, the kind handleMessage unpacks into a Packet3 and
   * dispatches by code. The Packet3 is given the code, the current actionCounter and a length of 3
   * plus the payload, and the payload bytes are copied in at its offset. For example, a 5-byte
   * payload gives an 8-byte packet, and a null payload gives the bare 3-byte form.
   */
  public final void sendData(int paramInt, Packet paramPacket)
  {
    if (paramPacket != null)
    {
      byte[] arrayOfByte = paramPacket.toBytes();
      Packet3 localPacket3 = new Packet3(paramInt, this.actionCounter, 3 + arrayOfByte.length);
      // The copy starts at localPacket3.offset, the first byte after what the Packet3 constructor
      // wrote.
      System.arraycopy(arrayOfByte, 0, localPacket3.data, localPacket3.offset, arrayOfByte.length);
      sendPacket((byte)19, localPacket3.data);
    }
    else
    {
      Packet3 localPacket4;
      sendPacket((byte)19, (localPacket4 = new Packet3(paramInt, this.actionCounter, 3)).data);
    }
    // Clearing busy after a send makes isRunning report false, so the seat stops counting as
    // running once its reply is out.
    this.busy = false;
  }
  
  /**
   * One-byte variant of sendData: length 4, with the byte written at the offset after the
   * constructor's part. Most callers pass their own ordinal as the byte.
   */
  public final void sendByte(int paramInt, byte paramByte)
  {
    Packet3 localPacket3 = new Packet3(paramInt, this.actionCounter, 4);
    // The post-increment leaves offset past the byte just written.
    localPacket3.data[(localPacket3.offset++)] = paramByte;
    sendPacket((byte)19, localPacket3.data);
    this.busy = false;
  }
  
  /**
   * Joins a room as a client. The seat is marked joining and connected, the running flag is
   * cleared, and any previous session is closed before a new one starts. Then the host record is
   * sent as kind 1. Because joining is now true, sendPacket routes this through Battle.network.
   */
  public final void connect()
  {
    HitTest.ensureVisible(Battle.playerArray);
    this.host.joining = true;
    this.connected = true;
    Battle.gameRunning = false;
    // Only one session exists at a time, so the old one is closed before it is replaced.
    if (Battle.session != null) {
      Battle.session.close();
    }
    // The Bluetooth session is only created outside single mode; in single mode the room is
    // joined with no radio.
    if (!Battle.singleGame) {
      try
      {
        // Uses the same service name string as connectLocal; only the third argument differs (true
        // here, false there).
        Battle.session = new BluetoothSession(this.host.name, "sanguoq_7", true);
        Battle.session.setListener(Battle.network);
        Battle.session.start();
      }
      catch (NullPointerException localNullPointerException)
      {
        localNullPointerException.printStackTrace();
      }
    }
    try
    {
      // A failure to build or send the join packet is printed and ignored, which leaves the seat
      // marked connected.
      sendPacket((byte)1, this.host.toBytes());
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
  
  /**
   * Opens a room as the host side. joining and connected are cleared and a new session is started
   * with false as its third argument. Unlike connect, the session is created whether or not the
   * game is single.
   */
  public final void connectLocal()
  {
    HitTest.ensureVisible(Battle.playerArray);
    this.host.joining = false;
    Battle.gameRunning = false;
    this.connected = false;
    if (Battle.session != null) {
      Battle.session.close();
    }
    try
    {
      // Any exception from creating or starting the session is printed, and Battle.session may
      // then hold a session that was not started.
      Battle.session = new BluetoothSession(this.host.name, "sanguoq_7", false);
      Battle.session.setListener(Battle.network);
      Battle.session.start();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
  
  /**
   * A local host asks the session to start a transfer for the given value. Otherwise this seat
   * turns into a computer seat, named from a fixed prefix and a number, and joins by sending its
   * record as kind 1 like connect does.
   */
  public final void joinAsComputer(int paramInt)
  {
    if (this.host.local)
    {
      Battle.session.startTransfer(paramInt);
    }
    else
    {
      // The number is one more than the seats the network already lists; with two seats listed the
      // name ends in 3.
      this.host.name = ("电脑" + (Battle.network.seats.items.size() + 1));
      this.host.computer = true;
      this.host.joining = false;
      this.connected = true;
      try
      {
        sendPacket((byte)1, this.host.toBytes());
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    }
  }
  
  /**
   * Kind 2: the room's answer to a join. data[0] is the host id given to this device, and from
   * byte 1 on comes a RecordList of every seat. Each record becomes a Player, but the one matching
   * the local id is copied into Battle.localPlayer instead, so the local seat object keeps its
   * identity in playerList.
   */
  public static void handleRoomInfo(Packet2 paramPacket2)
  {
    try
    {
      HitTest.ensureVisible(Battle.playerArray);
      // The id is stored before the loop because the loop compares each record with it.
      Battle.localPlayer.host.id = paramPacket2.data[0];
      RecordList localRecordList = new RecordList();
      localRecordList.load(paramPacket2.data, 1);
      int i = localRecordList.items.size();
      for (int j = 0; j < i; j++)
      {
        Player localPlayer = new Player(true);
        localPlayer.host = localRecordList.get(j);
        if (localPlayer.host.id == Battle.localPlayer.host.id)
        {
          // Copying through toBytes and load replaces the local host fields with the room's view
          // while keeping the same CharacterData object.
          Battle.localPlayer.host.load(localPlayer.host.toBytes(), 0);
          Battle.playerList.add(Battle.localPlayer);
        }
        else
        {
          Battle.playerList.add(localPlayer);
        }
      }
      // connected is set and the room screen refreshed only when every record loaded; an exception
      // skips both.
      Battle.localPlayer.connected = true;
      RoomScreen.getInstance().refresh();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
  
  /**
   * Kind 3: the join was refused, with data[0] as the reason. Reasons 1 and 2 act only while the
   * room list screen is showing: they restart the session's connect and show a confirm dialog with
   * a reason text. Any other reason shows a tip, whatever screen is current.
   */
  public static void handleJoinRejected(Packet2 paramPacket2)
  {
    Widget3 localWidget3;
    switch (paramPacket2.data[0])
    {
    case 1: 
      if (((localWidget3 = GameCanvas.getInstance().currentScreen) != null) && ((localWidget3 instanceof RoomListScreen)))
      {
        RoomListScreen localRoomListScreen = (RoomListScreen)localWidget3;
        resetSession();
        ConfirmDialog localConfirmDialog = ConfirmDialog.getInstance(localRoomListScreen);
        localConfirmDialog.setMessage("游戏开始了！重新搜索？");
      }
      break;
    case 2: 
      if (((localWidget3 = GameCanvas.getInstance().currentScreen) != null) && ((localWidget3 instanceof RoomListScreen)))
      {
        RoomListScreen localRoomListScreen = (RoomListScreen)localWidget3;
        resetSession();
        ConfirmDialog localConfirmDialog1 = ConfirmDialog.getInstance(localRoomListScreen);
        localConfirmDialog1.setMessage("房间已满！重新搜索？");
      }
      break;
    default: 
      LoadingTipScreen.getInstance().showTip("进入房间失败，请稍候再试", null);
    }
  }
  
  /**
   * Calls connect on the existing session, if any, so the room search can run again; any exception
   * is printed.
   */
  public static void resetSession()
  {
    if (Battle.session != null) {
      try
      {
        Battle.session.connect();
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    }
  }
  
  /**
   * Sends kind 8 carrying this seat's host id in one byte. Kind 8 is the same kind handleMessage
   * reads as a departure notice keyed by host id.
   */
  public final void sendPlayerId()
  {
    byte[] arrayOfByte;
    (arrayOfByte = new byte[1])[0] = this.host.id;
    sendPacket((byte)8, arrayOfByte);
  }
  
  /**
   * Kind 10: data[0] is a host id and data[1] a flag, where 1 sets that seat's host.ready and any
   * other value clears it. Only the first seat with that id is updated. When the id is the local
   * one, the waiting tip is hidden and the room menu rebuilt.
   */
  private static void handleComputerFlag(Packet2 paramPacket2)
  {
    byte b1 = paramPacket2.data[0];
    byte b2 = paramPacket2.data[1];
    for (int i = 0; i < Battle.playerList.size; i++)
    {
      Player localPlayer;
      if ((localPlayer = (Player)Battle.playerList.get(i)).host.id == b1)
      {
        if (b2 == 1)
        {
          localPlayer.host.ready = true;
        }
        else
        {
          localPlayer.host.ready = false;
        }
        break;
      }
    }
    if (Battle.localPlayer.host.id == b1)
    {
      LoadingTipScreen.getInstance().hide();
      RoomScreen localRoomScreen;
      (localRoomScreen = RoomScreen.getInstance()).initMenu();
    }
  }
  
  /**
   * Kind 14: sets up a new game. Every seat is reset, given request state 7 and sorted by host id.
   * Then each seat's ordinal, id, seat and team become its position and its host id becomes
   * position plus one. For example, host ids 5, 2, 9 give ordinals 0, 1, 2 for ids 2, 5, 9, which
   * are renumbered 1, 2, 3. forcedExit is set true here, and handleMessage processes kind 19 only
   * while it stays true.
   */
  private void startGame()
  {
    // Starts the in-game sequence byte at 0 for the first packets of the game.
    this.actionCounter = 0;
    ScrollPanel2.getInstance().reset();
    Battle.gameRunning = Battle.forcedExit = true;
    // The battle screen is built once and reused by later games through reset.
    if (Battle.battleScreen == null) {
      Battle.battleScreen = new BattleScreen();
    }
    Battle.battleScreen.reset();
    Player[] arrayOfPlayer = new Player[Battle.playerList.size];
    for (int i = 0; i < arrayOfPlayer.length; i++)
    {
      arrayOfPlayer[i] = ((Player)Battle.playerList.get(i));
      arrayOfPlayer[i].reset();
      // State 7 is pushed after reset, since reset clears the queue.
      arrayOfPlayer[i].actionQueue.pushState(7);
    }
    // order the players by host id
    for (int j = 0; j < arrayOfPlayer.length - 1; j++)
    {
      Player localPlayer1 = arrayOfPlayer[j];
      for (int k = j + 1; k < arrayOfPlayer.length; k++)
      {
        Player localPlayer2;
        // localPlayer1 always holds the smallest id found so far for position j, so each swap
        // keeps the smallest of positions j to the end at j once the inner loop ends.
        if ((localPlayer2 = arrayOfPlayer[k]).host.id < localPlayer1.host.id)
        {
          arrayOfPlayer[j] = localPlayer2;
          arrayOfPlayer[k] = localPlayer1;
          localPlayer1 = localPlayer2;
        }
      }
    }
    for (byte b = 0; b < arrayOfPlayer.length; b = (byte)(b + 1))
    {
      arrayOfPlayer[b].ordinal = b;
      arrayOfPlayer[b].id = arrayOfPlayer[b].seat = arrayOfPlayer[b].team = b;
      // Host ids are renumbered from 1 so that each host id is one more than the ordinal.
      arrayOfPlayer[b].host.id = ((byte)(b + 1));
      Battle.playerList.add(arrayOfPlayer[b], b);
    }
    // playerArray, players and actors all refer to the one sorted array, which ActorUtil and
    // BlockUtil receive as Battle.playerArray.
    Battle.playerArray = arrayOfPlayer;
    Battle.players = Battle.actors = arrayOfPlayer;
    LoadingTipScreen.getInstance().showTip(-1L, "游戏开始, 等待分配身份", null);
  }
	public static long globalTimerBase;

	/** The action menu's button, pressed for this seat. */
	public final void press(Button button) {
		processEvent(button);
	}

	/**
	 * Handles the action menu under this seat's monitor, the same lock run and code 19 take.
	 * okButton acts on the panel's state index: 0 plans and sends a play from the selected skill
	 * and cards, 1 sends the cards picked to give up, 2 ends the play phase when allowed, and 3
	 * answers a pending request with a code chosen by the current state. confirm and cancel hand
	 * over to applyEnabled and applyDisabled.
	 */
	public final void processEvent(Button button) {
		synchronized (this) {
			Player self = this;

			if (button == Battle.controller.panel.okButton) {
				switch (Battle.controller.panel.getStateIndex()) {
				case 0: {
					int[] targets;
					// With no selected card ids the whole planning block is skipped and the prompt
					// after it is shown instead.
					if ((targets = Battle.controller.targets.getTargetIds()) != null && targets.length > 0) {
						// index is the state on top of this seat's queue. Most plans are accepted
						// only in state 4, which advance pushes for the seat's own play phase; the
						// other states give size 2 with an error message.
						int index = self.actionQueue.getCurrentState();
						Player[] players = Battle.playerArray;
						Skill data1 = Battle.controller.selection.getSelected();

						// size: 1 = send the order now, 2 = show the ids as an error, 3 = wait for a further choice
						Snapshot snapshot = new Snapshot();
						// A selected skill picks the plan by its action code. Without one, the
						// chosen cards are played by count and by catalog type.
						if (data1 != null) {
							switch (data1.action) {
							case 0: {
								switch (index) {
								case 4:
									// In a two-seat game the opponent is known, so the order goes
									// out at once (size 1). With more seats the target is left -1
									// and the candidate list from filterOutDepth is offered (size
									// 3).
									switch (Battle.playerList.size) {
									case 2: {
										MultiTarget order = new MultiTarget(self.ordinal, BlockUtil.nextUnvisited(self, players));
										order.targets = targets;
										snapshot.parent = order;
										snapshot.size = 1;
										break;
									}
									default: {
										MultiTarget order = new MultiTarget(self.ordinal, (byte) -1);
										order.targets = targets;
										snapshot.parent = order;
										snapshot.items = BlockUtil.filterOutDepth(self.ordinal, players);
										snapshot.size = 3;
										break;
									}
									}
									break;
								default:
									snapshot.size = 2;
									snapshot.ids = new int[] {
										60822, 78786, 87318, 29232, 60282, 69804, 85212, 66726, 34434
									};
									break;
								}
								break;
							}
							case 3: {
								// Every action code except 0 turns away two or more selected cards
								// with the same error ids.
								if (targets.length >= 2) {
									snapshot.size = 2;
									snapshot.ids = new int[] {
										60822, 29232, 60282, 74646, 69660, 31986, 36666, 88632, 61578
									};
								} else {
									Chain chain = Battle.catalog[targets[0]];
									// Only catalog entries of tier 0 or 2 can be played this way;
									// the planned UnitAction or IndexedBranch is then adjusted as
									// the comment inside describes.
									if (chain.tier == 0 || chain.tier == 2) {
										ActorUtil.planAction(snapshot, targets, self, players, index);
										if (snapshot.size != 2) {
											// The same plan is tuned per item code. Item code 3
											// stamps 1 into the UnitAction arg or the
											// IndexedBranch timeout, and item code 6 (mode 1)
											// stamps 3.
											switch (((Packet) snapshot.parent).type) {
											case 5: {
												((UnitAction) snapshot.parent).arg = 1;
												break;
											}
											case 26: {
												((IndexedBranch) snapshot.parent).timeout = 1;
												break;
											}
											default:
												break;
											}
										}
									} else {
										snapshot.size = 2;
										snapshot.ids = new int[] {
											77346, 69444, 46170, 60282, 83070, 43650, 67860, 61578, 29412, 51480, 83826, 34128, 67968, 69804, 85212
										};
									}
								}
								break;
							}
							case 6: {
								if (targets.length >= 2) {
									snapshot.size = 2;
									snapshot.ids = new int[] {
										60822, 29232, 60282, 74646, 69660, 31986, 36666, 88632, 61578
									};
								} else {
									// Only a SkillEffect (catalog type 0) qualifies. Variant 0
									// becomes a simple action with flag 1, variant 1 the planned
									// action stamped with 3, and any other variant or type the
									// same error.
									Chain chain = Battle.catalog[targets[0]];
									switch (chain.type) {
									case 0: {
										SkillEffect effect = (SkillEffect) chain;
										switch (effect.variant) {
										case 0:
											ActorUtil.planSimpleAction(snapshot, targets[0], self, index, (byte) 1);
											break;
										case 1: {
											ActorUtil.planAction(snapshot, targets, self, players, index);
											if (snapshot.size != 2) {
												switch (((Packet) snapshot.parent).type) {
												case 5: {
													((UnitAction) snapshot.parent).arg = 3;
													break;
												}
												case 26: {
													((IndexedBranch) snapshot.parent).timeout = 3;
													break;
												}
												default:
													break;
												}
											}
											break;
										}
										default: {
											snapshot.size = 2;
											snapshot.ids = new int[] {
												69804, 85212, 55746, 33966, 46170, 60282, 69660, 29232, 60282, 31986, 63810, 72702, 61578, 3510,
												60822, 51480, 83826, 66060, 35334, 55746, 33966, 46170, 60282, 34470, 81216, 90522, 3528
											};
											break;
										}
										}
										break;
									}
									default: {
										snapshot.size = 2;
										snapshot.ids = new int[] {
											69804, 85212, 55746, 33966, 46170, 60282, 69660, 29232, 60282, 31986, 63810, 72702, 61578, 3510,
											60822, 51480, 83826, 66060, 35334, 55746, 33966, 46170, 60282, 34470, 81216, 90522, 3528
										};
										break;
									}
									}
								}
								break;
							}
							case 13: {
								if (targets.length >= 2) {
									snapshot.size = 2;
									snapshot.ids = new int[] {
										60822, 29232, 60282, 74646, 69660, 31986, 36666, 88632, 61578
									};
								} else {
									Chain chain = Battle.catalog[targets[0]];
									// Action 13 accepts tier 1 or 3 and plans a targeted action
									// with flag 1.
									if (chain.tier == 1 || chain.tier == 3) {
										ActorUtil.planTargetAction(snapshot, targets[0], self, players, index, (byte) 1);
									} else {
										snapshot.size = 2;
										snapshot.ids = new int[] {
											69804, 85212, 63846, 78066, 46170, 60282, 69660, 90144, 60282, 43326, 67860, 61578, 34128, 42264,
											43200, 30186, 64944, 69804, 85212
										};
									}
								}
								break;
							}
							case 18: {
								if (targets.length >= 2) {
									snapshot.size = 2;
									snapshot.ids = new int[] {
										60822, 29232, 60282, 74646, 69660, 31986, 36666, 88632, 61578
									};
								} else {
									Chain chain = Battle.catalog[targets[0]];
									// Action 18 accepts only tier 0 and plans a directional action
									// with flag 1.
									if (chain.tier == 0) {
										ActorUtil.planDirectionAction(snapshot, targets[0], self, players, index, (byte) 1);
									} else {
										snapshot.size = 2;
										snapshot.ids = new int[] {
											69804, 85212, 42210, 67860, 46170, 60282, 69660, 90144, 60282, 37728, 52056, 44118, 67860, 34128,
											53406, 29232, 71550, 70812, 69804, 85212
										};
									}
								}
								break;
							}
							case 33: {
								if (targets.length >= 2) {
									snapshot.size = 2;
									snapshot.ids = new int[] {
										60822, 29232, 60282, 74646, 69660, 31986, 36666, 88632, 61578
									};
								} else {
									Chain chain = Battle.catalog[targets[0]];
									// Action 33 accepts tier 1 or 3 and plans a simple action with
									// flag 2.
									if (chain.tier == 1 || chain.tier == 3) {
										ActorUtil.planSimpleAction(snapshot, targets[0], self, index, (byte) 2);
									} else {
										snapshot.size = 2;
										snapshot.ids = new int[] {
											81216, 90522, 65484, 42210, 46170, 60282, 69660, 90144, 60282, 43326, 67860, 61578, 34128, 68256
										};
									}
								}
								break;
							}
							case 36: {
								if (targets.length >= 2) {
									snapshot.size = 2;
									snapshot.ids = new int[] {
										60822, 29232, 60282, 74646, 69660, 31986, 36666, 88632, 61578
									};
								} else {
									switch (index) {
									case 4: {
										// Action 36 is refused once stack.count is 1 or more.
										// Otherwise the candidates come from
										// filterInstructionBlocks, and a ShortOrder with target -1
										// waits for the choice.
										if (self.stack.count >= 1) {
											snapshot.size = 2;
											snapshot.ids = new int[] {
												58068, 44982, 43128, 90144, 60282, 69804, 85212, 83376, 32958, 65430, 60102, 46170, 60282
											};
										} else {
											snapshot.items = BlockUtil.filterInstructionBlocks(players);
											if (snapshot.items != null) {
												snapshot.size = 3;
												snapshot.parent = new ShortOrder(self.ordinal, (byte) -1, targets[0]);
											} else {
												snapshot.size = 2;
												snapshot.ids = new int[] {
													57996, 85446, 51480, 83826, 36450, 63810, 69804, 85212, 65430, 60102, 34470, 75690, 46566
												};
											}
										}
										break;
									}
									default: {
										snapshot.size = 2;
										snapshot.ids = new int[] {
											60822, 78786, 87318, 29232, 60282, 69804, 85212, 65430, 60102, 46170, 60282
										};
										break;
									}
									}
								}
								break;
							}
							default:
								break;
							}
						} else if (targets.length >= 2) {
							// Two selected cards are allowed only when the marker slot holds an
							// item with weaponId 5 and exactly two are chosen. The planned
							// UnitAction then gets mode 6.
							if ((self.marker == null) || (self.marker.weaponId != 5) || targets.length != 2) {
								snapshot.size = 2;
								snapshot.ids = new int[] {
									60822, 29232, 60282, 74646, 69660, 31986, 36666, 88632, 61578
								};
							} else {
								ActorUtil.planAction(snapshot, targets, self, players, index);
								if (snapshot.size != 2) {
									if (((Packet) snapshot.parent).type == 5) ((UnitAction) snapshot.parent).mode = 6;
								}
							}
						} else {
							// A single card is played by its catalog type: 0 is a SkillEffect with
							// three variants, 1 to 4 are slot items, and 5 is an ArrayEntry with
							// twelve subtypes.
							Chain chain = Battle.catalog[targets[0]];
							switch (chain.type) {
							case 0: {
								SkillEffect effect = (SkillEffect) Battle.catalog[targets[0]];
								switch (effect.variant) {
								case 0:
									ActorUtil.planAction(snapshot, new int[] {
										targets[0]
									}, self, players, index);
									break;
								case 1: {
									ActorUtil.planSimpleAction(snapshot, targets[0], self, index, (byte) 0);
									break;
								}
								case 2: {
									switch (index) {
									case 4: {
										// Variant 2 in state 4 aims the ItemUsePacket at the
										// player's own seat and is refused when sentCount has
										// reached sizeHint. In state 12 the target is the typeCode
										// of the ActionCommand2 held under that state.
										if (self.sentCount >= self.sizeHint) {
											snapshot.size = 2;
											snapshot.ids = new int[] {
												60822, 57996, 85446, 68688, 81378, 29232, 60282, 31986, 73638
											};
										} else {
											snapshot.size = 1;
											snapshot.parent = new ItemUsePacket(self.ordinal, self.ordinal, targets[0]);
										}
										break;
									}
									case 12: {
										ActionCommand2 cmd = (ActionCommand2) self.actionQueue.getCurrentData();
										snapshot.size = 1;
										snapshot.parent = new ItemUsePacket(self.ordinal, cmd.typeCode, targets[0]);
										break;
									}
									default: {
										snapshot.size = 2;
										snapshot.ids = new int[] {
											60822, 78786, 87318, 29232, 60282, 31986, 73638
										};
										break;
									}
									}
									break;
								}
								default:
									break;
								}
								break;
							}
							// Slot types 1 to 4 are accepted only in state 4. Their packets leave
							// through the send switch below under codes 21, 20, 19 and 18, whose
							// handlers in handleMessage store the card in marker, timer,
							// lockHolder and waiter respectively.
							case 1: {
								switch (index) {
								case 4: {
									snapshot.size = 1;
									snapshot.parent = new SlotPacket(self.ordinal, targets[0]);
									break;
								}
								default: {
									snapshot.size = 2;
									snapshot.ids = new int[] {
										60822, 78786, 87318, 29232, 60282, 91638, 27486, 77346, 64152
									};
									break;
								}
								}
								break;
							}
							case 2: {
								switch (index) {
								case 4: {
									snapshot.size = 1;
									snapshot.parent = new ValuePacket(self.ordinal, targets[0]);
									break;
								}
								default: {
									snapshot.size = 2;
									snapshot.ids = new int[] {
										60822, 78786, 87318, 29232, 60282, 91638, 27486, 37782, 50184
									};
									break;
								}
								}
								break;
							}
							case 3: {
								switch (index) {
								case 4: {
									snapshot.size = 1;
									snapshot.parent = new CardMessage(self.ordinal, targets[0]);
									break;
								}
								default: {
									snapshot.size = 2;
									snapshot.ids = new int[] {
										60822, 78786, 87318, 29232, 60282, 91638, 27486, 37782, 86184, 57204
									};
									break;
								}
								}
								break;
							}
							case 4: {
								switch (index) {
								case 4: {
									snapshot.size = 1;
									snapshot.parent = new KeyValuePacket(self.ordinal, targets[0]);
									break;
								}
								default: {
									snapshot.size = 2;
									snapshot.ids = new int[] {
										60822, 78786, 87318, 29232, 60282, 91638, 27486, 40680, 45540, 57204
									};
									break;
								}
								}
								break;
							}
							case 5: {
								// The catalog entry is cast to ArrayEntry, whose own type selects
								// among twelve subtypes; subtypes 1 and 10 leave the whole plan to
								// ActorUtil.
								ArrayEntry entry = (ArrayEntry) Battle.catalog[targets[0]];
								switch (entry.type) {
								case 0: {
									switch (index) {
									case 4: {
										snapshot.items = BlockUtil.filterWithOutputs(self, players);
										if (snapshot.items == null) {
											snapshot.size = 2;
											snapshot.ids = new int[] {
												57996, 85446, 51480, 83826, 50598, 35928, 34470, 59760, 28386
											};
										} else {
											// The last Charge argument defaults to 0. A hero of
											// cursor kind 19 with stack.dirty gives 1, and kind 23
											// gives 2.
											byte foo = 0;
											switch (self.cursor.kind) {
											case 19: {
												if (self.stack.dirty) foo = 1;
												break;
											}
											case 23: {
												foo = 2;
												break;
											}
											default:
												break;
											}
											// As for action 0, two seats send at once to the seat
											// from nextUnvisited, and more seats leave both ends
											// -1 and wait for a choice (size 3).
											switch (Battle.playerList.size) {
											case 2: {
												snapshot.size = 1;
												byte v2 = BlockUtil.nextUnvisited(self, players);
												snapshot.parent = new Charge(self.ordinal, v2, v2, targets[0], foo);
												break;
											}
											default: {
												snapshot.size = 3;
												snapshot.parent = new Charge(self.ordinal, (byte) -1, (byte) -1, targets[0], foo);
												break;
											}
											}
										}
										break;
									}
									default: {
										snapshot.size = 2;
										snapshot.ids = new int[] {
											60822, 78786, 87318, 29232, 60282, 31986, 50598, 35928
										};
										break;
									}
									}
									break;
								}
								case 1: {
									ActorUtil.planTargetAction(snapshot, targets[0], self, players, index, (byte) 0);
									break;
								}
								case 2: {
									switch (index) {
									case 4: {
										// The candidate list from filterByOpcodeMode must not be
										// null. The ArrayInstruction then starts with result -1.
										snapshot.items = BlockUtil.filterByOpcodeMode(self, players);
										if (snapshot.items == null) {
											snapshot.size = 2;
											snapshot.ids = new int[] {
												57996, 85446, 51480, 83826, 71388, 70326, 64332, 82674, 34470, 59760, 28386
											};
										} else {
											switch (Battle.playerList.size) {
											case 2: {
												snapshot.size = 1;
												snapshot.parent = new ArrayInstruction(self.ordinal, BlockUtil.nextUnvisited(self, players), targets[0], -1, (byte) 0);
												break;
											}
											default: {
												snapshot.size = 3;
												snapshot.parent = new ArrayInstruction(self.ordinal, (byte) -1, targets[0], -1, (byte) 0);
												break;
											}
											}
										}
										break;
									}
									default: {
										snapshot.size = 2;
										snapshot.ids = new int[] {
											60822, 78786, 87318, 29232, 60282, 31986, 71388, 70326, 64332, 82674
										};
										break;
									}
									}
									break;
								}
								case 3: {
									switch (index) {
									case 4: {
										// route[0] is read directly, so this subtype needs
										// dropFirstDepth to return at least one entry. The route's
										// length becomes the step count, and step 1 starts on its
										// first entry.
										byte[] route = BlockUtil.dropFirstDepth(self.ordinal, players);
										snapshot.size = 1;
										snapshot.parent = new TroopMoveCommand(self.ordinal, route[0], targets[0], (byte) 1, (byte) route.length, route);
										break;
									}
									default: {
										snapshot.size = 2;
										snapshot.ids = new int[] {
											60822, 78786, 87318, 29232, 60282, 31986, 75906, 47340, 63936, 37242
										};
										break;
									}
									}
									break;
								}
								case 4: {
									switch (index) {
									case 4: {
										byte[] route = BlockUtil.dropFirstDepth(self.ordinal, players);
										snapshot.size = 1;
										snapshot.parent = new Route(self.ordinal, route[0], targets[0], (byte) 1, (byte) route.length, route);
										break;
									}
									default: {
										snapshot.size = 2;
										snapshot.ids = new int[] {
											60822, 78786, 87318, 29232, 60282, 31986, 60048, 57420, 67320, 65250
										};
										break;
									}
									}
									break;
								}
								case 5: {
									switch (index) {
									case 4: {
										snapshot.size = 1;
										snapshot.parent = new ValuePacket2(self.ordinal, targets[0]);
										break;
									}
									default: {
										snapshot.size = 2;
										snapshot.ids = new int[] {
											60822, 78786, 87318, 29232, 60282, 31986, 77238, 90522, 69282, 85446
										};
										break;
									}
									}
									break;
								}
								case 6: {
									switch (index) {
									case 4: {
										snapshot.size = 1;
										// The AreaHeal carries the seats from collectReadyDepths;
										// handleAreaEffect later gives each of them from first to
										// last a chip when they have room.
										byte[] reinforcements = BlockUtil.collectReadyDepths(self.ordinal, players);
										snapshot.parent = new AreaHeal(self.ordinal, targets[0], reinforcements);
										break;
									}
									default: {
										snapshot.size = 2;
										snapshot.ids = new int[] {
											60822, 78786, 87318, 29232, 60282, 31986, 73638, 86562, 48528, 84132
										};
										break;
									}
									}
									break;
								}
								case 7: {
									switch (index) {
									case 4: {
										snapshot.size = 1;
										// The DeployPacket starts at step 1 with the plan from
										// depthsFromPivot, counted by its length, and its extra
										// list left null.
										byte[] reinforcements = BlockUtil.depthsFromPivot(self.ordinal, players);
										snapshot.parent = new DeployPacket(self.ordinal, self.ordinal, (byte) 1, (byte) reinforcements.length, targets[0], null, reinforcements);
										break;
									}
									default: {
										snapshot.size = 2;
										snapshot.ids = new int[] {
											60822, 78786, 87318, 29232, 60282, 31986, 77364, 41310, 38376, 34524
										};
										break;
									}
									}
									break;
								}
								case 8: {
									switch (index) {
									case 4: {
										// A null list from filterWithMarker means no seat
										// qualifies. Otherwise an Effect waits for its two target
										// picks in sendSwap.
										snapshot.items = BlockUtil.filterWithMarker(self, players);
										if (snapshot.items == null) {
											snapshot.size = 2;
											snapshot.ids = new int[] {
												57996, 85446, 75690, 46566, 85446, 34218
											};
										} else {
											snapshot.size = 3;
											snapshot.parent = new Effect(self.ordinal, targets[0]);
										}
										break;
									}
									default: {
										snapshot.size = 2;
										snapshot.ids = new int[] {
											60822, 78786, 87318, 29232, 60282, 31986, 48654, 34218, 67968, 66744
										};
										break;
									}
									}
									break;
								}
								case 9: {
									switch (index) {
									// Subtype 9 is accepted only in state 136, the state
									// sendResponse pushes for a StepSequencePacket. The UnitPacket
									// is later sent under code 63, which handleResponse reads.
									case 136: {
										snapshot.size = 1;
										snapshot.parent = new UnitPacket(self.ordinal, targets[0], (byte) 0);
										break;
									}
									default: {
										snapshot.size = 2;
										snapshot.ids = new int[] {
											60822, 78786, 87318, 29232, 60282, 31986, 77238, 79938, 51480, 45540
										};
										break;
									}
									}
									break;
								}
								case 10: {
									ActorUtil.planDirectionAction(snapshot, targets[0], self, players, index, (byte) 0);
									break;
								}
								case 11: {
									switch (index) {
									case 4: {
										snapshot.size = 1;
										snapshot.parent = new Rally(self.ordinal, targets[0]);
										break;
									}
									default: {
										snapshot.size = 2;
										snapshot.ids = new int[] {
											60822, 78786, 87318, 29232, 60282, 31986, 68256, 35100
										};
										break;
									}
									}
									break;
								}
								default:
									break;
								}
								break;
							}
							default:
								break;
							}
						}
						// Acts on the plan. Size 1 clears the selection and sends the packet under
						// the code matching its type. Size 2 shows the error ids, and size 3 lists
						// the candidates and pushes a waiting state for the later target pick. An
						// unset size, as left by an unknown action or catalog type, does nothing.
						switch (snapshot.size) {
						case 1: {
							// Some handlers build the packet directly (for example type 5 through
							// sendUnitData, whose code depends on the state under the current
							// one).
							Battle.controller.selection.clear();
							switch (((Packet) snapshot.parent).type) {
							case 1: {
								KeyValuePacket data7 = (KeyValuePacket) snapshot.parent;
								self.sendData(18, data7);
								break;
							}
							case 2: {
								CardMessage data6 = (CardMessage) snapshot.parent;
								self.sendData(19, data6);
								break;
							}
							case 3: {
								ValuePacket data9 = (ValuePacket) snapshot.parent;
								self.sendData(20, data9);
								break;
							}
							case 4: {
								SlotPacket data17 = (SlotPacket) snapshot.parent;
								self.sendData(21, data17);
								break;
							}
							case 5: {
								self.sendUnitData((UnitAction) snapshot.parent);
								break;
							}
							case 6: {
								ReleaseCommand data13 = (ReleaseCommand) snapshot.parent;
								self.sendData(35, data13);
								break;
							}
							case 7: {
								ItemUsePacket data12 = (ItemUsePacket) snapshot.parent;
								self.sendData(36, data12);
								break;
							}
							case 8: {
								self.sendMoveOrder((Charge) snapshot.parent);
								break;
							}
							case 9: {
								self.dispatchFollow((AttackPacket) snapshot.parent);
								break;
							}
							case 10: {
								self.dispatchTarget((ArrayInstruction) snapshot.parent);
								break;
							}
							case 11: {
								TroopMoveCommand data8 = (TroopMoveCommand) snapshot.parent;
								self.sendData(59, data8);
								break;
							}
							case 12: {
								Route data10 = (Route) snapshot.parent;
								self.sendData(54, data10);
								break;
							}
							case 13: {
								ValuePacket2 data14 = (ValuePacket2) snapshot.parent;
								self.sendData(67, data14);
								break;
							}
							case 14: {
								AreaHeal data11 = (AreaHeal) snapshot.parent;
								self.sendData(73, data11);
								break;
							}
							case 15: {
								DeployPacket data15 = (DeployPacket) snapshot.parent;
								self.sendData(74, data15);
								break;
							}
							case 17: {
								UnitPacket data = (UnitPacket) snapshot.parent;
								// The panel is disabled before the UnitPacket goes out under 63,
								// so no second answer can be sent while this one is in flight.
								Battle.controller.panel.setEnabled(false);
								self.sendData(63, data);
								break;
							}
							case 18: {
								self.sendAttackOrder((MovePacket) snapshot.parent);
								break;
							}
							case 19: {
								Rally data16 = (Rally) snapshot.parent;
								self.sendData(23, data16);
								break;
							}
							case 26: {
								self.sendBuildOrder((IndexedBranch) snapshot.parent);
								break;
							}
							case 29: {
								self.sendTransfer((MultiTarget) snapshot.parent);
								break;
							}
							default:
								break;
							}
							break;
						}
						case 2: {
							Battle.controller.showMessage(snapshot.ids, false);
							break;
						}
						// Each packet type pushes the state that its target-pick handler later
						// pops: 5 pairs with 13 (handleStop), 8 with 44 (handleMove), 9 with 19
						// (sendFollow), 10 with 24 (sendTarget), 16 with 49 (sendSwap), 18 with 39
						// (handleAttack), 26 with 65 (handleBuild), 29 with 70 (sendDrop) and 64
						// with 126 (sendCast).
						case 3: {
							// The message log is refilled with the candidate seats before the
							// prompt line is appended.
							Battle.controller.messageLog.clear();
							for (int i = 0; i < snapshot.items.length; ++i) Battle.controller.messageLog.append(snapshot.items[i]);
							switch (((Packet) snapshot.parent).type) {
							case 5: {
								self.actionQueue.pushStateWithData(13, snapshot.parent);
								Battle.controller.messageLog.append(new int[] {
									65628, 81216, 87732, 67968, 34470, 59760, 28386
								}, 1);
								break;
							}
							case 8: {
								self.actionQueue.pushStateWithData(44, snapshot.parent);
								Battle.controller.messageLog.append(new int[] {
									65628, 81216, 87732, 50598, 35928, 34470, 59760, 28386
								}, 1);
								break;
							}
							case 9: {
								self.actionQueue.pushStateWithData(19, snapshot.parent);
								Battle.controller.messageLog.append(new int[] {
									65628, 81216, 87732, 42264, 43200, 30186, 64944, 34470, 59760, 28386
								}, 1);
								break;
							}
							case 10: {
								self.actionQueue.pushStateWithData(24, snapshot.parent);
								Battle.controller.messageLog.append(new int[] {
									65628, 81216, 87732, 71388, 70326, 64332, 82674, 34470, 59760, 28386
								}, 1);
								break;
							}
							case 16: {
								// sendSwap lists stack.items again when the first pick is undone,
								// so they are saved before the state is pushed.
								self.stack.items = snapshot.items;
								self.actionQueue.pushStateWithData(49, snapshot.parent);
								Battle.controller.messageLog.append(new int[] {
									65628, 81216, 87732, 83070, 48654, 34218, 34470, 66744
								}, 1);
								break;
							}
							case 18: {
								self.actionQueue.pushStateWithData(39, snapshot.parent);
								Battle.controller.messageLog.append(new int[] {
									65628, 81216, 87732, 53406, 29232, 71550, 70812, 34470, 59760, 28386
								}, 1);
								break;
							}
							case 26: {
								self.actionQueue.pushStateWithData(65, snapshot.parent);

								// At most three picks are asked for, matching handleBuild, which
								// accepts up to three targets. For example, 5 candidates ask for 3
								// and 2 candidates ask for 2.
								int count = 3 > snapshot.items.length ? snapshot.items.length : 3;

								BattleQueue.buffer.removeAllElements();
								BattleQueue.buffer.addElement(new int[] {
									522, 37728, 74106, 44208, 123678, 540, 92754, 36666, 51480, 83826, 40680, 45540
								});

								BattleQueue.buffer.addElement(BattleQueue.encodeCount((long) count));
								BattleQueue.buffer.addElement(new int[] {
									40446, 66744
								});

								Battle.controller.messageLog.append(BattleQueue.flatten(BattleQueue.buffer), count);
								break;
							}
							case 29: {
								self.actionQueue.pushStateWithData(70, snapshot.parent);
								Battle.controller.messageLog.append(new int[] {
									65628, 81216, 87732, 83070, 40482, 61578, 34470, 75690, 46566
								}, 1);
								break;
							}
							case 64: {
								self.actionQueue.pushStateWithData(126, snapshot.parent);
								Battle.controller.messageLog.append(new int[] {
									65628, 81216, 87732, 83070, 44946, 39258, 73980, 54234, 34470, 75690, 46566
								}, 1);
								break;
							}
							default:
								break;
							}
							break;
						}
						default:
							break;
						}
						break;
					}
					// Reached only when no cards were chosen, since the break above leaves the
					// state-0 case after any plan.
					Battle.controller.showMessage(new int[] {
						65628, 81216, 87732, 61578
					}, false);
					break;
				}
				// Sends the cards given up, whose count must equal slots.size - sentCount. For
				// example, 6 cards held with sentCount 4 require exactly 2. In state 4 a
				// mismatched pick still goes out, as an empty packet under code 14. The code 14
				// handler then ends the turn only if nothing is left to give up.
				case 1: {
					if (self.actionQueue.getCurrentState() == 4) {
						int maxCount = self.slots.size - self.sentCount;
						int[] targets = Battle.controller.targets.getTargetIds();
						if ((targets != null) && (targets.length == maxCount)) {
							TypedIntArrayPacket packet = new TypedIntArrayPacket(self.ordinal, 0);
							packet.count = targets.length;
							packet.cards = targets;
							self.sendData(14, packet);
						} else {
							TypedIntArrayPacket packet = new TypedIntArrayPacket(self.ordinal, 0);
							self.sendData(14, packet);
						}
					} else {
						int maxCount = self.slots.size - self.sentCount;
						int[] targets = Battle.controller.targets.getTargetIds();

						if (targets == null) {
							Battle.controller.showMessage(new int[] {
								65628, 81216, 87732, 83070, 64206, 34470, 61578
							}, false);
						} else if (targets.length != maxCount) {
							// Outside state 4 a wrong count shows a message and sends nothing, so
							// the player can pick again.
							Battle.controller.showMessage(new int[] {
								69408, 85734, 34470, 61578, 71028, 28062, 80856, 43092, 60822, 34470, 81378, 71028, 83376, 82800
							}, false);
						} else {
							// Outside state 4, the pending TypedIntArrayPacket already held by the queue
							// is filled in and sent under id 15, not a new one.
							TypedIntArrayPacket data1 = (TypedIntArrayPacket) self.actionQueue.getCurrentData();
							data1.count = targets.length;
							data1.cards = targets;
							self.sendData(15, data1);
						}
					}
					break;
				}
				// Ends the play phase. It is allowed when nothing is left to give up (sentCount >=
				// slots.size). A hero of cursor kind 9 is also let through early when
				// stack.remaining is 0 or less and stack.held is false.
				case 2: {
					Snapshot snapshot = new Snapshot();
					switch (self.cursor.kind) {
					case 9:
						if (self.stack.remaining <= 0 && !self.stack.held) {
							snapshot.size = 1;
							break;
						}
						if (self.sentCount < self.slots.size) {
							snapshot.size = 2;
							snapshot.ids = new int[] {
								69408, 85734, 34470, 61578, 71028, 29232, 60282, 36666, 85626, 60822, 34470, 81378, 71028
							};
							break;
						}
						snapshot.size = 1;
						break;
					default:
						if (self.sentCount < self.slots.size) {
							snapshot.size = 2;
							snapshot.ids = new int[] {
								69408, 85734, 34470, 61578, 71028, 29232, 60282, 36666, 85626, 60822, 34470, 81378, 71028
							};
							break;
						}
						snapshot.size = 1;
						break;
					}
					// finishAction(false) sends byte code 17, whose handler in handleMessage ends
					// the active seat's turn on every device.
					if (snapshot.size == 1) {
						self.finishAction(false);
						break;
					}
					if (Battle.localPlayer.ordinal == self.ordinal) {
						Battle.controller.showMessage(snapshot.ids, false);
					}
					break;
				}
				// Declines or finishes a pending request with a code matched to the current state;
				// each code has a handler in handleMessage. For example, 12 sends 52
				// (processAction), 30 sends 60 (finishDiscard), 33 sends 55 (finishPlay), 46 sends
				// 81 (processMove), 52 sends 79 (swapItems), 73 sends 85, 103 sends 83 and 136
				// sends 64 (skipResponse). Any other state does nothing.
				case 3: {
					int index = self.actionQueue.getCurrentState();
					switch (index) {
					case 0xC: {
						self.sendByte(52, self.ordinal);
						break;
					}
					// States 17 and 136 also disable the panel before sending, as the size-1 path
					// does for type 17.
					case 0x11: {
						Battle.controller.panel.setEnabled(false);
						self.sendByte(37, self.ordinal);
						break;
					}
					case 0x1E: {
						self.sendByte(60, self.ordinal);
						break;
					}
					case 0x21: {
						self.sendByte(55, self.ordinal);
						break;
					}
					case 0x2E: {
						self.sendByte(81, self.ordinal);
						break;
					}
					// State 52 sends code 79 with no payload; swapItems finds the Effect through
					// the state on the receiving side.
					case 0x34: {
						self.sendData(79, null);
						break;
					}
					case 0x49: {
						self.sendByte(85, self.ordinal);
						break;
					}
					case 0x67: {
						self.sendByte(83, self.ordinal);
						break;
					}
					case 0x88: {
						Battle.controller.panel.setEnabled(false);
						self.sendByte(64, self.ordinal);
						break;
					}
					default:
						break;
					}
					break;
				}
				default:
					break;
				}
			} else if (button == Battle.controller.buttons.confirm) {
				// Confirm and cancel carry no state of their own; applyEnabled and applyDisabled
				// pick the handler from the state on top of the queue.
				applyEnabled();
			} else if (button == Battle.controller.buttons.cancel) {
				applyDisabled();
			}
		}
	}

	
	/**
	 * Answers the pending choice from the session's input, keyed by the current state. Most states
	 * hand the value to the setter that pops that state and sends the reply. States 21, 25 and 89
	 * also consume the input and send directly. Any state not listed is ignored.
	 */
	public final void processFirstAction()
	{
		switch(actionQueue.getCurrentState())
		{
			case 107:
				setSpeed(true, Battle.session.input.nextValue());
				return;
				
			case 63:
				setStance(true, Battle.session.input.nextIndex());
				return;
				
			case 93:
				setStance2(true, Battle.session.input.nextValue());
				return;
				
			case 62:
				setStance(true, Battle.session.input.nextValue());
				return;
	
			case 57:
				setSpeed(true, Battle.session.input.nextIndex());
				return;
				
			case 115:
				setStance2(true, Battle.session.input.nextIndex());
				return;
				
			case 111:
				setPriority(true, Battle.session.input.nextValue());
				return;
				
			case 98:
				setPriority(true, Battle.session.input.nextIndex());
				return;	
				
			case 38:{
				final int value = Battle.session.input.nextValue();
				// The 5-byte Packet3 holds the 3 header bytes, then the seat's ordinal and the
				// chosen value cast to a byte. A value above 127 wraps, for example 200 becomes
				// -56. handleSkillChoice reads the two bytes back in the same order under code 75.
				final Packet3 p = new Packet3((byte) 75, actionCounter, (byte)5);
				p.data[p.offset++] = ordinal;
				p.data[p.offset++] = (byte) value;
				sendPacket((byte) 19, p.data);
				// busy is cleared by hand here because this path calls sendPacket directly, not
				// sendData or sendByte.
				busy = false;
				} 
				return;
				
			// The lane chosen goes into the AttackPacket held under state 21 and out under code
			// 72. handleRepair2 pops state 21 when that reply arrives.
			case 21:{
				// the value is read before the input is consumed
				final int lane = Battle.session.input.nextValue();
				Battle.session.input.consumeInput();
				final AttackPacket a;
				(a = (AttackPacket) actionQueue.getCurrentData()).lane = lane;
				sendData(72, a);
				}
				return;
				
			// Same pattern for state 25: the ArrayInstruction's result is set and sent under code
			// 70, and handleMerge pops state 25.
			case 25:{
				final int lane = Battle.session.input.nextValue();
				Battle.session.input.consumeInput();
				final ArrayInstruction a;
				(a = (ArrayInstruction) actionQueue.getCurrentData()).result = lane;
				sendData(70, a);
				}
				return;
				
			case 127:
				sendUnload(true, Battle.session.input.nextValue());
				return;
				
			case 55:
				setRallyPoint(true, Battle.session.input.nextValue());
				return;
				
			case 77:
				setRallyPoint(true, Battle.session.input.nextIndex());
				return;
				
			case 129:
				sendBuildOrder(true, Battle.session.input.nextValue());
				return;
				
			// The value is sent as one byte under code 114, whose handler pops the RepairOrder
			// held under state 89.
			case 89:{
				final int value = Battle.session.input.nextValue();
				Battle.session.input.consumeInput();
				sendByte(114, (byte) value);
				}
				return;
		}
	}
	
	/**
	 * Accept path for the yes/no prompts: each of these 19 states calls its handler with true.
	 * Other states leave the button with no effect.
	 */
	private void applyEnabled()
	{
		switch(actionQueue.getCurrentState())
		{
			case 71:
				requestRepair(true);
				return;
				
			case 76:
				sendSelectionInfo(true);
				return;
				
			case 79:
				sendSell(true);
				return;
				
			case 84:
				requestStop(true);
				return;
				
			case 92:
				onTransfer(true);
				return;
				
			case 97:
				sendSpell(true);
				return;
				
			case 101:
				requestCancel(true);
				return;
				
			case 105:
				sendAttackMode(true);
				return;
				
			case 106:
				toggleTalk(true);
				return;
				
			case 123:
				sendEnterBuilding(true);
				return;

			case 110:
				onLoadTargets(true);
				return;
				
			case 113:
				onRelease(true);
				return;
				
			case 118:
				gatherItems(true);
				return;
				
			case 124:
				requestTrade(true);
				return;
				
			case 125:
				togglePatrol(true);
				return;
				
			case 128:
				sendBuild(true);
				return;
				
			case 134:
				toggleGuard(true);
				return;
				
			case 137:
				sendHoldPosition(true);
				return;

			case 139:
				setDefending(true);
				return;
		}
	}
	
	/**
	 * Decline path over the same 19 states as applyEnabled, calling each handler with false.
	 */
	private void applyDisabled()
	{
		switch(actionQueue.getCurrentState())
		{
			
			case 71:
				requestRepair(false);
				return;
				
			case 76:
				sendSelectionInfo(false);
				return;
				
			case 79:
				sendSell(false);
				return;
				
			case 84:
				requestStop(false);
				return;
				
			case 92:
				onTransfer(false);
				return;
				
			case 97:
				sendSpell(false);
				return;
				
			case 101:
				requestCancel(false);
				return;
				
			case 105:
				sendAttackMode(false);
				return;

			case 123:
				sendEnterBuilding(false);
				return;

			case 106:
				toggleTalk(false);
				return;
				
			case 110:
				onLoadTargets(false);
				return;
				
			case 113:
				onRelease(false);
				return;
				
			case 118:
				gatherItems(false);
				return;

			case 124:
				requestTrade(false);
				return;
				
			case 125:
				togglePatrol(false);
				return;
				
			case 128:
				sendBuild(false);
				return;

			case 134:
				toggleGuard(false);
				return;
				
			case 137:
				sendHoldPosition(false);
				return;

			case 139:
				setDefending(false);
				return;
		}
	}
  
  /**
   * Entry point for every message from the session. Kinds 2 to 17 manage the room: join reply,
   * refusal, new player, departure, forced exit, ready flag, game start, start refused and hiding
   * the tip. Kind 19 carries an in-game Packet3 whose code selects one of the handlers below.
   * Unknown kinds and codes are ignored.
   */
  public final void handleMessage(Packet2 packet2)
  {
    switch (packet2.kind)
    {
    case 2: 
      handleRoomInfo(packet2);
      return;
    case 3: 
      handleJoinRejected(packet2);
      return;
    case 4: 
      try
      {
        // Kind 4 announces a newly joined seat; its record becomes a new Player at the end of
        // playerList.
        CharacterData characterData = new CharacterData(true);
        characterData.load(packet2.data, 0);
        Player newPlayer = new Player(true);
        newPlayer.host = characterData;
        Battle.playerList.add(newPlayer);
        break;
      }
      catch (Throwable throwable)
      {
        throwable.printStackTrace();
        LoadingTipScreen.getInstance().showTip("获取新加入玩家信息失败", null);
        return;
      }
    case 8: 
    {
      byte leftId = packet2.data[0];
      Player leaving = null;
      // Finds the first seat whose host id equals the departing id.
      for (int i = 0; i < Battle.playerList.size; i++)
      {
        Player candidate = (Player)Battle.playerList.get(i);
        if (candidate.host.id == leftId)
        {
          leaving = candidate;
          break;
        }
      }
      // A departure of a connected seat ends the session for this device. The main menu is shown,
      // with a tip unless the host itself left or the departing id is this seat's own. A
      // DelayedShutdownTask then runs on a new thread. Otherwise the departed actor is only
      // removed from the game.
      if (leaving.host.connected)
      {
        if (Battle.session != null) {
          BluetoothSession.markConnected(true);
        }
        if ((!Battle.hostLeft) && (leaving.host.id != this.host.id)) {
          LoadingTipScreen.getInstance().showTip("玩家退出，请重新连接", new MainMenuScreen(0));
        } else {
          new MainMenuScreen(0).show();
        }
        new Thread(new DelayedShutdownTask(this)).start();
        break;
      }
      ActorUtil.removeActorById(leftId);
      return;
    }
    case 9: 
      if (Battle.forcedExit)
      {
        // Clearing forcedExit makes the tip show once; it also stops further kind 19 messages from
        // being handled until startGame sets it again.
        Battle.forcedExit = false;
        Battle.gameRunning = false;
        LoadingTipScreen.getInstance().showTip("玩家强制退出，游戏结束", RoomScreen.getInstance());
      }
      return;
    case 10: 
      handleComputerFlag(packet2);
      return;
    case 14: 
      startGame();
      return;
    case 15: 
      switch (packet2.data[0])
      {
      case 1: 
        LoadingTipScreen.getInstance().showTip("请等所有玩家都准备好", null);
        break;
      case 2: 
        LoadingTipScreen.getInstance().showTip("人数不够，不能开始游戏", null);
        break;
      default: 
        LoadingTipScreen.getInstance().showTip("开始游戏失败，请稍候再试", null);
        return;
      }
      break;
    case 17: 
      LoadingTipScreen.getInstance().hide();
      break;
    case 19: 
      synchronized (this)
      {
        // relayed in-game message; its own sub-code picks the handler
        Packet3 packet3 = new Packet3(packet2.data, 0);
        int state;
        // In-game codes are handled only between startGame and game end. forcedExit must be true,
        // and the top state must be neither 10 (pushed by endGame) nor 11. The state is read only
        // when forcedExit is true, because of the short-circuit.
        if ((Battle.forcedExit) && ((state = this.actionQueue.getCurrentState()) != 11) && (state != 10)) {
          switch (packet3.code)
          {
          case 1: 
            syncPlayers(packet3);
            break;
          case 5: 
            syncReady(packet3);
            break;
          case 6: 
          {
            // Codes 6 and 8 start the default timer and offer 5 or 3 option bytes, copied from the
            // packet offset, on the seat select screen.
            startDefaultTimer();
            byte[] options = new byte[5];
            System.arraycopy(packet3.data, packet3.offset, options, 0, options.length);
            SeatSelectScreen.getInstance().setOptions(options);
            break;
          }
          case 7: 
            onHeroSelected(packet3);
            break;
          case 8: 
          {
            startDefaultTimer();
            byte[] options = new byte[3];
            System.arraycopy(packet3.data, packet3.offset, options, 0, options.length);
            SeatSelectScreen.getInstance().setOptions(options);
            break;
          }
          case 9: 
            onHeroAssignment(packet3);
            break;
          case 11: 
            onPlayerStats(packet3);
            break;
          case 12: 
          {
            // Code 12 starts a turn. The counter advances, the previous active seat loses closed
            // and has its timer stopped, and the seat named by the packet byte becomes active with
            // an empty turn stack and state 1.
            this.actionCounter++;
            LoadingTipScreen.getInstance().hide();
            Battle.ui.busy.setBusy(false);
            Player next = ActorUtil.getActor(packet3.data[packet3.offset]);
            // The turn order bar is updated only with more than two seats.
            if (Battle.playerList.size > 2) {
              Battle.ui.setTurnOrder(next);
            }
            if (this.activePlayer != null)
            {
              this.activePlayer.closed = false;
              this.activePlayer.stopTimer();
            }
            this.activePlayer = next;
            this.activePlayer.closed = true;
            this.activePlayer.stack.clear();
            this.activePlayer.actionQueue.pushState(1);
            Battle.ui.show(BattleQueue.formatLine(this.activePlayer.cursor.name, 
              new int[] { 44982, 43128, 50922, 69858 }), true);
            // The hero's cursor kind decides how the turn opens: kind 3 waits in state 139 with a
            // timer (setDefending answers it with code 140 or 141), kind 21 rests in state 134,
            // and all others go to sendTurnState.
            switch (this.activePlayer.cursor.kind)
            {
            case 3: 
            {
              Player current = this.activePlayer;
              current.startDefaultTimer();
              current.actionQueue.pushState(139);
              if (Battle.localPlayer.ordinal == current.ordinal) {
                Battle.ui.statusPanel.show(new int[] { 70056, 38664, 69804, 85212, 46170, 60282, 
                  41652, 80208, 3924 });
              }
              break;
            }
            case 21: 
              this.activePlayer.rest();
              break;
            default: 
              this.activePlayer.sendTurnState(true);
              break;
            }
            break;
          }
          case 13: 
            // Code 13 deals the active seat its cards (a count byte, then one byte per card) and
            // starts its play phase through advance.
            this.activePlayer.readOrders(packet3);
            break;
          // Code 14 is the reply to the cards given up in state 4. State 4 is replaced by 5
          // holding the received TypedIntArrayPacket, and the timer restarts. The turn ends when
          // cards were given up, or when none were and sentCount already covers the hand.
          // Otherwise the seat stays in state 5 for a second pick, answered by code 15.
          case 14: 
          {
            Player active = this.activePlayer;
            LoadingTipScreen.getInstance().hide();
            active.actionQueue.popState(4);
            TypedIntArrayPacket update = new TypedIntArrayPacket(packet3.data, packet3.offset);
            active.actionQueue.pushStateWithData(5, update);
            Battle.ui.show(BattleQueue.formatLine(active.cursor.name, 
              new int[] { 64206, 61578, 48348, 36342 }), true);
            active.startDefaultTimer();
            if (Battle.localPlayer.ordinal == active.ordinal)
            {
              Battle.ui.busy.setBusy(true);
              Battle.ui.busy.setBusy(false, true, true, false);
            }
            if (update.count > 0)
            {
              active.removeCards(update.cards);
              Battle.ui.eventLog.record(update);
              active.finishAction(true);
              break;
            }
            if (active.sentCount >= active.slots.size) {
              active.finishAction(true);
            }
            break;
          }
          case 15: 
          {
            Player active = this.activePlayer;
            LoadingTipScreen.getInstance().hide();
            // Code 15 fills the packet already held under state 5 rather than pushing a new one;
            // the same end checks as code 14 follow.
            TypedIntArrayPacket update = (TypedIntArrayPacket)active.actionQueue.getCurrentData();
            update.fromBytes(packet3.data, packet3.offset);
            active.startDefaultTimer();
            if (update.count > 0)
            {
              active.removeCards(update.cards);
              Battle.ui.eventLog.record(update);
              active.finishAction(true);
              break;
            }
            if (active.sentCount >= active.slots.size) {
              active.finishAction(true);
            }
            break;
          }
          case 17: 
          {
            Player active = this.activePlayer;
            // Code 17 ends the active seat's turn: the phase line is shown unless state 5 was
            // reached, the top entry is dropped, the turn stack is cleared and the end line shown.
            if (active.actionQueue.getCurrentState() != 5) {
              Battle.ui.show(BattleQueue.formatLine(active.cursor.name, 
                new int[] { 64206, 61578, 48348, 36342 }), true);
            }
            active.actionQueue.popTopData();
            active.stack.clear();
            Battle.ui.show(BattleQueue.formatLine(active.cursor.name, 
              new int[] { 44982, 43128, 48528, 70938 }), true);
            Battle.ui.busy.setBusy(false);
            break;
          }
          case 18: 
          {
            KeyValuePacket packet = new KeyValuePacket(packet3.data, packet3.offset);
            Player owner = ActorUtil.getActor(packet.code);
            // Codes 18 to 21 equip a card: it is first taken out of wherever the owner holds it,
            // then stored in one slot. Code 18 uses waiter, 19 lockHolder, 20 timer and 21 marker.
            // The slot's earlier card is replaced without being returned to the hand.
            owner.removeItem(packet.value);
            BattleQueue.parts.removeAllElements();
            BattleQueue.parts.addElement(owner.cursor.name);
            BattleQueue.parts.addElement(new int[] { 91638, 27486 });
            BattleQueue.parts.addElement(Battle.catalog[packet.value].getName());
            Battle.ui.show(BattleQueue.joinParts(BattleQueue.parts), true);
            // The catalog entry is cast to the slot's class, so a wrong id for the slot throws
            // ClassCastException.
            owner.waiter = ((AttackHorse)Battle.catalog[packet.value]);
            owner.waiterId = packet.value;
            Battle.ui.eventLog.record(packet);
            LoadingTipScreen.getInstance().hide();
            owner.startDefaultTimer();
            break;
          }
          case 19: 
          {
            CardMessage packet = new CardMessage(packet3.data, packet3.offset);
            Player owner = ActorUtil.getActor(packet.type);
            owner.removeItem(packet.value);
            BattleQueue.parts.removeAllElements();
            BattleQueue.parts.addElement(owner.cursor.name);
            BattleQueue.parts.addElement(new int[] { 91638, 27486 });
            BattleQueue.parts.addElement(Battle.catalog[packet.value].getName());
            Battle.ui.show(BattleQueue.joinParts(BattleQueue.parts), true);
            owner.lockHolder = ((DefenceHorse)Battle.catalog[packet.value]);
            owner.lockId = packet.value;
            Battle.ui.eventLog.record(packet);
            LoadingTipScreen.getInstance().hide();
            owner.startDefaultTimer();
            break;
          }
          case 20: 
          {
            ValuePacket packet = new ValuePacket(packet3.data, packet3.offset);
            Player owner = ActorUtil.getActor(packet.kind);
            owner.removeItem(packet.value);
            BattleQueue.parts.removeAllElements();
            BattleQueue.parts.addElement(owner.cursor.name);
            BattleQueue.parts.addElement(new int[] { 91638, 27486 });
            BattleQueue.parts.addElement(Battle.catalog[packet.value].getName());
            Battle.ui.show(BattleQueue.joinParts(BattleQueue.parts), true);
            owner.timer = ((ShieldSprite)Battle.catalog[packet.value]);
            owner.timerId = packet.value;
            Battle.ui.eventLog.record(packet);
            LoadingTipScreen.getInstance().hide();
            owner.startDefaultTimer();
            break;
          }
          case 21: 
          {
            SlotPacket packet = new SlotPacket(packet3.data, packet3.offset);
            Player owner = ActorUtil.getActor(packet.slot);
            owner.removeItem(packet.itemId);
            BattleQueue.parts.removeAllElements();
            BattleQueue.parts.addElement(owner.cursor.name);
            BattleQueue.parts.addElement(new int[] { 91638, 27486 });
            BattleQueue.parts.addElement(Battle.catalog[packet.itemId].getName());
            Battle.ui.show(BattleQueue.joinParts(BattleQueue.parts), true);
            owner.marker = ((Weapon)Battle.catalog[packet.itemId]);
            owner.markerId = packet.itemId;
            Battle.ui.eventLog.record(packet);
            LoadingTipScreen.getInstance().hide();
            owner.startDefaultTimer();
            break;
          }
          case 22: 
          {
            MovePacket packet = new MovePacket(packet3.data, packet3.offset);
            // Code 22 moves a card from the giver's hand into the receiver's secondaryChain slot;
            // both seats are taken from playerList by the indexes the MovePacket carries.
            Player giver = (Player)Battle.playerList.get(packet.cityId);
            Player receiver = (Player)Battle.playerList.get(packet.sourceId);
            BattleQueue.parts.removeAllElements();
            BattleQueue.parts.addElement(giver.cursor.name);
            BattleQueue.parts.addElement(new int[] { 36450 });
            BattleQueue.parts.addElement(receiver.cursor.name);
            BattleQueue.parts.addElement(new int[] { 25686, 91638, 522, 53406, 
              29232, 71550, 70812, 540, 3582, 61578, 76302 });
            BattleQueue.parts.addElement(Battle.catalog[packet.targetId].getName());
            Battle.ui.show(BattleQueue.joinParts(BattleQueue.parts), true);
            giver.hasCard(packet.targetId);
            receiver.secondaryChain = Battle.catalog[packet.targetId];
            receiver.secondaryChainId = packet.targetId;
            Battle.ui.eventLog.record(packet);
            LoadingTipScreen.getInstance().hide();
            giver.startDefaultTimer();
            break;
          }
          case 23: 
          {
            Rally packet = new Rally(packet3.data, packet3.offset);
            Player owner = (Player)Battle.playerList.get(packet.slot);
            BattleQueue.parts.removeAllElements();
            BattleQueue.parts.addElement(owner.cursor.name);
            BattleQueue.parts.addElement(new int[] { 25686, 91638, 522, 68256, 
              35100, 540, 3582, 61578, 76302 });
            BattleQueue.parts.addElement(Battle.catalog[packet.value].getName());
            Battle.ui.show(BattleQueue.joinParts(BattleQueue.parts), true);
            // Code 23 moves a card from the owner's hand into its own chain slot.
            owner.hasCard(packet.value);
            owner.chain = Battle.catalog[packet.value];
            owner.chainId = packet.value;
            Battle.ui.eventLog.record(packet);
            LoadingTipScreen.getInstance().hide();
            owner.startDefaultTimer();
            break;
          }
          case 24: 
            LoadingTipScreen.getInstance().hide();
            new Scene(packet3.data, packet3.offset).execute();
            break;
          case 25: 
          {
            LoadingTipScreen.getInstance().hide();
            Battle.ui.statusPanel.hide();
            SelectPacket packet = new SelectPacket(packet3.data, packet3.offset);
            Player owner = (Player)Battle.playerList.get(packet.color);
            BattleQueue.parts.removeAllElements();
            BattleQueue.parts.addElement(owner.cursor.name);
            BattleQueue.parts.addElement(new int[] { 69804, 85212, 46170, 60282, 522, 
              57060, 69120, 540, 3582, 61758, 35658, 61578, 76302 });
            BattleQueue.parts.addElement(Battle.catalog[packet.value].getName());
            Battle.ui.show(BattleQueue.joinParts(BattleQueue.parts), true);
            Battle.ui.eventLog.record(packet);
            // Codes 25, 89, 90 and 104 share one pattern. When findFirstCandidate names a seat,
            // that seat is asked to respond through performSkill with a mode (5 here, 1, 2 and 4
            // in the others) and the packet waits. When none is found (a negative index), the
            // packet is applied at once.
            byte responderIndex = BlockUtil.findFirstCandidate(Battle.playerArray);
            if (responderIndex >= 0)
            {
              // For codes 25 and 104 the packet is also pushed on the local queue (134 and 135) so
              // it can be found after the response.
              Battle.localPlayer.actionQueue.pushStateWithData(134, packet);
              ActorUtil.getActor(responderIndex).performSkill(packet.color, packet.value, (byte)5);
              break;
            }
            packet.apply();
            break;
          }
          case 26: 
          {
            Player active = this.activePlayer;
            LoadingTipScreen.getInstance().hide();
            Battle.ui.statusPanel.hide();
            // Code 26 closes the state 134 that rest or code 12 pushed, then continues the turn
            // through sendTurnState.
            active.actionQueue.popState(134);
            active.sendTurnState(true);
            break;
          }
          case 27: 
          {
            LoadingTipScreen.getInstance().hide();
            Battle.ui.statusPanel.hide();
            Header claim = new Header(packet3.data, packet3.offset);
            Player owner = ActorUtil.getActor(claim.kind);
            // Code 27 marks the owner's stack ready and drops state 124, pushed by sendTurnState
            // for hero kind 19 and answered by requestTrade.
            owner.stack.ready = true;
            owner.actionQueue.popState(124);
            Battle.ui.show(BattleQueue.formatLine(owner.cursor.name, 
              new int[] { 69804, 85212, 46170, 60282, 522, 57024, 83502, 540 }), true);
            Battle.ui.eventLog.record(claim);
            break;
          }
          case 28: 
          {
            Player active = this.activePlayer;
            LoadingTipScreen.getInstance().hide();
            Battle.ui.statusPanel.hide();
            active.actionQueue.popState(124);
            break;
          }
          case 29: 
            LoadingTipScreen.getInstance().hide();
            Battle.ui.statusPanel.hide();
            new FormationPacket(packet3.data, packet3.offset).sendFormation();
            break;
          case 30: 
          {
            Player active = this.activePlayer;
            LoadingTipScreen.getInstance().hide();
            Battle.ui.statusPanel.hide();
            active.actionQueue.popState(118);
            break;
          }
          case 31: 
          {
            Battle.ui.statusPanel.hide();
            // Codes 31 and 32 finish a performSkill request. performSkill pushed state 106 and
            // toggleTalk pushed the same Command2 again as 107. setSpeed pops 107 and sends 31, so
            // 106 is on top when the reply arrives. Code 32 comes from toggleTalk(false) and
            // applies the command with state 2.
            Command2 resource = (Command2)Battle.localPlayer.actionQueue.popState(106);
            byte[] data = packet3.data;
            int offset = packet3.offset;
            if (data != null)
            {
              // Six bytes in order fill x, y, type, param, state and extra.
              int i = offset;
              resource.x = data[i++];
              resource.y = data[i++];
              resource.type = data[i++];
              resource.param = data[i++];
              resource.state = data[i++];
              resource.extra = data[i++];
              resource.timeout = data[i] == -1 ? -1 : 1800;
            }
            resource.timeout = 1800;
            resource.apply();
            break;
          }
          case 32: 
          {
            Battle.ui.statusPanel.hide();
            Command2 resource = (Command2)Battle.localPlayer.actionQueue.popState(106);
            resource.state = 2;
            resource.timeout = 1800;
            resource.apply();
            break;
          }
          case 33: 
          {
            LoadingTipScreen.getInstance().hide();
            Battle.ui.chatPanel.hide();
            // Codes 33 and 34 take the TeamCommandPacket from the top of this seat's queue; 33
            // decodes the answer that setGroup sent, and 34 starts it unchanged.
            TeamCommandPacket request = (TeamCommandPacket)this.actionQueue.popTopData();
            request.decode(packet3.data, packet3.offset);
            request.start();
            break;
          }
          case 34: 
          {
            LoadingTipScreen.getInstance().hide();
            Battle.ui.chatPanel.hide();
            TeamCommandPacket request = (TeamCommandPacket)this.actionQueue.popTopData();
            request.start();
            break;
          }
          case 35: 
          {
            UnitPacket packet = new UnitPacket(packet3.data, packet3.offset);
            LoadingTipScreen.getInstance().hide();
            Player owner = ActorUtil.getActor(packet.code);
            Battle.ui.show(BattleQueue.formatLine(owner.cursor.name, new int[] { 31986, 522, 68256, 540 }), true);
            Battle.ui.eventLog.record(packet);
            // Code 35 takes the played card from its owner and stops its timer. What follows
            // depends on the local top state: 15, 17 or 18 hit the Scene, 29 or 30 mark the troop
            // step 2 and advance, and 102 to 104 finish the production order with flag 2.
            owner.hasCard(packet.value);
            owner.stopTimer();
            switch (Battle.localPlayer.actionQueue.getCurrentState())
            {
            case 15: 
            case 17: 
            case 18: 
              ((Scene)Battle.localPlayer.actionQueue.getCurrentData()).onHit();
              break;
            case 29: 
            case 30: 
            {
              TroopMoveCommand command = (TroopMoveCommand)Battle.localPlayer.actionQueue.getCurrentData();
              // step counts from 1, so step 1 writes pathState[0] and records 0 as the state.
              command.pathState[(command.step - 1)] = 2;
              command.state = ((byte)(command.step - 1));
              Battle.ui.eventLog.record(command);
              command.advanceStep();
              break;
            }
            case 102: 
            case 103: 
            case 104: 
            {
              ProductionOrder order = (ProductionOrder)Battle.localPlayer.actionQueue.getCurrentData();
              order.flag = 2;
              order.finish();
              break;
            }
            default: 
              break;
            }
            break;
          }
          case 36: 
            handleAttack(packet3);
            break;
          case 37: 
          {
            LoadingTipScreen.getInstance().hide();
            Battle.ui.busy.setBusy(false);
            // Code 37 (sent from state 17 by okButton index 3) marks the current Scene state 2 and
            // lets it dispatch.
            Scene scene = (Scene)this.actionQueue.getCurrentData();
            scene.state = 2;
            scene.dispatchMode();
            break;
          }
          case 38: 
          {
            LoadingTipScreen.getInstance().hide();
            // Codes 38 and 40 answer setRallyPoint. Both pop the OptionReply held under state 55,
            // and 38 first copies owner, target and choice from three bytes.
            OptionReply setting = (OptionReply)this.actionQueue.popState(55);
            byte[] data = packet3.data;
            int offset = packet3.offset;
            if (data != null)
            {
              int i = offset;
              setting.owner = data[i++];
              setting.target = data[i++];
              setting.choice = data[i];
            }
            setting.apply();
            break;
          }
          case 40: 
          {
            LoadingTipScreen.getInstance().hide();
            OptionReply setting = (OptionReply)this.actionQueue.popState(55);
            setting.apply();
            break;
          }
          case 41: 
          {
            LoadingTipScreen.getInstance().hide();
            Battle.ui.chatPanel.hide();
            // Codes 41 and 43 answer setWaypoints with a ChoiceRequest taken from the top of the
            // queue; only 41 parses new data into it.
            ChoiceRequest request = (ChoiceRequest)this.actionQueue.popTopData();
            request.parse(packet3.data, packet3.offset);
            request.execute();
            break;
          }
          case 43: 
          {
            LoadingTipScreen.getInstance().hide();
            Battle.ui.chatPanel.hide();
            ChoiceRequest request = (ChoiceRequest)this.actionQueue.popTopData();
            request.execute();
            break;
          }
          case 45: 
            startPatrol();
            break;
          case 46: 
            stopPatrol();
            break;
          case 47: 
            applyPatrol(packet3);
            break;
          case 48: 
            sendPatrol();
            break;
          case 50: 
            applyPriority(packet3);
            break;
          case 51: 
            sendPriority();
            break;
          case 52: 
            processAction();
            break;
          case 53: 
            readAction(packet3);
            break;
          case 54: 
            playCard(packet3);
            break;
          case 55: 
            finishPlay();
            break;
          case 57: 
          {
            LoadingTipScreen.getInstance().hide();
            SquadData squad = new SquadData(packet3.data, packet3.offset);
            Player commander = ActorUtil.getActor(squad.commander);
            // Code 57 is the SquadData reply that sendUnitData sends from states 33, 46 and 73.
            // The commander gives up the listed cards and its timer stops. The local top state
            // then decides the follow-up: 32 or 33 mark the route step 2, 46 or 47 time out the
            // Charge, and 72 to 74 run the group command with the units.
            commander.removeCards(squad.units);
            Battle.ui.show(BattleQueue.formatLine(commander.cursor.name, new int[] { 31986, 522, 67968, 540 }), true);
            Battle.ui.eventLog.record(squad);
            commander.stopTimer();
            if (Battle.localPlayer.ordinal == commander.ordinal) {
              Battle.ui.busy.setBusy(false);
            }
            switch (Battle.localPlayer.actionQueue.getCurrentState())
            {
            case 32: 
            case 33: 
            {
              Route route = (Route)Battle.localPlayer.actionQueue.getCurrentData();
              route.results[(route.step - 1)] = 2;
              route.cursor = ((byte)(route.step - 1));
              Battle.ui.eventLog.record(route);
              route.advance();
              break;
            }
            case 46: 
            case 47: 
              ((Charge)Battle.localPlayer.actionQueue.getCurrentData()).onTimeout();
              break;
            case 72: 
            case 73: 
            case 74: 
            {
              GroupCommand command = (GroupCommand)Battle.localPlayer.actionQueue.getCurrentData();
              command.flag = 2;
              command.executeWith(squad.units);
              break;
            }
            default: 
              break;
            }
            break;
          }
          case 59: 
            discardCard(packet3);
            break;
          case 60: 
            finishDiscard();
            break;
          case 61: 
            readStance(packet3);
            break;
          case 62: 
            sendStance();
            break;
          case 63: 
            handleResponse(packet3);
            break;
          case 64: 
            skipResponse();
            break;
          case 65: 
            handleCommandResult(packet3);
            break;
          case 66: 
            sendAttackMove();
            break;
          case 67: 
            handleRetreat(packet3);
            break;
          case 69: 
            handleTransfer2(packet3);
            break;
          case 70: 
            handleMerge(packet3);
            break;
          case 71: 
            handleFollow(packet3);
            break;
          case 72: 
            handleRepair2(packet3);
            break;
          case 73: 
            handleAreaEffect(packet3);
            break;
          case 74: 
            handleTrick(packet3);
            break;
          case 75: 
            handleSkillChoice(packet3);
            break;
          case 76: 
            handleDuel(packet3);
            break;
          case 79: 
            swapItems();
            break;
          case 80: 
            applyMoveOrder(packet3);
            break;
          case 81: 
            processMove();
            break;
          case 82: 
            LoadingTipScreen.getInstance().hide();
            new ProductionOrder(packet3.data, packet3.offset).start();
            break;
          case 83: 
          {
            LoadingTipScreen.getInstance().hide();
            ProductionOrder order = (ProductionOrder)this.actionQueue.getCurrentData();
            // Code 83 marks the current production step as 1 and moves on while steps remain. For
            // example, length 3 and step 1 set states[0] to 1, then step 2 with value stages[1].
            // Once step equals length the order finishes.
            order.states[(order.step - 1)] = 1;
            order.state = ((byte)(order.step - 1));
            if (order.step < order.length)
            {
              order.step++;
              order.value = order.stages[(order.step - 1)];
              Battle.ui.eventLog.record(order);
              order.advance();
              break;
            }
            order.finish();
            break;
          }
          case 84: 
            LoadingTipScreen.getInstance().hide();
            new GroupCommand(packet3.data, packet3.offset).execute();
            break;
          case 85: 
          {
            LoadingTipScreen.getInstance().hide();
            GroupCommand command = (GroupCommand)this.actionQueue.getCurrentData();
            // Code 85 steps a GroupCommand the same way, with flagA as the 1-based step, flagB as
            // the count and keys as the targets.
            command.values[(command.flagA - 1)] = 1;
            command.mode = ((byte)(command.flagA - 1));
            if (command.flagA < command.flagB)
            {
              command.flagA++;
              command.target = command.keys[(command.flagA - 1)];
              Battle.ui.eventLog.record(command);
              command.advance();
              break;
            }
            command.executeWith(null);
            break;
          }
          case 86: 
            handleMoveOrder(packet3);
            break;
          case 89: 
          {
            // Code 89 completes the RoomActionMessage that sendTurnState pushed under state 41;
            // five bytes refill it, and seat 1 selects one announcement text over the other.
            RoomActionMessage message = (RoomActionMessage)Battle.localPlayer.actionQueue.getCurrentData();
            byte[] data = packet3.data;
            int offset = packet3.offset;
            if (data != null)
            {
              int i = offset;
              message.ownerId = data[i++];
              message.targetId = data[i++];
              message.value = data[i++];
              message.seat = data[i++];
              message.kind = data[i];
            }
            Player owner = ActorUtil.getActor(message.ownerId);
            if (message.seat == 1)
            {
              BattleQueue.parts.removeAllElements();
              BattleQueue.parts.addElement(owner.cursor.name);
              BattleQueue.parts.addElement(new int[] { 522, 53406, 29232, 71550, 70812, 540, 61758, 35658, 
                31176, 40698, 3582, 61758, 35658, 61578, 76302 });
              BattleQueue.parts.addElement(Battle.catalog[message.value].getName());
              Battle.ui.show(BattleQueue.joinParts(BattleQueue.parts), true);
            }
            else
            {
              BattleQueue.parts.removeAllElements();
              BattleQueue.parts.addElement(owner.cursor.name);
              BattleQueue.parts.addElement(new int[] { 522, 53406, 29232, 71550, 70812, 540, 61758, 35658, 
                69480, 26442, 3582, 61758, 35658, 61578, 76302 });
              BattleQueue.parts.addElement(Battle.catalog[message.value].getName());
              Battle.ui.show(BattleQueue.joinParts(BattleQueue.parts), true);
            }
            byte responderIndex = BlockUtil.findFirstCandidate(Battle.playerArray);
            if (responderIndex >= 0)
            {
              ActorUtil.getActor(responderIndex).performSkill(message.ownerId, message.value, (byte)1);
              break;
            }
            message.execute();
            break;
          }
          case 90: 
          {
            // Code 90 completes the MoveOrder that sendTurnState pushed under state 42; seven
            // bytes refill it, and phase 1 selects one text over the other.
            MoveOrder order = (MoveOrder)Battle.localPlayer.actionQueue.getCurrentData();
            byte[] data = packet3.data;
            int offset = packet3.offset;
            if (data != null)
            {
              int i = offset;
              order.unitType = data[i++];
              order.targetId = data[i++];
              order.amount = data[i++];
              order.slot = data[i++];
              order.phase = data[i++];
              order.mode = data[i++];
              order.state = data[i];
            }
            Player owner = ActorUtil.getActor(order.unitType);
            if (order.phase == 1)
            {
              BattleQueue.parts.removeAllElements();
              BattleQueue.parts.addElement(owner.cursor.name);
              BattleQueue.parts.addElement(new int[] { 522, 68256, 35100, 540, 61758, 35658, 31176, 40698, 
                3582, 61758, 35658, 61578, 76302 });
              BattleQueue.parts.addElement(Battle.catalog[order.slot].getName());
              Battle.ui.show(BattleQueue.joinParts(BattleQueue.parts), true);
            }
            else
            {
              BattleQueue.parts.removeAllElements();
              BattleQueue.parts.addElement(owner.cursor.name);
              BattleQueue.parts.addElement(new int[] { 522, 68256, 35100, 540, 61758, 35658, 69480, 26442, 
                3582, 61758, 35658, 61578, 76302 });
              BattleQueue.parts.addElement(Battle.catalog[order.slot].getName());
              Battle.ui.show(BattleQueue.joinParts(BattleQueue.parts), true);
            }
            byte responderIndex = BlockUtil.findFirstCandidate(Battle.playerArray);
            if (responderIndex >= 0)
            {
              ActorUtil.getActor(responderIndex).performSkill(order.unitType, order.slot, (byte)2);
              break;
            }
            order.execute();
            break;
          }
          case 98: 
          {
            Battle.ui.chatPanel.hide();
            CardSwapPacket info = new CardSwapPacket(packet3.data, packet3.offset);
            Player attacker = ActorUtil.getActor(info.sourceSlot);
            Player target = ActorUtil.getActor(info.targetSlot);
            // Code 98 answers setStance. A moveId of -1 gives the target seat the moveResult card;
            // any other moveId takes that card from the attacker's hand. The attacker's timer
            // stops, its state 62 is popped, and the Scene held by the target resumes.
            if (info.moveId == -1)
            {
              target.addCard(info.moveResult);
              Battle.ui.show(BattleQueue.formatLine(target.cursor.name, new int[] { 45432, 34452, 83376, 88632, 70326, 61578 }), 
                true);
            }
            else
            {
              attacker.hasCard(info.moveId);
              BattleQueue.parts.removeAllElements();
              BattleQueue.parts.addElement(attacker.cursor.name);
              BattleQueue.parts.addElement(new int[] { 64206, 35334, 83376, 88632, 70326, 61578 });
              BattleQueue.parts.addElement(Battle.catalog[info.moveId].getName());
              Battle.ui.show(BattleQueue.joinParts(BattleQueue.parts), true);
            }
            attacker.stopTimer();
            attacker.actionQueue.popState(62);
            LoadingTipScreen.getInstance().hide();
            Scene scene = (Scene)target.actionQueue.getCurrentData();
            Player sceneAttacker = ActorUtil.getActor(scene.kind);
            scene.resume(sceneAttacker, ActorUtil.getActor(scene.slot));
            break;
          }
          case 102: 
            LoadingTipScreen.getInstance().hide();
            new IndexedBranch(packet3.data, packet3.offset).execute();
            break;
          case 103: 
            handleTransfer(packet3);
            break;
          case 104: 
          {
            TurnAction event = new TurnAction(packet3.data, packet3.offset);
            Player owner = ActorUtil.getActor(event.unitSlot);
            if (event.mode == 1)
            {
              BattleQueue.parts.removeAllElements();
              BattleQueue.parts.addElement(owner.cursor.name);
              BattleQueue.parts.addElement(new int[] { 522, 74358, 64008, 540, 61758, 35658, 31176, 40698, 
                3582, 61758, 35658, 61578, 76302 });
              BattleQueue.parts.addElement(Battle.catalog[event.value].getName());
              Battle.ui.show(BattleQueue.joinParts(BattleQueue.parts), true);
            }
            else
            {
              BattleQueue.parts.removeAllElements();
              BattleQueue.parts.addElement(owner.cursor.name);
              BattleQueue.parts.addElement(new int[] { 522, 74358, 64008, 540, 61758, 35658, 69480, 26442, 
                3582, 61758, 35658, 61578, 76302 });
              BattleQueue.parts.addElement(Battle.catalog[event.value].getName());
              Battle.ui.show(BattleQueue.joinParts(BattleQueue.parts), true);
            }
            Battle.ui.eventLog.record(event);
            byte responderIndex = BlockUtil.findFirstCandidate(Battle.playerArray);
            if (responderIndex >= 0)
            {
              Battle.localPlayer.actionQueue.pushStateWithData(135, event);
              ActorUtil.getActor(responderIndex).performSkill(event.unitSlot, event.value, (byte)4);
              break;
            }
            event.apply();
            break;
          }
          case 105: 
            handleBorrow(packet3);
            break;
          case 106: 
            LoadingTipScreen.getInstance().hide();
            new CardExchange(packet3.data, packet3.offset).apply();
            break;
          case 107: 
            handleCancelOrder(packet3);
            break;
          case 110: 
          {
            LoadingTipScreen.getInstance().hide();
            // Code 110 starts a new RepairOrder whose owner and target are -1 until the five
            // packet bytes, when present, overwrite them.
            RepairOrder order = new RepairOrder((byte)-1, (byte)-1);
            byte[] data = packet3.data;
            int offset = packet3.offset;
            if (data != null)
            {
              int i = offset;
              order.ownerId = data[i++];
              order.targetId = data[i++];
              order.tier = data[i++];
              order.value = data[i++];
              order.counter = data[i];
            }
            order.start();
            break;
          }
          case 112: 
          {
            LoadingTipScreen.getInstance().hide();
            if (Battle.ui.notice != null) {
              Battle.ui.notice.hide();
            }
            // Code 112 pops the RepairOrder under local state 88 and sets its level from the next
            // byte.
            RepairOrder order = (RepairOrder)Battle.localPlayer.actionQueue.popState(88);
            order.setLevel(packet3.data[(packet3.offset++)]);
            break;
          }
          case 114: 
          {
            LoadingTipScreen.getInstance().hide();
            Battle.ui.chatPanel.hide();
            // Code 114 resolves the RepairOrder under local state 89 with the chosen card. A card
            // of the same tier as the order gives counter 1: the card moves from owner to target
            // and the order is cancelled. Otherwise counter 2 applies and the target loses a chip.
            RepairOrder order = (RepairOrder)Battle.localPlayer.actionQueue.popState(89);
            byte choice = packet3.data[(packet3.offset++)];
            order.value = choice;
            Player owner = ActorUtil.getActor(order.ownerId);
            Player target = ActorUtil.getActor(order.targetId);
            target.stopTimer();
            BattleQueue.parts.removeAllElements();
            BattleQueue.parts.addElement(target.cursor.name);
            BattleQueue.parts.addElement(new int[] { 81216, 87732, 54900 });
            BattleQueue.parts.addElement(Battle.catalog[order.value].getName());
            Battle.ui.show(BattleQueue.joinParts(BattleQueue.parts), true);
            order.value = choice;
            order.timeout = 1800;
            if (order.tier == Battle.catalog[choice].tier)
            {
              order.counter = 1;
              if (owner.hasCard(order.value)) {
                target.addCard(order.value);
              }
              order.cancel();
              break;
            }
            order.counter = 2;
            target.subtractChips(1);
            // A target left with no chips hands the turn to the order's owner through startTurn.
            // Otherwise the card moves and the order is retried, and cancelled if tryRepair
            // returns false.
            if (target.sentCount <= 0)
            {
              target.startTurn(order.ownerId);
              break;
            }
            if (owner.hasCard(order.value)) {
              target.addCard(order.value);
            }
            if (!order.tryRepair(target)) {
              order.cancel();
            }
            break;
          }
          case 116: 
            handleUseItem(packet3);
            break;
          case 117: 
            handleAbility(packet3);
            break;
          case 118: 
            handleRepair(packet3);
            break;
          case 121: 
            applyTransfer(packet3);
            break;
          case 122: 
            sendTransfer();
            break;
          case 123: 
            handleSetUnits(packet3);
            break;
          case 124: 
            handleCancel();
            break;
          case 131: 
            handleBuildReply(packet3);
            break;
          case 132: 
            handleLoad(packet3);
            break;
          case 133: 
          {
            StatusPacket status = new StatusPacket(packet3.data, packet3.offset);
            Player owner = ActorUtil.getActor(status.statusType);
            Battle.ui.show(BattleQueue.formatLine(owner.cursor.name, 
              new int[] { 69804, 85212, 46170, 60282, 522, 28008, 86886, 540 }), true);
            // Code 133 gives the seat named by statusType the card id carried in fontBank.
            owner.addCard(status.fontBank);
            Battle.ui.eventLog.record(status);
            break;
          }
          case 134: 
            endGame(packet3);
            break;
          case 137: 
            // Code 137 resynchronises the sequence byte with the value the packet carries.
            this.actionCounter = packet3.type;
            break;
          case 140: 
          {
            Player active = this.activePlayer;
            LoadingTipScreen.getInstance().hide();
            Battle.ui.statusPanel.hide();
            active.startDefaultTimer();
            // Code 140 answers setDefending(true). State 139 is replaced by 140 holding the
            // received DiscardSelection, and the kept cards are shown only on the local seat.
            active.actionQueue.popState(139);
            DiscardSelection reveal = new DiscardSelection(packet3.data, packet3.offset);
            active.actionQueue.pushStateWithData(140, reveal);
            if (Battle.localPlayer.ordinal == active.ordinal)
            {
              if (Battle.ui.revealPanel == null) {
                Battle.ui.revealPanel = new CardListPanel();
              }
              Battle.ui.revealPanel.setCards(reveal.kept);
              Battle.ui.revealPanel.show();
            }
            break;
          }
          case 141: 
          {
            Player active = this.activePlayer;
            LoadingTipScreen.getInstance().hide();
            Battle.ui.statusPanel.hide();
            active.actionQueue.popState(139);
            active.sendTurnState(true);
            break;
          }
          case 142: 
          {
            Player active = this.activePlayer;
            LoadingTipScreen.getInstance().hide();
            if (Battle.ui.revealPanel != null) {
              Battle.ui.revealPanel.hide();
            }
            // Code 142 finishes state 140: the selection is refilled from the packet, announced
            // for the seat it names, and that seat's turn continues.
            DiscardSelection reveal = (DiscardSelection)active.actionQueue.popState(140);
            reveal.fromBytes(packet3.data, packet3.offset);
            Player revealer = (Player)Battle.playerList.get(reveal.seat);
            BattleQueue.parts.removeAllElements();
            BattleQueue.parts.addElement(revealer.cursor.name);
            BattleQueue.parts.addElement(new int[] { 69804, 85212, 46170, 60282, 522, 41652, 80208, 540 });
            Battle.ui.show(BattleQueue.joinParts(BattleQueue.parts), true);
            Battle.ui.eventLog.record(reveal);
            revealer.sendTurnState(true);
            break;
          }
          default: 
            break;
          }
        }
      }
      break;
    default: 
      break;
    }
  }

    /**
     * Code 1 rebuilds playerList from a RecordList. The record whose hostId matches the local host
     * keeps the Battle.localPlayer object, whose title is copied over with setSpeed. Every other
     * record becomes a new Player. Errors are printed, and the tip is still hidden afterwards.
     */
    private void syncPlayers(Packet3 packet) {
        Battle.display.setCurrent(GameCanvas.getInstance());
        synchronized (this) {
            try {
                Battle.playerList.clear();
                RecordList other = new RecordList();
                other.load(packet.data, packet.offset);
                final int count = other.items.size();
                for (int i = 0; i < count; i++) {
                    Player entity = new Player(true);
                    entity.host = other.get(i);
                    if (entity.host.hostId == Battle.localPlayer.host.hostId) {
                        Battle.localPlayer.host.setSpeed(entity.host.getTitle(), 0);
                        Battle.playerList.add(Battle.localPlayer);
                    } else {
                        Battle.playerList.add(entity);
                    }
                }
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
            Battle.gameOver = false;
            LoadingTipScreen.getInstance().hide();
        }
    }

    /**
     * Code 134 ends the game. State 10 is pushed, which makes handleMessage ignore further in-game
     * codes. Every seat is reset and its slotCount restored from lastSlot, and the player list is
     * rebuilt as in syncPlayers. A tip then returns to the room screen.
     */
    private void endGame(Packet3 packet) {
        Battle.display.setCurrent(GameCanvas.getInstance());
        actionQueue.push(0x0A);
        Battle.gameOver = false;
        try {
            final Player[] players = Battle.playerArray;
            for (int i = 0; i < players.length; ++i) {
                final Player player = players[i];
                player.reset();
                player.host.slotCount = player.host.lastSlot;
                players[i] = player;
            }
            Battle.playerList.clear();
            RecordList other = new RecordList();
            other.load(packet.data, packet.offset);
            final int count = other.items.size();
            for (int i = 0; i < count; ++i) {
                Player entity = new Player(true);
                entity.host = other.get(i);
                if (entity.host.hostId == Battle.localPlayer.host.hostId) {
                    Battle.localPlayer.host.setSpeed(entity.host.getTitle(), 0);
                    Battle.playerList.add(Battle.localPlayer);
                } else {
                    Battle.playerList.add(entity);
                }

            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
        LoadingTipScreen.getInstance().showTip("\u6e38\u620f\u6ca1\u724c\u4e86\uff0c\u7ed3\u675f\u6e38\u620f",
                RoomScreen.getInstance());
    }

    /**
     * Hands the turn to actorIndex after a seat has run out of chips. Every seat's busy flag is
     * cleared, and an ActionCommand2 with the seat order from depthsFromPivot is pushed as state
     * 12 on the local queue. The actor gets a 30000 ms timer. Callers include finishPlay,
     * finishDiscard, processMove, code 114 and handleCancelOrder, each when sentCount has dropped
     * to 0 or below.
     */
    public final void startTurn(byte actorIndex) {
        for (int i = 0; i < Battle.playerList.size; ++i) {
            ((Player) Battle.playerList.get(i)).busy = false;
        }
        // The plan's length becomes the command's count, and step 1 starts on its first entry.
        byte[] plan = BlockUtil.depthsFromPivot(actorIndex, Battle.playerArray);
        ActionCommand2 command = new ActionCommand2(ordinal, actorIndex, actorIndex, (byte) 1, (byte) plan.length, plan);
        Battle.localPlayer.actionQueue.push(12, command);
        Player actor = ActorUtil.getActor(actorIndex);
        actor.startTimer(30000L);
        if (Battle.localPlayer.ordinal == actorIndex) {
            Player player = ActorUtil.getActor(command.typeCode);
            BattleQueue.list.removeAllElements();
            BattleQueue.list.addElement(new int[] { 60822, 92754, 36666, 51480, 83826, 69804, 85212 });
            // The prompt asks for 1 - sentCount, enough to bring the count back to 1. For example,
            // sentCount 0 asks for 1 and sentCount -1 asks for 2.
            BattleQueue.list.addElement((BattleQueue.make((long) (1 - player.sentCount))));
            BattleQueue.list.addElement((new int[] { 88632, 73638, 45450, 89100, 81216, 87732, 37872, 64206 }));
            Battle.mainScreen.sendMessage((BattleQueue.build(BattleQueue.list)), false);
            Battle.mainScreen.actionQueue.push(true);
            Battle.mainScreen.actionQueue.push((true), (false), (false), (true));
        }
        // The command is also pushed on the main screen's state machine, which shows it.
        Battle.mainScreen.stateMachine.push(command);
    }

    /**
     * Code 52, sent from state 12 by okButton index 3, records a pass for the current step.
     * payloadB at the 1-based step is set to 1 and extra to its index, and the responder's busy
     * flag is cleared. Then the next seat in payloadA becomes the responder, with its own timer
     * and prompt.
     */
    private void processAction() {
        LoadingTipScreen.getInstance().hide();
        ActionCommand2 command = (ActionCommand2) actionQueue.getCurrentData();
        command.payloadB[command.version - 1] = 1;
        command.extra = (byte) (command.version - 1);
        Player player = ActorUtil.getActor(command.subtype);
        player.busy = false;
        Battle.mainScreen.sendMessage((BattleQueue.build(player.cursor.name, new int[] { 37872, 64206 })), true);
        if (Battle.localPlayer.ordinal == command.subtype) {
            Battle.mainScreen.actionQueue.push(false);
        }
        final ActionCommand2 command2 = command;
        // For example, count 3 and version 1 mark payloadB[0], then move to version 2 with subtype
        // payloadA[1]. After the last entry no further responder is set.
        if (command.version < command2.count) {
            ++command2.version;
            command2.subtype = command2.payloadA[command2.version - 1];
            Player player2 = ActorUtil.getActor(command2.subtype);
            player2.startTimer(0x7530L);
            if (Battle.localPlayer.ordinal == command2.subtype) {
                Player player3 = ActorUtil.getActor(command2.typeCode);
                BattleQueue.list.removeAllElements();
                BattleQueue.list.addElement(new int[] { 60822, 92754, 36666, 51480, 83826, 69804, 85212 });
                BattleQueue.list.addElement((BattleQueue.make((long) (1 - player3.sentCount))));
                BattleQueue.list.addElement((new int[] { 88632, 73638, 45450, 89100, 81216, 87732, 37872, 64206 }));
                Battle.mainScreen.sendMessage((BattleQueue.build(BattleQueue.list)), false);
                Battle.mainScreen.actionQueue.push(true);
                Battle.mainScreen.actionQueue.push((true), (false), (false), (true));
            }
            Battle.mainScreen.stateMachine.push(command2);
        }
    }

    /**
     * Code 53 refreshes the ActionCommand2 under the current state in place and runs it. The bytes
     * are read in order: typeCode, flags, subtype, extra, version, count, a timeout byte where -1
     * keeps -1 and anything else gives 1800, a length L, L entries each for payloadA and payloadB,
     * then an extra count and that many extra bytes.
     */
    private void readAction(Packet3 packet) {
        ActionCommand2 command = (ActionCommand2) actionQueue.getCurrentData();
        byte[] data = packet.data;
        if (data != null) {
            // Decode the command fields in place, starting at the packet offset
            int pos = packet.offset;
            command.typeCode = data[pos++];
            command.flags = data[pos++];
            command.subtype = data[pos++];
            command.extra = data[pos++];
            command.version = data[pos++];
            command.count = data[pos++];
            command.timeout = data[pos++] == -1 ? -1 : 1800;
            byte length = data[pos++];
            // The two arrays are reallocated only when either is missing or its length differs
            // from L, so an unchanged command keeps its arrays.
            if (command.payloadA == null || command.payloadB == null
                    || command.payloadA.length != length || command.payloadB.length != length) {
                command.payloadA = new byte[length];
                command.payloadB = new byte[length];
            }
            for (int i = 0; i < length; i++) {
                command.payloadA[i] = data[pos++];
            }
            for (int i = 0; i < length; i++) {
                command.payloadB[i] = data[pos++];
            }
            byte extraCount;
            // An extra count of 0 or below clears extraData; each extra byte widens to int with
            // its sign.
            if ((extraCount = data[pos++]) > 0) {
                command.extraData = new int[extraCount];
                for (int i = 0; i < command.extraData.length; i++) {
                    command.extraData[i] = data[pos++];
                }
            } else {
                command.extraData = null;
            }
        }
        command.execute();
    }

    /**
     * Code 54 plays a Route card. The player named by startY loses the card, gets state 32 and has
     * its panel disabled, and every other seat gets state 33. When sendResponse starts no
     * response, the seat at startX has stack.closed cleared and the route starts.
     */
    private static void playCard(Packet3 packet) {
        LoadingTipScreen.getInstance().hide();
        Route effect = new Route(packet.data, packet.offset);
        Player player = ActorUtil.getActor(effect.startY);
        BattleQueue.list.removeAllElements();
        BattleQueue.list.addElement(player.cursor.name);
        BattleQueue.list.addElement((new int[] { 37242, 35784, 522, 60048, 57420, 67320, 65250, 540 }));
        Battle.mainScreen.sendMessage((BattleQueue.build(BattleQueue.list)), true);
        // busy is cleared before any response, since the play has been made.
        player.busy = false;
        player.actionQueue.push(32, effect);
        player.hasCard(effect.seed);
        if (Battle.localPlayer.ordinal == player.ordinal) {
            Battle.mainScreen.actionQueue.push(false);
        }
        for (int i = 0; i < Battle.playerArray.length; ++i) {
            Player tmp = Battle.playerArray[i];
            if (tmp.ordinal != effect.startY) {
                tmp.actionQueue.push(33, effect);
            }
        }
        final boolean handled = sendResponse(effect.startY, effect.startX, (byte) 4, effect.seed);
        if (!handled) {
            Player other = ActorUtil.getActor(effect.startX);
            other.stack.closed = false;
            effect.start();
        }
    }

    /**
     * Code 55, sent from state 33, marks the current route step 1 and costs the seat at startX one
     * chip. A seat left with no chips passes the turn to startY through startTurn. Otherwise the
     * effect is applied, and the route advances only when applyEffect returns false.
     */
    private void finishPlay() {
        LoadingTipScreen.getInstance().hide();
        Route effect = (Route) actionQueue.getCurrentData();
        effect.results[effect.step - 1] = 1;
        effect.cursor = (byte) (effect.step - 1);
        Player player = ActorUtil.getActor(effect.startX);
        Battle.mainScreen.sendMessage((BattleQueue.build(player.cursor.name, new int[] { 37872, 64206 })), true);
        player.subtractChips(1);
        player.busy = false;
        if (Battle.localPlayer.ordinal == effect.startX) {
            Battle.mainScreen.actionQueue.push(false);
        }
        Battle.mainScreen.stateMachine.push(effect);
        if (player.sentCount <= 0) {
            player.startTurn(effect.startY);
            return;
        }
        final boolean handled = effect.applyEffect(player);
        if (!handled) {
            effect.advance();
        }
    }

    /**
     * Code 59 plays a TroopMoveCommand the same way playCard plays a Route: the owner gets state
     * 29 and the other seats 30. When no response starts, the target's stack.hidden and
     * stack.count are reset before the command runs.
     */
    private static void discardCard(Packet3 packet) {
        LoadingTipScreen.getInstance().hide();
        TroopMoveCommand command = new TroopMoveCommand(packet.data, packet.offset);
        Player player = ActorUtil.getActor(command.owner);
        BattleQueue.list.removeAllElements();
        BattleQueue.list.addElement(player.cursor.name);
        BattleQueue.list.addElement((new int[] { 37242, 35784, 522, 75906, 47340, 63936, 37242, 540 }));
        Battle.mainScreen.sendMessage((BattleQueue.build(BattleQueue.list)), true);
        player.busy = false;
        player.actionQueue.push(29, command);
        player.hasCard(command.param);
        if (Battle.localPlayer.ordinal == player.ordinal) {
            Battle.mainScreen.actionQueue.push(false);
        }
        for (int i = 0; i < Battle.playerArray.length; ++i) {
            Player tmp = Battle.playerArray[i];
            if (tmp.ordinal != command.owner) {
                tmp.actionQueue.push(30, command);
            }
        }
        final boolean handled = sendResponse(command.owner, command.target, (byte) 3, command.param);
        if (!handled) {
            Player other = ActorUtil.getActor(command.target);
            other.stack.hidden = false;
            other.stack.count = 0;
            command.execute();
        }
    }

    /**
     * Code 60, sent from state 30, marks the step 1 and costs the target a chip. Then it either
     * hands the turn to the owner or dispatches the order, as finishPlay does.
     */
    private void finishDiscard() {
        LoadingTipScreen.getInstance().hide();
        TroopMoveCommand command = (TroopMoveCommand) actionQueue.getCurrentData();
        command.pathState[command.step - 1] = 1;
        command.state = (byte) (command.step - 1);
        Player player = ActorUtil.getActor(command.target);
        Battle.mainScreen.sendMessage((BattleQueue.build(player.cursor.name, new int[] { 37872, 64206 })), true);
        player.subtractChips(1);
        player.busy = false;
        if (Battle.localPlayer.ordinal == command.target) {
            Battle.mainScreen.actionQueue.push(false);
        }
        Battle.mainScreen.stateMachine.push(command);
        if (player.sentCount <= 0) {
            player.startTurn(command.owner);
            return;
        }
        final boolean handled = command.dispatchOrder(player);
        if (!handled) {
            command.advanceStep();
        }
    }

    /**
     * Code 73 plays an AreaHeal. The source loses the card, and every seat, the source included,
     * gets state 35. Each seat listed from first to last then gains a chip if it has room, unless
     * sendResponse started a response.
     */
    private static void handleAreaEffect(Packet3 packet) {
        LoadingTipScreen.getInstance().hide();
        AreaHeal effect = new AreaHeal(packet.data, packet.offset);
        Player player = ActorUtil.getActor(effect.source);
        player.busy = false;
        player.hasCard(effect.card);
        if (Battle.localPlayer.ordinal == player.ordinal) {
            Battle.mainScreen.actionQueue.push(false);
        }
        for (int i = 0; i < Battle.playerArray.length; ++i) {
            Player tmp = Battle.playerArray[i];
            tmp.actionQueue.push(35, effect);
        }
        Battle.mainScreen.sendMessage(
                (BattleQueue.build(player.cursor.name, new int[] { 69804, 85212, 522, 73638, 86562, 48528,
                        84132, 540 })),
                true);
        Battle.mainScreen.stateMachine.push(effect);
        if (effect.targets != null) {
            final boolean handled = sendResponse(effect.source, effect.target, (byte) 6, effect.card);
            if (handled) {
                return;
            }
            // first and last are 1-based positions in targets. For example, first 2 and last 3
            // visit targets[1] and targets[2].
            for (int i = effect.first; i <= effect.last; ++i) {
                final Player target = ActorUtil.getActor(effect.targets[i - 1]);
                if (target.sentCount < target.sizeHint) {
                    target.addChips(1);
                }
            }
        }
        // The effect advances whether or not it had targets; only a started response returns
        // before this.
        effect.advance();
    }

    /**
     * Code 74 plays a DeployPacket: every seat in playerList gets state 38, and the card picker is
     * filled from order.list for one choice. Without a response the order runs. With one, the
     * picker is stopped.
     */
    private static void handleTrick(Packet3 packet) {
        LoadingTipScreen.getInstance().hide();
        DeployPacket order = new DeployPacket(packet.data, packet.offset);
        Player player = ActorUtil.getActor(order.team);
        player.busy = false;
        player.hasCard(order.count);
        if (Battle.localPlayer.ordinal == player.ordinal) {
            Battle.mainScreen.actionQueue.push(false);
        }
        for (int i = 0; i < Battle.playerList.size; ++i) {
            Player tmp = (Player) Battle.playerList.get(i);
            tmp.actionQueue.push(38, order);
        }
        Battle.mainScreen.sendMessage(
                (BattleQueue.build(player.cursor.name, new int[] { 69804, 85212, 522, 77364, 41310, 38376,
                        34524, 540 })),
                true);
        Battle.mainScreen.stateMachine.push(order);
        // The picker is cleared before it is filled, so choices from an earlier deploy do not
        // remain.
        Battle.mainScreen.cardPicker.clear();
        Battle.mainScreen.cardPicker.pushState(order.list, null);
        Battle.mainScreen.cardPicker.push(true);
        Battle.mainScreen.cardPicker.push((new int[] { 65628, 81216, 87732, 522, 77364, 41310, 38376, 34524,
                540, 34470, 61578 }), (false), (true),
                1);
        final boolean handled = sendResponse(order.team, order.sourceHero, (byte) 7, order.count);
        if (!handled) {
            order.execute();
            return;
        }
        Battle.mainScreen.cardPicker.stop();
    }

    /**
     * Code 75, sent from state 38 in processFirstAction, gives the picking seat its chosen card.
     * The first matching entry of the command's list is marked 1, the pick index is advanced and
     * execute3 continues the deploy.
     */
    private void handleSkillChoice(Packet3 packet) {
        LoadingTipScreen.getInstance().hide();
        final byte playerId = packet.data[packet.offset++];
        byte cardId = packet.data[packet.offset++];
        Player player = ActorUtil.getActor(playerId);
        player.addCard((int) cardId);
        player.busy = false;
        BattleQueue.list.removeAllElements();
        BattleQueue.list.addElement(player.cursor.name);
        BattleQueue.list.addElement((new int[] { 45432, 34452 }));
        BattleQueue.list.addElement((Battle.catalog[cardId].getName()));
        Battle.mainScreen.sendMessage((BattleQueue.build(BattleQueue.list)), true);
        DeployPacket command = (DeployPacket) actionQueue.getCurrentData();
        Battle.mainScreen.cardPicker.setCurrent(cardId, true);
        // Only the first entry equal to the card is marked, so a card listed twice needs two
        // picks.
        for (int i = 0; i < command.list.length; ++i) {
            if (command.list[i] == cardId) {
                command.step[i] = 1;
                break;
            }
        }
        ++command.index;
        command.execute3();
    }

    /**
     * Offers the other seats a chance to respond to a play. rotateToFront returns the seat order
     * starting from fromId, or null when no response applies. When there is an order, a
     * StepSequencePacket is pushed as state 136 on the local queue and executed, and true is
     * returned. Callers run their own effect only on false.
     */
    public static boolean sendResponse(byte fromId, byte toId, byte moveId, int param) {
        boolean flag = false;
        byte[] plan;
        if ((plan = BlockUtil.rotateToFront(fromId, Battle.playerArray)) != null) {
            StepSequencePacket command = new StepSequencePacket(fromId, toId, moveId, param, plan);
            Battle.localPlayer.actionQueue.push(136, command);
            command.execute();
            flag = true;
        }
        return flag;
    }

    /**
     * Code 63 is a response card played during state 136. Its player gives up the card and parity
     * is incremented on the request. If the responder has its own order from rotateToFront the
     * request resumes from it. Otherwise the request finishes.
     */
    private static void handleResponse(Packet3 packet) {
        LoadingTipScreen.getInstance().hide();
        // The local panel is disabled while the response is resolved.
        Battle.mainScreen.actionQueue.push(false);
        UnitPacket effect = new UnitPacket(packet.data, packet.offset);
        Player player = ActorUtil.getActor(effect.code);
        player.hasCard(effect.value);

        StepSequencePacket request = (StepSequencePacket) Battle.localPlayer.actionQueue.getCurrentData();
        Player responder = ActorUtil.getActor(request.current);
        BattleQueue.list.removeAllElements();
        BattleQueue.list.addElement(player.cursor.name);
        BattleQueue.list.addElement(new int[] { 36450 });
        BattleQueue.list.addElement(responder.cursor.name);
        BattleQueue.list.addElement((new int[] { 69804, 85212, 522, 77238, 79938, 51480, 45540, 540 }));
        Battle.mainScreen.sendMessage((BattleQueue.build(BattleQueue.list)), true);
        Battle.mainScreen.stateMachine.push(effect);
        request.parity++;

        byte[] plan;
        if ((plan = BlockUtil.rotateToFront(effect.code, Battle.playerArray)) != null) {
            request.resume(plan, effect.code, effect.value);
            request.execute();
            return;
        }
        request.finish();
    }

    /**
     * Code 64, sent from state 136 by okButton index 3, passes the response to the next seat in
     * the request.
     */
    private void skipResponse() {
        LoadingTipScreen.getInstance().hide();
        Battle.mainScreen.actionQueue.push(false);

        StepSequencePacket request = (StepSequencePacket) actionQueue.getCurrentData();
        request.advance();
    }

    /**
     * Code 5 gives each seat in playerArray its kind, one byte each in array order, and records
     * the ordinal of the kind 0 seat in hostId. The role screen opens in state 8. In a
     * single-player game every live seat also gets a 30005 ms timer (0x7535).
     */
    private void syncReady(Packet3 packet) {
        for (int i = 0; i < Battle.playerArray.length; ++i) {
            final Player player = Battle.playerArray[i];
            player.kind = packet.data[packet.offset++];
            if (player.kind == 0) {
                hostId = player.ordinal;
            }
        }
        SeatSelectScreen instance = SeatSelectScreen.getInstance();
        instance.reset();
        instance.refresh();
        actionQueue.push(8);
        Battle.mainScreen.showRoles((Battle.localPlayer.kind != 0), Battle.singleGame);
        if (Battle.singleGame) {
            for (int i = 0; i < Battle.playerArray.length; ++i) {
                final Player player = Battle.playerArray[i];
                if (!player.host.dead) {
                    player.startTimer(0x7535L);
                }
            }
        }
    }

    /**
     * Code 7 assigns the hero chosen for the kind 0 seat. Its sizeHint and starting sentCount
     * equal the hero's size, plus one when five or more seats play; for example, size 4 with five
     * seats gives 5.
     */
    private void onHeroSelected(Packet3 packet) {
        heroIndex = packet.data[packet.offset++];
        for (int i = 0; i < Battle.playerArray.length; ++i) {
            final Player player = Battle.playerArray[i];
            if (player.kind == 0) {
                player.cursor = Battle.heroes[heroIndex];
                player.sprite = player.cursor;
                if (Battle.playerArray.length >= 5) {
                    player.sentCount = player.sizeHint = player.cursor.size + 1;
                } else {
                    player.sentCount = player.sizeHint = player.cursor.size;
                }
            }
        }
        // The remaining steps run only when the local seat is the kind 0 seat: it marks the pick,
        // loads its skills into the waiter panel and waits for the others.
        if (Battle.localPlayer.kind == 0) {
            busy = false;
            SeatSelectScreen.getInstance().markReady(heroIndex);
            for (int i = 0; i < cursor.skills.length; ++i) {
                Battle.mainScreen.waiter.add(cursor.skills[i]);
            }
            LoadingTipScreen.getInstance().showTip(-1L, "\u7b49\u5f85\u5176\u4ed6\u73a9\u5bb6\u9009\u62e9\u6b66\u5c06",
                    (null));
        }
    }

    private void onHeroAssignment(Packet3 packet) {
        busy = false;
        // Code 9 carries one (seat, hero) byte pair for every seat but one, so with four seats it
        // reads three pairs. Each named seat starts with sentCount and sizeHint equal to the
        // hero's size, with no extra for large games.
        for (int i = 0, size1 = Battle.playerArray.length - 1; i < size1; ++i) {
            final byte val1 = packet.data[packet.offset++];
            final byte val2 = packet.data[packet.offset++];
            Player player = ActorUtil.getActor(val1);
            player.cursor = Battle.heroes[val2];
            player.sprite = player.cursor;
            player.sentCount = player.sizeHint = player.cursor.size;
        }
        // A seat of any kind other than 0 receives every hero skill except those flagged
        // lordSkill.
        if (kind != 0) {
            for (int i = 0; i < cursor.skills.length; ++i) {
                if (!cursor.skills[i].lordSkill) {
                    Battle.mainScreen.waiter.add(cursor.skills[i]);
                }
            }
        }
        // With two seats the other seat is set as the default target.
        if (Battle.playerList.size == 2) {
            Battle.mainScreen.setTarget(ActorUtil.getActor(
                    BlockUtil.nextUnvisited(this, Battle.playerArray)));
        }
    }

    /**
     * Code 11 closes the role phase (state 8) and deals each seat in playerList four cards. The
     * bytes follow in list order, so three seats read 12 bytes.
     */
    private void onPlayerStats(Packet3 packet) {
        actionCounter = 0;
        actionQueue.popState(8);
        Battle.mainScreen.clear();
        int var1 = packet.offset;
        for (byte i = 0; i < Battle.playerList.size; ++i) {
            Player player = (Player) Battle.playerList.get(i);
            player.busy = false;
            for (int j = 0; j < 4; ++j) {
                player.addCard((int) packet.data[var1 + j]);
            }
            var1 += 4;
        }
    }

    /**
     * Moves the current seat from state 1 to 2, then handles what its slots require before the
     * play phase. A chain card, when isTimeout is true, raises a MoveOrder under state 42.
     * Otherwise a secondaryChain card raises a RoomActionMessage under state 41. Either one asks
     * for responses with moves 11 or 10. With neither, state 2 becomes 3 and heroes of cursor kind
     * 18 or 19 get an optional step.
     */
    public final void sendTurnState(boolean isTimeout) {
        if (actionQueue.getCurrentState() != 2) {
            actionQueue.popState(1);
            actionQueue.push(2);
            Battle.mainScreen.sendMessage(BattleQueue.build(cursor.name, new int[] { 61758, 35658, 48348, 36342 }), true);
        }
        // The state checks make a repeated call skip the push and message it already made.
        if (chain != null && isTimeout) {
            byte self = ordinal;
            // The MoveOrder goes from this seat to the seat nextUnvisited names, with the chain
            // card and -1 as the still-unknown choice.
            byte next = BlockUtil.nextUnvisited(this, Battle.playerArray);
            int cardId = chainId;
            MoveOrder packet = new MoveOrder(self, next, cardId, -1);
            Battle.localPlayer.actionQueue.push(42, packet);
            boolean handled = sendResponse(packet.unitType, packet.unitType, (byte) 11, packet.amount);
            if (!handled) {
                Player other = ActorUtil.getActor(packet.unitType);
                other.busy = false;
            }
        } else if (secondaryChain != null) {
            // The secondary card is offered with the seat as both source and target, since it
            // affects only its holder.
            byte self = ordinal;
            int cardId = secondaryChainId;
            RoomActionMessage packet = new RoomActionMessage(self, cardId, -1);
            Battle.localPlayer.actionQueue.push(41, packet);
            boolean handled = sendResponse(packet.ownerId, packet.ownerId, (byte) 10, packet.targetId);
            if (!handled) {
                Player other = ActorUtil.getActor(packet.ownerId);
                other.busy = false;
            }
        } else {
            if (actionQueue.getCurrentState() != 3) {
                actionQueue.popState(2);
                actionQueue.push(3);
                Battle.mainScreen.sendMessage(BattleQueue.build(cursor.name, new int[] { 59202, 61578, 48348,
                        36342 }), true);
            }
            switch ((cursor.kind)) {
                case 18: {
                    final Snapshot result;
                    // For kind 18, a plan of size 1 opens state 118 with a 30000 ms timer and a
                    // prompt for the local seat, answered by gatherItems. Size 2 shows the plan's
                    // error only to the local seat.
                    switch ((result = ActorUtil.planMove(this, Battle.playerArray)).size) {
                        case 1: {
                            startTimer(0x7530L);
                            actionQueue.push(118);
                            if (Battle.localPlayer.ordinal == ordinal) {
                                Battle.mainScreen.hintPanel.show(
                                        (new int[] { 70056, 38664, 69804, 85212, 46170, 60282, 74916,
                                                78066, 3924, 60408, 51480, 83826, 37872, 64206, 59202,
                                                61578, 3582, 66456, 43776, 33048, 90252, 36666, 54648,
                                                59148, 3510, 90252, 68688, 83376, 59148, 3528, 48060,
                                                67860, 34470, 70326, 61578, 53856, 40464, 72306, 45594,
                                                31752, 65988, 83376, 88632, 61578 }));
                                return;
                            }
                            break;
                        }
                        case 2: {
                            if (Battle.localPlayer.ordinal == ordinal) {
                                Battle.mainScreen.sendMessage(result.ids, (false));
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }

                case 19: {
                    startTimer(0x7530L);
                    // Kind 19 opens state 124, answered by requestTrade with code 27 or 28.
                    actionQueue.push(124);
                    if (Battle.localPlayer.ordinal == ordinal) {
                        Battle.mainScreen.hintPanel.show(
                                (new int[] { 70056, 38664, 69804, 85212, 46170, 60282, 57024, 83502, 3924,
                                        69804, 85212, 57024, 83502, 47556, 68688, 59202, 83376, 88632,
                                        61578, 3582, 34020, 69804, 85212, 522, 67968, 540, 45450, 522,
                                        50598, 35928, 540, 87642, 31176, 34470, 68436, 42390, 46584, 3672 }));
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Code 79, sent from state 52, moves the marker card of the Effect's target into the source's
     * hand and empties the target's marker slot, then completes the effect.
     */
    private void swapItems() {
        LoadingTipScreen.getInstance().hide();
        Effect effect = (Effect) this.actionQueue.getCurrentData();
        Player source = ActorUtil.getActor(effect.sourceId);
        Player target = ActorUtil.getActor(effect.targetId);
        target.busy = false;
        BattleQueue.entries.removeAllElements();
        BattleQueue.entries.addElement(target.cursor.name);
        BattleQueue.entries.addElement(new int[]{37872, 64206});
        Battle.hud.showMessage(BattleQueue.flatten(BattleQueue.entries), true);
        BattleQueue.entries.removeAllElements();
        BattleQueue.entries.addElement(source.cursor.name);
        BattleQueue.entries.addElement(new int[]{45432, 34452});
        BattleQueue.entries.addElement(target.cursor.name);
        BattleQueue.entries.addElement(new int[]{34470, 77346, 64152});
        BattleQueue.entries.addElement(Battle.catalog[target.markerId].getName());
        Battle.hud.showMessage(BattleQueue.flatten(BattleQueue.entries), true);
        // The id is read before marker is cleared, since the message and addCard both need it.
        source.addCard(target.markerId);
        target.marker = null;
        target.markerId = -1;
        effect.complete();
    }

    /**
     * Move confirmation: accepting with other than one target only shows a message and leaves state
     * 44 queued, so the player can pick again.
     */
    public final void handleMove(boolean accepted, BaseEntity[] targets) {
        if(accepted == true) {
            Battle.hud.log.clear();

            if(targets.length != 1) {
                Battle.hud.showMessage(new int[]{29232, 60282, 74646, 69660, 36450, 36666, 40446, 75690, 46566, 69804, 85212, 50598, 35928}, false);
            } else {
                // Both defenderId and activeSide get the same ordinal here; processMove later reads activeSide
                // to find the moving player and compares it with attackerId to choose whose turn
                // follows.
                Charge command = (Charge) this.actionQueue.popState(44);
                command.defenderId = targets[0].ordinal;
                command.activeSide = targets[0].ordinal;
                this.sendMoveOrder(command);
            }
        } else {
            Battle.hud.log.clear();
            this.actionQueue.popState(44);
        }
    }

    /**
     * Code 80 reaches applyMoveOrder, which replays the Charge on every device.
     */
    private void sendMoveOrder(Charge command) {
        this.sendData(80, command);
    }

    /**
     * Rebuilds the Charge from the packet and plays its turn with false, where handleMoveOrder
     * passes true.
     */
    private static void applyMoveOrder(Packet3 packet) {
        LoadingTipScreen.getInstance().hide();
        Charge command = new Charge(packet.data, packet.offset);
        command.playTurn(false);
    }

    /**
     * Code 81, sent from state 46, resolves the Charge held under the current state. It sets mode
     * 1 and timeout 1800, disables the panel and takes chips from the moving seat.
     */
    private void processMove() {
        LoadingTipScreen.getInstance().hide();
        Charge command = (Charge) this.actionQueue.getCurrentData();
        command.mode = 1;
        command.timeout = 1800;
        Battle.hud.panel.setEnabled(false);
        Battle.hud.events.record(command);
        Player player = ActorUtil.getActor(command.activeSide);
        player.busy = false;

        // Cost 1 costs two chips unless the target's cursor type is 19; every other case costs
        // one.
        if(command.cost == 1 && player.cursor.kind != 19) {
            player.subtractChips(2);
        } else {
            player.subtractChips(1);
        }

        // When the target has no sends left, the turn passes to whichever of first and second is
        // not the target (attackerId or defenderId), and the retry check below is skipped.
        if(player.sentCount <= 0) {
            byte nextPlayer;

            // Example: owner 2, opponent 5, target 2 gives the next turn to 5; target = 5
            // gives it to 2.
            if(command.activeSide == command.attackerId) {
                nextPlayer = command.defenderId;
            } else {
                nextPlayer = command.attackerId;
            }

            player.startTurn(nextPlayer);
            return;
        }

        // With chips left, the effect is applied, and the battle finishes only when applyEffect
        // returns false.
        if(!command.applyEffect()) {
            command.finishBattle();
        }
    }

    /**
     * Target pick for state 39: exactly one target is required, and it becomes the MovePacket's
     * sourceId, which code 22 treats as the receiving seat.
     */
    public final void handleAttack(boolean accepted, BaseEntity[] targets) {
        if(accepted == true) {
            Battle.hud.log.clear();

            if(targets.length != 1) {
                Battle.hud.showMessage(new int[]{29232, 60282, 74646, 69660, 36450, 36666, 40446, 75690, 46566, 69804, 85212, 53406, 29232, 71550, 70812}, false);
            } else {
                MovePacket command = (MovePacket) this.actionQueue.popState(39);
                command.sourceId = targets[0].ordinal;
                this.sendAttackOrder(command);
            }
        } else {
            Battle.hud.log.clear();
            this.actionQueue.popState(39);
        }
    }

    private void sendAttackOrder(MovePacket command) {
        this.sendData(22, command);
    }

    /**
     * Target pick for state 13: exactly one target fills the UnitAction's slot, and sendUnitData
     * chooses its code. A wrong count keeps state 13 for another try.
     */
    public final void handleStop(boolean accepted2, BaseEntity[] targets) {
        if(accepted2 == true) {
            if(targets.length != 1) {
                Battle.hud.showMessage(new int[]{29232, 60282, 74646, 69660, 36450, 36666, 40446, 75690, 46566, 69804, 85212, 67968}, false);
                return;
            }

            Battle.hud.log.clear();
            UnitAction action = (UnitAction) this.actionQueue.popState(13);
            action.slot = targets[0].ordinal;
            this.sendUnitData(action);
        } else {
            Battle.hud.log.clear();
            this.actionQueue.popState(13);
        }
    }

    /**
     * Chooses the code from the state under the one just popped. States 33, 46 and 73 copy the
     * action into a SquadData and send it as 57. States 4 and 52 send it as 24. Any other state
     * sends nothing.
     */
    private void sendUnitData(UnitAction action) {
        int stateIndex = this.actionQueue.getCurrentState();

        switch(stateIndex) {
            case 33: {
                SquadData squad = new SquadData(null, 0);
                squad.copyFrom(action);
                this.sendData(57, squad);
                return;
            }
            case 4: {
                this.sendData(24, action);
                return;
            }
            case 46: {
                SquadData squad = new SquadData(null, 0);
                squad.copyFrom(action);
                this.sendData(57, squad);
                return;
            }
            case 52: {
                // State 52 fills a zero target3 from BlockUtil.kindCodeOf before sending; a nonzero
                // value is kept.
                if(action.mode == 0) {
                    action.mode = BlockUtil.kindCodeOf(this);
                }

                this.sendData(24, action);
                return;
            }
            case 73: {
                SquadData squad = new SquadData(null, 0);
                squad.copyFrom(action);
                this.sendData(57, squad);
            }
        }
    }

    private void sendBuildOrder(IndexedBranch command) {
        this.sendData(102, command);
    }

    /**
     * Target pick for state 65: up to three targets' ordinals are set into the IndexedBranch and
     * sent as 102. More than three shows a message and keeps state 65.
     */
    public final void handleBuild(boolean accepted, BaseEntity[] targets) {
        if(accepted == true) {
            if(targets.length <= 3) {
                Battle.hud.log.clear();
                IndexedBranch command = (IndexedBranch) this.actionQueue.popState(65);
                byte[] ids = new byte[targets.length];

                for(int i = 0; i < ids.length; ++i) {
                    ids[i] = targets[i].ordinal;
                }

                command.setData(ids);
                this.sendBuildOrder(command);
            } else {
                Battle.hud.showMessage(new int[]{37728, 74106, 44208, 123678, 92754, 36666, 90144, 60282, 67968, 67644, 40446, 75690, 46566}, false);
            }
        } else {
            Battle.hud.log.clear();
            this.actionQueue.popState(65);
        }
    }

    /**
     * Answers state 55 with code 38 and the choice, or code 40 on decline. The OptionReply is read
     * without popping, because the code 38 and 40 handlers pop state 55 themselves.
     */
    public final void setRallyPoint(boolean apply, int rallyPoint) {
        Battle.hud.cmd.reset();
        OptionReply order = (OptionReply) this.actionQueue.getCurrentData();

        if(apply == true) {
            order.choice = rallyPoint;
            this.sendData(38, order);
        } else {
            this.sendData(40, null);
        }
    }

    /**
     * Exactly two ids are needed before the TeamCommandPacket goes out as 33. None, one, or more
     * than two show a message each and keep the state. Decline sends 34.
     */
    public final void setGroup(boolean apply, int[] ids) {
        if(apply == true) {
            if(ids == null || ids.length <= 0) {
                Battle.hud.showMessage(new int[]{65628, 81216, 87732, 83070, 64206, 90288, 34470, 61578}, false);
                return;
            }

            if(ids.length == 1) {
                Battle.hud.showMessage(new int[]{60822, 28062, 80856, 81216, 87732, 54648, 88632, 61578}, false);
                return;
            }

            if(ids.length == 2) {
                Battle.hud.cmd.reset();
                TeamCommandPacket command = (TeamCommandPacket) this.actionQueue.getCurrentData();
                command.hand = ids;
                this.sendData(33, command);
            } else {
                Battle.hud.showMessage(new int[]{60822, 29232, 60282, 81216, 87732, 36666, 85626, 54648, 88632, 34470, 61578}, false);
            }
        } else {
            Battle.hud.cmd.reset();
            this.sendData(34, null);
        }
    }

    /**
     * One or two ids are accepted and set as the Targeting's choices, then sent as 41. Decline
     * sends 43.
     */
    public final void setWaypoints(boolean apply, int[] waypointIds) {
        if(apply == true) {
            if(waypointIds != null && waypointIds.length > 0) {
                if(waypointIds.length != 1) {
                    if(waypointIds.length != 2) {
                        Battle.hud.showMessage(new int[]{60822, 29232, 60282, 81216, 87732, 36666, 85626, 54648, 88632, 34470, 61578}, false);
                        return;
                    }
                }

                Battle.hud.cmd.reset();
                Targeting command = (Targeting) this.actionQueue.getCurrentData();
                command.choices = waypointIds;
                this.sendData(41, command);
            } else {
                Battle.hud.showMessage(new int[]{65628, 81216, 87732, 83070, 64206, 90288, 34470, 61578}, false);
            }
        } else {
            Battle.hud.cmd.reset();
            this.sendData(43, null);
        }
    }

    /**
     * State 76 is always popped first; on accept, state 77 is pushed with a fresh CardExchange that
     * setPath later pops and fills.
     */
    private void sendSelectionInfo(boolean apply) {
        this.actionQueue.popState(76);

        if(apply == true) {
            CardExchange data = new CardExchange(this.ordinal, null);
            this.actionQueue.pushStateWithData(77, data);
            Battle.hud.cmd.begin();
            Battle.hud.cmd.add(this.slots.toArray(), null);
            // Counts only the marker, timer, lock and waiter entries that are both set and have a
            // non-negative id; the total is added to slots.size to give the emit limit.
            int total = 0;

            if(this.marker != null && this.markerId >= 0) {
                Battle.hud.cmd.add(this.markerId, true);
                total = total + 1;
            }

            if(this.timer != null && this.timerId >= 0) {
                Battle.hud.cmd.add(this.timerId, true);
                total = total + 1;
            }

            if(this.lockHolder != null && this.lockId >= 0) {
                Battle.hud.cmd.add(this.lockId, true);
                total = total + 1;
            }

            if(this.waiter != null && this.waiterId >= 0) {
                Battle.hud.cmd.add(this.waiterId, true);
                total = total + 1;
            }

            Battle.hud.cmd.emit(new int[]{65628, 81216, 87732, 83070, 73998, 44460, 34470, 61578, 3510, 51480, 83826, 81216, 87732, 36666, 88632, 3528}, true, true, total + this.slots.size);
        }
    }

    /**
     * Pick for state 77: any non-empty selection is stored in the CardExchange, which goes out as
     * 106, and handleMessage code 106 applies it. An empty pick shows a message and keeps state
     * 77.
     */
    public final void setPath(boolean selectionMode, int[] selectionIds) {
        if(selectionMode == true) {
            if(selectionIds != null && selectionIds.length > 0) {
                Battle.hud.cmd.reset();
                CardExchange command = (CardExchange) this.actionQueue.popState(77);
                command.cards = selectionIds;
                this.sendData(106, command);
            } else {
                Battle.hud.showMessage(new int[]{65628, 81216, 87732, 83070, 64206, 90288, 34470, 61578}, false);
            }
        } else {
            Battle.hud.cmd.reset();
            this.actionQueue.popState(77);
        }
    }

    /**
     * Answers state 101. On accept, a ProductionOrder goes out as code 82 with the ordinals of
     * stack.items, starting at step 1. On decline, if the state now on top is 17 or 30, the panel
     * is re-enabled with its message and the pending packet is recorded again.
     */
    private void requestCancel(boolean accepted) {
        this.actionQueue.popState(101);

        if(accepted == true) {
            // Assumes stack.items has at least one entry, since targets[0] is read as the first
            // id.
            byte[] targets = new byte[this.stack.items.length];
            int index = 0;

            while(index < targets.length) {
                targets[index] = this.stack.items[index].ordinal;
                ++index;
            }

            ProductionOrder order = new ProductionOrder(this.ordinal, targets[0], ((byte)1), ((byte)targets.length), targets);
            this.sendData(82, order);
        } else {
            int stateIndex = this.actionQueue.getCurrentState();

            switch(stateIndex) {
                case 17:
                case 30: {
                    Battle.hud.panel.setEnabled(true);
                    Battle.hud.panel.configure(true, false, false, true);
                    Battle.hud.showMessage(new int[]{60822, 51480, 83826, 31986, 522, 68256, 540, 3582, 38664, 87750, 35334, 81378}, false);
                    Battle.hud.events.record(this.actionQueue.getCurrentData());
                }
            }
        }
    }

    /**
     * Answers state 71 like requestCancel, but with a GroupCommand sent as 84. On decline, states
     * 33 and 46 show one message and state 52 another.
     */
    private void requestRepair(boolean accepted) {
        this.actionQueue.popState(71);

        if(accepted == true) {
            byte[] targets = new byte[this.stack.items.length];
            int index = 0;

            while(index < targets.length) {
                targets[index] = this.stack.items[index].ordinal;
                ++index;
            }

            GroupCommand command = new GroupCommand(this.ordinal, targets[0], ((byte)1), ((byte)targets.length), targets);
            this.sendData(84, command);
        } else {
            int stateIndex = this.actionQueue.getCurrentState();

            switch(stateIndex) {
                case 33:
                case 46: {
                    Battle.hud.panel.setEnabled(true);
                    Battle.hud.panel.configure(true, false, false, true);
                    Battle.hud.showMessage(new int[]{60822, 51480, 83826, 31986, 522, 67968, 540, 3582, 38664, 87750, 35334, 81378}, false);
                    Battle.hud.events.record(this.actionQueue.getCurrentData());
                    return;
                }
                case 52: {
                    Battle.hud.panel.setEnabled(true);
                    Battle.hud.panel.configure(true, false, false, true);
                    Battle.hud.showMessage(new int[]{60822, 51480, 83826, 31986, 522, 67968, 540, 3582, 38664, 87750, 36450, 37728, 45432, 34452, 60822, 34470, 77346, 64152}, false);
                    Battle.hud.events.record(this.actionQueue.getCurrentData());
                }
            }
        }
    }

    /**
     * On accept, pushes state 85 with a RepairOrder whose target is -1 until sendRepairTarget fills it
     * from the chosen target.
     */
    private void requestStop(boolean accepted) {
        this.actionQueue.popState(84);

        if(accepted == true) {
            RepairOrder command = new RepairOrder(this.ordinal, ((byte)-1));
            this.actionQueue.pushStateWithData(85, command);
            Battle.hud.log.flush();
            int i = 0;

            while(i < this.stack.items.length) {
                Battle.hud.log.add(this.stack.items[i]);
                ++i;
            }

            Battle.hud.log.add(new int[]{65628, 81216, 87732, 37566, 46890, 34470, 36450, 79308}, 1);
        }
    }

    /**
     * Target pick for state 85: exactly one target sets the RepairOrder's targetId, which code 110
     * starts on every device.
     */
    public final void sendRepairTarget(boolean accepted, BaseEntity[] targets) {
        if(accepted == true) {
            if(targets.length != 1) {
                Battle.hud.showMessage(new int[]{29232, 60282, 74646, 69660, 81216, 87732, 36666, 40446, 66744, 69804, 85212, 37566, 46890}, false);
                return;
            }

            Battle.hud.log.clear();
            RepairOrder command = (RepairOrder) this.actionQueue.popState(85);
            command.targetId = targets[0].ordinal;
            this.sendData(110, command);
        } else {
            Battle.hud.log.clear();
            this.actionQueue.popState(85);
        }
    }

    /**
     * Opens an exchange: an ExchangePacket goes under state 92 on the local queue and this seat
     * gets 30000 ms. On the local seat the offered targets are kept in stack.items for the later
     * pick.
     */
    public final void broadcastCommand(BaseEntity[] targets) {
        ExchangePacket req = new ExchangePacket(this.ordinal);
        Battle.localPlayer.actionQueue.pushStateWithData(92, req);
        this.startTimer(30000L);

        if(Battle.localPlayer.ordinal == this.ordinal) {
            this.stack.items = targets;
            Battle.hud.status.show(new int[]{70056, 38664, 69804, 85212, 46170, 60282, 55692, 53784, 3510, 55692, 53784, 51480, 83826, 26244, 68436, 42390, 91530, 83574, 40482, 28494, 66744, 3528});
        }
    }

    /**
     * Accepting state 92 pushes the same request again as 93 and asks the local seat for one card.
     * Declining sends 62, whose handler (sendStance) pops 92 and applies the request with false.
     */
    private void onTransfer(boolean accepted) {
        if(accepted == true) {
            ExchangePacket req = (ExchangePacket) this.actionQueue.getCurrentData();
            this.actionQueue.pushStateWithData(93, req);

            if(Battle.localPlayer.ordinal == this.ordinal) {
                Battle.hud.cmd.begin();
                Battle.hud.cmd.add(this.slots.toArray(), null);
                Battle.hud.cmd.emit(new int[]{65628, 81216, 87732, 83070, 64206, 35334, 34470, 61578}, true, true, 1);
            }
        } else {
            this.sendData(62, null);
        }
    }

    /**
     * Answers state 93 with the chosen card and moves to 94, listing stack.items for the target
     * pick. Decline pops 93 and sends 62, which leaves state 92 for sendStance to pop.
     */
    public final void setStance2(boolean apply, int slotCount2) {
        if(apply == true) {
            Battle.hud.cmd.reset();
            ExchangePacket req = (ExchangePacket) this.actionQueue.popState(93);
            req.card = slotCount2;
            this.actionQueue.pushStateWithData(94, req);
            Battle.hud.log.flush();
            int i = 0;

            while(i < this.stack.items.length) {
                Battle.hud.log.add(this.stack.items[i]);
                ++i;
            }

            Battle.hud.log.add(new int[]{65628, 81216, 87732, 55692, 53784, 34470, 59760, 28386}, 1);
        } else {
            Battle.hud.cmd.reset();
            this.actionQueue.popState(93);
            this.sendData(62, null);
        }
    }

    /**
     * Target pick for state 94: exactly one target completes the request, which goes out as 61.
     * readStance then pops 92 and applies it with true.
     */
    public final void handleHold(boolean accepted, BaseEntity[] targets) {
        if(accepted == true) {
            if(targets.length != 1) {
                Battle.hud.showMessage(new int[]{29232, 60282, 74646, 69660, 81216, 87732, 36666, 40446, 66744, 69804, 85212, 55692, 53784}, false);
                return;
            }

            Battle.hud.log.clear();
            ExchangePacket req = (ExchangePacket) this.actionQueue.popState(94);
            req.target = targets[0].ordinal;
            this.sendData(61, req);
        } else {
            Battle.hud.log.clear();
            this.actionQueue.popState(94);
            this.sendData(62, null);
        }
    }

    /**
     * Code 61: pops the request under state 92, refills source, target and card from three bytes
     * when data is present, and applies it.
     */
    private void readStance(Packet3 packet) {
        LoadingTipScreen.getInstance().hide();
        Battle.hud.status.clear();
        ExchangePacket req = (ExchangePacket) this.actionQueue.popState(92);

        if(packet.data != null) {
            int offset = packet.offset;
            req.source = packet.data[offset++];
            req.target = packet.data[offset++];
            req.card = packet.data[offset];
        }

        req.apply(true);
    }

    private void sendStance() {
        LoadingTipScreen.getInstance().hide();
        Battle.hud.status.clear();
        ExchangePacket req = (ExchangePacket) this.actionQueue.popState(92);
        req.apply(false);
    }

    /**
     * Opens state 125 with a Pattern whose subtype is the given count cast to a byte; values above
     * 127 wrap. togglePatrol answers it with code 47 or 48.
     */
    public final void sendTimeSync(int timeoutSeconds) {
        Pattern req = new Pattern(this.ordinal);
        req.subtype = ((byte)timeoutSeconds);
        Battle.localPlayer.actionQueue.pushStateWithData(125, req);
        this.startTimer(30000L);

        if(Battle.localPlayer.ordinal == this.ordinal) {
            BattleQueue.entries.removeAllElements();
            BattleQueue.entries.addElement(new int[]{60408, 35334, 54900});
            BattleQueue.entries.addElement(BattleQueue.encodeValue(((long)timeoutSeconds)));
            BattleQueue.entries.addElement(new int[]{34650, 81378, 3582, 70056, 38664, 37242, 35784, 46170, 60282, 83556, 46350, 3924});
            Battle.hud.status.show(BattleQueue.flatten(BattleQueue.entries));
        }
    }

    private void togglePatrol(boolean cancelMode) {
        if(cancelMode == true) {
            this.sendData(47, null);
        } else {
            this.sendData(48, null);
        }
    }

    /**
     * Code 47: the Pattern is rebuilt from the packet, state 125 is popped, and it dispatches with
     * the state now on top and true.
     */
    private void applyPatrol(Packet3 packet) {
        LoadingTipScreen.getInstance().hide();
        Battle.hud.status.clear();
        Pattern req = new Pattern(packet.data, packet.offset);
        this.actionQueue.popState(125);
        req.dispatch(this.actionQueue.getCurrentState(), true);
    }

    /**
     * Code 48: the Pattern held under 125 is popped and dispatched with false.
     */
    private void sendPatrol() {
        LoadingTipScreen.getInstance().hide();
        Battle.hud.status.clear();
        Pattern req = (Pattern) this.actionQueue.popState(125);
        req.dispatch(this.actionQueue.getCurrentState(), false);
    }

    /**
     * Opens state 110 with a MoveCardPacket from this seat to holder, its card index -1 until
     * setPriority fills it.
     */
    public final void startTurnWithSpawn(byte holder) {
        MoveCardPacket req = new MoveCardPacket(this.ordinal, holder, -1);
        Battle.localPlayer.actionQueue.pushStateWithData(110, req);
        this.startTimer(30000L);

        if(Battle.localPlayer.ordinal == this.ordinal) {
            Player holderPlayer = ActorUtil.getActor(holder);
            BattleQueue.entries.removeAllElements();
            BattleQueue.entries.addElement(holderPlayer.cursor.name);
            BattleQueue.entries.addElement(new int[]{36450, 60408, 87642, 31176, 68436, 42390, 3582, 70056, 38664, 37242, 35784, 46170, 60282, 37566, 52452, 3924});
            Battle.hud.status.show(BattleQueue.flatten(BattleQueue.entries));
        }
    }

    /**
     * Accepting state 110 lists the holder's cards from buildHandles. When there are any, state
     * 111 is pushed and the local seat picks one. When there are none, or on decline, code 51 is
     * sent and sendPriority applies the packet with false.
     */
    private void onLoadTargets(boolean accepted) {
        if(accepted == true) {
            MoveCardPacket req = (MoveCardPacket) this.actionQueue.getCurrentData();
            Player holder = ActorUtil.getActor(req.toSlot);
            IntPair[] handles = holder.buildHandles(false);

            if(handles != null) {
                this.actionQueue.pushStateWithData(111, req);

                if(Battle.localPlayer.ordinal == this.ordinal) {
                    Battle.hud.cmd.begin();

                    int i = 0;

                    while(i < handles.length) {
                        Battle.hud.cmd.add(handles[i].first, handles[i].second);
                        ++i;
                    }

                    Battle.hud.cmd.emit(new int[]{65628, 81216, 87732, 37566, 52452, 34470, 61578}, true, true, 1);
                }
            } else {
                if(Battle.localPlayer.ordinal == this.ordinal) {
                    Battle.hud.showMessage(new int[]{36450, 37728, 57996, 61578, 54900, 3582, 29232, 60282, 37242, 35784, 37566, 52452, 3924}, false);
                }

                this.sendData(51, null);
            }
        } else {
            this.sendData(51, null);
        }
    }

    /**
     * Pick for state 111: the chosen index goes into the packet, sent as 50, and applyPriority
     * applies it with true. Decline pops 111 and sends 51.
     */
    public final void setPriority(boolean accepted, int cardIndex) {
        if(accepted == true) {
            Battle.hud.cmd.reset();
            MoveCardPacket req = (MoveCardPacket) this.actionQueue.popState(111);
            req.cardIndex = cardIndex;
            this.sendData(50, req);
        } else {
            Battle.hud.cmd.reset();
            this.actionQueue.popState(111);
            this.sendData(51, null);
        }
    }

    /**
     * Code 50: pops state 110, refills from, to and card index from three bytes when present, and
     * executes with the state now on top.
     */
    private void applyPriority(Packet3 packet) {
        LoadingTipScreen.getInstance().hide();
        Battle.hud.status.clear();
        MoveCardPacket req = (MoveCardPacket) this.actionQueue.popState(110);

        if(packet.data != null) {
            int offset = packet.offset;
            req.fromSlot = packet.data[offset++];
            req.toSlot = packet.data[offset++];
            req.cardIndex = packet.data[offset];
        }

        req.execute(this.actionQueue.getCurrentState(), true);
    }

    private void sendPriority() {
        LoadingTipScreen.getInstance().hide();
        Battle.hud.status.clear();
        MoveCardPacket req = (MoveCardPacket) this.actionQueue.popState(110);
        req.execute(this.actionQueue.getCurrentState(), false);
    }

    /**
     * Opens state 113 with a WaitRequest towards target, answered by onRelease with code 121 or
     * 122.
     */
    public final void sendEject(byte target) {
        WaitRequest req = new WaitRequest(this.ordinal, target);
        Battle.localPlayer.actionQueue.pushStateWithData(113, req);
        this.startTimer(30000L);

        if(Battle.localPlayer.ordinal == this.ordinal) {
            Player targetPlayer = ActorUtil.getActor(target);
            BattleQueue.entries.removeAllElements();
            BattleQueue.entries.addElement(targetPlayer.cursor.name);
            BattleQueue.entries.addElement(new int[]{36450, 60408, 87642, 31176, 68436, 42390, 3582, 70056, 38664, 37242, 35784, 39852, 55026, 3924});
            Battle.hud.status.show(BattleQueue.flatten(BattleQueue.entries));
        }
    }

    private void onRelease(boolean accepted) {
        if(accepted == true) {
            this.sendByte(121, this.ordinal);
        } else {
            this.sendByte(122, this.ordinal);
        }
    }

    /**
     * The request is taken off the network queue (state 113, as the room takes it); the source
     * gets state 114, the target 115, and everyone else 116.
     */
    private static void applyTransfer(Packet3 packet) {
        LoadingTipScreen.getInstance().hide();
        Battle.hud.status.clear();
        // The top entry is taken whatever its state, so this handler relies on the WaitRequest
        // being on top of the local queue.
        WaitRequest req = (WaitRequest) Battle.localPlayer.actionQueue.popTopData();
        req.parse(packet.data, packet.offset);
        Player role1 = ActorUtil.getActor(req.sourceSlot);
        Player role2 = ActorUtil.getActor(req.targetSlot);
        role1.busy = false;
        Battle.hud.panel.setEnabled(false);
        BattleQueue.entries.removeAllElements();
        BattleQueue.entries.addElement(role1.cursor.name);
        BattleQueue.entries.addElement(new int[]{36450});
        BattleQueue.entries.addElement(role2.cursor.name);
        BattleQueue.entries.addElement(new int[]{37242, 35784, 46170, 60282, 522, 39852, 55026, 540});
        Battle.hud.showMessage(BattleQueue.flatten(BattleQueue.entries), true);
        role1.actionQueue.pushStateWithData(114, req);
        role2.actionQueue.pushStateWithData(115, req);
        int i = 0;

        // every other player only watches the exchange
        while(i < Battle.playerList.size) {
            Player u = (Player) Battle.playerList.get(i);

            if(u.ordinal != req.sourceSlot && u.ordinal != req.targetSlot) {
                u.actionQueue.pushStateWithData(116, req);
            }

            ++i;
        }

        // Phase 1 selects one of the two announcement texts.
        if(req.phase == 1) {
            BattleQueue.entries.removeAllElements();
            BattleQueue.entries.addElement(role1.cursor.name);
            BattleQueue.entries.addElement(new int[]{522, 39852, 55026, 540, 61758, 35658, 31176, 40698, 3582, 61758, 35658, 61578, 76302});
            BattleQueue.entries.addElement(Battle.catalog[req.moveId].getName());
            Battle.hud.showMessage(BattleQueue.flatten(BattleQueue.entries), true);
        } else {
            BattleQueue.entries.removeAllElements();
            BattleQueue.entries.addElement(role1.cursor.name);
            BattleQueue.entries.addElement(new int[]{522, 39852, 55026, 540, 61758, 35658, 69480, 26442, 3582, 61758, 35658, 61578, 76302});
            BattleQueue.entries.addElement(Battle.catalog[req.moveId].getName());
            Battle.hud.showMessage(BattleQueue.flatten(BattleQueue.entries), true);
        }

        Battle.hud.events.record(req);
        byte emptySlot;

        // As in handleMessage, a seat named by findFirstCandidate responds first through
        // performSkill with mode 6, and the request waits under state 114 on the local queue. With
        // none, it runs at once.
        if((emptySlot = BlockUtil.findFirstCandidate(Battle.playerArray)) >= 0) {
            Battle.localPlayer.actionQueue.pushStateWithData(114, req);
            Player newHero = ActorUtil.getActor(emptySlot);
            newHero.performSkill(req.sourceSlot, req.moveId, ((byte)6));
        } else {
            req.execute();
        }
    }

    /**
     * Code 122: the WaitRequest on top of the local queue is removed and told which state is now
     * on top.
     */
    private static void sendTransfer() {
        LoadingTipScreen.getInstance().hide();
        Battle.hud.status.clear();
        WaitRequest req = (WaitRequest) Battle.localPlayer.actionQueue.popTopData();
        req.onAction(Battle.localPlayer.actionQueue.getCurrentState());
    }

  /**
   * Answers the local WaitRequest with exactly two chosen ids, sent as code 123 and read by
   * handleSetUnits. None, or any count other than two, shows a message. Decline sends byte 124,
   * and handleCancel cancels the request.
   */
  public final void sendTargets(boolean confirm, int[] targetId)
  {
    if (confirm)
    {
      if ((targetId == null) || (targetId.length <= 0))
      {
        Battle.ui.showMessage(new int[] { 65628, 81216, 87732, 61578 }, false);

        return;
      }
      else if (targetId.length != 2)
      {
        Battle.ui.showMessage(new int[] { 60822, 28062, 80856, 81216, 87732, 54648, 88632, 61578 }, false);

        return;
      }

      Battle.ui.commands.clear();

      // peekState leaves the request on the queue; handleSetUnits and handleCancel still find it
      // there.
      WaitRequest waitack = (WaitRequest) (Battle.localPlayer.actionQueue.peekState());
      waitack.argIds = targetId;
      sendData(123, waitack);
    }
    else
    {
      Battle.ui.commands.clear();
      sendByte(124, ordinal);
    }
  }
  /**
   * Code 123: the request on top of the local queue reads the packet. Its target seat gives up the
   * chosen cards, which are named in the message, and the turn step is finished.
   */
  private static void handleSetUnits(Packet3 p)
  {
    LoadingTipScreen.getInstance().hide();
    Battle.ui.commands.clear();

    WaitRequest waitack;

    (waitack = (WaitRequest) Battle.localPlayer.actionQueue.peekState()).syncDispatch(p.data, p.offset);

    Player other = ActorUtil.getActor(waitack.targetSlot);

    other.busy = false;
    other.removeCards(waitack.argIds);
    BattleQueue.messageParts.removeAllElements();
    BattleQueue.messageParts.addElement(other.cursor.name);
    BattleQueue.messageParts.addElement(new int[] { 64206, 35334, 70326, 61578 });

    for (int i = 0; i < waitack.argIds.length; ++i)
    {
      BattleQueue.messageParts.addElement(Battle.catalog[waitack.argIds[i]].getName());
    }

    Battle.ui.showMessage(BattleQueue.build(BattleQueue.messageParts), true);
    waitack.finishTurn();
  }
  /**
   * Code 124: the request on top of the local queue is cancelled.
   */
  private static void handleCancel()
  {
    LoadingTipScreen.getInstance().hide();
    Battle.ui.commands.clear();
    (((WaitRequest) Battle.localPlayer.actionQueue.peekState())).cancel();
  }

	/**
	 * Pushes a request state 105 and, on the local player's turn, shows the prompt
	 */
	public final void requestPath(byte subOp, int[] actionData)
	{
		// Opens state 105 with a PlaceCommand for this seat and a 30000 ms timer. sendAttackMode
		// answers it with code 45 or 46, read by startPatrol and stopPatrol.
		PlaceCommand moveAction = new PlaceCommand(ordinal, actionData);
		
		// Push state 105 and start the timer
		Battle.localPlayer.actionQueue.pushStateWithData(105, moveAction);
		Player self = this;
		// The timer starts on every device; only the local seat sees the prompt naming the hero at
		// subOp.
		startTimer(30000L);
		
		if (Battle.localPlayer.ordinal != ordinal)
			return;
		
		Player hero = ActorUtil.getActor(subOp);
		BattleQueue.messageParts.removeAllElements();
		BattleQueue.messageParts.addElement(hero.cursor.name);
		BattleQueue.messageParts.addElement(new int[] 
		{
			36450, 60408, 87642, 31176, 68436, 42390,
			3582, 70056, 38664, 37242, 35784, 46980, 80568, 3924
		});
		Battle.ui.orders.showMessage(BattleQueue.build(BattleQueue.messageParts));
	}
	
	private void sendAttackMode(boolean enable)
	{
		if (enable)
			sendData(45, null);
		else
			sendData(46, null);
	}
	
	/**
	 * Code 45 pops state 105 and sends the command on with the state now on top and true;
	 * stopPatrol does the same with false for code 46.
	 */
	private void startPatrol()
	{
		LoadingTipScreen.getInstance().hide();
		Battle.ui.orders.clear();
		PlaceCommand move = (PlaceCommand) actionQueue.popState(105);
		move.send(actionQueue.getCurrentState(), true);
	}
	
	private void stopPatrol()
	{
		LoadingTipScreen.getInstance().hide();
		Battle.ui.orders.clear();
		PlaceCommand move = (PlaceCommand) actionQueue.popState(105);
		move.send(actionQueue.getCurrentState(), false);
	}

	/**
	 * Pushes a command state 137; on the local player's turn shows a prompt
	 * chosen by the kind of the previous state
	 */
	public final void sendCommand(byte unitId, byte subOp)
	{
		// Opens state 137 with a CommandPacket for unitId, its second value -1 until the reply
		// fills it. sendHoldPosition answers with code 65 or 66.
		CommandPacket moveCmd = new CommandPacket(unitId, -1);
		// The top entry is read before the push, because the prompt text comes from the request
		// this command answers.
		Packet previousState = Battle.localPlayer.actionQueue.peekState();
		
		Battle.localPlayer.actionQueue.pushStateWithData(137, moveCmd);
		Player self = this;
		startTimer(30000L);
		
		if (Battle.localPlayer.ordinal != ordinal)
			return;
		
		UnitAction pathInPlace;
		TroopMoveCommand move;
		ProductionOrder pathMove;
		Player hero;
		
		// subOp tells the prompt what that earlier entry is: 1 a UnitAction, 2 a TroopMoveCommand,
		// 3 a ProductionOrder. Any other value shows nothing.
		switch (subOp)
		{
			case 1:
				pathInPlace = (UnitAction) previousState;
				hero = ActorUtil.getActor(pathInPlace.kind);
				BattleQueue.messageParts.removeAllElements();
				BattleQueue.messageParts.addElement(hero.cursor.name);
				BattleQueue.messageParts.addElement(new int[] 
				{
					36450, 60408, 31986, 67968, 3582, 70056, 38664, 37242,
					35784, 26136, 93978, 89460, 3924
				});
				Battle.ui.orders.showMessage(BattleQueue.build(BattleQueue.messageParts));
				break;
				
			case 2:
				move = (TroopMoveCommand) previousState;
				hero = ActorUtil.getActor(move.owner);
				BattleQueue.messageParts.removeAllElements();
				BattleQueue.messageParts.addElement(hero.cursor.name);
				BattleQueue.messageParts.addElement(new int[] 
				{
					69804, 85212, 522, 75906, 47340, 63936, 37242, 540,
					3582, 70056, 38664, 37242, 35784, 26136, 93978, 89460, 3924
				});
				Battle.ui.orders.showMessage(BattleQueue.build(BattleQueue.messageParts));
				break;
				
			case 3:
				pathMove = (ProductionOrder) previousState;
				hero = ActorUtil.getActor(pathMove.owner);
				BattleQueue.messageParts.removeAllElements();
				BattleQueue.messageParts.addElement(hero.cursor.name);
				BattleQueue.messageParts.addElement(new int[] 
				{
					69804, 85212, 46170, 60282, 522, 44046, 46764, 540,
					3582, 70056, 38664, 37242, 35784, 26136, 93978, 89460, 3924
				});
				Battle.ui.orders.showMessage(BattleQueue.build(BattleQueue.messageParts));
				break;
		}
	}
	
	private void sendHoldPosition(boolean enable)
	{
		if (enable)
			sendData(65, null);
		else
			sendData(66, null);
	}
	
	/**
	 * Reads the command result, shows the message and either passes the
	 * command on to the next hero found for the current player or sends it.
	 */
	private void handleCommandResult(Packet3 packet)
	{
		LoadingTipScreen.getInstance().hide();
		Battle.ui.orders.clear();
		
		// Code 65 pops state 137 and refills the command from four bytes; commandType 1 selects
		// one announcement over the other.
		CommandPacket moveCmd = (CommandPacket) actionQueue.popState(137);
		byte[] packetData = packet.data;
		int packetOffset = packet.offset;
		
		if (packetData != null)
		{
			int offset = packetOffset;
			moveCmd.cityId = packetData[offset++];
			moveCmd.targetCity = packetData[offset++];
			moveCmd.commandType = packetData[offset++];
			moveCmd.subType = packetData[offset];
		}
		
		CommandPacket moveCmd2 = moveCmd;
		Player hero = ActorUtil.getActor(moveCmd.cityId);
		
		if (moveCmd2.commandType == 1)
		{
			BattleQueue.messageParts.removeAllElements();
			BattleQueue.messageParts.addElement(hero.cursor.name);
			BattleQueue.messageParts.addElement(new int[] 
			{
				522, 26136, 93978, 89460, 540, 61758, 35658, 31176, 40698,
				3582, 61758, 35658, 61578, 76302
			});
			BattleQueue.messageParts.addElement(Battle.catalog[moveCmd2.targetCity].getName());
			Battle.ui.showMessage(BattleQueue.build(BattleQueue.messageParts), true);
		}
		else
		{
			BattleQueue.messageParts.removeAllElements();
			BattleQueue.messageParts.addElement(hero.cursor.name);
			BattleQueue.messageParts.addElement(new int[] 
			{
				522, 26136, 93978, 89460, 540, 61758, 35658, 69480, 26442,
				3582, 61758, 35658, 61578, 76302
			});
			BattleQueue.messageParts.addElement(Battle.catalog[moveCmd2.targetCity].getName());
			Battle.ui.showMessage(BattleQueue.build(BattleQueue.messageParts), true);
		}
		
		CommandPacket moveCmd3 = moveCmd2;
		byte idleHeroId;
		
		// A responding seat gets mode 3 through performSkill, and the command goes back under
		// state 137 until it answers.
		if ((idleHeroId = BlockUtil.findFirstCandidate(Battle.playerArray)) >= 0)
		{
			Battle.localPlayer.actionQueue.pushStateWithData(137, moveCmd3);
			ActorUtil.getActor(idleHeroId).performSkill(moveCmd3.cityId, moveCmd3.targetCity, (byte) 3);
		}
		else
		{
			moveCmd3.send();
		}
	}
	
	/**
	 * Code 66 pops state 137, sets commandType 3 and sends the command on with the state now on
	 * top.
	 */
	private void sendAttackMove()
	{
		LoadingTipScreen.getInstance().hide();
		Battle.ui.orders.clear();
		
		CommandPacket moveCmd = (CommandPacket) actionQueue.popState(137);
		moveCmd.commandType = 3;
		moveCmd.send(actionQueue.getCurrentState());
	}
	
	/**
	 * Replaces state 128 with state 129 and lists the stack's units to choose from
	 */
	private void sendBuild(boolean confirm)
	{
		actionQueue.popState(128);
		
		if (confirm)
		{
			ForcedAssist event = new ForcedAssist(ordinal, -1);
			actionQueue.pushStateWithData(129, event);
			Battle.ui.commands.open();
			
			// The choices are the ids in stack.waypointIds, each added as a command.
			for (int i = 0; i < stack.waypointIds.length; ++i)
			{
				Battle.ui.commands.add(stack.waypointIds[i], true);
			}
			
			Battle.ui.commands.showMessage(new int[] 
			{
				65628, 81216, 87732, 83070, 64206, 35334, 34470, 61578
			}, true, true, 1);
		}
	}
	
	/**
	 * Pick for state 129: the count goes into the ForcedAssist, which moves on to state 130 for
	 * the target picks among stack.items. Decline pops 129.
	 */
	public final void sendBuildOrder(boolean confirm, int count)
	{
		if (confirm)
		{
			Battle.ui.commands.clear();
			ForcedAssist event = (ForcedAssist) actionQueue.popState(129);
			event.card = count;
			actionQueue.pushStateWithData(130, event);
			Battle.ui.targets.open();
			
			for (int i = 0; i < stack.items.length; ++i)
			{
				Battle.ui.targets.add(stack.items[i]);
			}
			
			Battle.ui.targets.showMessage(new int[] 
			{
				65628, 81216, 87732, 50598, 35928, 34470, 37242, 64026, 89100
			}, 1);
		}
		else
		{
			actionQueue.popState(129);
			Battle.ui.commands.clear();
		}
	}
	
	/**
	 * First pick sets the target, second pick sets the victim and sends the record
	 */
	public final void sendGather(boolean confirm, BaseEntity[] resources)
	{
		// Two-step pick for state 130, one entity at a time. The first call sets target and lists
		// the entries of stack.items that filterWithOutputs allows for that seat. The second sets
		// victim, pops 130 and sends code 86.
		if (confirm)
		{
			if (resources.length != 1)
			{
				Battle.ui.showMessage(new int[] 
				{
					29232, 60282, 74646, 69660, 81216, 87732, 36666, 40446, 66744
				}, false);
				return;
			}
			else
			{
				ForcedAssist holdEvent = (ForcedAssist) actionQueue.peekState();
				
				// A negative field means not yet chosen, so the pick fills target first and victim
				// second.
				if (holdEvent.target < 0)
					holdEvent.target = resources[0].ordinal;
				else
					holdEvent.victim = resources[0].ordinal;
				
				if (holdEvent.victim < 0)
				{
					BaseEntity[] selectableUpgrades = BlockUtil.filterWithOutputs(ActorUtil.getActor(holdEvent.target), stack.items);
					Battle.ui.targets.open();
					
					// When nothing qualifies, the prompt says so and state 130 stays, so the
					// player can cancel.
					if (selectableUpgrades == null)
					{
						Battle.ui.targets.showMessage(new int[] 
						{
							39528, 66744, 57996, 85446, 51480, 50598, 35928, 34470, 59760, 28386
						}, 1);
						return;
					}
					
					for (int i = 0; i < selectableUpgrades.length; ++i)
					{
						Battle.ui.targets.add(selectableUpgrades[i]);
					}
					
					Battle.ui.targets.showMessage(new int[] 
					{
						65628, 81216, 87732, 27540, 50598, 35928, 34470, 66744
					}, 1);
				}
				else
				{
					actionQueue.popState(130);
					Battle.ui.targets.clear();
					ForcedAssist event2 = holdEvent;
					Player self = this;
					sendData(86, event2);
				}
			}
		}
		else
		{
			actionQueue.popState(130);
			Battle.ui.targets.clear();
		}
	}
	
	/**
	 * Code 86 resolves a ForcedAssist. The seat gives up the card and counts one more moveOrders,
	 * every seat gets state 131, and a Charge from target to victim is played at once. The Charge
	 * costs 2 when the target hero's cursor kind is 23.
	 */
	private static void handleMoveOrder(Packet3 p)
	{
		LoadingTipScreen.getInstance().hide();
		ForcedAssist move = new ForcedAssist(p.data, p.offset);
		ForcedAssist move2 = move;
		ForcedAssist move3 = move;
		Player hero = ActorUtil.getActor(move.seat);
		Player hero2 = ActorUtil.getActor(move3.target);
		Player hero3 = ActorUtil.getActor(move3.victim);
		
		// removeItem takes the card from whichever slot or hand spot holds it.
		hero.removeItem(move3.card);
		Player self = hero;
		hero.busy = false;
		++hero.stack.moveOrders;
		Battle.ui.selection.clear(false);
		BattleQueue.messageParts.removeAllElements();
		BattleQueue.messageParts.addElement(hero.cursor.name);
		BattleQueue.messageParts.addElement(new int[] 
		{
			69804, 85212, 46170, 60282, 522, 53784, 46890, 540, 3582, 69804
		});
		BattleQueue.messageParts.addElement(hero2.cursor.name);
		BattleQueue.messageParts.addElement(new int[] 
		{
			36450
		});
		BattleQueue.messageParts.addElement(hero3.cursor.name);
		BattleQueue.messageParts.addElement(new int[] 
		{
			522, 50598, 35928, 540
		});
		
		Battle.ui.showMessage(BattleQueue.build(BattleQueue.messageParts), true);
		Object h = null;
		
		for (int i = 0; i < Battle.playerList.size; ++i)
		{
			((Player) Battle.playerList.get(i)).actionQueue.pushStateWithData(131, move3);
		}
		
		Battle.ui.events.add(move3);
		Charge action2 = new Charge(move3.target, move3.victim, move3.victim, move3.card, (byte) 0);
		
		if (hero2.cursor.kind == 23)
		{
			action2.cost = 2;
		}
		
		// playTurn(true) runs the Charge here; applyMoveOrder calls playTurn(false) for a Charge
		// sent by sendMoveOrder.
		action2.playTurn(true);
	}
	
	private static void handleDropItem(Packet3 p)
	{
		QueuePacket timeout = new QueuePacket(p.data, p.offset);
		QueuePacket timeout2 = timeout;
		QueuePacket timeout3 = timeout;
		Player hero = null;
		(hero = ActorUtil.getActor(timeout.actorId)).removeItems(timeout3.items);
		Battle.ui.events.add(timeout3);
		Battle.ui.showMessage(BattleQueue.build(hero.cursor.name, new int[] 
		{
			69804, 85212, 46170, 60282, 522, 45936, 90360, 540
		}), true);
	}
	
	/**
	 * Code 116: the seat gives up the card named by the PairPacket's value.
	 */
	private static void handleUseItem(Packet3 p)
	{
		PairPacket patrol = new PairPacket(p.data, p.offset);
		PairPacket patrol2 = patrol;
		PairPacket patrol3 = patrol;
		Player hero = ActorUtil.getActor(patrol.type);
		
		hero.removeItem(patrol3.value);
		Battle.ui.events.add(patrol3);
		Battle.ui.showMessage(BattleQueue.build(hero.cursor.name, new int[] 
		{
			69804, 85212, 46170, 60282, 522, 54342, 84762, 540
		}), true);
	}
	
	/**
	 * Code 117: the seat receives every card id the record lists.
	 */
	private static void handleAbility(Packet3 p)
	{
		BasicRecord abilitySync = new BasicRecord(p.data, p.offset);
		BasicRecord abilitySync2 = abilitySync;
		BasicRecord abilitySync3 = abilitySync;
		Player hero = ActorUtil.getActor(abilitySync.kind);
		
		hero.addCards(abilitySync3.values);
		Battle.ui.events.add(abilitySync3);
		Battle.ui.showMessage(BattleQueue.build(hero.cursor.name, new int[] 
		{
			69804, 85212, 46170, 60282, 522, 120852, 45792, 540
		}), true);
	}
	
	/**
	 * Replaces state 97 with state 98 and lists the hand's entries to choose from
	 */
	private void sendSpell(boolean confirm)
	{
		// State 97 is replaced before the choice, so a decline just leaves it popped.
		actionQueue.popState(97);
		
		if (confirm)
		{
			Spell event = new Spell(ordinal, (byte) -1);
			actionQueue.pushStateWithData(98, event);
			Battle.ui.commands.open();
			Battle.ui.commands.add(slots.toArray(), null);
			Battle.ui.commands.showMessage(new int[] 
			{
				65628, 81216, 87732, 83070, 64206, 35334, 34470, 54648, 88632, 61578
			}, true, true, 2);
		}
	}
	
	/**
	 * Needs exactly two chosen entries, then moves on to target selection (state 99)
	 */
	public final void sendQueue(boolean confirm, int[] heroIds)
	{
		if (confirm)
		{
			if ((heroIds == null) || (heroIds.length <= 0))
			{
				Battle.ui.showMessage(new int[] 
				{
					65628, 81216, 87732, 83070, 64206, 90288, 34470, 61578
				}, false);
				return;
			}
			else if (heroIds.length == 1)
			{
				Battle.ui.showMessage(new int[] 
				{
					60822, 28062, 80856, 81216, 87732, 54648, 88632, 61578
				}, false);
				return;
			}
			else if (heroIds.length != 2)
			{
				Battle.ui.showMessage(new int[] 
				{
					60822, 29232, 60282, 81216, 87732, 36666, 85626, 54648, 88632, 34470, 61578
				}, false);
				return;
			}
			
			Battle.ui.commands.clear();
			Spell event = (Spell) actionQueue.popState(98);
			event.items = heroIds;
			actionQueue.pushStateWithData(99, event);
			Battle.ui.targets.open();
			
			for (int i = 0; i < stack.items.length; ++i)
			{
				Battle.ui.targets.add(stack.items[i]);
			}
			
			Battle.ui.targets.showMessage(new int[] 
			{
				65628, 81216, 87732, 48528, 84438, 34470, 36450, 79308
			}, 1);
		}
		else
		{
			Battle.ui.commands.clear();
			actionQueue.popState(98);
		}
	}
	
	/**
	 * Target pick for state 99: exactly one target's ordinal goes into the Spell's count field,
	 * and the Spell is sent as 118 to handleRepair.
	 */
	public final void sendTrain(boolean confirm, BaseEntity[] trains)
	{
		if (confirm)
		{
			if (trains.length != 1)
			{
				Battle.ui.showMessage(new int[] 
				{
					29232, 60282, 74646, 69660, 81216, 87732, 36666, 40446, 66744,
					69804, 85212, 48528, 84438
				}, false);
				return;
			}
			else
			{
				Battle.ui.targets.clear();
				Spell event = (Spell) actionQueue.popState(99);
				event.count = trains[0].ordinal;
				Spell event2 = event;
				Player self = this;
				sendData(118, event2);
			}
		}
		else
		{
			Battle.ui.targets.clear();
			actionQueue.popState(99);
		}
	}
	
	/**
	 * Applies the record only for a kind-14 sender with a ready, not full target
	 * that has not used it yet this turn
	 */
	private static void handleRepair(Packet3 p)
	{
		// The target is looked up from count, where sendTrain stored its ordinal.
		LoadingTipScreen.getInstance().hide();
		Spell event = new Spell(p.data, p.offset);
		Spell event2 = event;
		Spell event3 = event;
		Player hero = ActorUtil.getActor(event.kind);
		Player hero2 = ActorUtil.getActor(event3.count);
		
		// All four conditions must hold; if any fails the record is dropped without a message.
		if ((hero.cursor.kind == 14) && (hero2.cursor.branching) && (hero2.sentCount < hero2.sizeHint) && (hero.stack.repairs < 1))
		{
			hero.removeCards(event3.items);
			BattleQueue.messageParts.removeAllElements();
			BattleQueue.messageParts.addElement(hero.cursor.name);
			BattleQueue.messageParts.addElement(new int[] 
			{
				36450
			});
			BattleQueue.messageParts.addElement(hero2.cursor.name);
			BattleQueue.messageParts.addElement(new int[] 
			{
				69804, 85212, 46170, 60282, 522, 48528, 84438, 540
			});
			Battle.ui.showMessage(BattleQueue.build(BattleQueue.messageParts), true);
			
			// The sender gains a chip only if it has room, while the target, already checked to
			// have room, gains one outright.
			if (hero.sentCount < hero.sizeHint)
			{
				hero.addChips(1);
			}
			
			hero2.addChips(1);
			// stack.repairs limits the effect to one use until the turn stack is cleared.
			++hero.stack.repairs;
			Battle.ui.events.add(event3);
			Player self = hero;
			hero.startTimer(30000L);
		}
	}
	
	/**
	 * Replaces state 123 with state 127 and lists the stack's units to choose from
	 */
	private void sendEnterBuilding(boolean confirm)
	{
		actionQueue.popState(123);
		
		if (confirm)
		{
			// The entry under the popped state must be an ActionCommand2; its typeCode becomes the
			// FreePlay's second value.
			ActionCommand2 stepAt = (ActionCommand2) actionQueue.peekState();
			FreePlay event = new FreePlay(ordinal, stepAt.typeCode, -1);
			actionQueue.pushStateWithData(127, event);
			Battle.ui.commands.open();
			
			for (int i = 0; i < stack.waypointIds.length; ++i)
			{
				Battle.ui.commands.add(stack.waypointIds[i], true);
			}
			
			Battle.ui.commands.showMessage(new int[] 
			{
				65628, 81216, 87732, 45972, 49770, 34470, 61578
			}, true, true, 1);
		}
	}
	
	/**
	 * Pick for state 127: the chosen card goes into the FreePlay, sent as 131 to handleBuildReply.
	 * Decline just pops 127.
	 */
	public final void sendUnload(boolean confirm, int heroId)
	{
		Battle.ui.commands.clear();
		
		if (confirm)
		{
			FreePlay event = (FreePlay) actionQueue.popState(127);
			event.card = heroId;
			FreePlay event2 = event;
			Player self = this;
			sendData(131, event2);
		}
		else
		{
			actionQueue.popState(127);
		}
	}
	
	/**
	 * Applies the record and, while the current state is 12, updates the step
	 * and either skips the response or restarts the timer and prompts the local player
	 */
	private static void handleBuildReply(Packet3 p)
	{
		LoadingTipScreen.getInstance().hide();
		FreePlay event = new FreePlay(p.data, p.offset);
		FreePlay event2 = event;
		FreePlay event3 = event;
		Player guard = ActorUtil.getActor(event.source);
		Player target = ActorUtil.getActor(event3.target);
		
		Battle.ui.showMessage(BattleQueue.build(guard.cursor.name, new int[] 
		{
			69804, 85212, 46170, 60282, 522, 45972, 49770, 540
		}), true);
		// The guard gives up the card and the target gains a chip before the turn state is
		// examined.
		guard.removeItem(event3.card);
		target.addChips(1);
		Battle.ui.selection.clear(false);
		
		int packetType;
		
		switch (packetType = Battle.localPlayer.actionQueue.getCurrentState())
		{
			case 12:
				ActionCommand2 enter = (ActionCommand2) Battle.localPlayer.actionQueue.peekState();
				// The current step of the ActionCommand2 is marked 2 (answered), with extra
				// holding its 0-based index.
				enter.payloadB[enter.version - 1] = 2;
				enter.extra = (byte) (enter.version - 1);
				
				// A target with chips again lets the command carry on. Otherwise the guard keeps
				// the turn with a new 30000 ms timer and is asked for 1 - sentCount more. For
				// example, sentCount -1 asks for 2.
				if (target.sentCount > 0)
				{
					if (Battle.localPlayer.ordinal == event3.source)
					{
						Battle.ui.selection.clear(false);
					}
					
					enter.execute();
					return;
				}
				
				Player self = guard;
				guard.startTimer(30000L);
				
				if (Battle.localPlayer.ordinal == event3.source)
				{
					BattleQueue.messageParts.removeAllElements();
					BattleQueue.messageParts.addElement(new int[] 
					{
						60822, 92754, 36666, 44424, 80802, 83070, 69804, 85212
					});
					BattleQueue.messageParts.addElement(BattleQueue.encodeNumber((long) (1 - target.sentCount)));
					BattleQueue.messageParts.addElement(new int[] 
					{
						88632, 73638, 45450, 89100, 81216, 87732, 37872, 64206
					});
					Battle.ui.showMessage(BattleQueue.build(BattleQueue.messageParts), false);
					Battle.ui.selection.clear(true);
					Battle.ui.selection.clear(true, false, false, true);
				}
				
				break;
		}
	}
	
	/**
	 * Target pick for state 126: exactly one target is stored in the ShortOrder, sent as 132 to
	 * handleLoad.
	 */
	public final void sendCast(boolean confirm, BaseEntity[] targets)
	{
		if (confirm)
		{
			if (targets.length != 1)
			{
				Battle.ui.showMessage(new int[] 
				{
					29232, 60282, 74646, 69660, 36450, 36666, 40446, 75690, 46566,
					69804, 85212, 65430, 60102
				}, false);
				return;
			}
			else
			{
				Battle.ui.targets.clear();
				ShortOrder event = (ShortOrder) actionQueue.popState(126);
				event.targetId = targets[0].ordinal;
				ShortOrder event2 = event;
				Player self = this;
				sendData(132, event2);
			}
		}
		else
		{
			Battle.ui.targets.clear();
			actionQueue.popState(126);
		}
	}
	
	/**
	 * Applies the record once per turn and only while the target is not full
	 */
	private static void handleLoad(Packet3 packet)
	{
		LoadingTipScreen.getInstance().hide();
		ShortOrder troopEvent = new ShortOrder(packet.data, packet.offset);
		ShortOrder troopEvent2 = troopEvent;
		ShortOrder troopEvent3 = troopEvent;
		Player sourcePlayer = ActorUtil.getActor(troopEvent.unitType);
		Player targetPlayer = ActorUtil.getActor(troopEvent3.targetId);
		
		// stack.loads caps this at one use per turn stack, and a full target turns the record
		// away.
		if ((sourcePlayer.stack.loads >= 1) || (targetPlayer.sentCount >= targetPlayer.sizeHint))
		{
			return;
		}
		
		// hasCard takes the played card from the source's hand.
		sourcePlayer.hasCard(troopEvent3.amount);
		++sourcePlayer.stack.loads;
		BattleQueue.messageParts.removeAllElements();
		BattleQueue.messageParts.addElement(sourcePlayer.cursor.name);
		BattleQueue.messageParts.addElement(new int[] 
		{
			36450
		});
		BattleQueue.messageParts.addElement(targetPlayer.cursor.name);
		BattleQueue.messageParts.addElement(new int[] 
		{
			69804, 85212, 46170, 60282, 522, 65430, 60102, 540
		});
		Battle.ui.showMessage(BattleQueue.build(BattleQueue.messageParts), true);
		Battle.ui.events.add(troopEvent3);
		targetPlayer.addChips(1);
		Player self2 = sourcePlayer;
		sourcePlayer.startTimer(30000L);
	}
	
	/**
	 * Same code 103 as sendDrop, used when the plan already knew the target.
	 */
	private void sendTransfer(MultiTarget grid)
	{
		sendData(103, grid);
	}
	
	/**
	 * Pick for state 70: at most one target's ordinal goes into the MultiTarget's mode, sent as
	 * 103 to handleTransfer. More than one shows a message.
	 */
	public final void sendDrop(boolean confirm, BaseEntity[] items)
	{
		if (confirm)
		{
			if (items.length > 1)
			{
				Battle.ui.showMessage(new int[] 
				{
					60822, 90144, 60282, 81216, 87732, 83376, 59148, 75690, 46566
				}, false);
				return;
			}
			else
			{
				Battle.ui.targets.clear();
				MultiTarget event = (MultiTarget) actionQueue.popState(70);
				event.mode = items[0].ordinal;
				MultiTarget event2 = event;
				Player self = this;
				sendData(103, event2);
			}
		}
		else
		{
			Battle.ui.targets.clear();
			actionQueue.popState(70);
		}
	}
	
	/**
	 * Moves the cards between the two heroes; the sender gains a chip the first
	 * time its transferred count reaches two
	 */
	private static void handleTransfer(Packet3 packet)
	{
		LoadingTipScreen.getInstance().hide();
		MultiTarget grid = new MultiTarget(packet.data, packet.offset);
		MultiTarget grid2 = grid;
		MultiTarget grid3 = grid;
		Player sourcePlayer = ActorUtil.getActor(grid.slot);
		Player targetPlayer = ActorUtil.getActor(grid3.mode);
		BattleQueue.messageParts.removeAllElements();
		BattleQueue.messageParts.addElement(sourcePlayer.cursor.name);
		BattleQueue.messageParts.addElement(new int[] 
		{
			36450
		});
		BattleQueue.messageParts.addElement(targetPlayer.cursor.name);
		BattleQueue.messageParts.addElement(new int[] 
		{
			69804, 85212, 46170, 60282, 522, 66726, 34434, 540
		});
		Battle.ui.showMessage(BattleQueue.build(BattleQueue.messageParts), true);
		Battle.ui.events.add(grid3);
		// The same card list leaves the source's hand and enters the target's.
		sourcePlayer.removeCards(grid3.targets);
		targetPlayer.addCards(grid3.targets);
		// Checks the count before the addition. For example, transfers 1 plus 2 cards gives 3, so
		// justReached is true and a chip is granted. A later transfer starts from 3, so
		// justReached is false and no further chip comes.
		boolean justReached = sourcePlayer.stack.transfers < 2;
		sourcePlayer.stack.transfers += grid3.targets.length;
		
		if ((justReached) && (sourcePlayer.stack.transfers >= 2) && (sourcePlayer.sentCount < sourcePlayer.sizeHint))
		{
			sourcePlayer.addChips(1);
		}
		
		sourcePlayer.startTimer(30000L);
	}
	
	/**
	 * Answers state 79: the state is popped either way, and only acceptance sends byte 107 to
	 * handleCancelOrder.
	 */
	private void sendSell(boolean confirm)
	{
		actionQueue.popState(79);
		
		if (confirm)
		{
			sendByte(107, ordinal);
		}
	}
	
	/**
	 * Pushes state 80 and, if the owner still has chips, takes one away;
	 * the record is executed while chips remain
	 */
	private static void handleCancelOrder(Packet3 message)
	{
		LoadingTipScreen.getInstance().hide();
		JoinRoomMessage msg = new JoinRoomMessage(message.data, message.offset);
		JoinRoomMessage joinMsg2 = msg;
		JoinRoomMessage joinMsg3 = msg;
		Player player = ActorUtil.getActor(msg.ownerId);
		
		// State 80 is pushed even when the owner has no chips; in that case no message is shown
		// and nothing else happens.
		Battle.localPlayer.actionQueue.pushStateWithData(80, joinMsg3);
		
		if (player.sentCount > 0)
		{
			Battle.ui.showMessage(BattleQueue.build(player.cursor.name, new int[] 
				{
					69804, 85212, 46170, 60282,
					522, 51894, 67158, 540
				}), true);
			player.subtractChips(1);
			Battle.ui.events.add(joinMsg3);
			
			// A second check after the subtraction decides between running the message and handing
			// the turn back to its owner.
			if (player.sentCount > 0)
			{
				joinMsg3.execute();
			}
			else
				player.startTurn(joinMsg3.ownerId);
		}
	}

    public byte mode;

    /**
     * Code 13 for the active seat: a count byte followed by that many card bytes goes into the
     * hand. A hero of cursor kind 11 also announces an ActorInfo before the play phase begins.
     */
    private void readOrders(Packet3 ev) {
        int seq = ev.data[ev.offset++];
        for (int i = 0; i < seq; i++) {
            addCard(ev.data[ev.offset++]);
        }
        if (cursor.kind == 11) {
            ActorInfo info = new ActorInfo(ordinal);
            Player a = (Player) Battle.playerList.get(info.actorId);
            Game.ui.showMessage(HitTest.decode(a.cursor.name, new int[] {69804, 85212, 46170, 60282, 522, 84618, 92124, 540}), true);
            Game.ui.log.add(info);
        }
        advance();
    }

    /**
     * Starts or resumes the play phase. State 3 is replaced by 4. A busy turn stack restarts the
     * timer and offers the full button set to the local seat. Otherwise state 4 is replaced by 5,
     * waiting for cards to be given up, and the turn ends at once when there is nothing to give
     * up.
     */
    public final void advance() {
        if (actionQueue.getCurrentState() != 4) {
            actionQueue.popState(3);
            actionQueue.pushState(4);
            Game.ui.showMessage(HitTest.decode(cursor.name, new int[] {31986, 61578, 48348, 36342}), true);
        }
        // stack.busy selects the play path: the timer always restarts, and only the local seat's
        // panel is enabled.
        if (stack.busy) {
            startTimer(30000L);
            if (Battle.localPlayer.ordinal == ordinal) {
                Game.ui.actionPanel.setEnabled(true);
                Game.ui.actionPanel.setButtons(true, true, true, false);
                return;
            }
        } else {
            // State 5 carries a TypedIntArrayPacket for this actor with 0 as its second value; the check
            // keeps a second call from stacking another one.
            if (actionQueue.getCurrentState() != 5) {
                actionQueue.popState(4);
                TypedIntArrayPacket holdData = new TypedIntArrayPacket(ordinal, 0);
                actionQueue.pushStateWithData(5, holdData);
                Game.ui.showMessage(HitTest.decode(cursor.name, new int[] {64206, 61578, 48348, 36342}), true);
            }
            // Nothing left to send: the turn ends here
            if (slots.size <= sentCount) {
                finishAction(true);
                return;
            }

            if (Battle.localPlayer.ordinal == ordinal) {
                Game.ui.actionPanel.setEnabled(true);
                Game.ui.actionPanel.setButtons(false, true, true, false);
            }

            startTimer(30000L);
        }
    }

    /**
     * Ends this seat's turn. With local true the queue and turn stack are cleared and the panel
     * disabled on this device. With false, byte code 17 is sent instead, and code 17 in
     * handleMessage ends the active seat's turn on every device.
     */
    public final void finishAction(boolean local) {
        if (local) {
            if (actionQueue.getCurrentState() != 5) {
                Game.ui.showMessage(HitTest.decode(cursor.name, new int[] {64206, 61578, 48348, 36342}), true);
            }
            // The queue is cleared completely, so no request state of this turn remains.
            actionQueue.clear();
            stack.clear();
            Game.ui.showMessage(HitTest.decode(cursor.name, new int[] {44982, 43128, 48528, 70938}), true);
            Game.ui.actionPanel.setEnabled(false);
            busy = false;
        } else {
            sendByte(17, ordinal);
        }

    }

    /**
     * Puts the seat in state 134 with a 30000 ms timer; toggleGuard answers it, and code 26 pops
     * 134 and continues the turn.
     */
    public final void rest() {
        startTimer(30000L);
        // The check keeps a second call from stacking another 134.
        if (actionQueue.getCurrentState() != 134) {
            actionQueue.pushState(134);
        }
        if (Battle.localPlayer.ordinal == ordinal) {
            Game.ui.chatBox.append(new int[] {70056, 38664, 69804, 85212, 46170, 60282, 522, 57060, 69120, 540, 3924});
        }
    }

    /**
     * Answers state 134: acceptance sends a SelectPacket from this seat as code 25, and decline
     * sends code 26.
     */
    private void toggleGuard(boolean enable) {
        if (enable) {
            sendData(25, new SelectPacket(ordinal));
        } else {
            sendData(26, null);
        }
    }

    /**
     * Answers state 139 with code 140 or 141. busy is cleared first, though sendData clears it
     * again.
     */
    private void setDefending(boolean enable) {
        busy = false;
        if (enable) {
            sendData(140, null);
        } else {
            sendData(141, null);
        }
    }

    /**
     * Answers state 118. Acceptance saves the planned candidates in stack.items, opens state 119
     * with a FormationPacket and, on the local seat, lists them. Decline sends code 30, whose
     * handler pops 118.
     */
    private void gatherItems(boolean enable) {
        if (enable) {
            Snapshot result = ActorUtil.planMove(this, Battle.playerArray);
            stack.items = result.items;
            FormationPacket formationData = new FormationPacket(ordinal);
            actionQueue.pushStateWithData(119, formationData);
            if (Battle.localPlayer.ordinal == ordinal) {
                Game.ui.units.clear();
                for (int i = 0; i < stack.items.length; i++) {
                    Game.ui.units.add(stack.items[i]);
                }
                // At most two selections are asked for
                int cnt = stack.items.length;
                if (cnt >= 2) {
                    cnt = 2;
                }
                Game.ui.units.addPrompt(new int[] {65628, 81216, 87732, 83070, 74916, 78066, 34470, 59760, 28386}, cnt);
            }
        } else {
            sendData(30, null);
        }

    }

    public final void issueMove(boolean enable, BaseEntity[] targets) {
        if (enable) {
            // One or two units must be picked; any other count shows a message and keeps state
            // 119.
            if (targets.length != 1 && targets.length != 2) {
                Game.ui.showMessage(new int[] {74916, 78066, 92754, 36666, 90144, 60282, 81216, 87732, 54648, 40446, 75690, 46566}, false);
                return;
            }
            Game.ui.units.reset();
            FormationPacket formationData = (FormationPacket) actionQueue.popState(119);
            // unitIds and unitCounts are filled index by index in target order, so entry i of each
            // array always refers to targets[i].
            formationData.unitIds = new byte[targets.length];
            for (int i = 0; i < formationData.unitIds.length; i++) {
                formationData.unitIds[i] = targets[i].ordinal;
            }
            formationData.unitCounts = new int[targets.length];
            for (int i = 0; i < formationData.unitCounts.length; i++) {
                // Each count is the position in that target's hand of the id HitTest.toId gives
                // for the hand's size; indexOf returns that position.
                int id = HitTest.toId(targets[i].slots.size);
                formationData.unitCounts[i] = targets[i].slots.indexOf(id);
            }
            sendData(29, formationData);
        } else {
            Game.ui.units.reset();
            actionQueue.popState(119);
            // Declining pops 119 and then sends code 30 through gatherItems, which also drops the
            // 118 under it.
            gatherItems(false);
        }

    }

    /**
     * Answers state 124: acceptance sends a Header from this seat as code 27, and decline sends
     * 28; both handlers pop 124.
     */
    private void requestTrade(boolean enable) {
        if (enable) {
            sendData(27, new Header(ordinal, -1, (byte) -1));
        } else {
            sendData(28, null);
        }
    }

    /**
     * Asks this seat to respond to another seat's card. The third argument is the mode set by the
     * caller: 1 from code 89, 2 from code 90, 3 from handleCommandResult, 4 from code 104, 5 from
     * code 25, 6 from applyTransfer. The request is logged, every seat's flags are cleared and
     * this seat gets a 30000 ms timer. Only the local seat sees the prompt, and modes outside 1 to
     * 6 show none.
     */
    public final void performSkill(byte type, int unitId, byte target) {
        Command2 orderData = new Command2(ordinal, type, target);
        orderData.extra = unitId;
        // The packet goes on the current actor's queue, not this one's, because state 106 is read
        // later from Battle.localPlayer by toggleTalk.
        Battle.localPlayer.actionQueue.pushStateWithData(106, orderData);
        Game.ui.log.add(orderData);
        ActorUtil.clearFlags(Battle.playerArray);
        // startTimer marks this seat busy, so the run countdown now covers its response.
        startTimer(30000L);
        if (Battle.localPlayer.ordinal == ordinal) {
            Player a = ActorUtil.getActor(type);
            switch (target) {
                case 1:
                    HitTest.parts.removeAllElements();
                    HitTest.parts.addElement(a.cursor.name);
                    HitTest.parts.addElement(new int[] {61758, 35658, 53406, 29232, 71550, 70812, 3582, 70056, 38664, 69804, 85212, 46170, 60282, 41976, 29412, 3924, 61758, 35658, 61578, 76302});
                    HitTest.parts.addElement(Battle.catalog[unitId].getName());
                    Game.ui.chatBox.append(HitTest.join(HitTest.parts));
                    return;

                case 2:
                    HitTest.parts.removeAllElements();
                    HitTest.parts.addElement(a.cursor.name);
                    HitTest.parts.addElement(new int[] {61758, 35658, 68256, 35100, 3582, 70056, 38664, 69804, 85212, 46170, 60282, 41976, 29412, 3924, 61758, 35658, 61578, 76302});
                    HitTest.parts.addElement(Battle.catalog[unitId].getName());
                    Game.ui.chatBox.append(HitTest.join(HitTest.parts));
                    return;

                case 3:
                    HitTest.parts.removeAllElements();
                    HitTest.parts.addElement(a.cursor.name);
                    HitTest.parts.addElement(new int[] {61758, 35658, 26136, 93978, 89460, 3582, 70056, 38664, 69804, 85212, 46170, 60282, 41976, 29412, 3924, 61758, 35658, 61578, 76302});
                    HitTest.parts.addElement(Battle.catalog[unitId].getName());
                    Game.ui.chatBox.append(HitTest.join(HitTest.parts));
                    return;

                case 4:
                    HitTest.parts.removeAllElements();
                    HitTest.parts.addElement(a.cursor.name);
                    HitTest.parts.addElement(new int[] {61758, 35658, 74358, 64008, 3582, 70056, 38664, 69804, 85212, 46170, 60282, 41976, 29412, 3924, 61758, 35658, 61578, 76302});
                    HitTest.parts.addElement(Battle.catalog[unitId].getName());
                    Game.ui.chatBox.append(HitTest.join(HitTest.parts));
                    return;

                case 5:
                    HitTest.parts.removeAllElements();
                    HitTest.parts.addElement(a.cursor.name);
                    HitTest.parts.addElement(new int[] {61758, 35658, 57060, 69120, 3582, 70056, 38664, 69804, 85212, 46170, 60282, 41976, 29412, 3924, 61758, 35658, 61578, 76302});
                    HitTest.parts.addElement(Battle.catalog[unitId].getName());
                    Game.ui.chatBox.append(HitTest.join(HitTest.parts));
                    return;

                case 6:
                    HitTest.parts.removeAllElements();
                    HitTest.parts.addElement(a.cursor.name);
                    HitTest.parts.addElement(new int[] {61758, 35658, 39852, 55026, 3582, 70056, 38664, 69804, 85212, 46170, 60282, 41976, 29412, 3924, 61758, 35658, 61578, 76302});
                    HitTest.parts.addElement(Battle.catalog[unitId].getName());
                    Game.ui.chatBox.append(HitTest.join(HitTest.parts));
            }

        }
    }

    private void toggleTalk(boolean enable) {
        if (enable) {
            // Reuses the packet stored under state 106, marks state 3 and pushes it again as state
            // 107 for setSpeed to pop.
            Command2 orderData = (Command2) Battle.localPlayer.actionQueue.getCurrentData();
            orderData.state = 3;
            Battle.localPlayer.actionQueue.pushStateWithData(107, orderData);
            if (Battle.localPlayer.ordinal == ordinal) {
                Game.ui.commandBar.clear();
                Game.ui.commandBar.addCommands(slots.toArray(), null);
                Game.ui.commandBar.showPrompt(new int[] {65628, 81216, 87732, 83070, 33750, 73998, 34470, 61758, 35658, 61578}, true, true, 1);
            }
        } else {
            sendData(32, null);
        }
    }

    /**
     * Answers state 107. Confirm pops the shared Command2 from the local queue, sets timeout 1800
     * and the value, and sends it as code 31. Decline pops this seat's 107 and falls back to
     * toggleTalk(false), which sends 32.
     */
    public final void setSpeed(boolean confirm, int power) {
        Game.ui.commandBar.hide();
        if (confirm) {
            Command2 orderData = (Command2) Battle.localPlayer.actionQueue.popState(107);
            orderData.timeout = 1800;
            orderData.param = power;
            sendData(31, orderData);
        } else {
            actionQueue.popState(107);
            toggleTalk(false);
        }
    }

    /**
     * Answers the CardSwapPacket on top of the queue as code 98. Only confirm stores the chosen
     * move; on decline the packet goes out as held, and a moveId of -1 makes code 98 give the
     * target the moveResult card.
     */
    public final void setStance(boolean confirm, int lane) {
        Game.ui.commandBar.hide();
        CardSwapPacket effect;
        if (confirm) {
            effect = (CardSwapPacket) actionQueue.getCurrentData();
            effect.moveId = lane;
        } else {
            effect = (CardSwapPacket) actionQueue.getCurrentData();
        }
        sendData(98, effect);
    }

    /**
     * Code 36: the source plays an ItemUsePacket card and the target gains a chip if it has room.
     * Outside state 12 the source simply gets a new timer.
     */
    private static void handleAttack(Packet3 ev) {
        ItemUsePacket attack = new ItemUsePacket(ev.data, ev.offset);
        LoadingTipScreen.getInstance().hide();
        Player source = ActorUtil.getActor(attack.fromSlot);
        Player target = ActorUtil.getActor(attack.toSlot);
        source.hasCard(attack.itemId);
        Game.ui.showMessage(HitTest.decode(source.cursor.name, new int[] {31986, 522, 73638, 540}), true);
        Game.ui.log.add(attack);
        if (target.sentCount < target.sizeHint) {
            target.addChips(1);
        }
        int state = Battle.localPlayer.actionQueue.getCurrentState();
        switch (state) {
            case 12: {
                // In state 12 a direct chain between the two seats adds one more to the target's
                // count while room remains, with a notice. For example, sizeHint 4 and sentCount 2
                // become 3 from the chip and 4 from the chain.
                if (BlockUtil.isDirectChain(source, target)) {
                    if (target.sentCount < target.sizeHint) {
                        target.sentCount++;
                        Game.ui.showMessage(new int[] {72468, 66114, 69804, 85212, 49770, 86526, 36666, 44946, 39258, 83376, 35028, 73980, 54234}, true);
                    }
                }
                ActionCommand2 task = (ActionCommand2) Battle.localPlayer.actionQueue.getCurrentData();
                // The current step is marked 2. A target with chips again passes the response on;
                // otherwise the source is asked for 1 - sentCount more under a new timer.
                task.payloadB[task.version - 1] = 2;
                task.extra = (byte) (task.version - 1);
                if (target.sentCount > 0) {
                    source.busy = false;
                    if (Battle.localPlayer.ordinal == attack.fromSlot) {
                        Game.ui.actionPanel.setEnabled(false);
                    }
                    task.execute();
                    return;
                }
                source.startTimer(30000L);
                if (Battle.localPlayer.ordinal == attack.fromSlot) {
                    HitTest.parts.removeAllElements();
                    HitTest.parts.addElement(new int[] {60822, 92754, 36666, 44424, 80802, 83070, 69804, 85212});
                    HitTest.parts.addElement(HitTest.formatNumber((long) (1 - target.sentCount)));
                    HitTest.parts.addElement(new int[] {88632, 73638, 45450, 89100, 81216, 87732, 37872, 64206});
                    Game.ui.showMessage(HitTest.join(HitTest.parts), false);
                }
                return;
            }
            default:
                source.startTimer(30000L);
                return;
        }
    }

    /**
     * Target pick for state 24: exactly one target's ordinal goes into the ArrayInstruction, sent
     * as 69 to handleTransfer2.
     */
    public final void sendTarget(boolean confirm, BaseEntity[] targets) {
        if (confirm) {
            if (targets.length != 1) {
                Game.ui.showMessage(new int[] {29232, 60282, 74646, 69660, 36450, 36666, 40446, 75690, 46566, 69804, 85212, 71388, 70326, 64332, 82674}, false);
                return;
            }
            Game.ui.units.reset();
            ArrayInstruction merge = (ArrayInstruction) actionQueue.popState(24);
            merge.targetId = targets[0].ordinal;
            sendData(69, merge);
        } else {
            Game.ui.units.reset();
            actionQueue.popState(24);
        }
    }

    /**
     * Same code 69 as sendTarget, used when the plan already knew the target.
     */
    private void dispatchTarget(ArrayInstruction merge) {
        sendData(69, merge);
    }

    private static void handleTransfer2(Packet3 ev) {
        LoadingTipScreen.getInstance().hide();
        ArrayInstruction attack;
        attack = new ArrayInstruction(ev.data, ev.offset);
        ArrayInstruction merge = attack;
        Player source = ActorUtil.getActor(attack.sourceId);
        Player target = ActorUtil.getActor(merge.targetId);
        source.hasCard(merge.sequence);
        // State 28 is pushed before sendResponse, and the merge runs its own execute only if
        // sendResponse returns false.
        Battle.localPlayer.actionQueue.pushStateWithData(28, merge);
        HitTest.parts.removeAllElements();
        HitTest.parts.addElement(source.cursor.name);
        HitTest.parts.addElement(new int[] {36450});
        HitTest.parts.addElement(target.cursor.name);
        HitTest.parts.addElement(new int[] {69804, 85212, 522, 71388, 70326, 64332, 82674, 540});
        Game.ui.showMessage(HitTest.join(HitTest.parts), true);
        source.busy = false;
        if (Battle.localPlayer.ordinal == source.ordinal) {
            Game.ui.actionPanel.setEnabled(false);
        }
        Game.ui.log.add(merge);
        boolean trigger = sendResponse(merge.sourceId, merge.targetId, (byte) 2, merge.sequence);
        if (!trigger) {
            merge.execute(true);
        }
    }

    /**
     * Code 70, sent from state 25 by processFirstAction, pops the ArrayInstruction and refreshes
     * it from the packet. The source takes the result card from the target. The card's name is
     * shown only when it sat in one of the target's six slots; a card from the hand is announced
     * with a generic text.
     */
    private static void handleMerge(Packet3 ev) {
        Game.ui.commandBar.hide();
        LoadingTipScreen.getInstance().hide();
        ArrayInstruction deploy = (ArrayInstruction) Battle.localPlayer.actionQueue.popState(25);
        deploy.fromBytes(ev.data, ev.offset);
        ArrayInstruction merge = deploy;
        Player source = ActorUtil.getActor(deploy.sourceId);
        Player target = ActorUtil.getActor(merge.targetId);
        HitTest.parts.removeAllElements();
        HitTest.parts.addElement(source.cursor.name);
        HitTest.parts.addElement(new int[] {45432, 34452});
        HitTest.parts.addElement(target.cursor.name);
        // The skill is named only if the target holds it in one of its slots
        int id = merge.result;
        boolean active = false;
        if ((target.timer != null && target.timerId == id) || (target.lockHolder != null && target.lockId == id) || (target.marker != null && target.markerId == id) || (target.waiter != null && target.waiterId == id)) {
            active = true;
        }
        if (!active) {
            id = merge.result;
            active = false;
            if ((target.secondaryChain != null && target.secondaryChainId == id) || (target.chain != null && target.chainId == id)) {
                active = true;
            }
            if (!active) {
                HitTest.parts.addElement(new int[] {83376, 88632, 70326, 61578});
            } else {
                HitTest.parts.addElement(Battle.catalog[merge.result].getName());
            }
        } else {
            HitTest.parts.addElement(Battle.catalog[merge.result].getName());
        }
        Game.ui.showMessage(HitTest.join(HitTest.parts), true);
        // The card is added to the source before it is removed from the target, so the message
        // above is built while the target still holds it.
        source.addCard(merge.result);
        target.removeItem(merge.result);
        source.startTimer(30000L);
        if (Battle.localPlayer.ordinal == source.ordinal) {
            Game.ui.actionPanel.setEnabled(true);
            Game.ui.actionPanel.setButtons(true, true, true, false);
        }
        ((Packet) merge).timeout = 1800;
        Game.ui.log.add(merge);
    }

    /**
     * Target pick for state 19: exactly one target's ordinal goes into the AttackPacket, sent as
     * 71 to handleFollow.
     */
    public final void sendFollow(boolean confirm, BaseEntity[] targets) {
        if (confirm) {
            if (targets.length != 1) {
                Game.ui.showMessage(new int[] {29232, 60282, 74646, 69660, 36450, 36666, 40446, 75690, 46566, 69804, 85212, 42264, 43200, 30186, 64944}, false);
                return;
            }
            Game.ui.units.reset();
            AttackPacket move = (AttackPacket) actionQueue.popState(19);
            move.targetId = targets[0].ordinal;
            sendData(71, move);
        } else {
            Game.ui.units.reset();
            actionQueue.popState(19);
        }
    }

    private void dispatchFollow(AttackPacket move) {
        sendData(71, move);
    }

    /**
     * Code 71 plays the AttackPacket's card and pushes the packet as state 22 on the local queue.
     * Then it asks for responses with move 1, and runs the attack only when sendResponse returns
     * false.
     */
    private static void handleFollow(Packet3 ev) {
        LoadingTipScreen.getInstance().hide();
        AttackPacket attack = new AttackPacket(ev.data, ev.offset);
        AttackPacket move = attack;
        Player source = ActorUtil.getActor(attack.sourceId);
        Player target = ActorUtil.getActor(move.targetId);
        source.hasCard(move.troopCount);
        Battle.localPlayer.actionQueue.pushStateWithData(22, move);
        HitTest.parts.removeAllElements();
        HitTest.parts.addElement(source.cursor.name);
        HitTest.parts.addElement(new int[] {36450});
        HitTest.parts.addElement(target.cursor.name);
        HitTest.parts.addElement(new int[] {69804, 85212, 522, 42264, 43200, 30186, 64944, 540});
        Game.ui.showMessage(HitTest.join(HitTest.parts), true);
        source.busy = false;
        if (Battle.localPlayer.ordinal == source.ordinal) {
            Game.ui.actionPanel.setEnabled(false);
        }
        Game.ui.log.add(move);
        boolean trigger = sendResponse(move.sourceId, move.targetId, (byte) 1, move.troopCount);
        if (!trigger) {
            move.execute(true);
        }
    }

    /**
     * Code 72, sent from state 21, pops the AttackPacket and refreshes it. The target loses the
     * lane card from any slot or its hand, and the source gets a new timer and the full button
     * set.
     */
    private static void handleRepair2(Packet3 ev) {
        Game.ui.commandBar.hide();
        LoadingTipScreen.getInstance().hide();
        AttackPacket attack = (AttackPacket) Battle.localPlayer.actionQueue.popState(21);
        attack.fromBytes(ev.data, ev.offset);
        AttackPacket twostep = attack;
        Player source = ActorUtil.getActor(attack.sourceId);
        Player target = ActorUtil.getActor(twostep.targetId);
        target.removeItem(twostep.lane);
        HitTest.parts.removeAllElements();
        HitTest.parts.addElement(source.cursor.name);
        HitTest.parts.addElement(new int[] {64206, 35334});
        HitTest.parts.addElement(target.cursor.name);
        HitTest.parts.addElement(Battle.catalog[twostep.lane].getName());
        Game.ui.showMessage(HitTest.join(HitTest.parts), true);
        source.startTimer(30000L);
        if (Battle.localPlayer.ordinal == source.ordinal) {
            Game.ui.actionPanel.setEnabled(true);
            Game.ui.actionPanel.setButtons(true, true, true, false);
        }
        ((Packet) twostep).timeout = 1800;
        Game.ui.log.add(twostep);
    }

    private static void handleRetreat(Packet3 ev) {
        LoadingTipScreen.getInstance().hide();
        ValuePacket2 attack = new ValuePacket2(ev.data, ev.offset);
        ValuePacket2 twostep = attack;
        Player a = ActorUtil.getActor(attack.index);
        a.hasCard(twostep.value);
        // The ValuePacket2 waits under state 138 on the local queue while any response runs.
        Battle.localPlayer.actionQueue.pushStateWithData(138, twostep);
        Game.ui.showMessage(HitTest.decode(a.cursor.name, new int[] {522, 77238, 90522, 69282, 85446, 540}), true);
        a.busy = false;
        Game.ui.actionPanel.setEnabled(false);
        // The source is passed as both ends of sendResponse, because a retreat has no other
        // target.
        boolean trigger = sendResponse(twostep.index, twostep.index, (byte) 5, twostep.value);
        if (!trigger) {
            twostep.execute(true);
        }
    }

    /**
     * Two-pick target choice for state 49 on the Effect held there. The first pick fills
     * firstTarget and lists the seats findCompatible allows. The second fills secondTarget, pops
     * 49 and sends code 76. A negative field means not yet chosen.
     */
    public final void sendSwap(boolean confirm, BaseEntity[] targets) {
        Effect entry = (Effect) actionQueue.getCurrentData();
        if (confirm) {
            if (targets.length != 1) {
                Game.ui.showMessage(new int[] {29232, 60282, 74646, 69660, 81216, 87732, 36666, 40446, 66744, 48654, 34218}, false);
                return;
            } else if (entry.firstTarget < 0) {
                entry.firstTarget = targets[0].ordinal;
            } else {
                entry.secondTarget = targets[0].ordinal;
            }
            // First target chosen but not the second: offer the candidates next to it
            if (entry.firstTarget >= 0 && entry.secondTarget < 0) {
                BaseEntity[] n;
                if ((n = BlockUtil.findCompatible(ActorUtil.getActor(entry.firstTarget), Battle.playerArray)) != null) {
                    Game.ui.units.clear();
                    for (int i = 0; i < n.length; i++) {
                        Game.ui.units.add(n[i]);
                    }
                    Game.ui.units.addPrompt(new int[] {65628, 81216, 87732, 67968, 66744, 34470, 59760, 28386}, 1);
                    return;
                }
                Game.ui.units.clear();
                Game.ui.units.addPrompt(new int[] {39528, 66744, 57996, 85446, 51480, 83826, 67968, 34470, 36450, 79308}, 1);
                return;
            }
            Game.ui.units.reset();
            actionQueue.popState(49);
            Effect screenTouch = entry;
            sendData(76, screenTouch);
        } else {
            // Declining after the first pick undoes only that pick and lists stack.items again;
            // declining before it pops 49.
            if (entry.firstTarget < 0) {
                actionQueue.popState(49);
                Game.ui.units.reset();
            } else {
                entry.firstTarget = -1;
                Game.ui.units.clear();
                for (int i = 0; i < stack.items.length; i++) {
                    Game.ui.units.add(stack.items[i]);
                }
                Game.ui.units.addPrompt(new int[] {65628, 81216, 87732, 83070, 48654, 34218, 34470, 66744}, 1);
            }
        }
    }

    /**
     * Code 76: the source plays the Effect card between two seats. The source gets state 51, the
     * first target 52 and every other seat 53. The first target's stack.closed is cleared, and the
     * panel is disabled while responses are asked for with move 8.
     */
    private static void handleDuel(Packet3 ev) {
        LoadingTipScreen.getInstance().hide();
        Effect attack = new Effect(ev.data, ev.offset);
        Effect effect = attack;
        Effect twostep = attack;
        Player source = ActorUtil.getActor(attack.sourceId);
        Player first = ActorUtil.getActor(effect.firstTarget);
        Player second = ActorUtil.getActor(twostep.secondTarget);
        source.hasCard(twostep.value);
        source.busy = false;
        HitTest.parts.removeAllElements();
        HitTest.parts.addElement(source.cursor.name);
        HitTest.parts.addElement(new int[] {48654});
        HitTest.parts.addElement(first.cursor.name);
        HitTest.parts.addElement(new int[] {34470, 34218, 522, 67968, 540});
        HitTest.parts.addElement(second.cursor.name);
        Game.ui.showMessage(HitTest.join(HitTest.parts), true);
        first.stack.closed = false;
        source.actionQueue.pushStateWithData(51, twostep);
        first.actionQueue.pushStateWithData(52, twostep);
        // Every other actor gets the observer state
        Player a = null;
        for (int i = 0; i < Battle.playerList.size; i++) {
            if (((a = ((Player) Battle.playerList.get(i))).ordinal != twostep.sourceId) && (!(a.ordinal == twostep.firstTarget))) {
                a.actionQueue.pushStateWithData(53, twostep);
            }
        }
        Game.ui.log.add(twostep);
        Game.ui.actionPanel.setEnabled(false);
        // The effect's own apply runs only when sendResponse reports nothing triggered.
        boolean triggered = sendResponse(twostep.sourceId, twostep.firstTarget, (byte) 8, twostep.value);
        if (!triggered) {
            twostep.apply();
        }
    }

    // The names the packets, the skill bar and the room screen call for the methods above.

    public final boolean canUse(boolean withJudged) {
        // canUse and the get methods below are the names other callers use; each returns what
        // hasPending or listCards from BaseEntity returns for the flag.
        return hasPending(withJudged);
    }

    public final IntPair[] getChoices(boolean withJudged) {
        return listCards(withJudged);
    }

    public final IntPair[] getServices(boolean withJudged) {
        return listCards(withJudged);
    }

    public final IntPair[] getTargets(boolean withJudged) {
        return listCards(withJudged);
    }

    // The ids of the cards the seat holds, in listCards order; an empty array when it holds none.
    public final int[] collectIds(boolean withJudged) {
        IntPair[] held = listCards(withJudged);
        int[] ids = new int[held == null ? 0 : held.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = held[i].first;
        }
        return ids;
    }

    /**
     * Same as sendResponse: true means a response sequence was started and pushed as state 136.
     */
    public static boolean checkAction(byte fromId, byte toId, byte moveId, int param) {
        return sendResponse(fromId, toId, moveId, param);
    }

    public final void send(int code, Packet packet) {
        sendData(code, packet);
    }

    /**
     * sendReady and the methods below forward under other names to sendPlayerId,
     * startTurnWithSpawn and sendTimeSync.
     */
    public final void sendReady() {
        sendPlayerId();
    }

    public final void sendSpawn(byte holder) {
        startTurnWithSpawn(holder);
    }

    public final void setSpeedTimeSync(int count) {
        sendTimeSync(count);
    }

    // Code 105: the host drew a card for a seat (seat, card); it goes to that seat's hand.
    private static void handleBorrow(Packet3 packet) {
        ActorUtil.getActor(packet.data[packet.offset]).addCard(packet.data[packet.offset + 1]);
    }
}
