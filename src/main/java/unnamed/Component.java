package unnamed;

/**
 * Panel under the name some screens extend.
 */
public abstract class Component extends Panel {
    /**
     * Adds nothing: width and height go straight to Panel.
     */
    protected Component(int width, int height) {
        super(width, height);
    }
}
