/*
 * Builds one weapon: the base class receives grade, star and a fixed 0x01, weaponPoint is checked
 * to be under 10, a single stat is derived from it, and weaponId picks one of nine pairs of static
 * arrays that become the inherited ids and tiles. The pairs are codeSetN with dataSetN for N from
 * 0 to 8, and their lengths differ from pair to pair. Construction either finishes with both
 * arrays assigned or throws.
 */
package unnamed;

//*****************************************************************************
/**
 * Weapon equipment; weaponId selects the name and text tables.
 */
public final class Weapon extends EquipmentBase {

    /**
     * Nine counts whose reference is final but whose elements are not, so a change to one element
     * is seen by every reader.
     */
    public static final int[] slotCounts = new int[]{5, 3, 3, 5, 4, 3, 3, 3, 4};
    /**
     * codeSet0 and dataSet0 are the pair used when weaponId is 0; each codeSet array holds three
     * or four values, and each dataSet array holds many more.
     */
    private static int[] codeSet0 = new int[]{91062, 40338, 54342, 116532};
    private static int[] dataSet0 = new int[]{31986, 61578, 48348, 36342, 3582, 60408, 51480, 83826, 69804, 85212,
        66798, 84078, 88632, 522, 67968, 540};
    private static int[] codeSet1 = new int[]{65430, 39870, 47412};
    private static int[] dataSet1 = new int[]{72630, 35658, 46170, 3582, 58068, 34128, 60408, 69804, 85212, 522,
        67968, 540, 40680, 45540, 83376, 59148, 48060, 67860, 69660, 3582, 77238, 70272, 39528, 48060, 67860, 34470,
        37782, 50184};
    private static int[] codeSet2 = new int[]{32814, 80568, 71244, 47412};
    private static int[] dataSet2 = new int[]{60408, 69804, 85212, 522, 67968, 540, 3582, 90090, 35658, 54900, 83376,
        59148, 84258, 80442, 48060, 67860, 76302, 59760, 28386, 43776, 3582, 87318, 522, 67968, 540, 48528, 72252,
        64566, 3582, 60408, 51480, 83826, 55530, 36450, 37728, 81216, 87732, 83376, 79218, 3834, 92286, 46134, 64206,
        83376, 88632, 70326, 61578, 45450, 89100, 66600, 60408, 33048, 61578, 36396, 59202, 83376, 88632, 61578};
    private static int[] codeSet3 = new int[]{41760, 69624, 39096};
    private static int[] dataSet3 = new int[]{59760, 28386, 48060, 67860, 69804, 85212, 522, 68256, 540, 34794, 79452,
        60408, 69804, 85212, 522, 67968, 540, 34470, 79632, 42228, 69660, 3582, 60408, 51480, 83826, 64206, 54648,
        88632, 61578, 3582, 87750, 522, 67968, 540, 83466, 66456, 87642, 31176, 68436, 42390};
    private static int[] codeSet4 = new int[]{65430, 55746, 95454, 86886};
    private static int[] dataSet4 = new int[]{34128, 60408, 69804, 85212, 34470, 522, 67968, 540, 27540, 522, 68256,
        540, 34794, 79452, 69660, 3582, 60408, 51480, 83826, 54162, 46026, 36450, 78966, 74646, 34470, 59760, 28386,
        87300, 69804, 85212, 83376, 88632, 522, 67968, 540, 3582, 89964, 34344, 522, 67968, 540, 69282, 79632, 45450,
        60408, 29232, 86706, 84078, 31986, 54900, 76302, 90108};
    private static int[] codeSet5 = new int[]{88704, 26136, 68796, 57726};
    private static int[] dataSet5 = new int[]{34128, 60408, 80802, 83070, 69804, 85212, 3510, 45450, 33606, 31986,
        3528, 83376, 88632, 522, 67968, 540, 69660, 3582, 60408, 51480, 83826, 47556, 54648, 88632, 70326, 61578,
        34128, 83376, 88632, 522, 67968, 540, 69804, 85212, 3510, 45450, 33606, 31986, 3528};
    private static int[] codeSet6 = new int[]{37728, 74106, 44208, 123678};
    private static int[] dataSet6 = new int[]{34128, 60408, 69804, 85212, 34470, 522, 67968, 540, 70056, 60408, 34470,
        92754, 43776, 83376, 88632, 70326, 61578, 69660, 3582, 60408, 51480, 83826, 76302, 89154, 88632, 522, 67968,
        540, 90090, 35658, 90252, 36666, 67644, 59148, 59760, 28386, 48060, 67860, 3582, 66456, 43776, 25722, 80370,
        35784, 71388, 80982, 48528, 72252, 89910};
    private static int[] codeSet7 = new int[]{146790, 146844, 40824};
    private static int[] dataSet7 = new int[]{60408, 69804, 85212, 522, 67968, 540, 36450, 59760, 28386, 48060, 67860,
        87642, 31176, 68436, 42390, 69660, 3582, 60408, 51480, 83826, 47556, 63810, 91638, 27486, 65862, 53856,
        34470, 83376, 62676, 57204, 64206, 90288, 36};
    private static int[] codeSet8 = new int[]{42534, 28656, 47412};
    private static int[] dataSet8 = new int[]{34128, 60408, 69804, 85212, 67968, 87642, 31176, 68436, 42390, 69660,
        3582, 60408, 51480, 83826, 37782, 90108, 32904, 68436, 42390, 3582, 39546, 76302, 64206, 90288, 59760, 28386,
        48060, 67860, 34470, 54648, 88632, 61578};
    /**
     * Stored as passed; after a successful construction it lies between 0 and 8.
     */
    public final int weaponId;
    /**
     * Below 10 after construction, though negative values also pass the check.
     */
    public final int weaponPoint;
    /**
     * The reference is final, yet its single element can still be overwritten.
     */
    public final int[] stats;

