package unnamed;

/**
 * What the canvas ticks each frame while it is registered in RenderConfig: update moves the
 * animation on to time now and adds the area to redraw to dirty.
 */
public interface Interactive {
    /**
     * now is System.currentTimeMillis taken in GameCanvas.run, about every 100 ms.
     */
    void update(BoundingBox dirty, long now);
}
