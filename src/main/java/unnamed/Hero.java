package unnamed;

/**
 * A hero card a seat plays as (Battle.heroes): its name, which hero it is, its camp, its health
 * and its skills.
 */
public final class Hero
{
	public int[] name;
	public int kind;
	public int stackGroup;
	public int size;
	public boolean branching;
	public Skill[] skills;
	/** Its cell on the portrait sheet (Battle.drawFigure). */
	public byte figureId;
}
