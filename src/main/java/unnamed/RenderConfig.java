package unnamed;

import java.util.Vector;

/**
 * The widgets that are animated: GameCanvas's tick updates each registered one, then repaints the
 * area they marked dirty.
 */
public final class RenderConfig {
    private static final Vector registered = new Vector();

    private RenderConfig() {
    }

    static void register(Interactive item) {
        synchronized (registered) {
            // No duplicates, so each item is updated at most once per tick.
            if (!registered.contains(item)) {
                registered.addElement(item);
            }
        }
    }

    static void unregister(Interactive item) {
        synchronized (registered) {
            registered.removeElement(item);
        }
    }

    // register and unregister under the names some widgets use.
    static void add(Interactive item) {
        register(item);
    }

    static void remove(Interactive item) {
        unregister(item);
    }

    /**
     * Works on a copy, since an item may unregister itself while it is updated.
     */
    static void updateAll(BoundingBox dirty, long now) {
        Interactive[] items;
        synchronized (registered) {
            items = new Interactive[registered.size()];
            // Copied under the lock. The updates below run outside it, so other threads can
            // register meanwhile; an item added now is first updated on the next tick.
            registered.copyInto(items);
        }
        for (int i = 0; i < items.length; i++) {
            items[i].update(dirty, now);
        }
    }
}
