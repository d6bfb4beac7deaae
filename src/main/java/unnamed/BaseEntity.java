package unnamed;

/**
 * A seat at the table; its state is in Node, the name the computer seat (Watchdog) uses for it.
 */
public class BaseEntity extends Node
{
}
