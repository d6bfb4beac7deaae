package unnamed;

/**
 * The ad's other contacts; count is how many of the four are set.
 */
public final class ContactInfo {
    /**
     * Set by whoever fills the fields; nothing here counts them.
     */
    int count;
    String msn;
    String qq;
    String email;
    String fax;

    ContactInfo() {
    }
}
