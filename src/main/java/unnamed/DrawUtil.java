package unnamed;

/**
 * RandomUtil under the name some of the ad code uses.
 */
public final class DrawUtil extends RandomUtil {
    /**
     * No instances; both methods hand bound straight to nextInt.
     */
    private DrawUtil() {
    }

    static int randomInt(int bound) {
        return nextInt(bound);
    }

    static int randomIndex(int bound) {
        return nextInt(bound);
    }
}
