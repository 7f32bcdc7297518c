package collection;

/**
 * Array of entries of which the first {@code size} are in use.
 */
public final class IndexedArray
{
    public int size;
    public Object[] values = new Object[0];
}
