package unnamed;

/**
 * Work that ActionRunner runs on a thread of its own.
 */
interface ActionHandler {
    /**
     * This runs on ActionRunner's own thread, not the caller's.
     */
    void handle();
}
