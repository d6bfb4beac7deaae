package unnamed;

public final class SessionFlags
{
    public boolean selected;
    public boolean enabled;
    public boolean marked;
    public boolean notActive;
    Skill skill;

    public SessionFlags(Skill skill)
    {
        this.skill = skill;
        this.notActive = this.skill.notActive;
        if (!this.notActive)
        {
            this.enabled = skill.enabled;
        }
    }
}
