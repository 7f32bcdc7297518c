package app.webview;

/**
 * A flag together with a generation count.
 */
public final class TimedFlag
{
    /**
     * Plain public fields, updated separately with no locking.
     */
    public long generation;
    public boolean flag;
}
