package collection;

import java.util.HashMap;

/**
 * Map keyed by name; equals, hashCode and toString go over its entries.
 */
public final class TokenCallback extends HashMap<String, Object> {
    public TokenCallback(int capacity) {
        super(capacity);
    }
}
