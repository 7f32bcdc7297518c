package app.webview;

/**
 * A flag together with a timestamp.
 */
public final class TimedFlag
{
    /**
     * Plain public fields, updated separately with no locking.
     */
    public long timestamp;
    public boolean flag;
}
