/*
 * Plain holder for one player entry: name, count, two flags, description, cost.
 */
package unnamed;

public final class PlayerInfo {
    String name;
    int count;
    boolean enabled;
    boolean visible;
    String description;
    int cost;

    PlayerInfo() {
    }
}
