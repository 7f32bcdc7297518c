package metrics;

import java.util.ArrayList;
import java.util.List;

/**
 * The dropped-event metrics of one collection: the time window, one entry per transport name,
 * the storage figures and the app's name.
 */
public final class ClientMetrics
{
    public final TimeWindow window;
    public final List<SourceMetrics> sources;
    public final GlobalMetrics global;
    public final String appName;

    public ClientMetrics(final TimeWindow window, final List<SourceMetrics> sources,
        final GlobalMetrics global, final String appName)
    {
        this.window = window;
        this.sources = sources;
        this.global = global;
        this.appName = appName;
    }

    /** The parts of the metrics, filled by LogoutAction kind 5. */
    public static final class Builder
    {
        public TimeWindow window;
        public final ArrayList<SourceMetrics> sources = new ArrayList<>();
        public GlobalMetrics global;
        public String appName;
    }
}
