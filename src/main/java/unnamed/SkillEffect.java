/*
 * A Chain entry whose rarity, 0 to 2, picks one of three fixed pairs of id and tile arrays; the
 * constructor stores the rarity twice, as variant and phase, and rejects any other value.
 */
package unnamed;

public final class SkillEffect extends Chain {

    // Fields
    public static final int[] costs = new int[] { 3, 8, 20 };
    private static int[] firstDeck = new int[] { 67968 };
    private static int[] firstStats = new int[] { 36450, 60408, 40680, 45540, 37602, 76248, 60246, 34470, 83376, 59148, 48060, 67860, 69804,
                                                 85212, 3582, 36450, 59760, 28386, 48060, 67860, 87642, 31176, 83376, 35028, 68436, 42390 };
    private static int[] secondDeck = new int[] { 68256 };
    private static int[] secondStats = new int[] { 83826, 60408, 76302, 59760, 28386, 34470, 522, 67968, 540, 50922, 69858, 48528, 72252,
                                                   69660, 3582, 34794, 79452, 59760, 28386, 67968, 34470, 79632, 42228};
    private static int[] thirdDeck = new int[] { 73638 };
    private static int[] thirdStats = new int[] { 36450, 60408, 45450, 31986, 85626, 28566, 71622, 91710, 72954, 34470, 48060, 67860, 69804,
                                                  85212, 3582, 59760, 28386, 48060, 67860, 44946, 39258, 83376, 35028, 73980, 54234};

    public final int variant;
    // variant under the name the packets read
    public final int phase;

    // Constructors
    public SkillEffect( int name, int holder, int image, int rarity ) {
        // The image argument is not passed on; the chain is built with 0 as its third argument.
        super( name, holder, 0 );
        variant = rarity;
        phase = rarity;
        switch ( variant ) {
            case 0:
                // The arrays are assigned, not copied, so every SkillEffect of one variant shares
                // the same static arrays.
                ids = firstDeck;
                tiles = firstStats;
                break;
            case 1:
                ids = secondDeck;
                tiles = secondStats;
                break;
            case 2:
                ids = thirdDeck;
                tiles = thirdStats;
                break;
            default:
                // A rarity such as 3 or -1 throws here before ids or tiles are set.
                throw new IllegalArgumentException( "the BaseCard id is invalid!" );
        }
    }
}