    public Weapon(int grade, int star, int slotCount, int weaponType, int weaponPoint) {
        super(grade, star, 0x01);
        // Both fields are assigned before any check, so a rejected weaponPoint or weaponId throws
        // with them already set on the abandoned object.
        this.weaponId = weaponType;
        this.weaponPoint = weaponPoint;
        // Only values of 10 or more fail here; 9 passes, and so does -5.
        if (this.weaponPoint >= 10) {
            throw new IllegalArgumentException(new StringBuffer().append("the weaponPoint ").append(this.weaponPoint).append("is larger than 10").toString());
        }
        // One slot only: weaponPoint 3 gives 3654 + 3 * 18 = 3708, the highest accepted value 9
        // gives 3816, and a negative point lowers it, so -5 gives 3564.
        this.stats = new int[1];
        // base value grows by 18 per weapon point
        this.stats[0] = 3654 + this.weaponPoint * 18;
        // Each id shares its static arrays with every other weapon of that id, so writing into
        // ids or tiles through one instance changes them for all.
        switch (weaponId) {

            case 0x00: {
                // Each case assigns the pair whose suffix equals the id, so weaponId 0 gets the
                // four-entry codeSet0 and the sixteen-entry dataSet0.
                this.ids = codeSet0;
                this.tiles = dataSet0;
                break;
            }
            case 0x01: {
                this.ids = codeSet1;
                this.tiles = dataSet1;
                break;
            }
            case 0x02: {
                this.ids = codeSet2;
                this.tiles = dataSet2;
                break;
            }
            case 0x03: {
                this.ids = codeSet3;
                this.tiles = dataSet3;
                break;
            }
            case 0x04: {
                // Code that reads ids should not assume a fixed length, since codeSet4 here has
                // four entries while codeSet1 has three.
                this.ids = codeSet4;
                this.tiles = dataSet4;
                break;
            }
            case 0x05: {
                this.ids = codeSet5;
                this.tiles = dataSet5;
                break;
            }
            case 0x06: {
                this.ids = codeSet6;
                this.tiles = dataSet6;
                break;
            }
            case 0x07: {
                this.ids = codeSet7;
                this.tiles = dataSet7;

                break;
            }
            case 0x08: {
                // 0x08 is the last accepted id; slotCounts also has nine entries, and a further id
                // would need its own pair of arrays and a matching case here.
                this.ids = codeSet8;
                this.tiles = dataSet8;
                break;
            }
            // Any id outside 0x00 to 0x08 fails here, after the fields above have been set but
            // before ids and tiles are assigned.
            default: {
                throw new IllegalArgumentException("the Weapon id is invalid!");
            }
        }
    }
}
