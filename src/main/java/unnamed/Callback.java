package unnamed;

/**
 * Receives the commands (soft keys and menu items) of a screen: Widget3.dispatchAction hands the
 * pressed button and the screen it belongs to.
 */
public interface Callback {
    /**
     * Implementations tell buttons apart by reference, as CardGridScreen does, or by id.
     */
    void handle(Button button, Widget3 source);
}
