/*
 * Plain holder for a unit entry's name, label and value strings.
 */
package unnamed;

public final class UnitInfo {
    String name;
    String label;
    String value;

    UnitInfo() {
    }
}
