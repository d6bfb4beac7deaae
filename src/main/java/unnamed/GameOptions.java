package unnamed;

/**
 * Game settings: the in-battle hint switches and the starting difficulty.
 */
public final class GameOptions {

    /** Whether the skill hint (SkillBar's tooltip) is shown. */
    public boolean skillHint = true;

    /** Whether the card hint (ItemListPanel's card text popup) is shown. */
    public boolean cardHint = true;

    /** Whether the phone vibrates as a hint. */
    public boolean vibrationHint = true;

    /** Initial difficulty level. Default from Battle.initialLevel. */
    public int initialLevel = Battle.initialLevel;
}
