package metrics;

/** The period the metrics cover, in milliseconds of the store's clock. */
public final class TimeWindow
{
    public final long startMillis;
    public final long endMillis;

    public TimeWindow(final long startMillis, final long endMillis)
    {
        this.startMillis = startMillis;
        this.endMillis = endMillis;
    }
}
