package unnamed;

import java.util.Vector;

/**
 * The host's message thread: packets posted to the room wait here and are handed to the room one
 * at a time, and the room's packets go out to the seats' phones through the session and to the
 * phone's own player. A packet's id names its seat (seat id, -1 for every seat).
 */
public final class BattleActions extends Thread {
    private final GameRoom room;
    /**
     * Guarded by its own monitor: post and shutdown add or flag under it and wake the waiting run
     * loop.
     */
    private final Vector inbox = new Vector();
    private boolean stopped;

    private BattleActions(GameRoom room) {
        this.room = room;
    }

    public static BattleActions create(GameRoom room) {
        return new BattleActions(room);
    }

    public final void post(Packet2 packet) {
        synchronized (this.inbox) {
            this.inbox.addElement(packet);
            this.inbox.notifyAll();
        }
    }

    public final void shutdown() {
        synchronized (this.inbox) {
            this.stopped = true;
            this.inbox.notifyAll();
        }
    }

    public final void run() {
        while (true) {
            Packet2 packet;
            synchronized (this.inbox) {
                // The loop re-checks after every wake-up, so a notify with nothing queued only
                // sends the thread back to wait.
                while (!this.stopped && this.inbox.size() == 0) {
                    try {
                        this.inbox.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                // A stop wins over queued packets: anything still in the inbox is left unhandled.
                if (this.stopped) {
                    return;
                }
                // The oldest packet is taken first, so the room sees packets in the order they
                // were posted.
                packet = (Packet2) this.inbox.elementAt(0);
                this.inbox.removeElementAt(0);
            }
            // The room is called outside the lock, so post never blocks while a packet is being
            // handled. A packet with id 3 is handled as sender "2".
            try {
                // the sender is named by its seat ordinal, as the computer seats name themselves
                this.room.handleInternal(String.valueOf(packet.id - 1), packet);
            } catch (Throwable e) {
                // A failing packet is only printed; the thread goes on with the next one.
                e.printStackTrace();
            }
        }
    }

    /** Sends a room packet to every seat. */
    public static void send(Packet2 packet) {
        // Any seat id set before is overwritten, so the packet always goes to every seat.
        packet.id = -1;
        deliver(packet);
    }

    private static void deliver(Packet2 packet) {
        // With no session only this phone's player gets the packet.
        if (Battle.session != null) {
            Battle.session.sendToAll(packet);
        }
        Player local = Battle.localPlayer;
        byte own = ownSeat();
        if (local != null && (packet.id < 0 || packet.id == own)) {
            // A join reply goes to every seat when no radio is open: this phone's player keeps its own seat.
            if (packet.kind == 2) {
                packet.data[0] = own;
            }
            try {
                local.handleMessage(packet);
            } catch (RuntimeException e) {
                // a fault of this phone's player stays with it, as over the radio: the room goes on
                e.printStackTrace();
            }
        }
    }

    /** This phone's own player holds the seat of the room's owner (its first joiner). */
    private static byte ownSeat() {
        GameRoom room = Battle.network;
        // Returns the first seat marked spectator, or 0 when there is no room or no such seat.
        for (int i = 0; room != null && i < room.seats.items.size(); i++) {
            if (room.seats.get(i).spectator) {
                return room.seats.get(i).seatId;
            }
        }
        return 0;
    }

    /** Sends an in-game message to every seat. */
    public static void relay(GameRoom room, Packet3 msg) {
        send(new Packet2((byte) 19, msg.data));
    }

    /** relay under the name Card uses. */
    public static void prepare(GameRoom room, Packet3 msg) {
        relay(room, msg);
    }

    /** Sends an in-game message to the seat at this ordinal only. */
    public static void relay(GameRoom room, byte seat, Packet3 msg) {
        // seat is an ordinal into seatViews and is turned into that seat's id before delivery.
        relay(room, room.seatViews[seat].host.seatId, new Packet2((byte) 19, msg.data));
    }

    /** Sends a room packet to the seat with this seat id only. */
    public static void relay(GameRoom room, byte seatId, Packet2 packet) {
        packet.id = seatId;
        deliver(packet);
    }

    /** Refuses a seat's message: the seat is told the sequence number the room expects. */
    public static void reject(GameRoom room, String sender) {
        // sender is the decimal ordinal string that run builds; a non-number makes parseInt throw
        // NumberFormatException.
        reject(room, (byte) Integer.parseInt(sender));
    }

    public static void reject(GameRoom room, byte seat) {
        // Ordinals outside the seat views are dropped without a reply.
        if (room.seatViews == null || seat < 0 || seat >= room.seatViews.length) {
            return;
        }
        relay(room, seat, new Packet3(137, room.msgSeq, 3));
    }
}
