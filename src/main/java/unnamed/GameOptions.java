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

    /** The in-battle hint switches: vibration, card and skill hints. */
    public boolean vibrationHint = true;
    public boolean cardHint = true;
    public boolean skillHint = true;
}
