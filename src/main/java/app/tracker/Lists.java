/*
 * Returns the standard immutable single-item or empty list, so adding to a result throws.
 */
package app.tracker;

import java.util.Collections;
import java.util.List;

public class Lists {

    public static <T> List<T> of(T item) {
        return Collections.singletonList(item);
    }

    public static <T> List<T> empty() {
        return Collections.emptyList();
    }
}
