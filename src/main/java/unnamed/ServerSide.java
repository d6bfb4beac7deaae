package unnamed;

import javax.bluetooth.DataElement;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.ServiceRecord;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

/**
 * The session's server side: offers a btspp service under the search tag with the room's name as
 * its provider name (attribute 258, read back by BluetoothSearch), and serves one phone at a time.
 * Each phone it takes is first told the room's name (command 100).
 */
final class ServerSide extends ReplyThread {
    private StreamConnectionNotifier notifier;
    private boolean armed;
    ConnectionThread connection;

    ServerSide(String threadName, String name, BluetoothSession session) {
        super(threadName, name, session);
    }

    public final void run() {
        try {
            LocalDevice local = LocalDevice.getLocalDevice();
            // Discoverable so BluetoothSearch on other phones finds this service.
            local.setDiscoverable(DiscoveryAgent.GIAC);
            this.notifier = (StreamConnectionNotifier)Connector.open("btspp://localhost:"
                    + BluetoothSession.SERVICE_UUID + ";name=" + this.name);
            ServiceRecord record = local.getRecord(this.notifier);
            // The attribute reaches the published record only after updateRecord.
            record.setAttributeValue(258, new DataElement(DataElement.STRING, this.owner.roomName));
            local.updateRecord(record);
            // Ends when close sets notifier to null. acceptAndOpen on a closed notifier throws,
            // which also ends run.
            while (this.notifier != null) {
                StreamConnection stream = this.notifier.acceptAndOpen();
                this.connection = new ConnectionThread(this, stream);
                // The room name is sent before this thread starts reading the phone.
                this.connection.send((byte)100, new Packet2((byte)0, this.owner.getRoomNameBytes()));
                // Reads here until the phone leaves; a lost link is not re-armed, a phone that
                // says it leaves (101) is.
                this.connection.run();
                // armed keeps a reset that came before the wait, so it isn't lost.
                synchronized (this) {
                    if (!this.armed) {
                        wait();
                    }
                    // Cleared so the next phone needs its own reset.
                    this.armed = false;
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Drops the current phone's link.
     */
    public final void execute() {
        if (this.connection != null) {
            this.connection.stop();
            // With connection null, send does nothing until the next phone is taken.
            this.connection = null;
        }
    }

    /**
     * Lets the service take the next phone.
     */
    final void reset() {
        synchronized (this) {
            this.armed = true;
            notifyAll();
        }
    }

    final void send(byte command, Packet2 packet) {
        if (this.connection != null) {
            try {
                this.connection.send(command, packet);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    final void close() {
        execute();
        try {
            if (this.notifier != null) {
                this.notifier.close();
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        this.notifier = null;
        // Wakes a run thread waiting for a reset, so it sees the null notifier and stops.
        reset();
    }
}
