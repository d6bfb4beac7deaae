/*
 * Holds an item's id, name, level and title; the no-argument form uses null text and level -1, and
 * neither constructor sets id, so it stays 0.
 */
package unnamed;

public final class ItemEntry
{
    int id;
    String name;
    int level;
    String title;
    
    ItemEntry() {
        this(null, -1, null);
    }
    
    ItemEntry(final String name, final int level, final String title) {
        this.name = name;
        this.level = level;
        this.title = title;
    }
}
