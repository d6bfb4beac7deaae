/*
 * Holds one Bluetooth link for a game room, with a ServerSide and a BluetoothSearch built on the
 * same room name and address, each holding this session as a back-reference. start runs
 * StartupTask on a new thread. connect sends type 101 through the client, then 102 (host) or 103
 * with the UTF-8 connection URL (joiner) through the server, and then starts DelayedCallTask.
 * sendToAll sends a packet as type 104 on both sides, and the two deliver methods push batches
 * straight to each side's stream. close and setRoomName both wake threads waiting on this object's
 * monitor.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.bluetooth.UUID;

public final class BluetoothSession {

  /**
   * The false flag selects the 128-bit form of javax.bluetooth.UUID; SERVICE_UUIDS wraps it in the
   * array form that service searches take.
   */
  static final UUID SERVICE_UUID = new UUID(
      "E0E0C0C0A0A000808070605040302010", false);
  static final UUID[] SERVICE_UUIDS = { SERVICE_UUID };
  
  ServerSide server;
  BluetoothSearch client; 
  GameRoom listener;
  String roomName;
  private byte[] roomNameBytes;
  boolean isHost;
  boolean closed;
  static boolean connected;
  /** The battle's pick list, which the seats read their choice from (BattleScreen sets it); the same with or without a link. */
  static ChoicePanel input;
  
  /**
   * Only a host keeps the room name; a joiner starts with null and gets it later through
   * setRoomName, so getRoomNameBytes throws until then.
   */
  public BluetoothSession(String roomName, String address, boolean isHost) {
    this.server = new ServerSide(roomName, address, this);
    this.client = new BluetoothSearch(roomName, address, this);
    this.isHost = isHost;
    if (this.isHost) {
      this.roomName = roomName;
    } else {
      this.roomName = null;
    }
    new Vector();
  }
  
  public final void start() {
    this.closed = false;
    new Thread(new StartupTask(this, this)).start();
  }
  
  /**
   * Encodes the name as UTF-8 on the first call and returns the cached array after that; throws
   * IllegalArgumentException while roomName is null and nothing is cached.
   */
  protected final byte[] getRoomNameBytes() throws UnsupportedEncodingException {
    if(this.roomNameBytes == null) {
      if(this.roomName == null) {
        throw new IllegalArgumentException("the roomName is null!");
      }
      this.roomNameBytes = this.roomName.getBytes("UTF-8");
    }
    return this.roomNameBytes;
  }

  public final void stopClient() {
    if (client != null) {
      client.cancelSearch();
    }
  }
  
  /**
   * State is cleared and waiters are woken first, so threads blocked on this monitor see closed
   * already set. A failure on one side is only printed, so the other side is still shut down, and
   * both references end up null.
   */
  public final void close() {
    roomName = null;
    isHost = false;
    closed = true;
    synchronized (this) {
      notifyAll();
    }
    if (server != null) {
      try {
        server.close();
      } catch (Throwable err) {
        err.printStackTrace();
      }
      server = null;
    }
    if (client != null) {
      try {
        client.execute();
      } catch (Throwable err) {
        err.printStackTrace();
      }
      client = null;
    }
  }
  
  /**
   * A thread starts only for a non-negative index when the client is not already connecting;
   * connecting is set before the thread starts, so a second call cannot launch another runner.
   */
  public final void startTransfer(int transferId) {
    BluetoothSearch cl = this.client;
    cl.selectedIndex = transferId;
    
    if((cl.selectedIndex >= 0) && !cl.connecting) {
      cl.connecting = true;
      new Thread(new ActionRunner(cl)).start();
    }
  }

  final void setRoomName(String roomName) {
    this.roomName = roomName;
    synchronized(this) {
      notifyAll();
    }
  }
  
  public static void markConnected(boolean value) {
    connected = true;
  }
  
  public final void connect() throws UnsupportedEncodingException {
    Packet2 packet = new Packet2((byte)101, null);
    this.client.sendMessage((byte)101, packet);
    // A joiner's URL bytes are cached in the client's data field on first use; a null URL throws
    // after the 101 message but before anything goes to the server.
    if(!isHost) {
      BluetoothSearch cl = this.client;
      if (cl.data == null) {
        if (cl.connectionUrl == null) {
          throw new IllegalArgumentException("the url is null!");
        }
        cl.data = cl.connectionUrl.getBytes("UTF-8");
      }
      byte[] urlBytes = cl.data;
      packet = new Packet2((byte)103, urlBytes);
      this.server.send((byte)103, packet);
    } else {
      packet = new Packet2((byte)102, null);
      this.server.send((byte)102, packet);
    }
    new Thread(new DelayedCallTask(this)).start();
  }

  public final void setListener(GameRoom listener) {
    this.listener = listener;
  }

  public final void sendToAll(Packet2 packet) {
    if (client != null) {
      client.sendMessage((byte)104, packet);
    }
    if (server != null) {
      server.send((byte)104, packet);
    }
  }

  /**
   * Does nothing when the client, its stream handler or the batch is null; send errors are
   * printed, not thrown. deliverToServer follows the same rules for the server connection.
   */
  final void deliverToClient(Packet2[] packets) {
    if(this.client != null) {
      BluetoothSearch cl = this.client;
      if (cl.streamHandler != null && packets != null) {
        try {
          cl.streamHandler.sendBatch(packets);
        } catch (Throwable err) {
          err.printStackTrace();
        }
      }
    }
  }
  
  final void deliverToServer(Packet2[] packets) {
    if (this.server != null) {
      ServerSide sv = this.server;
      if (sv.connection != null && packets != null) {
        try {
          sv.connection.sendBatch(packets);
        } catch (Throwable err) {
          err.printStackTrace();
        }
      }
    }
  }
}
