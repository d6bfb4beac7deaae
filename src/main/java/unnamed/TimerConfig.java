/*
 * Holds timer settings, starting enabled, unpaused, count zero, mode 2, plus a shared three-entry
 * speeds table.
 */
package unnamed;

public final class TimerConfig
{
    public boolean enabled;
    
    public boolean paused;
    
    public int count;
    
    public int mode;
    
    public static final int[] speeds = {1000, 400, 120};
    
    public TimerConfig()
    {
        this.enabled = true;
        this.paused = false;
        this.count = 0;
        this.mode = 2;
    }
}
