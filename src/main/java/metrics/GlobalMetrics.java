package metrics;

/** Figures that belong to no single transport. */
public final class GlobalMetrics
{
    public final StorageMetrics storage;

    public GlobalMetrics(final StorageMetrics storage)
    {
        this.storage = storage;
    }
}
