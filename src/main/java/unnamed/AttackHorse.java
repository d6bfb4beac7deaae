/*
 * Builds a Chain with a fixed third argument of 4 and binds it to one of three static pairs of
 * code and tile tables, chosen by kind. The static initializer fills the tables once, and every
 * instance of the same kind shares them by reference.
 */
package unnamed;

public final class AttackHorse extends Chain {
    public static final int[] LEVELS;
    private static int[] codesA;
    private static int[] tableA;
    private static int[] codesB;
    private static int[] tableB;
    private static int[] codesC;
    private static int[] tableC;
    
    public final int variant;
    public final int kind;
    
    /**
     * Only kind 0, 1 or 2 is accepted; any other value throws IllegalArgumentException. variant is
     * always set to 1.
     */
    public AttackHorse(final int n, final int n2, final int n3, final int kind, final int n4) {
        super(n, n2, 4);
        this.kind = kind;
        this.variant = 1;
        switch (this.kind) {
            case 0: {
                this.ids = AttackHorse.codesA;
                this.tiles = AttackHorse.tableA;
                break;
            }
            case 1: {
                this.ids = AttackHorse.codesB;
                this.tiles = AttackHorse.tableB;
                break;
            }
            case 2: {
                this.ids = AttackHorse.codesC;
                this.tiles = AttackHorse.tableC;
                break;
            }
            default: {
                throw new IllegalArgumentException("the AttackHorse id is invalid!");
            }
        }
    }
    
    static {
        LEVELS = new int[] { 2, 2, 2 };
        AttackHorse.codesA = new int[] { 92196, 80100 };
        // The three tile tables hold the same values; only the two-entry code tables differ
        // between kinds.
        AttackHorse.tableA = new int[] { 60408, 46350, 72252, 85932, 63810, 72684, 48060, 67860, 34470, 50202, 53784, 69660, 3582, 69858, 90612, 47196, 83376 };
        AttackHorse.codesB = new int[] { 31590, 75060 };
        AttackHorse.tableB = new int[] { 60408, 46350, 72252, 85932, 63810, 72684, 48060, 67860, 34470, 50202, 53784, 69660, 3582, 69858, 90612, 47196, 83376 };
        AttackHorse.codesC = new int[] { 33624, 75870 };
        AttackHorse.tableC = new int[] { 60408, 46350, 72252, 85932, 63810, 72684, 48060, 67860, 34470, 50202, 53784, 69660, 3582, 69858, 90612, 47196, 83376 };
    }
}
