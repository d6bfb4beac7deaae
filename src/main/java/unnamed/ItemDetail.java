/*
 * Plain holder for one item's level and four text fields, without behaviour.
 */
package unnamed;

public final class ItemDetail {
    int level;
    String label;
    String description;
    String author;
    String comment;

    ItemDetail() {
    }
}
