package midlet;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.bluetooth.LocalDevice;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.AdBanner;
import unnamed.Battle;
import unnamed.BitmapFont;
import unnamed.CardTable;
import unnamed.CreateCharacterBox;
import unnamed.FontRegistry;
import unnamed.GameCanvas;
import unnamed.MainMenuScreen;
import unnamed.SaveManager;
import unnamed.ThemeConfig;

/**
 * Starts the game: fills the static holder Battle (this midlet, the display, the fonts and images,
 * the theme and what was saved), shows the canvas and opens the main menu; a phone with no saved
 * character is asked for one first (CreateCharacterBox, whose 确定 opens the menu).
 */
public final class GameMidlet extends MIDlet {
    /** The glyph data of the 12 x 12 font the int[] texts are drawn in: 18 bytes a glyph. */
    private static final String FONT = "/font.bin";

    protected void startApp() {
        // startApp runs again after pauseApp. A midlet already set means this is a resume, so
        // nothing is loaded a second time.
        if (Battle.midlet != null) {
            // Resumed after pauseApp: the game stands as it was.
            GameCanvas.getInstance().show();
            return;
        }
        // This is set before anything else, because everything below reads the static holder.
        Battle.midlet = Battle.host = Battle.app = this;
        Battle.lcdDisplay = Display.getDisplay(this);
        // The ad gateway's app id and secret are the JAD's to give (AdAppId, AdAppSecret).
        AdBanner.setAppId(getAppProperty("AdAppId"));
        AdBanner.setAppSecret(getAppProperty("AdAppSecret"));
        // A theme that fails to load is only printed, and start goes on with whatever ThemeConfig
        // holds.
        try {
            ThemeConfig.instance.load("/theme.xml");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // One try covers all the loading below, so the first failure leaves every later font and
        // image unset while start still goes on.
        try {
            CardTable.load();
            InputStream in = getClass().getResourceAsStream(FONT);
            ByteArrayOutputStream glyphs = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads until read returns -1 at the end of the stream (or 0).
            for (int n; (n = in.read(buffer)) > 0;) {
                glyphs.write(buffer, 0, n);
            }
            in.close();
            // The glyphs are registered under the same path that BitmapFont.load then receives, so
            // this must come first.
            FontRegistry.register(FONT, glyphs.toByteArray(), 12);
            Battle.font = Battle.glyphFont = Battle.glyphRenderer = Battle.lineRenderer = Battle.textRenderer
                    = Battle.cardLabels = Battle.bitmapFont = BitmapFont.load(FONT);
            Battle.background = Battle.separatorImage = Battle.barImage = Battle.backgroundImage = Battle.shadeLine = Battle.tiles
                    = Image.createImage("/shade.png");
            Battle.cursorImage = Image.createImage("/cursor.png");
            Battle.icons = Battle.sheet = Image.createImage("/icons.png");
            Battle.loadImages();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Battle.textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        Battle.lineHeight = Battle.fontHeight = Battle.textFont.getHeight();
        // The width of the CJK character 中 serves as the width of one character of text.
        Battle.labelOffset = Battle.charWidth = Battle.textFont.charWidth('\u4e2d');
        try {
            // Throwable is caught, not just Exception, so a phone whose Bluetooth classes are
            // missing (an Error) also counts as unsupported.
            LocalDevice.getLocalDevice();
            Battle.bluetoothSupported = true;
        } catch (Throwable t) {
            Battle.bluetoothSupported = false;
        }
        // This must run before the name test below, which reads the local seat that
        // SaveManager.load sets.
        SaveManager.load();
        Battle.openRoom();
        GameCanvas.getInstance().show();
        // This runs after show, once the canvas knows its size.
        Battle.layoutScreens();
        // An empty name means no character was saved, so one is asked for first.
        if (Battle.localPlayer.host.name.length() > 0) {
            new MainMenuScreen(0).open();
        } else {
            setCurrent(new CreateCharacterBox());
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public final void exitApp() {
        destroyApp(true);
        notifyDestroyed();
    }

    public final void setCurrent(Displayable displayable) {
        Battle.lcdDisplay.setCurrent(displayable);
    }
}
