/*
 * Plain holder for five strings describing one server entry; no behaviour.
 */
package unnamed;

public final class ServerInfo {
    String key;
    String label;
    String address;
    String status;
    String detail;

    ServerInfo() {
    }
}
