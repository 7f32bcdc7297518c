package metrics;

import java.util.List;

/** The drop records of one transport name. */
public final class SourceMetrics
{
    public final String transportName;
    public final List<DropRecord> drops;

    public SourceMetrics(final String transportName, final List<DropRecord> drops)
    {
        this.transportName = transportName;
        this.drops = drops;
    }
}
