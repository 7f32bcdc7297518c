package metrics;

/** How many events of one transport were dropped for one reason. */
public final class DropRecord
{
    public final long count;
    public final DropReason reason;

    public DropRecord(final long count, final DropReason reason)
    {
        this.count = count;
        this.reason = reason;
    }
}
