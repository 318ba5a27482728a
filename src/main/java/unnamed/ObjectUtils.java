/*
 * Null-safe object helpers.
 */
package unnamed;

import java.util.Objects;

public final class ObjectUtils {
    /**
     * True when both are null or when first.equals(second); first may be null.
     */
    public static boolean areEqual(Object first, Object second) {
        return Objects.equals(first, second);
    }
}
