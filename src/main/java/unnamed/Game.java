package unnamed;

/**
 * The static holder under the name some files use: its members are Battle's.
 */
public final class Game extends Battle
{
	/**
	 * Private: never instantiated; its members are used statically.
	 */
	private Game()
	{
	}
}
