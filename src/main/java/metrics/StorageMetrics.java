package metrics;

/** The event store's size in bytes and the most it may use. */
public final class StorageMetrics
{
    public final long currentBytes;
    public final long maxBytes;

    public StorageMetrics(final long currentBytes, final long maxBytes)
    {
        this.currentBytes = currentBytes;
        this.maxBytes = maxBytes;
    }
}
