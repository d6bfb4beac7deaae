package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;

/**
 * Test helper: a headless MicroEmulator device, started once with this empty MIDlet (or the one
 * already running), so that canvases, fonts and images work in tests.
 */
public class MidpDevice extends MIDlet {
    private static MIDlet running;

    static synchronized Display display() throws InterruptedException {
        if (running == null) {
            running = MIDletBridge.getCurrentMIDlet();
        }
        if (running == null) {
            org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", MidpDevice.class.getName() });
            for (int i = 0; i < 100 && (running = MIDletBridge.getCurrentMIDlet()) == null; i++) {
                Thread.sleep(50);
            }
        }
        Display display = Display.getDisplay(running);
        if (Battle.lcdDisplay == null) {
            Battle.lcdDisplay = display;
            Battle.textFont = javax.microedition.lcdui.Font.getDefaultFont();
        }
        return display;
    }

    protected void startApp() {
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
