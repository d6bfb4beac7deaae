package unnamed;

import javax.microedition.lcdui.Image;

/**
 * An animated picture: a strip of equal frames side by side, handed out one frame after another.
 */
public final class FrameSource {
    private final Image strip;
    private final int count;
    private final int delay;
    private final int width;
    private final int height;
    private final int[] pixels;
    private int index;

    FrameSource(Image strip, int count, int delay) {
        this.strip = strip;
        this.count = count;
        this.delay = delay;
        // Integer division: strip columns past count whole frames are never shown.
        this.width = strip.getWidth() / count;
        this.height = strip.getHeight();
        // One frame's buffer, shared by every getPixels call.
        this.pixels = new int[this.width * this.height];
    }

    /**
     * Starts again at the first frame.
     */
    final void prepare() {
        this.index = 0;
    }

    /**
     * The pixels of the next frame; the array is reused for every frame.
     */
    final int[] getPixels() {
        // The frame at index is read before index moves on; scan length is the frame width, so
        // rows lie back to back.
        this.strip.getRGB(this.pixels, 0, this.width, this.index * this.width, 0, this.width, this.height);
        // Wraps after the last frame: with count 4 the frames run 0, 1, 2, 3, 0.
        this.index = (this.index + 1) % this.count;
        return this.pixels;
    }

    /**
     * Milliseconds each frame stays.
     */
    final int getDelay() {
        return this.delay;
    }

    final int getWidth() {
        return this.width;
    }

    final int getHeight() {
        return this.height;
    }
}
