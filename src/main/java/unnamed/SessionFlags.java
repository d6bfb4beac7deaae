/*
 * Snapshot of a Skill: cached copies notActive, and enabled is copied only for an active skill,
 * otherwise staying false.
 */
package unnamed;

public final class SessionFlags
{
    public boolean locked;
    public boolean enabled;
    public boolean visible;
    public boolean cached;
    Skill source;

    public SessionFlags(Skill skill)
    {
        this.source = skill;
        this.cached = this.source.notActive;
        if (!this.cached)
        {
            this.enabled = skill.enabled;
        }
    }
}
