/*
 * Plain holder for four strings of one city entry, with no behaviour.
 */
package unnamed;

public final class CityInfo {
    String name;
    String kind;
    String path;
    String hint;

    CityInfo() {
    }
}
