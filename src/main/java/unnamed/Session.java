package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

/**
 * The banner's worker thread. It asks the gateway for the app's settings (cacapp) once, then for
 * an ad (reqad) each interval: it loads the ad's pictures, hands them to the banner and reports
 * the show (prsad). Jobs posted to it run in turn: 3 loads the size icon again, 6 loads the
 * address picture at url and shows it, 7 cancels that load. A failed request is tried again after
 * AdBanner.timeout.
 */
public final class Session extends Thread {
    static Session active;
    /**
     * When a banner was last shown and an event last reported, in ms; 0 before the first.
     */
    static long lastBannerTime;
    static long lastEventTime;
    /**
     * Where the phone is, as the gateway's app settings tell it.
     */
    String latitude = "";
    String longitude = "";
    /**
     * The ad the banner shows.
     */
    AdDetail currentAd;
    /**
     * What job 6 loads: the kind of map, the address and the picture's URL.
     */
    String mode;
    String title;
    String url;
    private final Vector jobs = new Vector();
    private HttpConnection connection;
    private boolean ready;
    private boolean cancelled;
    private long nextAdTime;
    private long interval = AdBanner.timeout;

    private Session() {
    }

    static final Session getInstance() {
        if (active == null) {
            active = new Session();
            // One worker for the program, started on first use.
            active.start();
        }
        return active;
    }

    /**
     * Queues a job; an urgent one goes before those waiting.
     */
    final synchronized void post(int what, boolean urgent) {
        // Job 7 is never queued; it acts at once on the caller's thread. It removes the first
        // pending 6 only.
        if (what == 7) {
            // Makes a loadPicture already under way drop its picture.
            this.cancelled = true;
            this.jobs.removeElement(new Integer(6));
            // Closing the connection makes a blocked fetch throw, which ends the job under way.
            closeConnection();
            DialogScreen.instance.setActive(false);
            return;
        }
        if (urgent) {
            this.jobs.insertElementAt(new Integer(what), 0);
        } else {
            this.jobs.addElement(new Integer(what));
        }
        // Wakes the worker from its wait for the next ad.
        notifyAll();
    }

    /**
     * Opens the ad shown: reports the click and shows its detail.
     */
    final void refresh() {
        AdDetail ad = this.currentAd;
        if (ad != null) {
            AdState state = AdState.getInstance();
            state.currentAd = ad;
            state.send(8, false);
            AdBanner.instance.showDetail(true, ad);
        }
    }

    /**
     * Drops the jobs not started yet and ends the request under way.
     */
    final synchronized void close() {
        this.jobs.removeAllElements();
        closeConnection();
    }

