package unnamed;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The ad banner's jobs in a headless MicroEmulator running the game, against the ad gateway's
 * stand-in (stubs/adgateway) reached as the HTTP proxy.
 */
public class AdBannerTest {
    private static Process gateway;
    private static final Vector log = new Vector();

    @BeforeClass
    public static void start() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        gateway = new ProcessBuilder(java, "stubs/adgateway/AdGateway.java", "0", "2").redirectErrorStream(true).start();
        final BufferedReader out = new BufferedReader(new InputStreamReader(gateway.getInputStream(), "UTF-8"));
        String first = out.readLine();
        String port = first.substring(first.indexOf("port ") + 5, first.indexOf(','));
        new Thread() {
            public void run() {
                try {
                    for (String line; (line = out.readLine()) != null;) {
                        log.addElement(line);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        // the main menu's first screen releases the banner's session (AdBanner.release), which may cut
        // the first request short: the session tries again after AdBanner.timeout
        AdBanner.timeout = 2000L;
        MidpDevice.startProgram("--propertiesjad", "stubs/adgateway/standin.jad");
        waitFor("prsad adid=");
    }

    @AfterClass
    public static void stop() {
        gateway.destroy();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Waits up to 20 s for a gateway log line starting with the prefix. */
    private static void waitFor(String prefix) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (int n = 0; n < log.size(); n++) {
                String line = (String) log.elementAt(n);
                if (line.startsWith(prefix)) {
                    log.removeElementAt(n);
                    return;
                }
            }
            Thread.sleep(100);
        }
        fail("the gateway did not receive " + prefix);
    }

    private static int[] renderBanner() {
        AdBanner banner = AdBanner.instance;
        Image image = Image.createImage(AdBanner.screenWidth, AdBanner.screenHeight);
        banner.render(image.getGraphics());
        int[] row = new int[banner.width];
        image.getRGB(row, 0, banner.width, banner.x, banner.y + banner.height / 2, banner.width, 1);
        return row;
    }

    @Test
    public void theRequestedAdIsParsedDrawnAndChangedWithAnEffect() throws Exception {
        AdBanner banner = AdBanner.instance;
        assertNotNull(Session.active.currentAd);
        boolean drawn = false;
        int[] row = renderBanner();
        for (int i = 0; i < row.length; i++) {
            // a new Image is white: anything else was drawn by the banner
            drawn |= (row[i] & 0xFFFFFF) != 0xFFFFFF;
        }
        assertTrue(drawn);
        // the next ad comes with one of the transition effects, which ends in the stable state
        String shown = Session.active.currentAd.adId;
        for (int i = 0; i < 100 && shown.equals(Session.active.currentAd.adId); i++) {
            Thread.sleep(100);
        }
        assertFalse(shown.equals(Session.active.currentAd.adId));
        assertNotNull(Widget2.overlayImage);
        for (int i = 0; i < 20 && banner.state == AdBanner.STATUS_CHANGE; i++) {
            renderBanner();
        }
        assertEquals(AdBanner.STATUS_STABLE, banner.state);
    }

    @Test
    public void openingTheBannerShowsTheDetailAndReportsTheClick() throws Exception {
        AdBanner banner = AdBanner.instance;
        AdDetail ad = null;
        // the gateway changes the ad every 2 s: a change under way may end over the detail, so click again
        for (int i = 0; i < 3 && banner.state != AdBanner.STATUS_DETAIL; i++) {
            Thread.sleep(200);
            ad = Session.active.currentAd;
            assertTrue(banner.handlePointerPressed(banner.x + 1, banner.y + 1));
            assertTrue(banner.handlePointerReleased(banner.x + 1, banner.y + 1));
        }
        assertEquals(AdBanner.STATUS_DETAIL, banner.state);
        DialogScreen detail = DialogScreen.instance;
        assertTrue(detail.isVisible());
        assertEquals(ad.title, detail.leftSoftKey.text);
        waitFor("clkad adid=" + ad.adId + "&sd=");
        // call and SMS lines for the first phone, the number alone for the second
        assertEquals(3, detail.leftItems.length);
        close();
    }

    private static void close() {
        while (AdBanner.instance.state == AdBanner.STATUS_DETAIL) {
            AdBanner.instance.closeScreen();
        }
    }

    /** Moves the detail's selection to the first item of that kind with the keys, and presses FIRE. */
    private static void fire(int kind) throws InterruptedException {
        DialogScreen detail = DialogScreen.instance;
        int target = 0;
        while (((Entry) detail.entries.elementAt(target)).kind != kind) {
            target++;
        }
        GameCanvas canvas = GameCanvas.getInstance();
        int key = canvas.getKeyCode(target < detail.selectedIndex ? Canvas.UP : Canvas.DOWN);
        for (int i = 0; i < 40 && detail.selectedIndex != target; i++) {
            detail.handleKey(key);
            Thread.sleep(100);
        }
        assertEquals(target, detail.selectedIndex);
        assertTrue(detail.onKeyUp(canvas.getKeyCode(Canvas.FIRE)));
    }

    private static Command command(SearchBox box, String name) throws Exception {
        java.lang.reflect.Field field = SearchBox.class.getDeclaredField(name);
        field.setAccessible(true);
        return (Command) field.get(box);
    }

    /** Waits for the MIDlet's display to show a Displayable of that class. */
    private static Object shown(Class type) throws InterruptedException {
        Display display = Display.getDisplay(Battle.midlet);
        for (int i = 0; i < 50 && !type.isInstance(display.getCurrent()); i++) {
            Thread.sleep(100);
        }
        assertTrue(type.isInstance(display.getCurrent()));
        return display.getCurrent();
    }

    /** Taps the detail's bottom bar, which opens the search box. */
    private static SearchBox search() throws InterruptedException {
        DialogScreen detail = DialogScreen.instance;
        detail.onPressed(detail.bottomBar.x + 1, detail.bottomBar.y + 1);
        detail.onReleased(detail.bottomBar.x + 1, detail.bottomBar.y + 1);
        return (SearchBox) shown(SearchBox.class);
    }

    private static void open() {
        AdBanner banner = AdBanner.instance;
        banner.handlePointerPressed(banner.x + 1, banner.y + 1);
        banner.handlePointerReleased(banner.x + 1, banner.y + 1);
    }

    @Test
    public void detailActionsReachTheirCallsAndAreReported() throws Exception {
        open();
        String adId = AdState.current.currentAd.adId;
        fire(4);
        waitFor("effad adid=" + adId + "&et=4&eid=More&");
        fire(0);
        waitFor("effad adid=" + adId + "&et=0&eid=10086&");
        // SMS and search go through the shared text box
        fire(1);
        SearchBox box = (SearchBox) shown(SearchBox.class);
        assertEquals("hello", box.getString());
        // MicroEmulator's sms:// connection is an empty shell, so only the way back is seen here
        box.commandAction(command(box, "sendCommand"), box);
        shown(GameCanvas.class);
        box = search();
        box.commandAction(command(box, "searchCommand"), box);
        waitFor("effad adid=" + adId + "&et=5&eid=find1&");
        // the address loads its map through the session and shows it over the detail
        fire(2);
        waitFor("image http://gw.youmi.net/img/map.png?w=200&h=150&c=88CC88&mode=1&title=1+Stand-in+Street");
        waitFor("effad adid=" + adId + "&et=2&eid=addr1&");
        for (int i = 0; i < 50 && !CenteredPanel.getInstance(0, 0).isVisible(); i++) {
            Thread.sleep(100);
        }
        assertTrue(CenteredPanel.getInstance(0, 0).isVisible());
        close();
    }

    @Test
    public void theLoadingBackdropKeepsItsShadeWhenPaintedAgain() throws Exception {
        DialogScreen detail = DialogScreen.getInstance(AdBanner.screenWidth - 10, AdBanner.screenHeight - 5);
        detail.alpha = 16;
        final int[] shade = new int[1];
        // MicroEmulator's drawRGB writes pixels without blending them, so the rows handed to it are read
        Graphics g = new Graphics() {
            public void drawRGB(int[] rgb, int offset, int scan, int x, int y, int width, int height, boolean alpha) {
                shade[0] = rgb[offset];
            }

            public void drawRegion(Image image, int sx, int sy, int width, int height, int transform, int x, int y, int anchor) {
            }
        };
        detail.paint(g);
        int first = shade[0];
        detail.paint(g);
        assertTrue(first >>> 24 > 0);
        assertEquals(first, shade[0]);
    }

    @Test
    public void anEmptySearchKeywordIsRefused() throws Exception {
        open();
        SearchBox box = search();
        assertEquals("cards", box.getString());
        box.setString("");
        box.commandAction(command(box, "searchCommand"), box);
        shown(Alert.class);
        AdBanner.instance.restoreDisplay();
        close();
    }
}
