package unnamed;

/**
 * A seat that takes the value or index picked in the battle input for its current state.
 */
public interface InputHandler
{
	/**
	 * Called once the battle input has a pick for the seat's current state.
	 */
	void processFirstAction();
}
