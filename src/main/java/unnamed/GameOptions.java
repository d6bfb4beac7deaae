package unnamed;

/**
 * Game settings.
 */
public final class GameOptions {

    /** Whether music is enabled. */
    public boolean musicEnabled = true;

    /** Whether sound effects are enabled. */
    public boolean soundEnabled = true;

    /** Whether vibration is enabled. */
    public boolean vibrationEnabled = true;

    /** Initial difficulty level. Default from Battle.initialLevel. */
    public int initialLevel = Battle.initialLevel;
}
