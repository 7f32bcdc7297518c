package priority;

/** The number a priority is stored as. */
public final class PriorityValues
{
    /** DEFAULT is 0, VERY_LOW 1, HIGHEST 2. */
    public static int toInt(final Priority priority)
    {
        return priority.ordinal();
    }
}
