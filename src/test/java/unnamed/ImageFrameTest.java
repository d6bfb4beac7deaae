package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The card frames (Battle.cardFrame and the others): any size from one frame image. */
public class ImageFrameTest {
    /** The empty MIDlet a headless device runs while nothing else started one. */
    public static class Device extends MIDlet {
        protected void startApp() {
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean unconditional) {
        }
    }

    /** A 48 x 62 frame from a 12 x 12 image with a 4 px red border: the edges repeat and the last
     * piece is cut at the corner; the inside and the outside keep their colour. */
    @Test
    public void drawsEdgesAtAnySizeAndLeavesTheInside() throws Exception {
        // Starts a headless device once, unless some MIDlet already runs. It waits up to 5 s for
        // it.
        if (MIDletBridge.getCurrentMIDlet() == null) {
            org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", Device.class.getName() });
            for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == null; i++) {
                Thread.sleep(50);
            }
        }
        int[] px = new int[144];
        for (int i = 0; i < 144; i++) {
            int x = i % 12, y = i / 12;
            // A 4 px red border round a green 4 × 4 middle.
            px[i] = x < 4 || x >= 8 || y < 4 || y >= 8 ? 0xFFFF0000 : 0xFF00FF00;
        }
        Image target = Image.createImage(60, 70);
        Graphics g = target.getGraphics();
        g.setColor(0x0000FF);
        g.fillRect(0, 0, 60, 70);
        // The frame covers x 5 to 52 and y 3 to 64. Between the 4 px corners its edges span 48 − 8
        // = 40 px and 62 − 8 = 54 px.
        new ImageFrame(Image.createRGBImage(px, 12, 12, true), 4).draw(5, 3, 48, 62, g);
        int[] out = new int[60 * 70];
        target.getRGB(out, 0, 60, 0, 0, 60, 70);
        for (int y = 0; y < 70; y++) {
            for (int x = 0; x < 60; x++) {
                // The green middle is never drawn, so the inside keeps the blue background. Alpha
                // is masked off before comparing.
                boolean border = x >= 5 && x < 53 && y >= 3 && y < 65 && (x < 9 || x >= 49 || y < 7 || y >= 61);
                assertEquals(x + "," + y, border ? 0xFF0000 : 0x0000FF, out[y * 60 + x] & 0xFFFFFF);
            }
        }
        // Drawing must leave the clip at the full image.
        assertEquals(0, g.getClipX());
        assertEquals(60, g.getClipWidth());
    }
}
