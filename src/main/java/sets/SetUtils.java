package sets;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public abstract class SetUtils
{
    /**
     * An unmodifiable set of the given values.
     */
    public static Set<String> toSet(final String[] values)
    {
        return Collections.unmodifiableSet(new HashSet<>(Arrays.asList(values)));
    }
}
