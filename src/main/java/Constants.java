/**
 * Holds a shared coordinate pair that marks an invalid position.
 */
public final class Constants {

    /**
     * Invalid position.
     */
    public static int sentinelX = -9999,
                            sentinelY = -9999;
}
