package unnamed;

/**
 * A hero's skill (Hero.skills): the action SkillBar runs for it, the hint shown while it is
 * picked, and whether it can be used at all.
 */
public final class Skill
{
	/** Hidden-string labels drawn on the skill cells, indexed by action. */
	static int[][] labels;

	/** What using the skill does; SkillBar switches on it. */
	public int action;
	/** Hint text (hidden string) shown while the skill is picked. */
	public int[] requirements;
	/** A passive skill: never offered for use. */
	public boolean notActive;
	/** Whether the skill can be used now. */
	public boolean enabled;
	/** A skill only the lord gets. */
	public boolean lordSkill;
}
