package unnamed;

import java.util.Vector;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * The reporting thread: tells the gateway what was done with the ad opened last (0 call, 1 SMS,
 * 2 address, 3 download, 4 link, 5 search: effad; 8 the click: clkad) and sends the ad's SMS (9,
 * text to target). Reports wait in turn, so opening an ad never waits on the network.
 */
public final class AdState extends Thread {
    static AdState current;
    /**
     * The ad that was opened last.
     */
    AdDetail currentAd;
    /**
     * The SMS for job 9: number and text.
     */
    String target;
    String text;
    private final Vector jobs = new Vector();

    private AdState() {
    }

    /**
     * The first call creates the thread and starts it. Later calls return the same one.
     */
    static final AdState getInstance() {
        if (current == null) {
            current = new AdState();
            current.start();
        }
        return current;
    }

    /**
     * Queues the report of an action on the ad opened last; eid names what it acted on.
     */
    final synchronized void track(int kind, String eid) {
        this.jobs.addElement(new Entry(kind, eid));
        notifyAll();
    }

    /**
     * Queues a job without a record (8 click, 9 SMS); an urgent one goes before those waiting.
     */
    final synchronized void send(int what, boolean urgent) {
        if (urgent) {
            // An urgent job goes to the front and runs before every queued report.
            this.jobs.insertElementAt(new Entry(what, null), 0);
        } else {
            this.jobs.addElement(new Entry(what, null));
        }
        notifyAll();
    }

    /**
     * Drops the reports not sent yet.
     */
    final synchronized void close() {
        // Only the queue is cleared. The thread goes on waiting for new jobs.
        this.jobs.removeAllElements();
    }

    public final void run() {
        while (true) {
            Entry job;
            AdDetail ad;
            try {
                synchronized (this) {
                    // wait sits in a loop, so a wake-up with the queue still empty waits again.
                    while (this.jobs.isEmpty()) {
                        wait();
                    }
                    job = (Entry) this.jobs.elementAt(0);
                    this.jobs.removeElementAt(0);
                    // The ad is read when the job is taken, not when it was queued, so a report
                    // names the ad current at that moment.
                    ad = this.currentAd;
                }
            } catch (InterruptedException ex) {
                // An interrupt comes before the removal, so no job is lost. The loop simply waits
                // again.
                continue;
            }
            // Any failure is printed and the loop goes on, so one failed report never stops the
            // thread.
            try {
                switch (job.kind) {
                    case 8:
                        Session.fetch(AdRequestBuilder.getInstance().buildClkadUrl(), null);
                        break;
                    case 9:
                        sendMessage();
                        break;
                    default:
                        // For track jobs, the data holds the eid.
                        Session.fetch(AdRequestBuilder.getInstance().buildEffadUrl(ad.adId, job.kind, (String) job.data), null);
                        Session.lastEventTime = System.currentTimeMillis();
                        break;
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Sends text to target, reports it as an SMS action, and goes back to the screen the SMS box
     * covered.
     */
    private void sendMessage() throws java.io.IOException {
        // The number is copied once, so the SMS and its report use the same one even if target
        // changes meanwhile.
        String number = this.target;
        try {
            MessageConnection connection = (MessageConnection) Connector.open("sms://" + number);
            try {
                TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
                message.setPayloadText(this.text);
                connection.send(message);
            } finally {
                connection.close();
            }
        } finally {
            // The display is restored whether or not the send worked.
            AdBanner.instance.restoreDisplay();
        }
        // Reached only after a send without an exception. This queues a kind 1 report, which runs
        // after the current job.
        track(1, number);
    }
}