    private synchronized void closeConnection() {
        if (this.connection != null) {
            try {
                this.connection.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    public final void run() {
        while (true) {
            int job;
            try {
                // The request builder reads the screen size from the Displayable shown.
                while (Display.getDisplay(Battle.midlet).getCurrent() == null) {
                    Thread.sleep(500L);
                }
                synchronized (this) {
                    long wait;
                    // Waits until a job arrives or the next ad is due. nextAdTime starts at 0, so
                    // the first ad is asked for at once.
                    while (this.jobs.isEmpty() && (wait = this.nextAdTime - System.currentTimeMillis()) > 0) {
                        wait(wait);
                    }
                    if (this.jobs.isEmpty()) {
                        // Job 2, a new ad, is never posted; it runs when no job waits and the ad
                        // is due.
                        job = 2;
                    } else {
                        job = ((Integer) this.jobs.elementAt(0)).intValue();
                        this.jobs.removeElementAt(0);
                    }
                    // Reset for each job, so a 7 that came before this job doesn't cancel it.
                    this.cancelled = false;
                }
            } catch (InterruptedException ex) {
                continue;
            }
            try {
                // Settings come before any job. If they fail, ready stays false and they are tried
                // again with the next job.
                if (!this.ready) {
                    loadSettings();
                    this.ready = true;
                }
                switch (job) {
                    case 2:
                        loadAd();
                        // Uses the interval the ad just loaded may have changed.
                        this.nextAdTime = System.currentTimeMillis() + this.interval;
                        break;
                    case 3:
                        AdDetail ad = this.currentAd;
                        if (ad != null) {
                            AdBanner.instance.updateItems(ad.text, ad.banner, loadIcon(), ad.source, ad.layout);
                        }
                        break;
                    case 6:
                        loadPicture();
                        break;
                    default:
                        break;
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
                // A failed picture only closes the dialog. Any other failure retries after
                // AdBanner.timeout instead of the ad interval.
                if (job == 6) {
                    DialogScreen.instance.setActive(false);
                } else {
                    this.nextAdTime = System.currentTimeMillis() + AdBanner.timeout;
                }
            }
        }
    }

    private void loadSettings() throws IOException {
        TreeNode app = TreeReader.read(new ByteArrayInputStream(fetch(AdRequestBuilder.getInstance().buildCacappUrl(), this)), 2);
        this.latitude = app.getChild("lat").getTitle().trim();
        this.longitude = app.getChild("lon").getTitle().trim();
    }

    private void loadAd() throws IOException {
        TreeNode node = TreeReader.read(new ByteArrayInputStream(fetch(AdRequestBuilder.getInstance().buildReqadUrl(), this)), 3);
        AdDetail ad = new AdDetail();
        ad.adId = text(node, "id");
        ad.slotDuration = text(node, "sd");
        // layout is required; a missing one makes parseInt throw, and the whole ad fails.
        ad.layout = Integer.parseInt(text(node, "layout"));
        ad.text = text(node, "text");
        Image picture = loadImage(text(node, "img"));
        if (ad.layout == AdBanner.LAYOUT_SINGLE) {
            // frames and delay are required for this layout only.
            ad.source = new FrameSource(picture, Integer.parseInt(text(node, "frames")), Integer.parseInt(text(node, "delay")));
        } else {
            ad.banner = picture;
        }
        ad.title = text(node, "title");
        ad.subtitle = text(node, "subtitle");
        // pic is optional: loadImage returns null when it is absent.
        ad.image = loadImage(text(node, "pic"));
        ad.intro = text(node, "intro");
        Vector phones = new Vector();
        Vector addresses = new Vector();
        Vector downloads = new Vector();
        Vector links = new Vector();
        for (int i = 0; i < node.children.size(); i++) {
            TreeNode item = (TreeNode) node.children.elementAt(i);
            if (item.name.equals("phone")) {
                PlayerInfo phone = new PlayerInfo();
                phone.name = text(item, "number");
                phone.enabled = "1".equals(text(item, "call"));
                phone.visible = "1".equals(text(item, "sms"));
                phone.description = text(item, "body");
                // one line for the number alone, else one for each of call and SMS
                phone.count = (phone.enabled ? 1 : 0) + (phone.visible ? 1 : 0);
                if (phone.count == 0) {
                    phone.count = 1;
                }
                phones.addElement(phone);
            } else if (item.name.equals("contact")) {
                ContactInfo contacts = new ContactInfo();
                contacts.msn = text(item, "msn");
                contacts.qq = text(item, "qq");
                contacts.email = text(item, "email");
                contacts.fax = text(item, "fax");
                // The count of fields present; 0 when none is.
                contacts.count = (contacts.msn != null ? 1 : 0) + (contacts.qq != null ? 1 : 0)
                        + (contacts.email != null ? 1 : 0) + (contacts.fax != null ? 1 : 0);
                ad.contacts = contacts;
            } else if (item.name.equals("address")) {
                ServerInfo address = new ServerInfo();
                address.key = text(item, "id");
                address.label = text(item, "text");
                address.address = text(item, "map");
                address.detail = text(item, "mode");
                addresses.addElement(address);
            } else if (item.name.equals("download")) {
                CityInfo download = new CityInfo();
                download.name = text(item, "name");
                download.kind = text(item, "url");
                download.hint = text(item, "note");
                downloads.addElement(download);
            } else if (item.name.equals("link")) {
                UnitInfo link = new UnitInfo();
                link.name = text(item, "title");
                link.label = text(item, "url");
                links.addElement(link);
            } else if (item.name.equals("search")) {
                Thumbnail search = new Thumbnail();
                search.name = text(item, "id");
                search.description = text(item, "text");
                search.icon = loadImage(text(item, "icon"));
                search.title = text(item, "url");
                search.footer = text(item, "keyword");
                // With several contact or search items, the last one is kept.
                ad.promotion = search;
            }
        }
        ad.phones = new PlayerInfo[phones.size()];
        phones.copyInto(ad.phones);
        ad.addresses = new ServerInfo[addresses.size()];
        addresses.copyInto(ad.addresses);
        ad.downloads = new CityInfo[downloads.size()];
        downloads.copyInto(ad.downloads);
        ad.links = new UnitInfo[links.size()];
        links.copyInto(ad.links);
        String seconds = text(node, "interval");
        if (seconds != null) {
            // "60" gives 60000 ms, used from the next wait on.
            this.interval = Long.parseLong(seconds) * 1000L;
        }
        // The banner shows the new ad before currentAd points to it.
        AdBanner.instance.updateItems(ad.text, ad.banner, loadIcon(), ad.source, ad.layout);
        this.currentAd = ad;
        lastBannerTime = System.currentTimeMillis();
        // A failed report goes through run's catch, so the next ad comes after AdBanner.timeout.
        fetch(AdRequestBuilder.getInstance().buildPrsadUrl(), this);
    }

    /**
     * The gateway's small icon for the banner's size tier.
     */
    private Image loadIcon() throws IOException {
        return loadImage(AdRequestBuilder.imageUrls[AdBanner.instance.getSizeIndex()]);
    }

    private void loadPicture() throws IOException {
        // Adds '?' or '&', depending on whether url already has a query.
        String query = this.url + (this.url.indexOf('?') < 0 ? "?" : "&") + "mode=" + RandomUtil.encode(this.mode)
                + "&title=" + RandomUtil.encode(this.title);
        Image picture = loadImage(query);
        synchronized (this) {
            // Checked after the load, under the lock post(7) holds, so a 7 during the load drops
            // the picture.
            if (this.cancelled) {
                return;
            }
        }
        DialogScreen.instance.setActive(false);
        AdBanner.instance.showSplash(true, picture);
    }

    private Image loadImage(String address) throws IOException {
        if (address == null) {
            return null;
        }
        byte[] data = fetch(address, this);
        // createImage throws on data it can't decode, which fails the job.
        return Image.createImage(data, 0, data.length);
    }

    /**
     * The trimmed text of the named child, or null when there is none or it is empty.
     */
    private static String text(TreeNode node, String name) {
        TreeNode child = node.getChild(name);
        // An empty or blank child counts as absent.
        if (child == null || child.getTitle().trim().length() == 0) {
            return null;
        }
        return child.getTitle().trim();
    }

    /**
     * GETs the URL and returns the whole answer; any status but 200 is an error. The owner, if
     * any, holds the connection meanwhile so that it can end it.
     */
    static byte[] fetch(String address, Session owner) throws IOException {
        HttpConnection c = (HttpConnection) Connector.open(address);
        if (owner != null) {
            // Held so that close or post(7) on another thread can close a blocked request.
            owner.connection = c;
        }
        try {
            int status = c.getResponseCode();
            if (status != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " from " + address);
            }
            InputStream in = c.openInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            // read returns -1 at the end of the answer, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } finally {
            if (owner != null) {
                // Cleared before the close, so a later closeConnection doesn't close it twice.
                owner.connection = null;
            }
            c.close();
        }
    }
}
