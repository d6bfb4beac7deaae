package unnamed;

public final class Player
  extends BaseEntity
  implements Task
{
  public Player activePlayer;
  public byte heroIndex;
  public byte actionCounter;
  public int lastTurn;
  public byte hostId;
  public final StateMachine actionQueue;
  public boolean busy;
  public long timeLeft;
  public long lastUpdateTime;
  public long timerStart;
  public static long baseCooldown;
  public boolean connected;
  
  public Player(boolean paramBoolean)
  {
    this.host = new CharacterData(paramBoolean);
    this.slots = new IntList(50);
    this.actionQueue = new StateMachine();
    this.stack = new Stack();
  }
  
  public final void reset()
  {
    if (this.host.local) {
      this.host.computer = false;
    } else {
      this.host.computer = true;
    }
    this.active = false;
    this.hidden = false;
    this.kind = -1;
    this.lastTurn = -1;
    this.sentCount = -1;
    this.closed = false;
    this.dead = false;
    this.activePlayer = null;
    this.cursor = null;
    this.heroIndex = -1;
    this.hostId = -1;
    this.slots.clear();
    this.actionQueue.clear();
    this.stack.clear();
    this.busy = false;
    // Both timer fields default to the same 30000 ms used by startDefaultTimer; timerStart of -1
    // marks that no timer has started.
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
  
  public final void removeFromQueue()
  {
    Scheduler.dequeue(this);
    this.busy = false;
  }
  
  public final void startDefaultTimer()
  {
    startTimer(30000L);
  }
  
  public final void startTimer(long paramLong)
  {
    this.timeLeft = paramLong;
    this.lastUpdateTime = paramLong;
    this.timerStart = System.currentTimeMillis();
    Scheduler.enqueue(this);
    this.busy = true;
    // The board is redrawn only for the local player and only while the mediator's state mask is
    // set.
    if ((Battle.localPlayer.ordinal == this.ordinal) && (Battle.mediator.stateMask)) {
      Battle.refreshBoard();
    }
  }
  
  public final void stopTimer()
  {
    this.busy = false;
  }
  
  public final boolean isDone()
  {
    return this.busy;
  }
  
  public final void run()
  {
    // Once timeLeft reaches zero or below, later calls do nothing until startTimer sets a positive
    // value again.
    if (this.timeLeft > 0L)
    {
      // Remaining time is recomputed from the start stamp rather than decremented, so missed or
      // late run() calls do not drift. With lastUpdateTime 30000 and 12000 ms elapsed, timeLeft
      // becomes 18000.
      this.timeLeft = (this.lastUpdateTime - (System.currentTimeMillis() - this.timerStart));
      if (this.timeLeft <= 0L)
      {
        // Expiry clears busy, which is what isDone reports, so the scheduler sees the task as
        // finished.
        this.busy = false;
        if (Battle.localPlayer.ordinal == this.ordinal) {
          // Expiry UI work runs only for the local player, and closes every panel before the state
          // machine is popped, so no panel stays open over the popped state.
          synchronized (this)
          {
            BattleScreen localBattleScreen = Battle.battleScreen;
            localBattleScreen.headerPanel.hide();
            localBattleScreen.footerPanel.hide();
            if (localBattleScreen.dialogPanel != null) {
              localBattleScreen.dialogPanel.hide();
            }
            localBattleScreen.sidePanel.hide();
            // Only the listed states are popped on timeout; any other current state is left on the
            // queue untouched.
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
  
  public final void addChips(int paramInt)
  {
    // When the remaining room (chipLimit - sentCount) is below one, the request is replaced by
    // that room, which is zero or negative, so the positive check below skips the send entirely.
    if (this.chipLimit - this.sentCount < 1) {
      paramInt = this.chipLimit - this.sentCount;
    }
    if (paramInt > 0)
    {
      // sentCount is raised before the action is queued, so a second call in the same turn already
      // sees the reduced room.
      this.sentCount += paramInt;
      // BattleQueue.queue is a shared buffer; it is emptied first so only this action's cursor id,
      // tag array and encoded amount are sent.
      BattleQueue.queue.removeAllElements();
      BattleQueue.queue.addElement(this.cursor.id);
      BattleQueue.queue.addElement(new int[] { 
        73980, 54234, 87822, 46584 });
      BattleQueue.queue.addElement(BattleQueue.encodeValue(paramInt));
      Battle.battleScreen.enqueueAction(BattleQueue.toIntArray(BattleQueue.queue), true);
    }
  }
  
  public final void subtractChips(int paramInt)
  {
    // No lower bound is applied here, so sentCount can go below its reset value of -1.
    this.sentCount -= paramInt;
    BattleQueue.queue.removeAllElements();
    BattleQueue.queue.addElement(this.cursor.id);
    BattleQueue.queue.addElement(new int[] { 
      73980, 54234, 47196, 68688 });
    BattleQueue.queue.addElement(BattleQueue.encodeValue(paramInt));
    Battle.battleScreen.enqueueAction(BattleQueue.toIntArray(BattleQueue.queue), true);
  }
  
  public final void addCard(int paramInt)
  {
    if (paramInt >= 0)
    {
      this.slots.add(paramInt);
      if (Battle.localPlayer.ordinal == this.ordinal) {
        Battle.battleScreen.itemPanel.addItem(paramInt, true);
      }
    }
  }
  
  public final void addCards(int[] paramArrayOfInt)
  {
    if (paramArrayOfInt != null)
    {
      for (int i = 0; i < paramArrayOfInt.length; i++) {
        // Negative ids are skipped for slots, but the whole array, including negatives, is passed
        // to the item panel.
        if (paramArrayOfInt[i] >= 0) {
          this.slots.add(paramArrayOfInt[i]);
        }
      }
      if (Battle.localPlayer.ordinal == this.ordinal) {
        Battle.battleScreen.itemPanel.addItems(paramArrayOfInt, null);
      }
    }
  }
  
  public final boolean hasCard(int paramInt)
  {
    boolean bool = false;
    if (paramInt >= 0)
    {
      // Despite its name this removes the card; the result is true only if the slot list held it.
      // The item panel is updated for the local player either way.
      if (this.slots.remove(paramInt) >= 0) {
        bool = true;
      }
      if (Battle.localPlayer.ordinal == this.ordinal) {
        Battle.battleScreen.itemPanel.removeItem(paramInt);
      }
    }
    return bool;
  }
  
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
  
  public final boolean removeItem(int paramInt)
  {
    boolean bool = false;
    if (paramInt >= 0) {
      // Each id is checked against the attached slots in this fixed order and only the first match
      // is cleared; an id that matches none is treated as a card in slots.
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
            // The result is ignored; ids not present anywhere are silently skipped.
            hasCard(j);
          }
        }
      }
    }
  }
  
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
    this.slots.clear();
    if (Battle.localPlayer.ordinal == this.ordinal) {
      Battle.battleScreen.itemPanel.clear();
    }
  }
  
  public final void sendPacket(byte paramByte, byte[] paramArrayOfByte)
  {
    Packet2 localPacket2 = new Packet2(paramByte, paramArrayOfByte);
    // A joining or remote host sends through the network link; a local host that is not joining
    // broadcasts through the session. Both stamp the packet with the host id first.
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
  
  public final void sendData(int paramInt, Packet paramPacket)
  {
    if (paramPacket != null)
    {
      byte[] arrayOfByte = paramPacket.toBytes();
      // The length is the payload plus 3 header bytes that Packet3 writes itself; the payload is
      // then copied in at the offset it leaves.
      Packet3 localPacket3 = new Packet3(paramInt, this.actionCounter, 3 + arrayOfByte.length);
      System.arraycopy(arrayOfByte, 0, localPacket3.data, localPacket3.offset, arrayOfByte.length);
      sendPacket((byte)19, localPacket3.data);
    }
    else
    {
      Packet3 localPacket4;
      sendPacket((byte)19, (localPacket4 = new Packet3(paramInt, this.actionCounter, 3)).data);
    }
    // Sending a reply ends the player's wait, so busy is cleared after every send.
    this.busy = false;
  }
  
  public final void sendByte(int paramInt, byte paramByte)
  {
    Packet3 localPacket3 = new Packet3(paramInt, this.actionCounter, 4);
    // The offset is advanced past the single payload byte, filling the 4th byte of the allocated
    // length.
    localPacket3.data[(localPacket3.offset++)] = paramByte;
    sendPacket((byte)19, localPacket3.data);
    this.busy = false;
  }
  
  public final void connect()
  {
    // Any previous session is closed before a new one is opened, so only one session exists at a
    // time.
    HitTest.ensureVisible(Battle.playerArray);
    this.host.joining = true;
    this.connected = true;
    Battle.gameRunning = false;
    if (Battle.session != null) {
      Battle.session.close();
    }
    // The client session is only created when btSupported is false; otherwise the existing
    // transport is used for the join packet.
    if (!Battle.btSupported) {
      try
      {
        Battle.session = new BluetoothSession(this.host.name, "sanguoq_7", true);
        Battle.session.setListener(Battle.network);
        Battle.session.start2();
      }
      catch (NullPointerException localNullPointerException)
      {
        localNullPointerException.printStackTrace();
      }
    }
    try
    {
      sendPacket((byte)1, this.host.toBytes());
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
  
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
      Battle.session = new BluetoothSession(this.host.name, "sanguoq_7", false);
      Battle.session.setListener(Battle.network);
      Battle.session.start2();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
  
  public final void joinAsComputer(int paramInt)
  {
    if (this.host.local)
    {
      Battle.session.startTransfer(paramInt);
    }
    else
    {
      // Computer players are named by the next count, so with two joined the new one becomes
      // number 3.
      this.host.name = ("电脑" + (Battle.network.count + 1));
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
  
  public static void handleRoomInfo(Packet2 paramPacket2)
  {
    try
    {
      HitTest.ensureVisible(Battle.playerArray);
      // Byte 0 of the room info is this client's assigned id; the record list starts at byte 1.
      Battle.localPlayer.host.id = paramPacket2.data[0];
      RecordList localRecordList = new RecordList();
      localRecordList.load(paramPacket2.data, 1);
      int i = localRecordList.items.size();
      for (int j = 0; j < i; j++)
      {
        Player localPlayer = new Player(true);
        localPlayer.host = localRecordList.get(j);
        // The entry matching our own id reuses the existing local player object so its state and
        // references stay intact.
        if (localPlayer.host.id == Battle.localPlayer.host.id)
        {
          Battle.localPlayer.host.addCard(localPlayer.host.toBytes(), 0);
          Battle.playerList.add(Battle.localPlayer);
        }
        else
        {
          Battle.playerList.add(localPlayer);
        }
      }
      Battle.localPlayer.connected = true;
      RoomScreen.getInstance().refresh();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
  
  public static void handleJoinRejected(Packet2 paramPacket2)
  {
    Widget3 localWidget3;
    switch (paramPacket2.kind)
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
  
  public final void sendPlayerId()
  {
    byte[] arrayOfByte;
    (arrayOfByte = new byte[1])[0] = this.host.id;
    sendPacket((byte)8, arrayOfByte);
  }
  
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
          localPlayer.host.computer = true;
        }
        else
        {
          localPlayer.host.computer = false;
        }
        break;
      }
    }
    // The loading tip and room menu refresh only when the flag concerns this client.
    if (Battle.localPlayer.host.id == b1)
    {
      LoadingTipScreen.getInstance().hide();
      RoomScreen localRoomScreen;
      (localRoomScreen = RoomScreen.getInstance()).initMenu();
    }
  }
  
  private void startGame()
  {
    this.actionCounter = 0;
    ScrollPanel2.getInstance().reset();
    Battle.gameRunning = true;
    if (Battle.battleScreen == null) {
      Battle.battleScreen = new BattleScreen();
    }
    Battle.battleScreen.reset();
    Player[] arrayOfPlayer = new Player[Battle.playerList.size];
    for (int i = 0; i < arrayOfPlayer.length; i++)
    {
      arrayOfPlayer[i] = ((Player)Battle.playerList.get(i));
      arrayOfPlayer[i].reset();
      // Every player starts the game in state 7 after a full reset.
      arrayOfPlayer[i].actionQueue.pushState(7);
    }
    // order the players by host id
    for (int j = 0; j < arrayOfPlayer.length - 1; j++)
    {
      Player localPlayer1 = arrayOfPlayer[j];
      for (int k = j + 1; k < arrayOfPlayer.length; k++)
      {
        Player localPlayer2;
        if ((localPlayer2 = arrayOfPlayer[k]).host.id < localPlayer1.host.id)
        {
          arrayOfPlayer[j] = localPlayer2;
          arrayOfPlayer[k] = localPlayer1;
          // Selection-style sort: localPlayer1 tracks the current minimum for slot j, so after
          // each inner pass arrayOfPlayer[j] holds the lowest host id among the remaining entries.
          // Equal ids keep their relative order only by chance, since a later swap can move them.
          localPlayer1 = localPlayer2;
        }
      }
    }
    // The loop counter is a byte, so this only works for fewer than 128 players; beyond that it
    // wraps negative and never ends.
    for (byte b = 0; b < arrayOfPlayer.length; b = (byte)(b + 1))
    {
      arrayOfPlayer[b].ordinal = b;
      // Host ids are renumbered 1..n in sorted order after ordinals are set 0..n-1, so for every
      // player host.id == ordinal + 1 from here on. Three players with ids 4, 2, 9 become ordinals
      // 0, 1, 2 and ids 1, 2, 3.
      arrayOfPlayer[b].host.id = ((byte)(b + 1));
      Battle.playerList.add(arrayOfPlayer[b], b);
    }
    Battle.playerArray = arrayOfPlayer;
    LoadingTipScreen.getInstance().showTip(-1L, "游戏开始, 等待分配身份", null);
  }
}
