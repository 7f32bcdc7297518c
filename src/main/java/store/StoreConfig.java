package store;

/** Limits of the event store. */
public final class StoreConfig
{
    /** 10 MB of storage; payloads above 80 KB are stored in chunks. */
    public static final StoreConfig DEFAULT = new StoreConfig(10 * 1024 * 1024, 80 * 1024);

    /** No event is stored once the database file reaches this size. */
    public final long maxStorageBytes;

    /** Larger payloads are split into chunks of this size. */
    public final int maxBlobBytes;

    public StoreConfig(final long maxStorageBytes, final int maxBlobBytes)
    {
        this.maxStorageBytes = maxStorageBytes;
        this.maxBlobBytes = maxBlobBytes;
    }
}
