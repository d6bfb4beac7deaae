/*
 * Runs the receive side of one StreamConnection on its own thread and offers send methods for the
 * other direction. run reads a command byte and a packet batch in turn and dispatches on the
 * command: set the room name, run or reset the owning ReplyThread, retry a connection, or deliver
 * a batch to the room and to the local player. When the loop ends and BluetoothSession.connected
 * is still false, it shows a disconnect tip and runs the owner once more. stop clears the owner,
 * ends the loop and closes both streams and the connection.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.StreamConnection;

public final class ConnectionThread implements Runnable {
    private ReplyThread owner;
    private StreamConnection connection;
    private DataInputStream input;
    private boolean running;
    private DataOutputStream output;
    
    /**
     * Both streams are opened here; any IOException is rethrown unchecked from the constructor.
     */
    public ConnectionThread(final ReplyThread replyThread, final StreamConnection sc) {
        try {
            this.connection = sc;
            this.owner = replyThread;
            this.running = true;
            this.input = new DataInputStream(this.connection.openInputStream());
            this.output = new DataOutputStream(sc.openOutputStream());
        }
        catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    
    public final void run() {
        BluetoothSession.connected = false;
        // Kept in a local so the handling after the loop still reaches the owner after stop has
        // set the field to null.
        final ReplyThread replyThread = this.owner;
        try {
            // running is checked only between messages; readByte blocks, so stop ends the loop by
            // closing the input, which makes the pending read throw.
            while (this.running) {
                try {
                    // Waits 200 ms before reading each message.
                    Thread.sleep(200L);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                final byte command = this.input.readByte();
                // Every command is followed by a packet batch, read even when the command doesn't
                // use it; for an unknown command the batch is read and dropped.
                final Packet2[] packets = Packet2.decode(this.input);
                switch (command) {
                    case 100: {
                        // The room name is the first packet's data decoded as UTF-8.
                        final String s = new String(packets[0].data, "UTF-8");
                        this.owner.owner.setRoomName(s);
                        continue;
                    }
                    case 101: {
                        // Only a ServerSide owner reacts: it runs and then resets.
                        if (replyThread instanceof ServerSide) {
                            final ServerSide autoReplyThread = (ServerSide)replyThread;
                            try {
                                autoReplyThread.execute();
                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            autoReplyThread.reset();
                        }
                        continue;
                    }
                    case 102: {
                        // Marks this side as host before running the owner.
                        replyThread.owner.isHost = true;
                        try {
                            replyThread.execute();
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        continue;
                    }
                    case 103: {
                        if (!(replyThread instanceof BluetoothSearch)) {
                            continue;
                        }
                        ((BluetoothSearch)replyThread).retryConnect(new String(packets[0].data, "UTF-8"));
                        continue;
                    }
                    case 104: {
                        if (this.owner instanceof BluetoothSearch) {
                            // A BluetoothSearch owner forwards the batch to the server side, any
                            // other owner to the client side; both happen before local handling.
                            this.owner.owner.deliverToServer(packets);
                        }
                        else {
                            this.owner.owner.deliverToClient(packets);
                        }
                        final ReplyThread current = this.owner;
                        if (current.owner != null && current.owner.listener != null) {
                            // In relay mode the whole batch goes to the room and
                            // per-packet routing below is skipped.
                            if (Battle.localPlayer.host.joining) {
                                for (int j = 0; j < packets.length; ++j) current.owner.listener.postInternal(packets[j]);
                                continue;
                            }
                            for (int i = 0; i < packets.length; ++i) {
                                // Kinds 2 and 3 are handled only while the local player is not
                                // connected; any other packet is handled when its id is negative
                                // or equals the local host's id.
                                switch (packets[i].kind) {
                                    case 2: {
                                        if (!Battle.localPlayer.connected) {
                                            Player.handleRoomInfo(packets[i]);
                                        }
                                        break;
                                    }
                                    case 3: {
                                        if (!Battle.localPlayer.connected) {
                                            Player.handleJoinRejected(packets[i]);
                                        }
                                        break;
                                    }
                                    default: {
                                        // packets addressed to another player are skipped
                                        if (packets[i].id >= 0 && packets[i].id != Battle.localPlayer.host.id) {
                                            break;
                                        }
                                        Battle.localPlayer.handleMessage(packets[i]);
                                        break;
                                    }
                                }
                            }
                        }
                        continue;
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // run set connected to false on entry, so this branch runs unless it became true while the
        // loop ran.
        if (!BluetoothSession.connected) {
            final String status = "<Disconnect>";
            if (replyThread.owner != null && replyThread.owner.listener != null && status.equals("<Disconnect>")) {
                // The alert shows only when a room listens; the reply below runs either way.
                LoadingTipScreen.getInstance().showTip("\u65ad\u5f00\u8fde\u63a5", null);
            }
            try {
                replyThread.execute();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * Frames one packet as a command byte followed by its encoding, the layout run reads; a null
     * output or packet sends nothing.
     */
    public final void send(final byte b, final Packet2 packet2) throws IOException {
        if (this.output == null || packet2 == null) {
            return;
        }
        this.output.writeByte(b);
        this.output.write(Packet2.encode(packet2, (byte)0));
        this.output.flush();
    }
    
    public final void sendBatch(final Packet2[] array) throws IOException {
        if (this.output == null || array == null) {
            return;
        }
        // 104 is the batch command, which run on the other end routes through delivery and
        // per-packet handling.
        this.output.writeByte(104);
        this.output.write(Packet2.encodeAll(array, (byte)0));
        this.output.flush();
    }
    
    public final void stop() {
        try {
            // Clearing owner first leaves run working from its local copy.
            this.owner = null;
            this.running = false;
            if (this.input != null) {
                this.input.close();
                this.input = null;
            }
            if (this.output != null) {
                this.output.close();
                this.output = null;
            }
            if (this.connection != null) {
                this.connection.close();
                this.connection = null;
            }
        }
        catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    
    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
